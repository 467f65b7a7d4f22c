/*
 * Robolectric tests for the main activity. Each test starts the app through the harness and, where
 * the app needs it, logs in with a WeChat code. It then drives the bottom tabs, page requests
 * posted on the default EventBus, header buttons and raw touches. Finally it checks which fragment
 * is current, which activity intent was started, and what reached the usage reporter and the stub
 * server. The static helpers each act, then let the app's looper run so fragment changes and
 * toasts take effect before the asserts; NewsJobsTest reuses tapTab, tapText and findText.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.obbevel.mygold.chat.ChatFragment;
import com.obbevel.mygold.duoduo.DMyProfileFragment;
import com.obbevel.mygold.duoduo.FindFragment;
import com.obbevel.mygold.duoduo.UserHomeFragment;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.ui.BottomView;
import com.obbevel.mygold.utils.Reporter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M1–M3 and S9: the main screen's tabs, page routing, header shortcuts and usage analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own harness.
     */
    final AppHarness h = new AppHarness();

    /**
     * Each test is a new app: activities of earlier tests leave the event bus, and a click
     * debounce left pending by an earlier test is over.
     */
    @Before
    public void freshApp() throws Exception {
        // Nulling the static defaultInstance makes EventBus.getDefault() build a new bus, so
        // activities left registered by earlier tests no longer receive the events posted here.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // ButterKnife's enabled flag is static and shared by all its click listeners; forcing it
        // back to true keeps the first click of this test from being swallowed by a debounce an
        // earlier test left off.
        java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
    }

    /**
     * Matches the tab by its exact name and clicks the first match, then idles 500 ms. An unknown
     * or renamed tab throws at once instead of letting later asserts fail obscurely.
     */
    static void tapTab(MainActivityV2 main, String name) {
        for (BottomView b : main.bottomViews) {
            if (name.equals(b.getTabName())) {
                b.performClick();
                AppHarness.idle(500);
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /**
     * Returns the first tab whose index field is 0, which these tests read as the highlighted tab;
     * null when none is, so callers that chain getTabName would throw.
     */
    static BottomView highlighted(MainActivityV2 main) {
        for (BottomView b : main.bottomViews) if (b.index == 0) return b;
        return null;
    }

    /**
     * Calls onKeyDown directly rather than dispatching a key event, so only the activity's own
     * back handling runs; the 300 ms idle lets the fragment pop or the toast happen.
     */
    static void back(MainActivityV2 main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle(300);
    }

    /** WeChat hands back a login; waits for the server's answer. */
    static void login(AppHarness h, String code) {
        h.loginWithWechat(code);
        // Polls up to 100 times at 100 ms, so the server's answer gets up to 10 s of idled app
        // time before the assert fails.
        for (int i = 0; i < 100 && !com.obbevel.mygold.service.AppServer.hasBaseLogged(); i++) AppHarness.idle(100);
        assertTrue(com.obbevel.mygold.service.AppServer.hasBaseLogged());
    }

    static Intent nextStarted() {
        // Robolectric removes the intent it returns here, so repeated calls walk the queue of
        // started activities and null means nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void m1_tabsSwitchPagesAndBackWalksTheFeedLikePages() {
        MainActivityV2 main = h.startApp();
        login(h, "M1-user");
        // Starts on find (tabMode 1), its tab highlighted.
        assertTrue(main.currentFragment instanceof FindFragment);
        assertEquals("发现", highlighted(main).getTabName());

        tapTab(main, "消息");
        assertTrue(main.currentFragment instanceof ChatFragment);
        assertTrue(main.currentFragment.isVisible());
        assertFalse(main.getFindFragment().isVisible());
        assertEquals("消息", highlighted(main).getTabName());

        tapTab(main, "我的");
        // The 我的 tab must show the 我的主页 entry first; otherwise tapText throws and lists the texts
        // on screen.
        assertTrue(AppHarness.texts().contains("我的主页"));
        // The user's home page is full screen: no bottom bar.
        tapText("我的主页");
        assertTrue(main.currentFragment instanceof UserHomeFragment);
        // The bottom layout is looked up by id and must be absent while the user home page is on
        // show.
        assertNull(AppHarness.find("main_bottom_layout"));

        // Back pops the stack: my page, then find (the last feed-like page before chat), then asks to press again.
        back(main);
        assertTrue(main.currentFragment instanceof DMyProfileFragment);
        assertNotNull(AppHarness.find("main_bottom_layout"));
        back(main);
        assertTrue(main.currentFragment instanceof FindFragment);
        assertEquals("发现", highlighted(main).getTabName());
        back(main);
        // The third back only shows the toast; the activity must not be finishing.
        assertEquals("再按一次退出", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void m2_pageRequestsOpenTheirScreensAndTheEmptyNamesStayEmpty() {
        MainActivityV2 main = h.startApp();
        // Logged out, ttlive asks for a login (LoginRequiredEvent → requireLogin → the WeChat login dialog).
        EventBus.getDefault().post(new GotoPageEvent("ttlive"));
        AppHarness.idle(300);
        assertNotNull(AppHarness.find("tv_login"));
        login(h, "M2-user");
        // Drains whatever the login started, so each loop turn below sees only the starts caused
        // by its own event.
        nextStarted();

        // Each row pairs a page name with the activity class its GotoPageEvent must start; several
        // names share a class, e.g. news and web both open WebviewActivityPlus.
        Object[][] screens = {
                {"video", com.obbevel.mygold.chat.TTVideoActivity.class}, {"withdraw", com.obbevel.mygold.chat.ChatWithdrawActivity.class},
                {"news", WebviewActivityPlus.class}, {"withdrawV2", ImmediatelyWithdrawActivity.class}, {"web", WebviewActivityPlus.class},
                {"badge", BadgeActivity.class}, {"bindmobile", BindMobileActivity.class}, {"walk", WalkActivity.class},
                {"chat", com.obbevel.mygold.chat.ChatRoomActivity.class}, {"user", com.obbevel.mygold.chat.FriendInfoActivity.class},
                {"create_room", com.obbevel.mygold.chat.CreateRoomActivity.class}, {"room_setting", com.obbevel.mygold.chat.RoomSettingActivity.class},
                {"members", com.obbevel.mygold.chat.RoomMembersActivity.class}, {"my_rooms", com.obbevel.mygold.duoduo.DSearchRoomsActivity.class},
                {"search_rooms", com.obbevel.mygold.duoduo.DSearchRoomsActivity.class}, {"edit_profile", EditProfileActivity.class},
                {"post", com.obbevel.mygold.duoduo.DPostActivity.class}, {"setting", HelpActivity.class}};
        for (Object[] s : screens) {
            EventBus.getDefault().post(new GotoPageEvent((String) s[0], "p0", "p1"));
            AppHarness.idle(100);
            Intent i = nextStarted();
            // The null guard turns a missing start into an assertion failure named after the page
            // instead of a NullPointerException; the next line then requires exactly one start per
            // event.
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), i == null ? null : i.getComponent().getClassName());
            assertNull((String) s[0], nextStarted());
        }
        // The third argument of webread is JSON; its interval of 30 must arrive as the int extra
        // "interval", and the default of 0 makes a missing extra fail.
        EventBus.getDefault().post(new GotoPageEvent("webread", "", "{\"url\":\"http://127.0.0.1:18080/pages/rules/public\",\"title\":\"读\",\"interval\":30}"));
        AppHarness.idle(100);
        Intent read = nextStarted();
        assertEquals(SearchTaskWebActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(30, read.getIntExtra("interval", 0));

        // Pages with a fragment show it.
        EventBus.getDefault().post(new GotoPageEvent("imessage"));
        AppHarness.idle(500);
        assertTrue(main.currentFragment instanceof MessageFragment);
        EventBus.getDefault().post(new GotoPageEvent("search"));
        AppHarness.idle(500);
        assertTrue(main.currentFragment instanceof SearchFragment);

        // The names the code leaves empty change nothing.
        for (String page : new String[]{"duoyou", "yuwan", "jukan", "live", "voiceAd", "shanhu", "my", "ttlive", "buy", "follow", "nosuchpage"}) {
            EventBus.getDefault().post(new GotoPageEvent(page));
            AppHarness.idle(100);
            assertNull(page, nextStarted());
            assertTrue(page, main.currentFragment instanceof SearchFragment);
        }

        // goto_top arms the find tab's back-to-top; the next tap on it returns it to 发现.
        EventBus.getDefault().post(new GotoPageEvent("goto_top"));
        AppHarness.idle(100);
        assertTrue(AppHarness.texts().contains("回顶部"));
        tapTab(main, "发现");
        assertTrue(main.currentFragment instanceof FindFragment);
        assertFalse(AppHarness.texts().contains("回顶部"));
    }

    @Test
    public void m3_headerShortcutsOpenSearchProfileFeedAndUpload() {
        MainActivityV2 main = h.startApp();
        // Live is offered only once TT live is up and enabled.
        assertNull(AppHarness.find("live_btn"));
        // Search and upload need a login first.
        AppHarness.click("btn_search");
        assertNotNull(AppHarness.find("tv_login"));
        login(h, "M3-user");

        AppHarness.click("btn_search");
        assertTrue(main.currentFragment instanceof SearchFragment);
        AppHarness.click("btn_my");
        assertTrue(main.currentFragment instanceof ProfileFragment);
        AppHarness.click("feed_btn");
        assertTrue(main.currentFragment instanceof VideoFragment);
        // There is no follow page: the toggle leaves the feed.
        AppHarness.click("follow_btn");
        AppHarness.click("find_btn");
        assertTrue(main.currentFragment instanceof VideoFragment);

        // Upload asks for storage, then opens the video picker.
        AppHarness.click("btn_add_video");
        // Grants the storage request; the picker intent is then taken from the end of the outside
        // list after following.
        AppHarness.answerPermissions(main, true);
        h.follow();
        Intent pick = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
    }

    @Test
    public void s9_usageIsBatchedAndReachesTheServer() throws Exception {
        MainActivityV2 main = h.startApp();
        // A touch on the screen goes in as a trace.
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 80 ms apart; the scan below keeps the last up-touch
        // item found.
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
        Reporter.LogItem touch = null;
        // Scanning inside synchronized on pendingLogs keeps the loop from seeing the list
        // mid-change by any code that locks the same list.
        synchronized (Reporter.pendingLogs) {
            for (Reporter.LogItem i : Reporter.pendingLogs) if ("touch".equals(i.event) && "up".equals(i.action)) touch = i;
        }
        assertNotNull(touch);
        // Attributed to the page on show.
        assertEquals(main.currentFragment.getClass().getName(), touch.page);
        assertFalse(touch.context.get("data").isEmpty());

        // Pages went out in batches to the backend's reports/v2, which drops the delivered batch.
        for (int i = 0; i < 50 && (Reporter.uploading || Reporter.pendingBody != null); i++) AppHarness.idle(100);
        assertFalse(Reporter.uploading);
        assertNull(Reporter.pendingBody);
        // Reads the stub server's private reports field by reflection; its string form must look
        // like a JSON array holding a "page" key.
        java.lang.reflect.Field reports = server.StubServer.class.getDeclaredField("reports");
        reports.setAccessible(true);
        String batch = reports.get(AppHarness.server()).toString();
        assertTrue(batch, batch.startsWith("[") && batch.contains("\"page\""));
        assertFalse(main.isFinishing());
    }

    /** Taps the visible view showing this text in the top-most window that has one. */
    static void tapText(String text) {
        java.util.List<View> r = AppHarness.roots();
        // Walks the window roots from last to first, so a dialog on top of the activity wins over
        // text beneath it; after the click it idles 1000 ms.
        for (int i = r.size() - 1; i >= 0; i--) {
            View v = findText(r.get(i), text);
            if (v != null) {
                v.performClick();
                AppHarness.idle(1000);
                return;
            }
        }
        throw new AssertionError("no " + text + " among " + AppHarness.texts());
    }

    static View findText(View v, String text) {
        // isShown is false when this view or any ancestor is not visible, which prunes hidden
        // subtrees. Only an exact full-text match on a TextView counts, and children are searched
        // in order with the first match returned.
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
}
