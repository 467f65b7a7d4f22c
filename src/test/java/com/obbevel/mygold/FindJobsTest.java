/*
 * Tests the find feed, posting with tags and media, user home pages, room and user search, and the
 * "me" tab. Authors are set up on the server first through helpers from `ChatListJobsTest` and
 * `RoomJobsTest`. `user(code)` gives a String array: index 1 is used as the bearer token and index
 * 0 as the id shown on pages. Each test then builds its own AppHarness, opens the main screen with
 * `open`, and finds feed rows through the adapters' data rather than by scrolling text.
 * `freshProcess` runs before and after every test, so no test sees another's app state.
 */
package com.obbevel.mygold;

import static com.obbevel.mygold.ChatListJobsTest.HTTP;
import static com.obbevel.mygold.ChatListJobsTest.call;
import static com.obbevel.mygold.ChatListJobsTest.clickText;
import static com.obbevel.mygold.ChatListJobsTest.gone;
import static com.obbevel.mygold.ChatListJobsTest.shows;
import static com.obbevel.mygold.ChatListJobsTest.start;
import static com.obbevel.mygold.ChatListJobsTest.tab;
import static com.obbevel.mygold.ChatListJobsTest.user;
import static com.obbevel.mygold.RoomJobsTest.returnResult;
import static com.obbevel.mygold.RoomJobsTest.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.ChatRoomActivity;
import com.obbevel.mygold.duoduo.DPostActivity;
import com.obbevel.mygold.duoduo.DSearchRoomsActivity;
import com.obbevel.mygold.duoduo.DSelectTagActivity;
import com.obbevel.mygold.duoduo.FindFragment;
import com.obbevel.mygold.service.FeedVideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** D1–D6: the find feed, posts, tags, user pages, room and user search, the duoduo "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {
    @org.junit.Before
    @org.junit.After
    public void freshProcess() throws Exception {
        new ChatListJobsTest().freshProcess();
    }

    /** The app started and logged in, the new user's red packet closed; the main screen (it opens on the find tab). */
    static MainActivityV2 open(AppHarness h, String code) {
        // After start, one back press is made. Then the new-user red packet notice is closed if it
        // shows, leaving the main screen on the find tab.
        MainActivityV2 main = start(h, code);
        h.back();
        if (shows("新人红包已存入钱包")) clickText("关闭");
        return main;
    }

    /** A text post by that user (made on their own phone); returns its key. */
    static String post(String[] author, String text) {
        // The JSON is built by string concatenation, so the text must not contain quotes or
        // backslashes. The post is text-only (mediaType 2), tagged "日常", and its "key" is
        // returned.
        return call(author[1], "POST", "mychat/ugc/posts/create", "{\"mediaType\":2,\"content\":\"" + text + "\",\"tag\":\"日常\"}").get("key").getAsString();
    }

    /** A post with one image, as that user's app uploads it. */
    static void imagePost(String[] author, String text) throws Exception {
        // The upload path reply is a JSON array, and only its first URL is used.
        com.google.gson.JsonArray paths = com.google.gson.JsonParser.parseString(HTTP.newCall(new Request.Builder()
                .url("http://127.0.0.1:18080/mychat/ugc/upload-path?mediaType=1&extension=jpg_8_8_0")
                .header("Authorization", "Bearer " + author[1]).build()).execute().body().string()).getAsJsonArray();
        String url = paths.get(0).getAsJsonObject().get("url").getAsString();
        // Three bytes are PUT as the image. The post is then created with mediaType 1 and an empty
        // tag.
        HTTP.newCall(new Request.Builder().url(url).put(RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3})).build()).execute().close();
        call(author[1], "POST", "mychat/ugc/posts/create", "{\"mediaType\":1,\"content\":\"" + text + "\",\"tag\":\"\"}");
    }

    /** The row of this list that shows the post with this text (scrolled to). */
    static View row(String list, String title) {
        // Finds the post by the data behind the adapter, not by scrolling through views.
        RecyclerView rv = (RecyclerView) AppHarness.find(list);
        BaseQuickAdapter<?, ?> a = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // Waits up to 40 × 250 ms = 10 s, but only while the title is not shown and the adapter is
        // still empty. Once any data arrives, the search runs even if this post is not in it yet.
        for (int n = 0; n < 40 && !AppHarness.texts().contains(title) && a.getData().isEmpty(); n++) AppHarness.idle(250);
        for (int i = 0; i < a.getData().size(); i++) {
            Object o = a.getData().get(i);
            // Feed entries may be wrapped in `FindFragment.ListItem`; the payload is unwrapped
            // before the type check.
            if (o instanceof FindFragment.ListItem) o = ((FindFragment.ListItem) o).payload;
            if (o instanceof FeedVideoItem && title.equals(((FeedVideoItem) o).title)) {
                // Adapter positions count the header views, so the data index is shifted by the
                // header count. For example, data index 2 with one header is scrolled to position
                // 3.
                rv.scrollToPosition(i + a.getHeaderLayoutCount());
                AppHarness.idle(300);
                // The holder exists only after the scroll and wait. Without them,
                // `findViewHolderForAdapterPosition` can return null.
                return rv.findViewHolderForAdapterPosition(i + a.getHeaderLayoutCount()).itemView;
            }
        }
        throw new AssertionError("no post \"" + title + "\" among " + AppHarness.texts());
    }

    static void tap(View row, int id) {
        // A row without this view id throws a NullPointerException.
        row.findViewById(id).performClick();
        AppHarness.idle(1000);
    }

    /** A file the user picks in the system picker. */
    static Uri file(String name, byte[] bytes) throws Exception {
        // Writes the bytes into the cache directory, replacing any earlier file of that name, and
        // hands back a file URI as a picker would.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return Uri.fromFile(f);
    }

    /** Taps find's "发帖" and returns the post screen. */
    static DPostActivity openPost(AppHarness h) {
        AppHarness.click("post");
        // The cast fails if tapping "post" opens anything but the post screen.
        return (DPostActivity) h.follow();
    }

    @Test
    public void d1_feedLikesFollowsCommentsShowsImagesAndAuthor() throws Exception {
        String[] author = user("j18-d1-author");
        post(author, "j18 D1 今天天气好");
        imagePost(author, "j18 D1 看图");
        AppHarness h = new AppHarness();
        MainActivityV2 main = open(h, "j18-d1");
        // Waits until the hot list holds the text post before scrolling it.
        row("recHot", "j18 D1 今天天气好");
        RecyclerView hot = (RecyclerView) AppHarness.find("recHot");
        // Scrolling to the end of the hot list must bring up "回顶部".
        hot.scrollToPosition(hot.getAdapter().getItemCount() - 1);
        assertTrue("hot load-more arms back-to-top", shows("回顶部"));
        tab(main, "find");
        assertTrue(shows("发现"));

        View r = row("recHot", "j18 D1 今天天气好");
        tap(r, R.id.like);
        tap(r, R.id.follow);
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("已关注"));
        tap(r, R.id.commentLy);
        assertTrue("the comment sheet is up", shows("发送"));
        // Closes the comment sheet before moving on to the followed list.
        clickText("✕");

        AppHarness.click("followedView");
        assertTrue(AppHarness.texts().toString(), shows("j18 D1 看图"));
        // The "1" is the like given on the hot list, now seen in the followed list.
        assertEquals("1", ((android.widget.TextView) row("recFollow", "j18 D1 今天天气好").findViewById(R.id.txlike)).getText().toString());
        android.view.ViewGroup images = row("recFollow", "j18 D1 看图").findViewById(R.id.body);
        ((android.view.ViewGroup) ((android.view.ViewGroup) images.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        AppHarness.idle(500);
        // The image viewer is the topmost window, and its pager must hold exactly the one uploaded
        // image.
        View viewer = AppHarness.roots().get(AppHarness.roots().size() - 1);
        View pager = ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("the viewer shows the post's one image", 1, ((ViewPager) pager).getAdapter().getCount());
        viewer.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));

        tap(row("recFollow", "j18 D1 看图"), R.id.close);
        // Closing the post in the followed list must take it off screen.
        assertTrue(gone("j18 D1 看图"));
        tap(row("recFollow", "j18 D1 今天天气好"), R.id.avatar);
        // The author's home opens showing the author's ID, still marked as followed.
        assertTrue(AppHarness.texts().toString(), shows("ID " + author[0]));
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("已关注"));
    }

    @Test
    public void d2_d3_postWithImagesAndTagGoesToFeedAndUserHome() throws Exception {
        AppHarness h = new AppHarness();
        MainActivityV2 main = open(h, "j18-d2");
        DPostActivity post = openPost(h);
        ((EditText) AppHarness.find("edit")).setText("j18 D2 两张图");
        AppHarness.click("tagView");
        DSelectTagActivity tags = (DSelectTagActivity) h.follow();
        assertTrue(AppHarness.texts().toString(), shows("美食"));
        ((EditText) AppHarness.find("search_text")).setText("美");
        assertTrue(AppHarness.texts().toString(), gone("搞笑"));
        ((RecyclerView) AppHarness.find("recycler_view")).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tag screen's result is passed back to the post screen by hand, and then the harness
        // goes back to it.
        returnResult(tags, post);
        h.back();
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("美食"));

        AppHarness.click("addImg");
        h.follow();
        // The picker intent is taken off the harness's list of outside intents so later tests of
        // `outside` do not see it.
        Intent pick = h.outside.remove(h.outside.size() - 1);
        Intent picked = new Intent();
        // Two images are returned through ClipData, the way a multi-select picker does.
        picked.setClipData(ClipData.newRawUri("", file("a.jpg", new byte[]{1, 2})));
        picked.getClipData().addItem(new ClipData.Item(file("b.jpg", new byte[]{3, 4})));
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, picked);
        AppHarness.click("ok");
        // Waits up to 60 × 250 ms = 15 s for the post screen to finish after "ok".
        for (int i = 0; i < 60 && !post.isFinishing(); i++) AppHarness.idle(250);
        // The post screen reports success with result code 1001, which is then handed back to the
        // main screen.
        assertEquals(1001, shadowOf(post).getResultCode());
        returnResult(post, main);
        h.back();
        View r = row("recHot", "j18 D2 两张图");
        // The post's body must hold two image views.
        assertEquals(2, ((android.view.ViewGroup) ((android.view.ViewGroup) r.findViewById(R.id.body)).getChildAt(0)).getChildCount());
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains("美食"));

        tab(main, "chatmy");
        clickText("我的主页");
        // "我的主页" must list the new post as well.
        assertTrue(AppHarness.texts().toString(), shows("j18 D2 两张图"));
    }

    @Test
    public void d2_oneVideoIsUploadedWithItsMd5() throws Exception {
        AppHarness h = new AppHarness();
        MainActivityV2 main = open(h, "j18-d2-video");
        DPostActivity post = openPost(h);
        ((EditText) AppHarness.find("edit")).setText("j18 D2 一段视频");
        AppHarness.click("addVideo");
        h.follow();
        // A single video comes back as the intent's data, not as ClipData.
        shadowOf(post).receiveResult(h.outside.remove(h.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(file("v.mp4", "j18 video bytes".getBytes("UTF-8"))));
        AppHarness.click("ok");
        for (int i = 0; i < 60 && !post.isFinishing(); i++) AppHarness.idle(250);
        assertEquals("the server took the video and its md5", 1001, shadowOf(post).getResultCode());
        returnResult(post, main);
        h.back();
        // The feed row must show its video view.
        assertTrue("the feed row shows the video", row("recHot", "j18 D2 一段视频").findViewById(R.id.VideoView).isShown());
    }

    @Test
    public void d2_emptyPostIsRefused() throws Exception {
        AppHarness h = new AppHarness();
        open(h, "j18-d2-empty");
        DPostActivity post = openPost(h);
        View ok = AppHarness.find("ok");
        // "ok" is enabled only while there is text or at least one image. It turns off again when
        // the text is cleared or the only image is removed.
        assertFalse(ok.isEnabled());
        ((EditText) AppHarness.find("edit")).setText("写了又删");
        assertTrue(ok.isEnabled());
        ((EditText) AppHarness.find("edit")).setText("");
        assertFalse(ok.isEnabled());
        AppHarness.click("addImg");
        h.follow();
        shadowOf(post).receiveResult(h.outside.remove(h.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(file("c.jpg", new byte[]{5})));
        assertTrue(ok.isEnabled());
        clickText("✕");
        assertFalse("the only image removed", ok.isEnabled());
        ok.performClick();
        AppHarness.idle(1000);
        // Clicking a disabled "ok" must not send anything, so the screen stays open.
        assertFalse("nothing is sent", post.isFinishing());
    }

    @Test
    public void d4_othersHomePagesFollowsListsFollowersAndMessages() {
        String[] author = user("j18-d4-author");
        // Eleven posts are made so that the author's post list needs a second load; "第1条" only
        // shows after scrolling to the end.
        for (int i = 1; i <= 11; i++) post(author, "j18 D4 第" + i + "条");
        AppHarness h = new AppHarness();
        MainActivityV2 main = open(h, "j18-d4");
        tap(row("recHot", "j18 D4 第11条"), R.id.avatar);
        assertTrue(AppHarness.texts().toString(), shows("ID " + author[0]));
        assertTrue(AppHarness.texts().toString(), shows("j18 D4 第11条"));
        AppHarness.click("edit_profile");
        // The header shows the author as already followed.
        assertTrue(AppHarness.texts().toString(), shows("已关注"));
        RecyclerView list = (RecyclerView) AppHarness.find("postlist");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHarness.idle(1500);
        row("postlist", "j18 D4 第1条");
        list.scrollToPosition(0);
        AppHarness.idle(300);
        AppHarness.click("followers");
        // The followers list shows the author's ID with a colon, unlike the "ID " on the home
        // header.
        assertTrue(AppHarness.texts().toString(), shows("ID: " + author[0]));
        AppHarness.click("back_btn");
        assertTrue(AppHarness.texts().toString(), shows("私信"));
        AppHarness.click("message");
        Activity room = h.follow();
        assertEquals(ChatRoomActivity.class, room.getClass());
        // The private-message button opens a chat room whose "id" extra is the author's id.
        assertEquals(author[0], room.getIntent().getStringExtra("id"));
    }

    @Test
    public void d4_d6_ownHomeCreatesDeletesAndEdits() {
        AppHarness h = new AppHarness();
        MainActivityV2 main = open(h, "j18-d4-self");
        tab(main, "chatmy");
        // `AppServer.getUid()` is read from the app, so the ID shown is the logged-in account's.
        assertTrue(AppHarness.texts().toString(), shows("ID: " + com.obbevel.mygold.service.AppServer.getUid()));
        clickText("我的主页");
        assertTrue(AppHarness.texts().toString(), shows("编辑资料"));
        AppHarness.click("create");
        DPostActivity post = (DPostActivity) h.follow();
        ((EditText) AppHarness.find("edit")).setText("j18 D4 我自己的");
        AppHarness.click("ok");
        // Same 15 s wait for the post screen as in `d2`.
        for (int i = 0; i < 60 && !post.isFinishing(); i++) AppHarness.idle(250);
        h.back();
        assertTrue(AppHarness.texts().toString(), shows("j18 D4 我自己的"));
        // Deleting from one's own home must take the post off screen.
        tap(row("postlist", "j18 D4 我自己的"), R.id.delete);
        assertTrue(gone("j18 D4 我自己的"));
        AppHarness.click("edit_profile");
        assertEquals(EditProfileActivity.class, h.follow().getClass());
    }

    @Test
    public void d5_searchShowsFollowFromFeedTogglesItAndAsksToJoinRoom() {
        String[] author = user("j18-d5-author");
        post(author, "j18 D5 关注我");
        // The room belongs to another user, so "me" can only ask to join it.
        room(user("j18-d5-owner"), "j18 D5 读书群");
        AppHarness h = new AppHarness();
        MainActivityV2 main = open(h, "j18-d5");
        tap(row("recHot", "j18 D5 关注我"), R.id.follow);
        // The chat tab's search (C3) sends this page; its header is hidden when the config's tabMode is 1.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.obbevel.mygold.event.GotoPageEvent("search_rooms"));
        DSearchRoomsActivity search = (DSearchRoomsActivity) h.follow();
        ((EditText) AppHarness.find("search_text")).setText("用户" + author[0]);
        AppHarness.click("search");
        // The user followed from the feed already shows "已关注" in search results.
        assertTrue(AppHarness.texts().toString(), shows("已关注"));
        AppHarness.click("addFollow");
        assertTrue(AppHarness.texts().toString(), shows("+ 关注"));
        ((EditText) AppHarness.find("search_text")).setText("j18 D5 读书群");
        AppHarness.click("search");
        // Found rooms show a join button; after tapping it, the label reads "已申请".
        assertTrue(AppHarness.texts().toString(), shows("加入群"));
        AppHarness.click("button");
        assertTrue(AppHarness.texts().toString(), shows("已申请"));
        ((EditText) AppHarness.find("search_text")).setText("用户" + author[0]);
        AppHarness.click("search");
        // A repeated search still shows the unfollowed state from the toggle above.
        assertTrue(shows("+ 关注"));
        AppHarness.click("tv_nickname");
        // Tapping the nickname closes search and leaves that user's home page showing.
        assertTrue(search.isFinishing());
        h.back();
        assertTrue(AppHarness.texts().toString(), shows("ID " + author[0]));
    }

    @Test
    public void d6_meTabListsMyRoomsAndOpensOne() {
        room(user("j18-d6"), "j18 D6 的群");
        AppHarness h = new AppHarness();
        MainActivityV2 main = open(h, "j18-d6");
        tab(main, "chatmy");
        assertTrue(AppHarness.texts().toString(), shows("ID: " + com.obbevel.mygold.service.AppServer.getUid()));
        clickText("我的群聊");
        h.follow();
        assertTrue(AppHarness.texts().toString(), shows("j18 D6 的群"));
        AppHarness.click("button");
        Activity room = h.follow();
        assertEquals(ChatRoomActivity.class, room.getClass());
    }

    @Test
    public void d2_failedImageUploadStopsThePost() throws Exception {
        AppHarness h = new AppHarness();
        open(h, "j29-d2-fail");
        DPostActivity post = openPost(h);
        ((EditText) AppHarness.find("edit")).setText("j29 D2 丢了一张");
        AppHarness.click("addImg");
        h.follow();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", file("j29a.jpg", new byte[]{1, 2})));
        picked.getClipData().addItem(new ClipData.Item(file("j29b.jpg", new byte[]{3, 4})));
        shadowOf(post).receiveResult(h.outside.remove(h.outside.size() - 1), Activity.RESULT_OK, picked);
        // The second picture is gone from the phone before it is sent.
        new File(post.selectedMedia.get(1).getRealPath()).delete();
        AppHarness.click("ok");
        AppHarness.idle(3000);
        assertFalse(post.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("上传失败"));
    }

    @Test
    public void d3_tagTypedAndDeletedListsAllTagsAgain() {
        AppHarness h = new AppHarness();
        open(h, "j29-d3");
        openPost(h);
        AppHarness.click("tagView");
        DSelectTagActivity tags = (DSelectTagActivity) h.follow();
        assertTrue(shows("美食"));
        ((EditText) AppHarness.find("search_text")).setText("美");
        ((EditText) AppHarness.find("search_text")).setText("");
        AppHarness.idle(2000);
        assertEquals(8, tags.adapter.getData().size());
    }

    @Test
    public void d4_homeCountsTappedEarlyAndOwnHomeReopenedPageOn() {
        String[] me = user("j29-d4-home");
        for (int i = 1; i <= 11; i++) post(me, "j29 D4 第" + i + "条");
        AppHarness h = new AppHarness();
        MainActivityV2 main = open(h, "j29-d4-home");
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.obbevel.mygold.event.GotoPageEvent("user_home", me[0]));
        ((com.obbevel.mygold.duoduo.UserHomeFragment) main.currentFragment).headerView.findViewById(R.id.followers).performClick();
        AppHarness.idle(1500);
        // The home page is opened a second time and must still show the posts and load older ones
        // on scrolling.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.obbevel.mygold.event.GotoPageEvent("user_home", me[0]));
        assertTrue(AppHarness.texts().toString(), shows("j29 D4 第11条"));
        RecyclerView list = (RecyclerView) AppHarness.find("postlist");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHarness.idle(1500);
        row("postlist", "j29 D4 第1条");
    }

    @Test
    public void d5_searchNextPageKeepsItsKeywordAndUserWithoutAvatarShows() throws Exception {
        String[] owner = user("j29-d5-owner");
        for (int i = 1; i <= 11; i++) room(owner, "j29群" + i);
        String[] bare = user("j29-d5-bare");
        // The stub server's private `users` map is reached by reflection, and this user's avatar
        // is set to null. Search must still show a user who has no avatar.
        java.lang.reflect.Field users = server.StubServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object u = ((java.util.Map<?, ?>) users.get(AppHarness.server())).get(bare[0]);
        java.lang.reflect.Field avatar = u.getClass().getDeclaredField("avatar");
        avatar.setAccessible(true);
        avatar.set(u, null);
        AppHarness h = new AppHarness();
        open(h, "j29-d5");
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.obbevel.mygold.event.GotoPageEvent("search_rooms"));
        DSearchRoomsActivity search = (DSearchRoomsActivity) h.follow();
        ((EditText) AppHarness.find("search_text")).setText("j29群");
        AppHarness.click("search");
        assertTrue(AppHarness.texts().toString(), shows("j29群1"));
        ((EditText) AppHarness.find("search_text")).setText("j29 改了没搜");
        ChatListJobsTest.scrollToEnd();
        assertEquals(11, search.adapter.getData().size());
        ((EditText) AppHarness.find("search_text")).setText("用户" + bare[0]);
        AppHarness.click("search");
        assertTrue(AppHarness.texts().toString(), shows("用户" + bare[0]));
    }
}
