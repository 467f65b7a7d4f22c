/*
 * Robolectric tests for the app's startup path, driven through AppHarness: a launch from the
 * package's launch intent, taps on dialog buttons by id, answers to permission requests, clock
 * advances, and following started activities on to MainActivityV2. A hook runs before and after
 * each test so that every test starts as a fresh process. kv() opens the same multi-process MMKV
 * store the app writes, so tests can read and rewrite its consent, cold-start and permission-time
 * values. Where the app reads the wall clock, stored times are wound back instead of waited out,
 * except in the back-press test, which sleeps for real.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.kongzue.dialog.util.DialogSettings;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DeviceInfo;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Startup jobs S1–S10: process init, consent, permission, splash, config, main tabs, return, risk signals, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    private final AppHarness h = new AppHarness();
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    /** Robolectric keeps static fields between tests; a new device starts a new process. */
    @Before
    @After
    public void newProcess() throws Exception {
        AppHarness.newProcess();
    }

    private static MMKV kv() {
        // Multi-process mode matches the store the app opens, so values written here are the ones
        // the app reads.
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
    }

    private SplashActivity launcher() {
        // The same intent a home-screen launcher sends, so SplashActivity starts as it does on a
        // cold launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return h.launch(SplashActivity.class, launch);
    }

    private static boolean shows(String text) {
        return AppHarness.texts().contains(text);
    }

    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle(200);
    }

    /** The user waits (the back-press rule reads the wall clock). */
    private static void waitMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's record of a user (it has no endpoint that shows these fields). */
    private static Object serverField(String uid, String name) throws Exception {
        // Reads the stub server's private users map by reflection. An unknown uid gives a null
        // record, and getClass then throws.
        Field users = server.StubServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object u = ((java.util.Map<?, ?>) users.get(AppHarness.server())).get(uid);
        Field f = u.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(u);
    }

    @Test
    public void s1_processInitWaitsForConsentThenConfigAndSdks() {
        assertSame(app, Application.get());
        // The cold-start counter is 1 after the harness's first process start; it reaches 2 once
        // onCreate runs again below.
        assertEquals(1, kv().decodeInt("key_cold_start", 0));
        assertNotNull(ApiClient.getInstance());
        assertNotNull(app.readTimerView);
        assertEquals(DialogSettings.STYLE.STYLE_IOS, DialogSettings.style);
        launcher();
        assertEquals(1, Application.getActivityCount());
        // Before consent: no server config, no SDK.
        assertFalse(AppServer.initCalled);
        assertFalse(app.buglyInited || app.wxInited || app.toponInited);

        // A later process start of a user who agreed: config and SDKs from Application.onCreate.
        kv().encode("privacyAgreed", 1);
        // Zeroes the activity count that launcher() raised to 1, as in a process with no activity
        // yet.
        Application.activityCount = 0;
        app.onCreate();
        // Gives the config request and the SDK start-up time to finish before the checks.
        AppHarness.idle(1500);
        assertEquals(2, kv().decodeInt("key_cold_start", 0));
        assertTrue(app.buglyInited && app.wxInited && app.toponInited && app.ksSdkInited);
        assertEquals("消息", AppServer.getConfig(app).tabsV2.get(0).name);
    }

    @Test
    public void s2_privacyDialogLinksAgreeAndLaterStartSkipsIt() {
        AppHarness.server();
        SplashActivity splash = launcher();
        assertTrue(AppHarness.texts().toString(), shows("用户协议与隐私政策"));
        AppHarness.click("privacy_detail_btn");
        // getNextStartedActivity consumes the intent, so later checks do not see this web screen.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("privacy-policy.html"));

        AppHarness.click("default_btn");
        assertEquals(1, kv().decodeInt("privacyAgreed", 0));
        AppHarness.answerPermissions(splash, true);
        // Granting permissions and then advancing 11000 ms moves the splash past its wait on to
        // the main screen.
        AppHarness.advance(11000);
        assertTrue(h.follow() instanceof MainActivityV2);

        launcher();
        // privacyAgreed is now 1 in MMKV, so a later launch goes past the dialog.
        assertFalse(shows("用户协议与隐私政策"));
    }

    @Test
    public void s2_decliningPrivacyQuitsWithoutConsent() {
        SplashActivity splash = launcher();
        AppHarness.click("close_btn");
        assertTrue(shows("不同意将无法使用本应用。"));
        AppHarness.click("return_to_page1");
        assertTrue(shows("用户协议与隐私政策"));
        AppHarness.click("close_btn");
        // The second close on the follow-up dialog ends the splash and stores no consent.
        AppHarness.click("close_btn2");
        assertTrue(splash.isFinishing());
        assertEquals(0, kv().decodeInt("privacyAgreed", 0));
        assertFalse(AppServer.initCalled);
    }

    @Test
    public void s3_phoneStateAskedOnceIn48Hours() {
        AppHarness.server();
        SplashActivity splash = launcher();
        AppHarness.click("default_btn");
        assertTrue(shows("电话权限使用说明"));
        // Consent is followed at once by a READ_PHONE_STATE request, shown with its explanation
        // dialog.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        AppHarness.answerPermissions(splash, false);
        AppHarness.advance(11000);
        assertTrue(h.follow() instanceof MainActivityV2);
        // The time of the request is stored as a long; the 48-hour window below is measured from
        // it.
        long asked = kv().decodeLong("key_request_permission");
        assertTrue(asked > 0);

        // Denied, started again within 48 h: not asked again.
        SplashActivity again = launcher();
        assertNull(shadowOf(again).getLastRequestedPermission());
        // 49 h later: asked again.
        kv().encode("key_request_permission", asked - 49L * 3600 * 1000);
        SplashActivity later = launcher();
        assertNotNull(shadowOf(later).getLastRequestedPermission());
    }

    @Test
    public void s4_splashAdShowsThenMainScreen() throws Exception {
        h.startApp();
        // The second start has the server's config cached, with its TopOn splash slot.
        newProcess();
        SplashActivity splash = launcher();
        assertTrue(splash.adShown);
        assertTrue(h.follow() instanceof MainActivityV2);
        assertTrue(splash.isFinishing());

        // Started again within 3 minutes: no ad, straight to main.
        SplashActivity soon = launcher();
        assertFalse(soon.adShown);
        assertTrue(soon.isFinishing());
    }

    @Test
    public void s5_configFromServerIsCachedAndReachesMain() {
        MainActivityV2 main = h.startApp();
        // An empty default is returned if the config key was never written; the assert message
        // then shows what was cached.
        String cached = kv().getString(AppServer.configKey, "");
        assertTrue(cached, cached.contains("\"消息\""));
        // The anonymous config's uid "0" is stored as no uid.
        assertEquals("", AppServer.getConfig(main).uid);
        assertEquals("", AppServer.getUid());
        assertTrue(shows("消息") && shows("发现") && shows("我的"));
        // Without storage permission the device login does not run.
        assertFalse(AppServer.hasBaseLogged());
    }

    @Test
    public void s5_slowServerFallsBackToDefaultTabsAfter3s() throws Exception {
        // Holding the stub server's own lock while the app starts stalls the server's answers, so
        // the main screen is built with the default tabs.
        Field lock = server.StubServer.class.getDeclaredField("lock");
        lock.setAccessible(true);
        Object serverLock = lock.get(AppHarness.server());
        MainActivityV2 main;
        synchronized (serverLock) {
            main = h.startApp();
            assertTrue(AppHarness.texts().toString(), shows("信息") && shows("钱包"));
            assertFalse(shows("游戏"));
        }
        // Once the lock is released, the late config answer gets time to arrive.
        AppHarness.idle(1500);
        // The late answer updates the config, not the tabs already built.
        assertEquals("消息", AppServer.getConfig(main).tabsV2.get(0).name);
        assertFalse(shows("游戏"));
    }

    @Test
    public void s6_mainBuildsServerTabsAndLogsInWithDevice() {
        // Device login needs storage permission; compare the s5 test, where it is absent and no
        // login runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        h.startApp();
        assertTrue(shows("消息") && shows("发布") && shows("游戏"));
        assertTrue(AppServer.hasBaseLogged());
        assertFalse(AppServer.getUid().isEmpty());
        assertTrue(shows("新人红包已存入钱包"));
    }

    /** Home, minutes away (the app reads the wall clock, which Robolectric does not fake), back. */
    private static void awayAndBack(Activity a, int minutes) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        // Both clocks move back by minutes times 60,000 ms. For example, 2 min is 120,000 ms and
        // reopens nothing; 4 min is 240,000 ms and reopens the splash.
        Application.setLastBackgroundTime(Application.getLastBackgroundTime() - minutes * 60 * 1000L);
        // The splash's own last-show time is wound back by the same amount, so its ad-interval
        // check sees the same gap.
        SplashActivity.lastShowTime -= minutes * 60 * 1000L;
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
        AppHarness.idle(200);
    }

    @Test
    public void s7_backAfter3MinutesReopensSplashFromMain() {
        MainActivityV2 main = h.startApp();
        awayAndBack(main, 2);
        // peek leaves the queue as it is; after only 2 minutes nothing was started.
        assertNull(shadowOf(app).peekNextStartedActivity());
        awayAndBack(main, 4);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The from_main extra marks a splash that was opened over an existing main screen.
        assertTrue(next.getBooleanExtra("from_main", false));
        SplashActivity splash = h.launch(SplashActivity.class, next);
        // The ad plays and the splash goes back to the main screen it came from.
        assertTrue(splash.adShown);
        assertTrue(splash.isFinishing());
        // No new main screen is started; the splash only finishes and uncovers the one below it.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void s8_deviceRiskSignalsReachTheServer() throws Exception {
        ShadowLog.clear();
        h.startApp();
        assertFalse(DeviceInfo.getOaid(app).isEmpty());
        h.loginWithWechat("s8-risk");
        assertFalse(((String) serverField(AppServer.getUid(), "deviceToken")).isEmpty());
        boolean checked = false;
        // Scans every captured log line for "checkenv", which marks that the environment check
        // ran.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) checked |= l.msg != null && l.msg.contains("checkenv");
        assertTrue(checked);
    }

    @Test
    public void s10_exitNeedsTwoBackPressesWithin2s() {
        MainActivityV2 main = h.startApp();
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // More than 2 s later: only the toast again; then a quick second press leaves.
        waitMs(2100);
        // Clearing the toasts makes sure the toast checked next comes from this press.
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void s10_newUserIsAskedToWithdrawBeforeLeaving() {
        MainActivityV2 main = h.startApp();
        h.loginWithWechat("s10-newuser");
        // Closes the dialog that appears after the WeChat login, so the back presses reach the
        // main screen.
        AppHarness.click("close");
        back(main);
        // For a new user, the second quick press shows the withdraw prompt instead of finishing.
        back(main);
        assertTrue(AppHarness.texts().toString(), shows("还有现金没有提现哦"));
        AppHarness.click("default_btn");
        // The prompt's button starts the balance screen, which follow() brings to the front.
        h.follow();
        assertTrue(AppHarness.texts().toString(), shows("我的余额（元）"));
        assertFalse(main.isFinishing());
    }
}
