package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obbevel.mygold.chat.ChatRoomActivity;
import com.obbevel.mygold.event.GotoPageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** C4–C15: the chat room from the app's start, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJobsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own harness. Its
     * `activities`, `outside` and `follow()` are read throughout.
     */
    final AppHarness h = new AppHarness();

    // ---- other users, as the server sees them (their own phones) ----

    static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Sends one JSON request as the user with this bearer token; a null token sends no
     * Authorization header. A non-null body is serialised with Gson. A null body on any method
     * other than GET gets an empty body, because OkHttp refuses a POST or PUT without one. A null
     * body with GET keeps the builder's default GET.
     */
    static JsonObject api(String token, String method, String path, Object body) {
        try {
            // The path is appended as written, so callers put query strings straight into it.
            Request.Builder b = new Request.Builder().url("http://127.0.0.1:18080/" + path);
            if (token != null) b.header("Authorization", "Bearer " + token);
            if (body != null) b.method(method, RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body)));
            else if (!"GET".equals(method)) b.method(method, RequestBody.create(null, new byte[0]));
            // try-with-resources closes the response once its body has been read.
            try (okhttp3.Response r = HTTP.newCall(b.build()).execute()) {
                String s = r.body().string();
                // Only a reply that starts with "{" is parsed. Any other reply, such as an array
                // or an empty body, gives an empty JsonObject, so a later `get(...)` on it returns
                // null.
                return s.startsWith("{") ? new Gson().fromJson(s, JsonObject.class) : new JsonObject();
            }
        } catch (Exception e) {
            // Any failure, including a network error, is rethrown unchecked so that helpers and
            // tests need no throws clause. The test then fails with the cause attached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls `AppHarness.server()` before the first request, then logs in with the code. Tests read
     * "token" and "uid" from the reply. Passing the same code to `enter` logs the app in as the
     * same account.
     */
    static JsonObject login(String code) {
        AppHarness.server();
        return api(null, "POST", "auth/wechat/public", map("code", code));
    }

    /**
     * Turns alternating key/value arguments into a map. For example, map("a", 1, "b", 2) gives
     * {"a":1,"b":2}. LinkedHashMap keeps the keys in argument order in the JSON. An odd argument
     * count throws ArrayIndexOutOfBoundsException on the last `kv[i + 1]`, and a non-String key
     * throws ClassCastException.
     */
    static java.util.Map<String, Object> map(Object... kv) {
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Owner creates a room; each member asks to join and is let in. Returns the room id. */
    static String room(String ownerToken, String name, JsonObject... members) {
        // Reads "roomId" from the create reply; a reply without it throws a NullPointerException
        // here.
        String id = api(ownerToken, "POST", "mychat/rooms/create", map("type", "chat", "name", name, "desc", "")).get("roomId").getAsString();
        for (JsonObject m : members) {
            // Each member first asks to join with their own token. The owner then allows that
            // member by uid, so every member is in the room before it is returned.
            api(m.get("token").getAsString(), "POST", "mychat/rooms/request", map("roomType", "room", "roomId", id));
            api(ownerToken, "POST", "mychat/rooms/allow", map("roomType", "room", "roomId", id, "member", m.get("uid").getAsString()));
        }
        return id;
    }

    /**
     * Posts a plain text message as the given user.
     */
    static void say(String token, String roomId, String text) {
        api(token, "POST", "mychat/messages", map("roomType", "room", "roomId", roomId, "type", "text", "text", text));
    }

    /** Uploads bytes as the server asks (path by md5, then PUT) and posts them as a message of this type. */
    static void send(String token, String roomId, String type, String mime, byte[] bytes) {
        try {
            // BigInteger(1, …) reads the digest as a positive number, and %032x pads it back to 32
            // hex digits. Without the padding, a digest whose first byte is 0x0a would print as
            // "a…" and lose its leading zero.
            String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
            // The server hands back the upload URL for this md5 and MIME type.
            String url = api(token, "GET", "mychat/upload-path?md5=" + md5 + "&mediaType=" + mime, null).get("url").getAsString();
            // The bytes are PUT to that URL, and the response is closed at once because only the
            // status of the upload matters.
            HTTP.newCall(new Request.Builder().url(url).put(RequestBody.create(MediaType.parse(mime), bytes)).build()).execute().close();
            // The message points at the uploaded URL. Duration 3, width 300 and height 200 are
            // sent whatever the bytes are; `c10` expects the 3 to show as `3"`.
            api(token, "POST", "mychat/messages", map("roomType", "room", "roomId", roomId, "type", type, "file", url, "duration", 3, "width", 300, "height", 200));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The helpers treat the last element of "items" as the newest message. `lastMessage` and the
     * recall in `c4` both rely on this order.
     */
    static com.google.gson.JsonArray messages(String token, String roomId) {
        return api(token, "GET", "mychat/messages/public?roomType=room&roomId=" + roomId + "&start=-1&limit=-20", null).getAsJsonArray("items");
    }

    static JsonObject lastMessage(String token, String roomId) {
        com.google.gson.JsonArray items = messages(token, roomId);
        // An empty list makes `get(-1)` throw, failing the test.
        return items.get(items.size() - 1).getAsJsonObject();
    }

    static String tok(JsonObject user) {
        return user.get("token").getAsString();
    }

    /**
     * Builds a real 30×20 PNG so the app can decode it. `c7` checks that the sent image reports
     * width 30.
     */
    static byte[] png() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static java.io.File file(String name, byte[] bytes) throws Exception {
        // Writes the bytes into the app's cache directory, replacing any file of that name, so the
        // app can open them through a file URI.
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(f.toPath(), bytes);
        return f;
    }

    // ---- the app ----

    /** The user starts the app, logs in with WeChat and opens the room (as a chat-list row does). */
    ChatRoomActivity enter(String code, String roomId) {
        // The order matters: the app must be started and logged in before the event is posted,
        // because the room opens for whoever is logged in. `follow()` yields the newly started
        // activity, and the cast fails if it is not the chat room.
        h.startApp();
        h.loginWithWechat(code);
        EventBus.getDefault().post(new GotoPageEvent("chat", "room", roomId));
        ChatRoomActivity a = (ChatRoomActivity) h.follow();
        AppHarness.idle(1500);
        return a;
    }

    static void type(String text) {
        ((EditText) AppHarness.find("text_input")).setText(text);
    }

    /**
     * The view id comes from the com.obbevel.duoduo R class, not this test's package.
     */
    static RecyclerView list(ChatRoomActivity a) {
        return a.findViewById(com.obbevel.duoduo.R.id.recycler_view);
    }

    /** The row of the list that shows this text, scrolled into view. */
    static View row(RecyclerView list, String text) {
        // The loop starts at -1 so the rows already attached are searched before any scrolling.
        // After that it scrolls to each adapter position in turn and searches the attached
        // children again. A row matches only when one of its TextViews shows exactly this text.
        // The first match is returned, and no match throws an AssertionError.
        for (int p = -1; p < list.getAdapter().getItemCount(); p++) {
            if (p >= 0) {
                list.scrollToPosition(p);
                AppHarness.idle(50);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> out = new java.util.ArrayList<>();
                collect(list.getChildAt(i), out);
                // The whole row is returned, not the TextView, so callers can look up other views
                // inside it.
                if (out.contains(text)) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Collects the text of every TextView in the subtree, depth first, including subclasses such
     * as EditText and Button.
     */
    static void collect(View v, List<String> out) {
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the top-most visible text (dialog buttons, menu items). */
    static void tap(String text) {
        // Windows are searched from last to first so a dialog or popup added on top wins over the
        // screen beneath it.
        List<View> roots = AppHarness.roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text);
            if (v != null) {
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                AppHarness.idle(1000);
                return;
            }
        }
        // The message lists all shown texts so a failing run shows what was on screen instead.
        throw new AssertionError("no " + text + " among " + AppHarness.texts());
    }

    static View findText(View v, String text) {
        // A subtree that is not shown is skipped entirely, so hidden copies of the same text are
        // never tapped.
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void longPress(RecyclerView list, String text) {
        // The long-press goes to the row's `text` view. A row without that view throws a
        // NullPointerException here.
        row(list, text).findViewById(com.obbevel.duoduo.R.id.text).performLongClick();
        AppHarness.idle(300);
    }

    static String toast() {
        // Returns null when no toast has been shown yet.
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @org.junit.After
    public void quit() {
        // Each activity the harness opened is unregistered from the default EventBus if it is
        // still registered; sticky events are then removed so a `GotoPageEvent` cannot replay in
        // the next test.
        for (android.app.Activity a : h.activities) if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void c4_entersRoomSeesNewestThenOlderFollowsRecallsAndAdRows() {
        // Fourteen messages are more than the room shows on entry. The newest ("第14条") must show
        // and the oldest ("第1条") must not until older ones are loaded.
        JsonObject me = login("j13-c4-me"), owner = login("j13-c4-owner");
        String id = room(tok(owner), "追剧群", me);
        for (int i = 1; i <= 14; i++) say(tok(owner), id, "第" + i + "条");
        ChatRoomActivity a = enter("j13-c4-me", id);
        List<String> t = AppHarness.texts();
        // The title counts both members, the owner and me, hence the "(2)".
        assertTrue(t.toString(), t.contains("追剧群(2)") && t.contains("第14条") && !t.contains("第1条"));
        // the server's native-ad row (after 8 members' messages) is filled by the ad stand-in
        android.view.ViewGroup ad = null;
        // Scrolls position by position until a row with an `ad_container` is found. The container
        // must then hold exactly one child view.
        for (int p = 0; p < list(a).getAdapter().getItemCount() && ad == null; p++) {
            list(a).scrollToPosition(p);
            AppHarness.idle(50);
            for (int i = 0; i < list(a).getChildCount(); i++) {
                View c = list(a).getChildAt(i).findViewById(com.obbevel.duoduo.R.id.ad_container);
                if (c != null) ad = (android.view.ViewGroup) c;
            }
        }
        assertTrue("ad row", ad != null && ad.getChildCount() == 1);
        // pulling down to the top loads older messages
        list(a).scrollToPosition(0);
        AppHarness.idle(1500);
        list(a).scrollToPosition(0);
        AppHarness.idle(1500);
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("第1条"));
        // a new message arrives with the next poll; a recall is applied to the shown row
        say(tok(owner), id, "新来的");
        // Moves the clock 61 s ahead so the app's next poll comes due and picks up the new
        // message.
        AppHarness.advance(61000);
        AppHarness.idle(1000);
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("新来的"));
        com.google.gson.JsonArray items = messages(tok(owner), id);
        // Takes the offset of the newest message, which is "新来的". Deleting by that offset makes
        // the next poll replace the shown row with a recall notice.
        int offset = items.get(items.size() - 1).getAsJsonObject().get("offset").getAsInt();
        api(tok(owner), "POST", "mychat/messages/del", map("roomType", "room", "roomId", id, "offset", offset));
        AppHarness.advance(61000);
        AppHarness.idle(1000);
        t = AppHarness.texts();
        assertTrue(t.toString(), !t.contains("新来的") && t.contains("用户" + owner.get("uid").getAsString() + " 撤回了一条消息"));
    }

    @Test
    public void c4_redPacketArrivalSoundsUnlessRoomMuted() {
        JsonObject me = login("j13-c4s-me"), owner = login("j13-c4s-owner");
        String id = room(tok(owner), "红包群", me);
        ChatRoomActivity a = enter("j13-c4s-me", id);
        api(tok(owner), "POST", "mychat/red-packet/send", map("roomType", "room", "roomId", id, "amount", "0.05", "count", "1", "orderId", "j13a", "message", "来抢"));
        AppHarness.advance(61000);
        AppHarness.idle(1000);
        // Wraps the SoundPool that SoundPlayer holds. `clearPlayed()` resets it below, so the last
        // assertion only sees sounds played after the room was muted.
        org.robolectric.shadows.ShadowSoundPool pool = org.robolectric.Shadows.shadowOf(app.redpacket.SoundPlayer.soundPool);
        assertTrue(pool.wasResourcePlayed(com.obbevel.duoduo.R.raw.redpacket));
        pool.clearPlayed();
        // Sets the per-room mute flag in the multi-process MMKV store. The key is used exactly as
        // written.
        com.tencent.mmkv.MMKV.defaultMMKV(com.tencent.mmkv.MMKV.MULTI_PROCESS_MODE, null).putBoolean("rooom_silent:" + id, true);
        api(tok(owner), "POST", "mychat/red-packet/send", map("roomType", "room", "roomId", id, "amount", "0.05", "count", "1", "orderId", "j13b", "message", "再抢"));
        AppHarness.advance(61000);
        AppHarness.idle(1000);
        // The second packet's message must still appear, so the missing sound comes from the mute
        // flag and not from a missed poll.
        assertTrue(AppHarness.texts().contains("再抢"));
        assertFalse(pool.wasResourcePlayed(com.obbevel.duoduo.R.raw.redpacket));
    }

    @Test
    public void c5_sendsTextEmojiAndReply() {
        JsonObject me = login("j13-c5-me"), owner = login("j13-c5-owner");
        String id = room(tok(owner), "发言群", me);
        say(tok(owner), id, "有人吗");
        ChatRoomActivity a = enter("j13-c5-me", id);
        type("大家好");
        AppHarness.click("send");
        AppHarness.idle(1000);
        AppHarness.click("emoji_btn");
        RecyclerView emojis = (RecyclerView) AppHarness.find("emojis");
        // Taps the first emoji in the panel. The final check expects that emoji's text among the
        // sent messages.
        emojis.getChildAt(0).performClick();
        AppHarness.idle(1000);
        longPress(list(a), "有人吗");
        tap("回复");
        // After "回复", the quote bar shows the quoted author and text.
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("用户" + owner.get("uid").getAsString() + ": 有人吗"));
        type("我在");
        AppHarness.click("send");
        AppHarness.idle(1000);
        List<String> t = AppHarness.texts();
        assertTrue(t.toString(), t.contains("大家好") && t.contains("\uD83D\uDE03") && t.contains("我在"));
        com.google.gson.JsonArray items = messages(tok(owner), id);
        JsonObject asked = null;
        // If "有人吗" is not on the server, `asked` stays null and the next line throws.
        for (int i = 0; i < items.size(); i++) if ("有人吗".equals(items.get(i).getAsJsonObject().get("text").getAsString())) asked = items.get(i).getAsJsonObject();
        // The reply is the newest message. Its `withMsgId` must equal the quoted message's offset.
        assertEquals(asked.get("offset").getAsString(), lastMessage(tok(owner), id).get("withMsgId").getAsString());
    }

    @Test
    public void c6_holdsToTalkAndSendsVoice() throws Exception {
        JsonObject me = login("j13-c6-me");
        String id = room(tok(me), "语音群");
        ChatRoomActivity a = enter("j13-c6-me", id);
        AppHarness.click("microphone");
        h.follow();
        AppHarness.idle(500);
        View hold = AppHarness.find("voice_input");
        // Presses the hold-to-talk button at point (1, 1) without releasing it.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // the microphone hands the recorder a recording of 3 s
        java.lang.reflect.Field f = com.lqr.audio.AudioRecordManager.class.getDeclaredField("listener");
        f.setAccessible(true);
        com.lqr.audio.IAudioRecordListener l = (com.lqr.audio.IAudioRecordListener) f.get(com.lqr.audio.AudioRecordManager.getInstance(a));
        l.onFinish(android.net.Uri.fromFile(file("v.amr", "#!AMR\n voice".getBytes())), 3);
        AppHarness.idle(2000);
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("[语音]"));
        // Reads the room as a separate account, so the check reflects what the server stored, not
        // the app's own list.
        assertEquals("voice", lastMessage(tok(login("j13-c6-other")), id).get("type").getAsString());
        // a parent takes the next hold over: the button gets a cancel instead of an up
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertFalse("the app's sound is back on", app.redpacket.SoundPlayer.silenced);
    }

    @Test
    public void c7_picksPictureAndSendsIt() throws Exception {
        JsonObject me = login("j13-c7-me");
        String id = room(tok(me), "晒图群");
        ChatRoomActivity a = enter("j13-c7-me", id);
        AppHarness.click("more");
        tap("相册");
        h.follow();
        // The newest outside intent is the system picker the app launched. Its result is delivered
        // back with `receiveResult`, carrying the PNG's file URI.
        android.content.Intent pick = h.outside.get(h.outside.size() - 1);
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.getAction());
        org.robolectric.Shadows.shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file("cat.png", png()))));
        AppHarness.idle(2500);
        JsonObject last = lastMessage(tok(login("j13-c7-other")), id);
        assertEquals("image", last.get("type").getAsString());
        // Width 30 comes from the bitmap `png()` builds, so the app measured the picked image
        // itself.
        assertEquals(30, last.get("width").getAsInt());
        // The image row is found by the sender's name label, and it must contain a `content_image`
        // view.
        assertTrue(row(list(a), "用户" + me.get("uid").getAsString()).findViewById(com.obbevel.duoduo.R.id.content_image) != null);
    }

    @Test
    public void c8_copiesRecallsOwnAndOwnerRecallsOrRemovesOthers() {
        JsonObject me = login("j13-c8-me"), member = login("j13-c8-member");
        String id = room(tok(me), "管理群", member);
        say(tok(member), id, "买药找我");
        say(tok(member), id, "刷屏");
        ChatRoomActivity a = enter("j13-c8-me", id);
        type("我的话");
        AppHarness.click("send");
        AppHarness.idle(1000);
        longPress(list(a), "我的话");
        tap("复制");
        android.content.ClipboardManager cm = (android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // "复制" must put exactly the message text on the clipboard.
        assertEquals("我的话", cm.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(list(a), "我的话");
        // The menu for one's own message has no "举报" entry.
        assertFalse(AppHarness.texts().contains("举报"));
        tap("撤回");
        tap("确定");
        longPress(list(a), "买药找我");
        tap("撤回成员信息");
        tap("确定");
        AppHarness.idle(1000);
        List<String> t = AppHarness.texts();
        // After the owner recalls both their own line and the member's, neither text shows and a
        // recall notice naming the owner appears.
        assertTrue(t.toString(), !t.contains("我的话") && !t.contains("买药找我") && t.contains("群主 撤回了一条消息"));
        longPress(list(a), "刷屏");
        tap("移出群聊");
        tap("确定移出");
        // The toast is read right after the removal is confirmed, before the wait, because any
        // later toast would replace it.
        assertEquals("已移除", toast());
        AppHarness.idle(1000);
        // `row` throws unless some row shows the removal notice for the member.
        row(list(a), "用户" + member.get("uid").getAsString() + " 被移出了群聊");
    }

    @Test
    public void c9_reportNeedsAReasonThenIsSent() {
        JsonObject me = login("j13-c9-me"), owner = login("j13-c9-owner");
        String id = room(tok(owner), "举报群", me);
        say(tok(owner), id, "加我领钱");
        ChatRoomActivity a = enter("j13-c9-me", id);
        longPress(list(a), "加我领钱");
        tap("举报");
        ((EditText) AppHarness.find("report_text_input")).setText("骗子");
        // Sending with a text but no category must be refused with a toast while the report box
        // stays open.
        AppHarness.click("send_report");
        assertEquals("请选择投诉内容的类型", toast());
        assertTrue(AppHarness.find("report_box") != null);
        tap("色情低俗");
        AppHarness.click("send_report");
        AppHarness.idle(1000);
        // Once a category is picked, the report is sent, the thank-you toast shows and the box is
        // removed.
        assertEquals("我们已收到你的投诉，感谢你的支持", toast());
        assertTrue(AppHarness.find("report_box") == null);
    }

    @Test
    public void c10_playsVoiceAndLikesIt() {
        JsonObject me = login("j13-c10-me"), owner = login("j13-c10-owner");
        String id = room(tok(owner), "听歌群", me);
        send(tok(owner), id, "voice", "audio/amr", "#!AMR\n song".getBytes());
        ChatRoomActivity a = enter("j13-c10-me", id);
        // The voice row is found by its "[语音]" label.
        View voice = row(list(a), "[语音]");
        // Before playing, the voice row shows its unread flag.
        assertEquals(View.VISIBLE, voice.findViewById(com.obbevel.duoduo.R.id.unread_flag).getVisibility());
        voice.findViewById(com.obbevel.duoduo.R.id.convert).performClick();
        AppHarness.idle(500);
        // The `3"` comes from the duration 3 that `send` posts.
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("3\""));
        AppHarness.click("like");
        AppHarness.idle(1500);
        assertTrue(AppHarness.texts().contains("\uD83D\uDC4D"));
        // The row is looked up again after the like, and its unread flag must now be gone.
        assertEquals(View.GONE, row(list(a), "[语音]").findViewById(com.obbevel.duoduo.R.id.unread_flag).getVisibility());
    }

    @Test
    public void c11_x7_opensImageWithCommentsPagesLikesAndComments() {
        JsonObject me = login("j13-c11-me"), owner = login("j13-c11-owner");
        String id = room(tok(owner), "看图群", me);
        send(tok(owner), id, "file", "image/png", png());
        // Takes the offset of the element at index 2 of the room's messages, which the test treats
        // as the uploaded image. Twelve comments are then attached to it.
        int offset = messages(tok(owner), id).get(2).getAsJsonObject().get("offset").getAsInt();
        for (int i = 1; i <= 12; i++) api(tok(owner), "POST", "mychat/comments/", map("roomType", "room", "roomId", id, "type", "text", "text", "评" + i, "withMsgId", "" + offset));
        ChatRoomActivity a = enter("j13-c11-me", id);
        row(list(a), "用户" + owner.get("uid").getAsString()).performClick();
        android.app.Activity preview = h.follow();
        assertTrue(preview instanceof com.obbevel.mygold.chat.ChatImagePreviewActivity);
        AppHarness.idle(1500);
        com.obbevel.mygold.chat.CommentsView comments = preview.findViewById(com.obbevel.duoduo.R.id.commentsView);
        List<String> shown = new java.util.ArrayList<>();
        for (com.obbevel.mygold.chat.service.ChatsServiceBackend.Message m : comments.messageList) shown.add(m.text);
        // The first page holds 10 comments, newest first, so "评12" leads and "评1" is not loaded
        // yet.
        assertTrue(shown.toString(), shown.size() == 10 && shown.get(0).equals("评12") && !shown.contains("评1"));
        // Loading more brings in the remaining two, for 12 in total.
        comments.loadComments(true);
        AppHarness.idle(1500);
        assertEquals(12, comments.messageList.size());
        AppHarness.click("hearts_box");
        AppHarness.idle(1000);
        // The like is checked on the server: the comment summary for the message must report 1
        // like.
        assertEquals("1", api(tok(owner), "GET", "mychat/comments/public?roomType=room&roomId=" + id + "&msgId=" + offset, null).get("likes").getAsString());
        AppHarness.click("message_box");
        ((EditText) AppHarness.find("text_input")).setText("好看");
        AppHarness.click("send");
        AppHarness.idle(1500);
        // A new comment goes to the front of the list.
        assertEquals("好看", comments.messageList.get(0).text);
        AppHarness.click("microphone");
        h.follow();
        View hold = comments.findViewById(com.obbevel.duoduo.R.id.voice_input);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // While the hold-to-talk button is pressed, the app's sounds are silenced; the cancel must
        // turn them back on.
        assertTrue(app.redpacket.SoundPlayer.silenced);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertFalse("the app's sound is back on", app.redpacket.SoundPlayer.silenced);
        // the same view turned to a message without comments shows none
        comments.setRoomInfo("room", id, messages(tok(owner), id).get(0).getAsJsonObject().get("offset").getAsString(), null);
        AppHarness.idle(1500);
        assertEquals(1, comments.commentAdapter.getData().size());
    }

    @Test
    public void c12_playsVideoThenStopAd() {
        JsonObject me = login("j13-c12-me"), owner = login("j13-c12-owner");
        String id = room(tok(owner), "电影群", me);
        // The bytes are not a real video; the test only needs the row to open the fullscreen
        // player.
        send(tok(owner), id, "file", "video/mp4", "not really a movie".getBytes());
        ChatRoomActivity a = enter("j13-c12-me", id);
        row(list(a), "用户" + owner.get("uid").getAsString()).performClick();
        android.app.Activity video = h.follow();
        assertTrue(video instanceof LongVideoFullscreenActivity);
        video.onBackPressed();
        org.robolectric.shadows.ShadowActivity sv = org.robolectric.Shadows.shadowOf(video);
        assertEquals(android.app.Activity.RESULT_OK, sv.getResultCode());
        // The player's result is handed back to the room by hand, with the player's own intent as
        // the request.
        org.robolectric.Shadows.shadowOf(a).receiveResult(video.getIntent(), sv.getResultCode(), sv.getResultIntent());
        AppHarness.idle(1500);
        // The ad record is looked up by room type, room id and the `msgId` extra the player was
        // started with; the extra defaults to 0 if absent.
        assertTrue(app.redpacket.AdRecordUtils.isShown("room", id, video.getIntent().getIntExtra("msgId", 0) + "", "1", 1));
    }

    @Test
    public void c13_c14_followsLinksAndToolsAndSharesToWechat() {
        JsonObject me = login("j13-c13-me"), owner = login("j13-c13-owner");
        String id = room(tok(owner), "链接群", me);
        // The anchor's markup is not shown, so the row's text reads "看新闻".
        say(tok(owner), id, "看<a href=\"https://example.com/news\">新闻</a>");
        ChatRoomActivity a = enter("j13-c13-me", id);
        android.widget.TextView text = row(list(a), "看新闻").findViewById(com.obbevel.duoduo.R.id.text);
        android.text.Spanned sp = (android.text.Spanned) text.getText();
        // Clicks the first ClickableSpan in the text, which stands for the link. The app must then
        // open a page carrying the link's URL as its "url" extra.
        sp.getSpans(0, sp.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        AppHarness.idle(500);
        android.app.Activity web = h.follow();
        assertEquals("https://example.com/news", web.getIntent().getStringExtra("url"));
        web.finish();
        AppHarness.click("more");
        tap("红包");
        assertTrue(h.follow() instanceof com.obbevel.mygold.chat.SendRedpacketActivity);
        // Closes the red-packet screen, the newest harness activity, before the next tool is
        // tried.
        h.activities.get(h.activities.size() - 1).finish();
        // C14: the share tool asks the server for the text, the dialog hands it to WeChat
        AppHarness.click("more");
        tap("分享");
        AppHarness.idle(1000);
        AppHarness.click("button");
        // The share dialog's button starts an activity in the WeChat package, and the share text
        // must already be on the clipboard.
        android.content.Intent wx = org.robolectric.Shadows.shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        android.content.ClipboardManager cm = (android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard text is built from the room name and id that the server returned.
        assertEquals("我在「链接群」群里聊天，群号 " + id + "，搜索群号加入吧！", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void c15_signsInOnceAndAddsCalendarReminder() {
        JsonObject me = login("j13-c15-me");
        String id = room(tok(me), "签到群");
        ChatRoomActivity a = enter("j13-c15-me", id);
        // the phone has one calendar
        org.robolectric.fakes.RoboCursor cal = new org.robolectric.fakes.RoboCursor();
        cal.setColumnNames(java.util.Arrays.asList("_id"));
        cal.setResults(new Object[][]{{1L}});
        org.robolectric.Shadows.shadowOf(a.getContentResolver()).setCursor(android.provider.CalendarContract.Calendars.CONTENT_URI, cal);
        row(list(a), "每日签到").performClick();
        AppHarness.idle(1500);
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("今日签到可得 10 活跃度"));
        tap("立即签到");
        AppHarness.idle(1000);
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("获得10活跃度"));
        tap("明天提醒我");
        // The reminder is added only after the calendar permission is granted.
        AppHarness.answerPermissions(a, true);
        AppHarness.idle(1500);
        assertEquals("已为你添加提醒", toast());
        row(list(a), "每日签到").performClick();
        AppHarness.idle(1500);
        // Opening sign-in a second time the same day shows the already-signed message instead of
        // the button.
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("今天已经签到过了，明天再来"));
    }

    @Test
    public void x8_testScreenShowsItsLayout() {
        // Launches TestActivity directly, not through the app's start.
        h.launch(TestActivity.class, null);
        assertTrue(AppHarness.texts().contains("测试"));
    }
}
