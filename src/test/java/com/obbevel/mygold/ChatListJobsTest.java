package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obbevel.mygold.service.GetuiIntentService;
import com.obbevel.mygold.ui.BottomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** C1, C2: the conversation list (the "消息" tab). */
@RunWith(RobolectricTestRunner.class)
public class ChatListJobsTest {
    static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(60, java.util.concurrent.TimeUnit.SECONDS).build();

    /**
     * Robolectric keeps static fields from the test before in this JVM; a new install starts
     * without them (the state a real process start clears). Run after, too, for the next test.
     */
    @org.junit.Before
    @org.junit.After
    public void freshProcess() throws Exception {
        reset(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        reset(com.obbevel.mygold.service.AppServer.class, "config", "initCalled", "handled", "forceRelogin");
        reset(MainActivityV2.class, "configLoaded", "loginChecked");
        SplashActivity.lastShowTime = 0;
    }

    static void reset(Class<?> c, String... fields) throws Exception {
        for (String name : fields) {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** Another user on their own phone: logs in with a WeChat code; returns {uid, token}. */
    static String[] user(String code) {
        AppHarness.server();
        JsonObject r = call(null, "POST", "auth/wechat/public", "{\"code\":\"" + code + "\"}");
        return new String[]{r.get("uid").getAsString(), r.get("token").getAsString()};
    }

    /** A request as that user's app sends it; null json = GET. */
    static JsonObject call(String token, String method, String path, String json) {
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:18080/" + path);
        if (token != null) b.header("Authorization", "Bearer " + token);
        if (json != null) b.method(method, RequestBody.create(MediaType.parse("application/json"), json));
        try (okhttp3.Response r = HTTP.newCall(b.build()).execute()) {
            String body = r.body().string();
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void say(String[] from, String roomType, String roomId, String text) {
        call(from[1], "POST", "mychat/messages", "{\"roomType\":\"" + roomType + "\",\"roomId\":\"" + roomId + "\",\"type\":\"text\",\"text\":\"" + text + "\"}");
    }

    /**
     * AppHarness.startApp, but the user looks at the splash a moment before it times out, so the
     * server's config (its first call is slow under Robolectric) answers before the app's 3 s
     * fallback to its default tabs.
     */
    static MainActivityV2 start(AppHarness h, String code) {
        AppHarness.server();
        android.app.Application app = RuntimeEnvironment.getApplication();
        h.launch(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppHarness.click("default_btn");
        h.follow();
        for (int i = 0; i < 100 && "0".equals(com.obbevel.mygold.service.AppServer.getConfig(app).uid); i++) {
            if (com.obbevel.mygold.service.AppServer.initCalled) AppHarness.idle(250); else AppHarness.advance(100);
        }
        AppHarness.advance(11000);
        MainActivityV2 main = (MainActivityV2) h.follow();
        AppHarness.idle(1500);
        h.loginWithWechat(code);
        for (int i = 0; i < 60 && !com.obbevel.mygold.service.AppServer.hasBaseLogged(); i++) AppHarness.idle(250);
        AppHarness.idle(1000);
        return main;
    }

    /** Taps the bottom tab of this type. */
    static void tab(MainActivityV2 main, String type) {
        for (BottomView b : main.bottomViews) if (type.equals(b.getTag())) b.performClick();
        AppHarness.idle(1500);
    }

    /** The shown list's row at this adapter position (scrolled to). */
    static View row(int position) {
        RecyclerView rv = (RecyclerView) AppHarness.find("recycler_view");
        rv.scrollToPosition(position);
        AppHarness.idle(300);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets server calls answer until the screen shows this text (at most 15 s); then whether it does. */
    static boolean shows(String text) {
        for (int i = 0; i < 60 && !AppHarness.texts().contains(text); i++) AppHarness.idle(250);
        return AppHarness.texts().contains(text);
    }

    /** Lets server calls answer until this text is gone from the screen (at most 15 s); then whether it is. */
    static boolean gone(String text) {
        for (int i = 0; i < 60 && AppHarness.texts().contains(text); i++) AppHarness.idle(250);
        return !AppHarness.texts().contains(text);
    }

    /** Taps the visible text (a dialog's or menu's button), top window first. */
    static void clickText(String text) {
        List<View> roots = AppHarness.roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = byText(roots.get(i), text);
            if (v != null) {
                v.performClick();
                AppHarness.idle(1000);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" among " + AppHarness.texts());
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = byText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The user scrolls the shown list to its end (the next page loads there). */
    static void scrollToEnd() {
        RecyclerView rv = (RecyclerView) AppHarness.find("recycler_view");
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppHarness.idle(1500);
    }

    /** What a Getui pass-through message delivers to the app. */
    static void push(String json) {
        GTTransmitMessage m = new GTTransmitMessage() {{ payload = json.getBytes(); }};
        new GetuiIntentService().onReceiveMessageData(RuntimeEnvironment.getApplication(), m);
    }

    @Test
    public void c1_listPagesRefreshesOnPushAndOpensRows() {
        String me = user("j12-c1-me")[0];
        for (int i = 0; i < 11; i++) say(user("j12-c1-friend" + i), "user", me, "你好" + i);
        AppHarness h = new AppHarness();
        MainActivityV2 main = start(h, "j12-c1-me");
        tab(main, "mychat");
        assertTrue(AppHarness.texts().toString(), shows("你好10"));
        scrollToEnd();
        assertTrue(AppHarness.texts().toString(), shows("你好0"));

        String[] late = user("j12-c1-late");
        say(late, "user", me, "刚刚来的");
        push("{\"msgType\":\"message\",\"roomType\":\"user\",\"roomId\":\"" + late[0] + "\"}");
        AppHarness.advance(5000);
        row(0);
        assertTrue(AppHarness.texts().toString(), shows("刚刚来的"));

        row(0).findViewById(com.obbevel.duoduo.R.id.image_box).performClick();
        AppHarness.idle(1000);
        assertTrue(String.valueOf(main.currentFragment), main.currentFragment instanceof com.obbevel.mygold.duoduo.UserHomeFragment);
        tab(main, "mychat");
        row(0).performClick();
        android.app.Activity room = h.follow();
        assertEquals(com.obbevel.mygold.chat.ChatRoomActivity.class, room.getClass());
        assertEquals(late[0], room.getIntent().getStringExtra("id"));
    }

    @Test
    public void c2_longPressDeletesConversation() {
        String me = user("j12-c2-me")[0];
        say(user("j12-c2-friend"), "user", me, "删掉我吧");
        AppHarness h = new AppHarness();
        tab(start(h, "j12-c2-me"), "mychat");
        assertTrue(AppHarness.texts().toString(), shows("删掉我吧"));
        row(0).performLongClick();
        AppHarness.idle(300);
        clickText("删除对话");
        assertTrue(AppHarness.texts().toString(), gone("删掉我吧"));
        ((com.obbevel.mygold.chat.ChatFragment) ((MainActivityV2) h.activities.get(1)).currentFragment).refresh();
        AppHarness.idle(1500);
        assertFalse(AppHarness.texts().toString(), AppHarness.texts().contains("删掉我吧"));
    }

    @Test
    public void mutedRoomMessageDoesNotRefreshList() {
        String[] owner = user("j12-mute-owner"), me = user("j12-mute-me");
        String roomId = RoomJobsTest.room(owner, "j12 静音群");
        call(me[1], "POST", "mychat/rooms/request", "{\"roomType\":\"room\",\"roomId\":\"" + roomId + "\"}");
        call(owner[1], "POST", "mychat/rooms/allow", "{\"roomType\":\"room\",\"roomId\":\"" + roomId + "\",\"member\":\"" + me[0] + "\"}");
        AppHarness h = new AppHarness();
        MainActivityV2 main = start(h, "j12-mute-me");
        tab(main, "mychat");
        assertTrue(shows("j12 静音群"));
        View list = main.currentFragment.getView();
        row(0).performClick();
        h.follow();
        AppHarness.click("more_btn");
        h.follow();
        AppHarness.click("silent");
        say(owner, "room", roomId, "静音的消息");
        push("{\"msgType\":\"message\",\"roomType\":\"room\",\"roomId\":\"" + roomId + "\"}");
        AppHarness.advance(5000);
        AppHarness.idle(2000);
        assertTrue(byText(list, "j12 静音群") != null);
        assertTrue("a muted room does not refresh the list", byText(list, "静音的消息") == null);
    }
}
