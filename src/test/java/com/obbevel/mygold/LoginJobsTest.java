/*
 * Robolectric tests that drive the app from its start screen through WeChat and device login,
 * logout, account deletion, mobile binding and nickname editing, against the stub server that
 * AppHarness exposes. Every test starts and ends with fresh(), which clears EventBus subscribers
 * and sticky events, RxJava hooks and static flags. end() also destroys every activity the harness
 * still holds. Static helpers find views by shown text, fake WeChat's answer through
 * WXEntryActivity and then bring the activity below back to the front with back(), and read or
 * change the stub server's private maps by reflection.
 */
package com.obbevel.mygold;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mmkv.MMKV;
import com.obbevel.mygold.service.AppServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.obbevel.mygold.event.GotoPageEvent;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Login and identity jobs (L1-L8) from the app's start against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own harness and its
     * own list of activities.
     */
    final AppHarness h = new AppHarness();

    @Before
    public void setUp() {
        fresh();
    }

    @After
    public void tearDown() {
        end(h);
    }

    // ---- shared steps (push tests use them too) ----

    /** Ends every screen still open, so the next test's app gets no events meant for this one. */
    @SuppressWarnings("unchecked")
    static void end(AppHarness h) {
        // Reads the harness's own list, so it sees every activity launched during the test.
        // Already destroyed ones are skipped, because driving their lifecycle again would fail.
        for (ActivityController<?> c : controllers(h)) {
            if (c.get().isDestroyed()) continue;
            c.get().finish();
            // finish() comes first so that code checking isFinishing() during the pause, stop and
            // destroy calls sees a closing screen.
            c.pause().stop().destroy();
        }
        // Runs fresh() again after teardown, so static state set by this test is gone even before
        // the next setUp.
        fresh();
    }

    /** A new process: what earlier tests in this JVM left in static state goes. */
    @SuppressWarnings("unchecked")
    static void fresh() {
        try {
            // EventBus keeps its subscribers in this private map. The keys are copied into a list
            // first because unregister removes entries from the same map while the loop runs.
            Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object o : new ArrayList<>(((Map<Object, ?>) f.get(EventBus.getDefault())).keySet())) EventBus.getDefault().unregister(o);
            // Taps are let through again by a post that a looper reset can drop.
            Field tap = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            tap.setAccessible(true);
            // The field is static, so the target object passed is null.
            tap.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops the test at once instead of letting stale state
            // carry over.
            throw new IllegalStateException(e);
        }
        EventBus.getDefault().removeAllStickyEvents();
        // Removes the scheduler handlers that rxClock() installs.
        RxJavaPlugins.reset();
        // Once-per-process flags: the next test is a new process.
        AppServer.initCalled = false;
        AppServer.handled = false;
        AppServer.forceRelogin = false;
        SplashActivity.lastShowTime = 0;
        MainActivityV2.configLoaded = false;
        MainActivityV2.loginChecked = false;
        Application.activityCount = 0;
    }

    /**
     * Returns the harness's live list, not a copy, so callers see activities that were launched
     * later.
     */
    @SuppressWarnings("unchecked")
    static List<ActivityController<?>> controllers(AppHarness h) {
        try {
            Field f = AppHarness.class.getDeclaredField("controllers");
            f.setAccessible(true);
            return (List<ActivityController<?>>) f.get(h);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the visible view showing exactly this text (or its nearest clickable parent). */
    static void tap(String text) {
        View v = findText(text);
        if (v == null) throw new AssertionError("no visible \"" + text + "\" among " + AppHarness.texts());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Gives the click's posted work 300 ms of idle time before the caller checks the screen.
        AppHarness.idle(300);
    }

    static View findText(String text) {
        List<View> roots = AppHarness.roots();
        // Walks the roots from last to first, so a later root, such as a dialog over its activity,
        // wins when two roots show the same text.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text);
            if (v != null) return v;
        }
        return null;
    }

    private static View findText(View v, String text) {
        // isShown() is false when this view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!v.isShown()) return null;
        // The match is exact, so extra spaces or a longer label do not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            // Children are checked from last to first, so the child drawn on top is found first.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void type(String idName, String text) {
        ((TextView) AppHarness.find(idName)).setText(text);
        AppHarness.idle(100);
    }

    /** The top activity finished (as WXEntryActivity does): the one below comes back to the front. */
    static Activity back(AppHarness h) {
        // After the loop, top holds the last activity that is neither destroyed nor finishing.
        // Finishing ones are driven to destroyed along the way.
        ActivityController<?> top = null;
        for (ActivityController<?> c : controllers(h)) {
            if (c.get().isDestroyed()) continue;
            if (c.get().isFinishing()) c.pause().stop().destroy();
            else top = c;
        }
        // Only restarts and resumes the new top if BaseActivity.foreground says it is not already
        // in front, so an activity already in front is not resumed a second time.
        if (top != null && !((BaseActivity) top.get()).foreground) top.restart().resume();
        AppHarness.idle(300);
        // Returns null when every activity has closed.
        return top == null ? null : top.get();
    }

    /** The user presses back on the top screen. */
    static Activity pressBack(AppHarness h) {
        // The last activity in h.activities gets the back press. back() then destroys it if the
        // press finished it.
        h.activities.get(h.activities.size() - 1).onBackPressed();
        return back(h);
    }

    /** WeChat hands back the code; the login screen closes and the app is in front again. */
    static Activity wechatAnswers(AppHarness h, String code) {
        // The callback activity is launched with a null second argument, the way WeChat would open
        // it without extras.
        com.obbevel.mychat.wxapi.WXEntryActivity wx = h.launch(com.obbevel.mychat.wxapi.WXEntryActivity.class, null);
        SendAuth.Resp r = new SendAuth.Resp();
        r.code = code;
        wx.onResp(r); // finishes at once; the login answers later
        // back() destroys the finished callback screen and brings the screen below to the front.
        Activity a = back(h);
        // 1.5 s of idle lets the login request reach the stub server and its answer update the
        // screen.
        AppHarness.idle(1500);
        return a;
    }

    /** A field of the stub server's record of this user. */
    @SuppressWarnings("unchecked")
    static Object serverUser(String uid, String field) {
        try {
            Object s = AppHarness.server();
            Field users = s.getClass().getDeclaredField("users");
            users.setAccessible(true);
            // A null result means the server has no record for this uid, which the L4 tests use as
            // proof that the account was deleted.
            Object u = ((Map<String, Object>) users.get(s)).get(uid);
            if (u == null) return null;
            // getDeclaredField only finds fields declared on the record's own class, so field must
            // be one of them.
            Field f = u.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(u);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean sees(String text) {
        return AppHarness.texts().contains(text);
    }

    /** While r runs, the server answers this route ("POST /path") with an error status. */
    @SuppressWarnings("unchecked")
    static void withoutRoute(String route, Runnable r) {
        try {
            Field f = AppHarness.server().getClass().getDeclaredField("routes");
            f.setAccessible(true);
            Map<String, Object> routes = (Map<String, Object>) f.get(AppHarness.server());
            // Removing the handler makes the server answer this route with an error. The finally
            // block puts it back even when r throws an assertion error.
            Object handler = routes.remove(route);
            try {
                r.run();
            } finally {
                routes.put(route, handler);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toast() {
        // Returns null when no toast has been shown in this test, which assertNull(toast()) relies
        // on.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A logged-in user on the main screen (WeChat answers straight away). */
    static MainActivityV2 loggedIn(AppHarness h, String code) {
        MainActivityV2 main = h.startApp();
        wechatAnswers(h, code);
        // Only a first login for an account shows this popup, so it is closed only when it is
        // present.
        if (AppHarness.find("close") != null) AppHarness.click("close"); // a new user's reward
        return main;
    }

    // ---- jobs ----

    @Test
    public void L1_wechatLoginFromTheLoginDialog() {
        h.startApp();
        tap("我的");
        tap("编辑资料"); // needs a login
        AppHarness.click("tv_login"); // agreement not ticked: only the hint shakes
        assertTrue(sees("请先勾选同意协议") && sees("微信登录"));
        assertNull(toast());
        AppHarness.click("tv_checkbox_left");
        assertFalse(sees("请先勾选同意协议"));
        AppHarness.click("tv_login");
        assertFalse(sees("微信登录"));
        assertEquals("无法打开微信，请先安装微信", toast()); // SendAuth.Req went out; no WeChat here
        // WeChat calls back <package>.wxapi.WXEntryActivity.
        Intent callback = new Intent().setClassName("com.obbevel.duoduo", "com.obbevel.duoduo.wxapi.WXEntryActivity");
        // Checks that the callback class name resolves to an activity in the app's manifest, so
        // WeChat's answer has somewhere to land.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0));
        boolean[] waited = {false};
        // The one-element array lets the lambda record that it ran. It should run only after the
        // login below completes.
        new AppServer().waitLoginThen(() -> waited[0] = true); // an action that needs a login
        wechatAnswers(h, "i10-L1");
        assertTrue(AppServer.hasBaseLogged() && waited[0]);
        // The login stores isNew in MMKV's multi-process default store. 0 is only the fallback
        // when the key is absent.
        assertEquals(1, MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("isNew", 0));
        String uid = AppServer.getUid();
        assertTrue(sees("用户" + uid) && sees("+0.30"));
        // The login sends the push client id to the server, which keeps it in the user's cid
        // field.
        assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()), serverUser(uid, "cid"));
    }

    @Test
    public void L2_deviceLoginAtStartThenRewardToWithdraw() {
        // Storage was allowed earlier: the start logs in with the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the storage permission already granted, startApp() logs in with the device and
        // needs no WeChat step.
        h.startApp();
        assertTrue(AppServer.hasBaseLogged());
        assertEquals("登录成功", toast());
        assertTrue(sees("+0.30") && sees("新人红包已存入钱包"));
        AppHarness.click("coin_get");
        // follow() returns the activity that the click started.
        assertTrue(h.follow() instanceof com.obbevel.mygold.chat.ChatWithdrawActivity);
        assertTrue(sees("我的余额（元）") && sees("0.30"));
    }

    @Test
    public void L3_conflictSwitchesAccountOnlyAfterConfirm() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        h.startApp();
        // Closes the new user's reward popup from the device login.
        AppHarness.click("close");
        String deviceUid = AppServer.getUid();
        wechatAnswers(h, "i10-L3");
        assertTrue(sees("该设备已登录帐号 " + deviceUid + "，切换后原帐号将退出"));
        // The uid stays that of the device account while the switch waits for confirmation.
        assertEquals(deviceUid, AppServer.getUid());
        tap("确定切换帐号"); // forced re-login goes to WeChat again
        assertEquals("无法打开微信，请先安装微信", toast());
        wechatAnswers(h, "i10-L3");
        assertNotEquals(deviceUid, AppServer.getUid());
        assertTrue(AppServer.hasBaseLogged() && sees("+0.30"));
    }

    @Test
    public void L3_failedLoginsLeaveTheUserOut() {
        h.startApp();
        // The user backs out in WeChat: nothing is shown, nothing stored.
        com.obbevel.mychat.wxapi.WXEntryActivity wx = h.launch(com.obbevel.mychat.wxapi.WXEntryActivity.class, null);
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        wx.onResp(r);
        back(h);
        assertFalse(AppServer.hasBaseLogged());
        assertFalse(sees("登录失败"));
        // WeChat hands back no code: the server refuses and says why.
        wechatAnswers(h, "");
        assertTrue(sees("登录失败") && sees("授权失败，请重试"));
        assertFalse(AppServer.hasBaseLogged());
    }

    @Test
    public void L4_logoutThenDeleteAccountFromSettings() {
        h.startApp();
        tap("我的");
        tap("设置");
        h.follow();
        // find() returns null when no view has that id, so the logout and delete entries are
        // absent while logged out.
        assertNull(AppHarness.find("exit")); // logged out: no logout or delete
        assertNull(AppHarness.find("delete"));
        pressBack(h);
        wechatAnswers(h, "i10-L4");
        AppHarness.click("close");
        String uid = AppServer.getUid();
        tap("设置");
        h.follow();
        tap("退出登录");
        tap("确认");
        back(h);
        assertFalse(AppServer.hasBaseLogged());
        // After logout the stored uid is the empty string, not null.
        assertEquals("", AppServer.getUid());
        wechatAnswers(h, "i10-L4");
        assertEquals(uid, AppServer.getUid()); // the same account again
        tap("设置");
        h.follow();
        tap("注销账号");
        assertTrue(sees("确认是否注销帐号"));
        tap("确认永久删除");
        assertEquals("注销成功", toast());
        back(h);
        assertFalse(AppServer.hasBaseLogged());
        // Deleting the account removes the server's record entirely, so reading any field of it
        // returns null.
        assertNull(serverUser(uid, "uid"));
    }

    @Test
    public void L4_errorAnswersEndTheLoginAndKeepTheAccount() {
        MainActivityV2 main = h.startApp();
        // Set by hand because no real WeChat request ever went out in this test.
        main.loginInProgress = true; // WeChat took the request
        // With the login route removed the server answers with an error, and the app must still
        // clear loginInProgress.
        withoutRoute("POST /auth/wechat/public", () -> wechatAnswers(h, "i10-L4e"));
        assertFalse(main.loginInProgress);
        assertFalse(AppServer.hasBaseLogged());
        wechatAnswers(h, "i10-L4e");
        AppHarness.click("close");
        String uid = AppServer.getUid();
        tap("我的");
        tap("设置");
        h.follow();
        tap("注销账号");
        withoutRoute("POST /mychat/users/delete", () -> tap("确认永久删除"));
        // A failed delete must not show the success toast, and the account stays both locally and
        // on the server.
        assertNotEquals("注销成功", toast());
        assertEquals(uid, AppServer.getUid());
        assertNotNull(serverUser(uid, "uid"));
    }

    /** The form's countdown runs on a clock the test moves. */
    static TestScheduler rxClock() {
        TestScheduler clock = new TestScheduler();
        // IO work runs at once on the calling thread. Timers on the computation scheduler wait for
        // tick(), so this must be installed before the form starts its countdown.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        return clock;
    }

    static void tick(TestScheduler clock, long seconds) {
        // A zero advance still runs tasks that are due now, such as a countdown's first emission.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        AppHarness.idle(100);
    }

    @Test
    public void L5_bindMobileWithRealNameAndSmsCode() {
        TestScheduler clock = rxClock();
        loggedIn(h, "i10-L5");
        String uid = AppServer.getUid();
        EventBus.getDefault().post(new GotoPageEvent("bindmobile")); // a page the server sends
        Activity bind = h.follow();
        type("et_input_name", "张三");
        type("et_input_phone", "13800138000");
        AppHarness.click("tv_get_code");
        // Moves the clock by zero, which makes the countdown show its first value.
        tick(clock, 0);
        assertTrue(sees("60秒后重试") && !AppHarness.find("tv_get_code").isClickable());
        assertEquals("获取验证码成功，请查看手机短信", toast());
        // The stub server keeps the code it sent in the user's record, and the test types that
        // same code.
        type("et_verification_code", (String) serverUser(uid, "smsCode"));
        assertFalse(AppHarness.find("tv_bind").isClickable()); // ID card still empty
        type("et_input_id_card", "110105199003071239");
        // A full 60 simulated seconds end the countdown, so the button is clickable again.
        tick(clock, 60);
        assertTrue(sees("获取验证码") && AppHarness.find("tv_get_code").isClickable());
        AppHarness.click("tv_bind");
        assertTrue(sees("实名认证授权"));
        AppHarness.click("tv_sure");
        assertTrue(sees("认证成功"));
        AppHarness.click("tv_sure");
        assertTrue(bind.isFinishing());
        assertEquals("13800138000", serverUser(uid, "mobile"));
        assertEquals("张三", serverUser(uid, "realName"));
    }

    @Test
    public void L5_formRefusesMistakesAndKeepsTheCountdownWhenReopened() {
        TestScheduler clock = rxClock();
        loggedIn(h, "i10-L5b");
        String uid = AppServer.getUid();
        EventBus.getDefault().post(new GotoPageEvent("bindmobile"));
        h.follow();
        // A ten-digit number is rejected before any code request is sent.
        type("et_input_phone", "1380013800");
        AppHarness.click("tv_get_code");
        assertTrue(sees("手机号填写错误，请检查"));
        type("et_input_phone", "13900139000");
        AppHarness.click("tv_get_code");
        // Only 10 of the 60 seconds pass, so the form is still counting down when it is reopened
        // below.
        tick(clock, 10);
        type("et_verification_code", (String) serverUser(uid, "smsCode"));
        type("et_input_name", "张三");
        type("et_input_id_card", "110105199003071238"); // wrong check digit
        AppHarness.click("tv_bind");
        AppHarness.click("tv_cancel"); // refuses the warrant
        assertTrue(sees("确定放弃实名认证吗？"));
        AppHarness.click("tv_sure"); // goes on after all
        assertTrue(sees("姓名或身份证号有误"));
        // The failed check leaves the server's mobile field as the empty string.
        assertEquals("", serverUser(uid, "mobile"));
        AppHarness.click("img_close");
        tap("立即绑定"); // reopened within 60 s: same phone, countdown goes on
        assertEquals("13900139000", ((TextView) AppHarness.find("et_input_phone")).getText().toString());
        tick(clock, 0);
        assertFalse(AppHarness.find("tv_get_code").isClickable());
        assertTrue(((TextView) AppHarness.find("tv_get_code")).getText().toString().endsWith("秒后重试"));
    }

    @Test
    public void L6_landingPageLogsInWithWechat() {
        MainActivityV2 main = h.startApp();
        // Nothing in the app opens this page: it is opened as its code leaves it.
        main.startActivity(new Intent(main, RedPacketActivity.class));
        Activity page = h.follow();
        AppHarness.click("user_policy");
        Activity web = h.follow();
        assertTrue(web instanceof PrivacyWebActivity);
        assertTrue(web.getIntent().getStringExtra("url").endsWith("/user-policy.html"));
        pressBack(h);
        AppHarness.click("withDrawLayout");
        assertEquals("无法打开微信，请先安装微信", toast());
        assertTrue(page.isFinishing());
        wechatAnswers(h, "i10-L6");
        assertTrue(AppServer.hasBaseLogged());
    }

    @Test
    public void L7_brandBonusPopupLogsInOnlyFromItsWechatButton() {
        MainActivityV2 main = h.startApp();
        main.showRedPackageLogin(); // no caller in the app: called as its code leaves it
        AppHarness.idle(300);
        assertTrue(sees("恭喜获得微信用户专属")); // no known phone brand here
        AppHarness.click("imgClose");
        assertFalse(sees("恭喜获得微信用户专属"));
        assertNull(toast());
        // The popup can be shown again after it was closed. This time only its WeChat button
        // starts the login.
        main.showRedPackageLogin();
        AppHarness.idle(300);
        AppHarness.click("textWechat");
        assertEquals("无法打开微信，请先安装微信", toast());
        wechatAnswers(h, "i10-L7");
        assertTrue(AppServer.hasBaseLogged());
    }

    @Test
    public void L8_editNickname() {
        loggedIn(h, "i10-L8");
        String uid = AppServer.getUid();
        tap("我的");
        tap("编辑资料");
        h.follow();
        assertEquals("用户" + uid, ((TextView) AppHarness.find("nickname")).getText().toString());
        // Two spaces are treated as an empty nickname and the save is refused.
        type("nickname", "  ");
        AppHarness.click("save");
        assertEquals("昵称不能为空", toast());
        type("nickname", "i10小明");
        AppHarness.click("save");
        assertEquals("保存成功", toast());
        back(h);
        // Saving updates the nickname in the server's record for this uid.
        assertEquals("i10小明", serverUser(uid, "name"));
    }
}
