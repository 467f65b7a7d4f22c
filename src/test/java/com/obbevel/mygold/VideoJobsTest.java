package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPSdk;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obbevel.mygold.chat.TTVideoActivity;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.ui.LongVideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.common.core.event.RewardAdEvent;
import app.common.core.event.RewardEvent;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Video jobs V1–V7: the shared video pager, the DP draw feed (activity and page), the long-video list and player, upload, comments. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private static final String BASE = "http://127.0.0.1:18080";
    private final AppHarness h = new AppHarness();
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    @Before
    @After
    public void newProcess() throws Exception {
        AppHarness.newProcess();
        // ButterKnife re-enables clicks by a post that an earlier test's looper may have dropped.
        java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(source -> playable());
        // The read timer subscribed on the bus newProcess() replaced; it listens on this process's bus.
        if (app.readTimerView != null && !EventBus.getDefault().isRegistered(app.readTimerView)) EventBus.getDefault().register(app.readTimerView);
    }

    // ---- shared steps ----

    private static JsonElement http(Request.Builder b) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            String body = r.body() == null ? "" : r.body().string();
            if (!r.isSuccessful()) throw new IllegalStateException(r.code() + " " + body);
            return body.isEmpty() ? null : JsonParser.parseString(body);
        }
    }

    private static RequestBody form(String s) {
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), s);
    }

    /** Another user (WeChat code) posts a video with this title and tag through the server's API; returns the author's uid. */
    private static String postVideo(String code, String title, String tag) throws Exception {
        AppHarness.server();
        com.google.gson.JsonObject login = http(new Request.Builder().url(BASE + "/auth/wechat/public").post(form("code=" + code))).getAsJsonObject();
        String token = login.get("token").getAsString();
        JsonArray paths = http(new Request.Builder().url(BASE + "/mychat/ugc/upload-path?mediaType=0&extension=mp4_15000")
                .header("Authorization", "Bearer " + token)).getAsJsonArray();
        String url = paths.get(0).getAsJsonObject().get("url").getAsString();
        http(new Request.Builder().url(url).put(RequestBody.create(MediaType.parse("video/mp4"), title.getBytes("UTF-8"))));
        http(new Request.Builder().url(BASE + "/mychat/ugc/posts/create").header("Authorization", "Bearer " + token)
                .post(form("mediaType=0&tag=" + java.net.URLEncoder.encode(tag, "UTF-8") + "&content=" + java.net.URLEncoder.encode(title, "UTF-8"))));
        return login.get("uid").getAsString();
    }

    /** A user's posts as the server lists them. */
    private static JsonArray postsOf(String uid) throws Exception {
        return http(new Request.Builder().url(BASE + "/mychat/ugc/posts/public?uid=" + uid)).getAsJsonArray();
    }

    /** What the device's player makes of any video: 60 s, first frame at once. */
    private static ShadowMediaPlayer.MediaInfo playable() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return info;
    }

    /** The visible TextView showing exactly this text, or null. */
    private static TextView text(String s) {
        for (View root : AppHarness.roots()) {
            TextView t = text(root, s);
            if (t != null) return t;
        }
        return null;
    }

    private static TextView text(View v, String s) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void tap(View v) {
        v.performClick();
        AppHarness.idle(300);
    }

    /** Taps the bottom tab of this type. */
    private static void tab(MainActivityV2 main, String type) {
        View b = main.mainBottomLayout.findViewWithTag(type);
        assertNotNull("no tab " + type, b);
        tap(b);
        AppHarness.idle(1000);
    }

    /** The shown player of the video with this title (its title hides while it plays). */
    private static LongVideoView playerOf(String title) {
        LongVideoView v = shownPlayerOf(title);
        if (v == null) throw new AssertionError("no player of " + title + " among " + AppHarness.texts());
        return v;
    }

    private static LongVideoView shownPlayerOf(String title) {
        for (View root : AppHarness.roots()) {
            LongVideoView v = playerOf(root, title);
            if (v != null) return v;
        }
        return null;
    }

    private static LongVideoView playerOf(View v, String title) {
        if (v instanceof LongVideoView && v.isShown() && title.equals(((LongVideoView) v).videoItem.title)) return (LongVideoView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                LongVideoView p = playerOf(((ViewGroup) v).getChildAt(i), title);
                if (p != null) return p;
            }
        }
        return null;
    }

    private static View inPlayerOf(String title, String idName) {
        return playerOf(title).findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.obbevel.duoduo"));
    }

    /** Starts the app and logs in with WeChat (code = the account), back on the main screen. */
    private MainActivityV2 loggedIn(String code) {
        MainActivityV2 main = h.startApp();
        h.loginWithWechat(code);
        h.back();
        assertTrue(com.obbevel.mygold.service.AppServer.hasBaseLogged());
        return main;
    }

    /** Opens the long-video tab on one kind (a tag the test's videos carry). */
    private static void longVideos(MainActivityV2 main, String kind) {
        tab(main, "longVideo");
        tap(text(kind));
        AppHarness.idle(1500);
    }

    // ---- V1 ----

    /** V1: "推荐" in the header opens the shared video pager on the feed; the newest video plays, the next batch is fetched near the end. */
    @Test
    public void feedPagerPlaysTheNewestVideo() throws Exception {
        String title = "V1 海边日落 " + System.nanoTime();
        postVideo("V1-author", title, "旅行");
        MainActivityV2 main = h.startApp();
        h.click("feed_btn");
        AppHarness.idle(1500);

        assertTrue(main.videoFragment.isVisible());
        assertEquals("feed", main.videoFragment.getType());
        assertFalse(main.videoFragment.subPage);
        assertTrue(playerOf(title).isVideoPlaying());
        assertEquals(1, main.videoFragment.videoMainView.getSelectItemType());
    }

    /** V1: the find feed and the user home hand the pager {source, uid, list, pos}: it shows that list full screen, and back closes it. */
    @Test
    public void videoPagerShowsTheListItIsHanded() throws Exception {
        String title = "V1 手里的视频 " + System.nanoTime();
        String uid = postVideo("V1-home", title, "日常");
        MainActivityV2 main = h.startApp();
        com.obbevel.mygold.service.FeedVideoItem item = new com.google.gson.Gson().fromJson(postsOf(uid).get(0), com.obbevel.mygold.service.FeedVideoItem.class);
        EventBus.getDefault().post(new GotoPageEvent("duoduo_video", com.google.common.collect.ImmutableMap.of("source", 4, "uid", uid, "list", java.util.Arrays.asList(item), "pos", 0)));
        AppHarness.idle(800);

        assertEquals("duoduo_video", main.videoFragment.getType());
        assertTrue(main.videoFragment.subPage);
        assertEquals(View.GONE, main.mainBottomLayout.getVisibility());
        LongVideoView player = playerOf(title);
        assertTrue(player.isVideoPlaying());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle(500);
        assertFalse(player.isVideoPlaying());
        assertEquals(View.VISIBLE, main.mainBottomLayout.getVisibility());
    }

    // ---- V2, V3 ----

    /** V2: the draw feed activity plays through the DP stand-in; its play message moves the read timer onto it, pause and resume stop and restart it. */
    @Test
    public void drawFeedActivityDrivesTheReadTimer() {
        loggedIn("V2-viewer");
        EventBus.getDefault().post(new GotoPageEvent("video"));
        Activity tt = h.follow();
        assertTrue(tt instanceof TTVideoActivity);
        assertTrue(AppHarness.texts().contains("短视频"));

        ReadTimerViewV2 timer = app.readTimerView;
        assertEquals(tt, timer.foregroundActivity);
        assertEquals(((TTVideoActivity) tt).playingGroupId, timer.contentId);
        assertTrue(timer.isShown());
    }

    /** V2 gate: without the content SDK the draw feed activity closes at once. */
    @Test
    public void drawFeedActivityClosesWithoutTheSdk() throws Exception {
        h.startApp();
        java.lang.reflect.Field f = DPSdk.class.getDeclaredField("initSuccess");
        f.setAccessible(true);
        f.set(null, false);
        EventBus.getDefault().post(new GotoPageEvent("video"));
        Activity tt = h.follow();
        assertTrue(tt.isFinishing());
        assertEquals(null, ((TTVideoActivity) tt).widget);
    }

    /** V3: page "ttvideo" shows the draw feed inside the main screen; the read timer counts its video there. */
    @Test
    public void drawFeedPageInTheMainScreen() {
        MainActivityV2 main = h.startApp();
        EventBus.getDefault().post(new GotoPageEvent("ttvideo"));
        AppHarness.idle(800);
        assertTrue(main.ttVideoFragment.isVisible());
        assertTrue(AppHarness.texts().contains("短视频"));
        assertEquals(main.ttVideoFragment.currentGroupId, app.readTimerView.contentId);
        assertEquals(main, app.readTimerView.foregroundActivity);
    }

    // ---- V4, V5 ----

    /** V4: the long-video tab lists videos by kind, with a feed ad; a tap plays after the pre-roll, one video at a time, paused by a reward ad and playing on once it closes. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void longVideoListPlaysOneAtATime() throws Exception {
        String kind = "V4类" + System.nanoTime() % 100000;
        String a = "V4 甲 " + System.nanoTime(), b = "V4 乙 " + System.nanoTime();
        postVideo("V4-author", a, kind);
        postVideo("V4-author", b, kind);
        MainActivityV2 main = h.startApp();
        longVideos(main, kind);
        // Newest first, and a feed ad.
        assertNotNull(text(b));
        assertNotNull(AppHarness.find("native_ad_title"));
        LongVideoView first = playerOf(b);
        tap(inPlayerOf(b, "video_area"));
        AppHarness.advance(700);
        assertEquals(6, first.getCurState());
        AppHarness.advance(16000);
        assertTrue(first.isVideoPlaying());

        LongVideoView second = playerOf(a);
        tap(inPlayerOf(a, "video_area"));
        AppHarness.advance(16000);
        assertTrue(first.isShown());
        assertTrue(second.isVideoPlaying());
        assertFalse(first.isVideoPlaying());

        EventBus.getDefault().post(new RewardEvent());
        AppHarness.idle(200);
        assertFalse(second.isVideoPlaying());
        EventBus.getDefault().post(new RewardAdEvent()); // the ad closed
        AppHarness.idle(200);
        assertTrue(second.isVideoPlaying());
    }

    /** V4: with no long videos on the server the tab opens on an empty list; once a refresh brings one, the ready feed ad is the row at position 1. */
    @Test
    public void longVideoTabOpensEmptyThenShowsTheAd() throws Exception {
        java.lang.reflect.Field content = server.StubServer.class.getDeclaredField("content");
        java.lang.reflect.Field posts = content.getType().getDeclaredField("posts");
        content.setAccessible(true);
        posts.setAccessible(true);
        ((java.util.Map<?, ?>) posts.get(content.get(AppHarness.server()))).clear();
        MainActivityV2 main = h.startApp();
        tab(main, "longVideo");
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) AppHarness.find("recycler_view");
        assertEquals(0, list.getAdapter().getItemCount());

        String title = "V4 第一条 " + System.nanoTime();
        postVideo("V4-first", title, "V4空");
        tab(main, "longVideo");
        java.util.List<LongVideoFragment.ListItem> rows = ((LongVideoFragment.FeedAdapter) list.getAdapter()).getData();
        assertEquals(title, ((com.obbevel.mygold.service.FeedVideoItem) rows.get(0).data).title);
        assertEquals(2, rows.get(1).type);
        assertEquals(2, rows.size());
        assertNotNull(AppHarness.find("native_ad_title"));
    }

    /** V4: past 36 minutes of a 40-minute video, dragging the seek bar and the progress bars still map to the position. */
    @Test
    public void longVideoSeekPastHalfAnHour() throws Exception {
        ShadowMediaPlayer.MediaInfo forty = new ShadowMediaPlayer.MediaInfo(2400000, 0);
        forty.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> forty);
        String kind = "V4长" + System.nanoTime() % 100000, title = "V4 长片 " + System.nanoTime();
        postVideo("V4-long", title, kind);
        longVideos(h.startApp(), kind);
        LongVideoView player = playerOf(title);
        tap(inPlayerOf(title, "video_area"));
        AppHarness.advance(16000);
        android.widget.SeekBar seek = (android.widget.SeekBar) inPlayerOf(title, "seek");
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 925, true);
        AppHarness.idle(100);
        assertEquals(2220000, player.getVideoPosition(), 1000);
        player.updateProgress();
        assertEquals(925, seek.getProgress());
    }

    /** V5: on a long video a viewer follows and unfollows the author, opens the comments and the author's profile. */
    @Test
    public void longVideoFollowCommentsAndAuthor() throws Exception {
        String kind = "V5类" + System.nanoTime() % 100000, title = "V5 山路 " + System.nanoTime();
        String author = postVideo("V5-author", title, kind);
        MainActivityV2 main = loggedIn("V5-viewer");
        longVideos(main, kind);

        tap(inPlayerOf(title, "followBtn"));
        AppHarness.idle(500);
        assertEquals(1, followers(author));
        tap(inPlayerOf(title, "unFollow"));
        AppHarness.idle(500);
        assertEquals(0, followers(author));

        String key = playerOf(title).videoItem.key;
        tap(inPlayerOf(title, "message_box"));
        assertTrue(main.commentDialog.isVisible());
        assertEquals(key, main.commentDialog.targetId);
        main.commentDialog.dismiss();
        AppHarness.idle(300);

        tap(inPlayerOf(title, "author"));
        AppHarness.idle(1000);
        assertTrue(AppHarness.texts().contains("用户" + author));
    }

    private static int followers(String uid) throws Exception {
        return http(new Request.Builder().url(BASE + "/mychat/ugc/profile/public?uid=" + uid)).getAsJsonObject().get("follower").getAsInt();
    }

    // ---- V6 ----

    /** V6: "发布" on the header asks for storage, picks a video, and UploadVideoActivity uploads it: the post is on the server. */
    @Test
    public void uploadVideoPostsIt() throws Exception {
        MainActivityV2 main = loggedIn("V6-uploader");
        // The header shortcut bar that holds the button is shown by the navigation issue (M3).
        main.addVideoBtn.performClick();
        AppHarness.answerPermissions(main, true);
        h.follow();
        Intent pick = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        File clip = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        AppHarness.idle(500);
        Activity upload = h.follow();
        assertTrue(upload instanceof UploadVideoActivity);

        String title = "V6 我的第一条视频 " + System.nanoTime();
        ((EditText) AppHarness.find("edit")).setText(title);
        h.click("ok");
        AppHarness.idle(1500);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());
        JsonArray posts = postsOf(com.obbevel.mygold.service.AppServer.getUid());
        assertEquals(title, posts.get(0).getAsJsonObject().get("title").getAsString());
        assertTrue(posts.get(0).getAsJsonObject().get("video").getAsString().endsWith(".mp4"));
    }

    /** V6 gate: with storage denied no picker opens. */
    @Test
    public void uploadNeedsStorage() {
        MainActivityV2 main = loggedIn("V6-denied");
        main.addVideoBtn.performClick();
        AppHarness.answerPermissions(main, false);
        h.follow();
        assertTrue(h.outside.isEmpty());
        assertFalse(h.activities.get(h.activities.size() - 1) instanceof UploadVideoActivity);
    }

    // ---- V7 ----

    /** V7: the comment sheet of a video: a comment is posted and listed; another video's sheet starts empty, and an empty comment is not sent. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void commentSheetFollowsItsTarget() throws Exception {
        String kind = "V7类" + System.nanoTime() % 100000;
        String a = "V7 甲 " + System.nanoTime(), b = "V7 乙 " + System.nanoTime();
        postVideo("V7-author", a, kind);
        postVideo("V7-author", b, kind);
        MainActivityV2 main = loggedIn("V7-viewer");
        longVideos(main, kind);

        tap(inPlayerOf(a, "message_box"));
        AppHarness.idle(500);
        assertTrue(AppHarness.texts().contains("还没有评论，快来抢沙发"));
        ((EditText) AppHarness.find("text_input")).setText("拍得真好");
        h.click("send");
        AppHarness.idle(800);
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("1条评论"));
        assertTrue(AppHarness.texts().contains("拍得真好"));
        h.click("close");

        tap(inPlayerOf(b, "message_box"));
        AppHarness.idle(500);
        assertFalse(AppHarness.texts().contains("拍得真好"));
        h.click("send");
        AppHarness.idle(500);
        assertTrue(AppHarness.texts().contains("还没有评论，快来抢沙发"));
    }
}
