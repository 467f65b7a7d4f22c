package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.act.DPNewsDetailActivity;
import com.google.gson.JsonParser;
import com.obbevel.duoduo.R;
import com.obbevel.mychat.wxapi.WXEntryActivity;
import com.obbevel.mygold.event.GotoPageEvent;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.xianwan.sdklibrary.page.XWADActivity;

import app.common.core.event.VideoPauseMessage;
import app.common.core.event.VideoResumeMessage;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tasks and rewards (T1-T9) from the app's start against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obbevel.mygold.common") // TimeUtils' wall clock follows the test's clock
public class TasksJobsTest {
    private final AppHarness h = new AppHarness();

    /** Each test is a new app, but EventBus is static: the read timers of earlier tests' apps would count too. */
    @Before
    public void forgetEarlierTimers() throws Exception {
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object o : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
            if (o instanceof ReadTimerViewV2 && o != timer()) EventBus.getDefault().unregister(o);
        }
    }

    private MainActivityV2 startAs(String wechatCode) {
        MainActivityV2 main = h.startApp();
        h.loginWithWechat(wechatCode);
        return main;
    }

    /** The DP SDK opens an article in its own screen, as when the user taps one in its news feed. */
    private Activity openArticle() {
        return h.launch(DPNewsDetailActivity.class, null);
    }

    /** Reads on: the timer's rounds of 30 s pass, and the server answers each. */
    private static void readRounds(int rounds) {
        for (int i = 0; i < rounds; i++) {
            AppHarness.advance(30000);
            AppHarness.idle(600);
        }
    }

    /** Lets the app run until the screens show text, or fails after 5 s. */
    private static List<String> until(String text) {
        for (int i = 0; i < 50 && !AppHarness.texts().contains(text); i++) AppHarness.idle(100);
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().contains(text));
        return AppHarness.texts();
    }

    private static ReadTimerViewV2 timer() {
        return Application.get().readTimerView;
    }

    @Test
    public void readTimerCountsRoundsOnAnArticleAndPaysTheClaimedReward() {
        startAs("t16-timer");
        Activity article = openArticle();
        assertSame(article.getWindow().getDecorView(), timer().getParent());
        until("+10");

        readRounds(2);                       // an article counts for 60 s, then the ring pauses
        openArticle();
        readRounds(2);
        openArticle();
        readRounds(1);                       // round 5: a reward waits to be claimed
        until("点我领奖励");

        timer().performClick();              // the reward video plays through the ad stand-in, then pays
        // 5 rounds of 10 and the claim of 50 (the video's own reward report may add its own bit).
        assertTrue(until("+50 金币").stream().anyMatch(t -> t.matches("当前金币 10\\d")));
    }

    /** What the web engine reports while a page loads: its title, then 100%. */
    private static void pageLoaded(WebView web, String title) {
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    @Test
    public void searchWordTaskPaysAfterTheIntervalOfActiveBrowsing() {
        startAs("t16-search");
        h.launch(SearchTasksActivity.class, null);   // no page name reaches it: "search" is SearchFragment's
        String word = ((TextView) ((RecyclerView) AppHarness.find("logs")).getChildAt(0).findViewById(R.id.text)).getText().toString();
        assertTrue(until("+20").toString().contains("今日已完成 0/6"));
        ((RecyclerView) AppHarness.find("logs")).getChildAt(0).performClick();
        SearchTaskWebActivity web = (SearchTaskWebActivity) h.follow();
        until("浏览满 15 秒得 20 活跃度");

        WebView view = web.webViewFragment.webView;
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/pages/search/public"));
        pageLoaded(view, word);                       // the result list
        AppHarness.advance(6000);
        pageLoaded(view, word + " - 结果");           // a result the user opened: counting starts
        AppHarness.advance(8000);
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHarness.advance(8000);
        AppHarness.idle(800);
        assertEquals("搜索任务完成 +20", ShadowToast.getTextOfLatestToast());
        assertTrue(until("已完成 1/6").contains(word + " - 结果"));
    }

    @Test
    public void readTimerCountsOnlyForALoggedInUserAndStopsWhileTheVideoIsPaused() {
        h.startApp();
        openArticle();                               // logged out: a local 20 s round, nothing asked of the server
        AppHarness.advance(10000);
        EventBus.getDefault().post(new VideoPauseMessage(""));
        assertFalse(timer().isTimerRunning());
        AppHarness.advance(20000);
        assertFalse(AppHarness.texts().contains("登录领现金红包"));
        EventBus.getDefault().post(new VideoResumeMessage(""));
        AppHarness.advance(10000);
        until("登录领现金红包");
        assertEquals(null, timer().timerState);
    }

    @Test
    public void readTimerShowsTheRewardDialogAfter25RoundsInARow() {
        startAs("t16-timer25");
        for (int article = 0; article < 16 && !AppHarness.texts().contains("+10 金币"); article++) {
            openArticle();
            readRounds(2);
        }
        assertTrue(until("+10 金币").contains("当前金币 250"));
    }

    /** Taps the visible text (or the row or button that holds it) once the screen shows it. */
    private static void tap(String text) {
        until(text);
        java.util.List<View> roots = AppHarness.roots();
        // The top window first, and in it the last view with the text (a tab before a header button).
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = withText(roots.get(i), text);
            if (v == null) continue;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            AppHarness.idle(300);
            return;
        }
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void gameCenterTabListsTheWallsGamesAndOpensTheWithdrawLogs() {
        startAs("t16-games");
        tap("游戏");
        List<String> texts = until("三国策略");
        assertTrue(texts.toString(), texts.contains("闲玩试玩") && texts.contains("水果消消乐") && texts.contains("3.5元")
                && texts.contains("多游试玩") && texts.contains("12元"));
        assertFalse(texts.contains("鱼丸试玩"));       // kept only once the Yuwan SDK is up, which nothing starts
        AppHarness.click("logs");
        assertTrue(h.follow() instanceof ImmediatelyWithdrawActivity);
    }

    @Test
    public void aGameTappedInTheGameCenterOpensTheXianwanWall() {
        MainActivityV2 main = startAs("t16-xianwan");
        tap("游戏");
        tap("水果消消乐");                            // the first tap asks for storage
        AppHarness.answerPermissions(main, true);
        tap("水果消消乐");
        assertTrue(h.follow() instanceof XWADActivity);
        until("玩游戏赚现金\n暂无游戏");
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg != null && item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void wxReadTaskAsksWechatForTheMiniProgramAndLogsItsAnswer() {
        startAs("t16-wxread");
        EventBus.getDefault().post(new GotoPageEvent("wxread", "gh_t16read", "pages/read?task=1")); // a server-driven page
        AppHarness.idle(300);
        assertTrue(logged("sendReqFailed, openMp"));  // WeChat is not installed on this device
        WXEntryActivity wx = h.launch(WXEntryActivity.class, null);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "read:done";
        wx.onResp(resp);
        assertTrue(logged("WXLaunchMiniProgram, onResp") && logged("read:done"));
        assertTrue(wx.isFinishing());
    }

    @Test
    public void inviteScreenShowsTheCodeCopiesItAndSharesTheInvite() {
        startAs("t16-invite");
        tap("我的");
        tap("邀请好友");
        h.follow();
        until("活动长期有效");
        String code = ((TextView) AppHarness.find("tv_my_invite_coe")).getText().toString();
        assertFalse(code.isEmpty());

        AppHarness.click("tv_copy_invite");
        assertEquals("已成功复制邀请码", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) Application.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(code));

        AppHarness.click("tv_at_once_invite");
        AppHarness.click("img_send_bt");
        assertEquals("邀请内容已复制，请粘贴发送给好友", ShadowToast.getTextOfLatestToast()); // no WeChat here
        AppHarness.click("tv_rule");
        until("每位新用户只能绑定一次邀请码；不能填写自己的邀请码；奖励直接存入钱包。");
    }

    /** Another user, on their own phone: logs in with WeChat and reads their invite code. */
    private static String inviteCodeOf(String wechatCode) throws Exception {
        OkHttpClient http = new OkHttpClient();
        Request login = new Request.Builder().url("http://127.0.0.1:18080/auth/wechat/public").header("uuid", wechatCode + "-phone")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"code\":\"" + wechatCode + "\"}")).build();
        String token = JsonParser.parseString(http.newCall(login).execute().body().string()).getAsJsonObject().get("token").getAsString();
        Request info = new Request.Builder().url("http://127.0.0.1:18080/mychat/users/invite/info").header("Authorization", "Bearer " + token).build();
        return JsonParser.parseString(http.newCall(info).execute().body().string()).getAsJsonObject().get("invite_code").getAsString();
    }

    private static void bind(String phoneOrCode) {
        ((EditText) AppHarness.find("et_input_phone")).setText(phoneOrCode);
        AppHarness.click("tv_bind");
        AppHarness.idle(500);
    }

    @Test
    public void bindInviterDialogBindsTheInvitersCode() throws Exception {
        AppHarness.server();
        String inviter = inviteCodeOf("t16-bind-inviter");
        startAs("t16-bind-invitee");
        EventBus.getDefault().post(new GotoPageEvent("input_invite_code"));   // a server-driven page
        until("填写邀请码");
        bind(inviter);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHarness.texts().contains("填写邀请码"));
    }

    @Test
    public void bindInviterRefusesWhenLoggedOutAnInvalidPhoneAndASecondBinding() throws Exception {
        AppHarness.server();
        String inviter = inviteCodeOf("t16-bind-inviter2");
        h.startApp();
        EventBus.getDefault().post(new GotoPageEvent("input_invite_code"));
        until("填写邀请码");
        bind(inviter);
        assertEquals("您好，请先登录", ShadowToast.getTextOfLatestToast());

        h.loginWithWechat("t16-bind-twice");
        bind("1234567890");                          // not a mobile number PhoneValidator takes
        assertEquals("您好，无效的邀请码", ShadowToast.getTextOfLatestToast());
        bind(inviter);
        EventBus.getDefault().post(new GotoPageEvent("input_invite_code"));
        until("填写邀请码");
        bind(inviter);
        assertEquals("您好，您已绑定过其他邀请码", ShadowToast.getTextOfLatestToast());
    }
}
