package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbevel.mygold.chat.ChatRoomActivity;
import com.obbevel.mygold.chat.ChatWithdrawActivity;
import com.obbevel.mygold.chat.FriendInfoActivity;
import com.obbevel.mygold.chat.RedPacketOpenedActivity;
import com.obbevel.mygold.chat.SendRedpacketActivity;
import com.obbevel.mygold.service.AppServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The red-packet jobs, on a phone-sized screen (the result page lists receivers below its header and ad). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RedPacketJobsTest {

    private final AppHarness h = new AppHarness();

    /** R1: a packet from another user, opened in the chat: dialog, spinning coin, result page; the two shares add up. */
    @Test
    public void openRedPacketInChat() {
        Phone s = start("r14-open");
        BigDecimal before = s.money();
        s.send("user", me(), "0.20", "2", "r14 大吉");
        enterChatWith(s);
        tap("r14 大吉");
        see(s.name + "的红包", "開");
        AppHarness.find("open_red_packet").performClick();
        assertTrue(AppHarness.find("coin_rotate") != null && AppHarness.find("open_red_packet") == null);
        await(RedPacketOpenedActivity.class);
        String got = until(() -> text("reward"), t -> !t.isEmpty());
        see("已领取 1/2 个，共 " + got + "/0.20 元");
        BigDecimal his = new BigDecimal(s.open(s.lastId).get("reward").getAsString());
        assertEquals(new BigDecimal("0.20"), new BigDecimal(got).add(his));
        assertEquals(before.subtract(new BigDecimal("0.20")).add(his), s.money());
    }

    /** R1: a packet emptied by others shows the server's word and the details link; one opened already says so. */
    @Test
    public void emptiedOrOpenedPacketShowsWhyNot() {
        Phone s = start("r14-gone");
        s.send("user", me(), "0.05", "1", "r14 抢光");
        s.open(s.lastId);
        s.send("user", me(), "0.05", "1", "r14 已领");
        enterChatWith(s);
        tap("r14 抢光");
        see("手慢了，红包派完了", "查看领取详情 >");
        assertNull(AppHarness.find("open_red_packet"));
        AppHarness.click("close");
        tap("r14 已领");
        see("開");
        AppHarness.click("open_red_packet");
        await(RedPacketOpenedActivity.class);
        AppHarness.click("back_btn");
        tap("r14 已领");
        see("你已经领过这个红包了", "查看领取详情 >");
    }

    /** R1: past the day's free packet, opening asks for a reward video; giving up opens nothing, watching opens it. */
    @Test
    public void nextPacketOfTheDayNeedsRewardVideo() {
        Phone s = start("r14-ad");
        s.send("user", me(), "0.05", "1", "r14 第一个");
        s.send("user", me(), "0.05", "1", "r14 第二个");
        enterChatWith(s);
        tap("r14 第一个");
        see("開");
        AppHarness.click("open_red_packet");
        await(RedPacketOpenedActivity.class);
        AppHarness.click("back_btn");
        tap("r14 第二个");
        see("開");
        AppHarness.click("open_red_packet");
        see("看视频领红包", "看视频领取", "放弃");
        tap("放弃");
        assertTrue(AppHarness.find("open_red_packet") != null);
        AppHarness.click("open_red_packet");
        tap("看视频领取");
        await(RedPacketOpenedActivity.class);
        assertEquals("0.05", until(() -> text("reward"), t -> !t.isEmpty()));
    }

    /** R2: the result page lists every receiver, shows its ad, and leads to the receiver's page and to withdrawing. */
    @Test
    public void resultPageListsReceivers() {
        Phone s = start("r14-res");
        s.send("user", me(), "0.20", "2", "r14 看详情");
        String his = s.open(s.lastId).get("reward").getAsString();
        enterChatWith(s);
        tap("r14 看详情");
        see("開");
        AppHarness.click("open_red_packet");
        RedPacketOpenedActivity page = await(RedPacketOpenedActivity.class);
        see("已领取 2/2 个，共 0.20/0.20 元", s.name, his);
        until(() -> AppHarness.find("bxm_box"), v -> v != null);
        tap(s.name);
        assertEquals(s.uid, await(FriendInfoActivity.class).getIntent().getStringExtra("uid"));
        h.activities.get(h.activities.size() - 1).finish();
        AppHarness.click("withdraw");
        assertTrue(page.isFinishing());
        // A new user's unused newbie tier makes the wallet the tier ladder (useV3).
        await(com.obbevel.mygold.chat.ChatDoWithdrawV3Activity.class);
    }

    /** R3: closing a packet in a group room plays the room's reward ad once; the record keeps it from playing again. */
    @Test
    public void rewardAdAfterPacketInGroupRoom() {
        Phone s = start("r14-room");
        String room = s.call("POST", "mychat/rooms/create", "{\"type\":\"chat\",\"name\":\"r14 红包群\"}").get("roomId").getAsString();
        s.send("room", room, "0.05", "1", "r14 群红包");
        h.launch(ChatRoomActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("type", "room").putExtra("id", room));
        tap("r14 群红包");
        see("開");
        AppHarness.click("close");
        until(ShadowToast::getTextOfLatestToast, t -> t != null && t.startsWith("获得"));
        tap("✕");
        ShadowToast.reset();
        tap("r14 群红包");
        see("開");
        AppHarness.click("close");
        AppHarness.idle(1500);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** R4: the room tool sends a packet; over 100 is cut to 100, no count can't be sent, the server refuses more than the balance. */
    @Test
    public void sendRedPacketFromRoomTool() {
        Phone s = start("r14-send");
        s.call("POST", "mychat/messages", "{\"roomType\":\"user\",\"roomId\":\"" + me() + "\",\"type\":\"text\",\"text\":\"r14 你好\"}");
        enterChatWith(s);
        AppHarness.click("more");
        tap("红包");
        SendRedpacketActivity form = await(SendRedpacketActivity.class);
        type("amount", "123");
        assertEquals("100", text("amount"));
        assertFalse(AppHarness.find("send").isEnabled());
        type("count", "1");
        AppHarness.click("send");
        until(ShadowToast::getTextOfLatestToast, "余额不足"::equals);
        type("amount", "0.2");
        type("count", "2");
        type("message", "r14 发红包");
        AppHarness.click("send");
        until(form::isFinishing, f -> f);
        String id = null;
        for (JsonElement m : s.call("GET", "mychat/messages/public?roomType=user&roomId=" + me(), null).getAsJsonArray("items")) {
            if ("r14 发红包".equals(m.getAsJsonObject().get("text").getAsString())) id = m.getAsJsonObject().get("param0").getAsString();
        }
        assertEquals(0, s.open(id).get("state").getAsInt());
        assertEquals(new BigDecimal("0.10"), new Phone(AppServer.getToken()).money());
    }

    /**
     * A new user on a new device starts the app (as AppHarness.startApp, letting the server's config
     * answer before the splash time runs out) and logs in with WeChat; returns the other user
     * (code + "-s"), who has the app elsewhere.
     */
    Phone start(String code) {
        AppHarness.server();
        // A new device: the id the app keeps on the SD card is not there yet.
        deleteAll(new File(Environment.getExternalStorageDirectory(), ".mygold"));
        Application app = RuntimeEnvironment.getApplication();
        h.launch(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppHarness.click("default_btn");
        h.follow();
        until(() -> AppServer.getConfig(app).toponRewardAdCode, c -> c != null && !c.isEmpty());
        AppHarness.advance(11000);
        h.follow();
        h.loginWithWechat(code + "-a");
        tap("关闭");
        return Phone.login(code + "-s");
    }

    static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }

    static String me() {
        return AppServer.getUid();
    }

    /** From the chat list tab, the conversation with this user. */
    void enterChatWith(Phone s) {
        tap("消息");
        tap(s.name);
        await(ChatRoomActivity.class);
    }

    static void type(String id, String text) {
        ((EditText) AppHarness.find(id)).setText(text);
        AppHarness.idle(100);
    }

    static String text(String id) {
        View v = AppHarness.find(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Lets the app run (server calls; 20 ms of its time a turn) until the value is as wanted; fails after 30 s. */
    static <T> T until(Supplier<T> value, Predicate<T> wanted) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            T v = value.get();
            if (wanted.test(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("still " + v + " among " + AppHarness.texts());
            AppHarness.advance(20);
        }
    }

    /** Lets time pass (the opening coin spins at least 500 ms) until the app starts this screen. */
    <T extends Activity> T await(Class<T> cls) {
        return cls.cast(until(() -> { AppHarness.advance(100); return h.follow(); }, cls::isInstance));
    }

    /** Waits until the screen (the windows of live activities) shows all these texts. */
    List<String> see(String... texts) {
        return until(this::texts, t -> t.containsAll(Arrays.asList(texts)));
    }

    /** Waits for a visible view showing exactly this text and taps it: its list row if it sits in a list, else its nearest clickable parent. */
    void tap(String text) {
        TextView t = until(() -> findText(text), v -> v != null);
        View v = t;
        while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView) && !v.isClickable()) v = (View) v.getParent();
        v.performClick();
        AppHarness.idle(300);
    }

    private TextView findText(String text) {
        List<View> roots = liveRoots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView t = findText(roots.get(i), text);
            if (t != null) return t;
        }
        return null;
    }

    List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View r : liveRoots()) collect(r, out);
        return out;
    }

    /** Window roots, leaving out those of finished activities and their dialogs. */
    private List<View> liveRoots() {
        List<View> out = new ArrayList<>();
        for (View r : AppHarness.roots()) {
            boolean dead = false;
            for (Activity a : h.activities) {
                if ((a.isFinishing() || a.isDestroyed()) && (a.getWindow().peekDecorView() == r || owner(r) == a)) dead = true;
            }
            if (!dead) out.add(r);
        }
        return out;
    }

    private static Activity owner(View root) {
        Context c = root.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static TextView findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Another user's phone, talking to the server directly. */
    static final class Phone {
        String token, uid, name, lastId;

        Phone(String token) {
            this.token = token;
        }

        static Phone login(String code) {
            AppHarness.server();
            Phone p = new Phone(null);
            JsonObject r = p.call("POST", "auth/wechat/public", "{\"code\":\"" + code + "\"}");
            p.token = r.get("token").getAsString();
            p.uid = r.get("uid").getAsString();
            p.name = p.call("GET", "mychat/users/my", null).get("name").getAsString();
            return p;
        }

        String send(String roomType, String roomId, String amount, String count, String message) {
            JsonObject req = new JsonObject();
            req.addProperty("roomType", roomType);
            req.addProperty("roomId", roomId);
            req.addProperty("amount", amount);
            req.addProperty("count", count);
            req.addProperty("message", message);
            req.addProperty("orderId", UUID.randomUUID().toString().substring(0, 16));
            JsonObject r = call("POST", "mychat/red-packet/send", req.toString());
            assertEquals(r.toString(), 0, r.get("state").getAsInt());
            return lastId = r.get("id").getAsString();
        }

        JsonObject open(String id) {
            return call("POST", "mychat/red-packet/open?id=" + id + "&adCompleted=false", "{}");
        }

        BigDecimal money() {
            return new BigDecimal(call("GET", "mychat/users/my", null).get("money").getAsString());
        }

        JsonObject call(String method, String path, String json) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(com.obbevel.duoduo.R.string.api_base_url) + path).openConnection();
                c.setRequestMethod(method);
                c.setRequestProperty("uuid", "r14-" + (uid == null ? UUID.randomUUID() : uid));
                if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
                if (json != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
                }
                try (InputStream in = c.getInputStream()) {
                    return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
