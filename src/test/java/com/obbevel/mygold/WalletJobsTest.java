/*
 * Drives the wallet, withdraw, money log, game-center log and score exchange flows through the
 * running app under Robolectric. Each test starts the app fresh through AppHarness, and most log
 * in with a WeChat code made unique by a random UUID, which gives each test a new user. Navigation
 * helpers find views by tag, visible text or id name, tap them, then let the looper idle so that
 * server answers can arrive. open() follows the screen the last tap started, and top() picks the
 * newest live activity. screen() and texts() gather the visible strings for assertions, while
 * earnScore() and direct scoreExchange calls seed activity points and log entries through the
 * app's own ApiClient.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbevel.mygold.chat.ChatDoWithdrawActivity;
import com.obbevel.mygold.chat.ChatDoWithdrawV2Activity;
import com.obbevel.mygold.chat.ChatDoWithdrawV3Activity;
import com.obbevel.mygold.chat.ChatWithdrawActivity;
import com.obbevel.mygold.chat.GoldLogActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.duoduo.ScoreExchangeActivity;
import com.obbevel.mygold.utils.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Wallet, withdraw and score exchange (W1-W7, T7), each from the app's start against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * One harness per test instance, and JUnit builds a new instance for each test, so started
     * activities and the harness's activity list do not carry over between tests.
     */
    final AppHarness h = new AppHarness();
    /**
     * Set by startApp at the beginning of each test; tab() and other helpers read its window, so
     * it must be assigned before the first of them runs.
     */
    MainActivityV2 main;

    /** A new user on the main screen, logged in with WeChat. */
    void startLoggedIn(String code) {
        main = h.startApp();
        // The W15- prefix and the code name the test, and the random UUID makes each run log in as
        // a different user.
        h.loginWithWechat("W15-" + code + "-" + UUID.randomUUID());
    }

    /** Lets the app run until the check holds (server answers take their time), at most 10 s. */
    static void waitFor(java.util.function.BooleanSupplier check) {
        // Polls every 200 ms for at most 50 rounds, which is about 10 s; when time runs out it
        // returns without failing, and the next step or assertion fails instead.
        for (int i = 0; i < 50 && !check.getAsBoolean(); i++) AppHarness.idle(200);
    }

    void tab(String type) {
        // Tabs are found by view tag, such as chatmy, mychat or games; without the wait,
        // findViewWithTag can still return null and the click would throw.
        waitFor(() -> main.getWindow().getDecorView().findViewWithTag(type) != null);
        main.getWindow().getDecorView().findViewWithTag(type).performClick();
        AppHarness.idle(1000);
    }

    /** 我的 tab → a row, then the screens it opens. */
    Activity meRow(String row) {
        tab("chatmy");
        // The row is matched by its visible label, for example 我的钱包 or 积分兑换.
        tap(row);
        return open();
    }

    Activity open() {
        AppHarness.idle(500);
        // The idle before follow lets work posted by the click run first; the idle after it lets
        // the new screen load its data.
        h.follow();
        AppHarness.idle(1000);
        return top();
    }

    Activity top() {
        // Walks from the newest activity to the oldest and skips finishing or destroyed ones, so
        // after a back press the screen underneath counts as the top again; returns null when no
        // activity is alive.
        for (int i = h.activities.size() - 1; i >= 0; i--) {
            Activity a = h.activities.get(i);
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** What the top activity and the dialogs over it show. */
    List<String> screen() {
        List<String> out = new ArrayList<>();
        // Windows are read from last to first as topmost, so dialog texts come first; the loop
        // stops at the top activity's decor view, which leaves out the windows of older activities
        // below it.
        List<View> roots = AppHarness.roots();
        View decor = top().getWindow().getDecorView();
        for (int i = roots.size() - 1; i >= 0; i--) {
            texts(roots.get(i), out);
            if (roots.get(i) == decor) break;
        }
        return out;
    }

    static void texts(View v, List<String> out) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!v.isShown()) return;
        // Empty texts are left out; EditText and Button count as well, because both extend
        // TextView.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the visible view showing this text, top window first. */
    static void tap(String text) {
        List<View> roots = AppHarness.roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = withText(roots.get(i), text);
            if (v == null) continue;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            AppHarness.idle(800);
            return;
        }
        // The failure lists every text the harness can see, which shows whether the label is wrong
        // or simply not on screen.
        throw new AssertionError("no visible \"" + text + "\" among " + AppHarness.texts());
    }

    static View withText(View v, String text) {
        if (!v.isShown()) return null;
        // contentEquals needs an exact match of the characters, so a label with an extra space or
        // suffix is not found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            // Children are searched from last to first, so among overlapping siblings the one
            // drawn on top wins.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void type(String id, String text) {
        ((EditText) AppHarness.find(id)).setText(text);
        AppHarness.idle(200);
    }

    static boolean enabled(String id) {
        return AppHarness.find(id).isEnabled();
    }

    /** What the app reports after the user watched n reward ads: n 活跃度. */
    static void earnScore(int n) throws Exception {
        ChatsServiceBackend.ReportRewardReq req = new ChatsServiceBackend.ReportRewardReq();
        req.recodes = new ArrayList<>();
        // Each record is a distinct random UUID, and per the method's note each one counts as one
        // point, so earnScore(300) pays for one 0.30 withdraw or exchange.
        for (int i = 0; i < n; i++) req.recodes.add(UUID.randomUUID().toString());
        // execute() runs the call synchronously on the test thread, so the points exist on the
        // server before the next tap.
        ApiClient.getInstance().create(ChatsServiceBackend.class).reportReward(req).execute();
    }

    /** Taps a row's button in a list. */
    static void tapRow(RecyclerView list, int pos, String id) {
        // The id name is resolved in the com.obbevel.duoduo package; an unknown name makes
        // getIdentifier return 0 and findViewById return null.
        int res = list.getResources().getIdentifier(id, "id", "com.obbevel.duoduo");
        // The row must already be laid out, otherwise findViewHolderForAdapterPosition returns
        // null and this line throws.
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(res).performClick();
        AppHarness.idle(800);
    }

    @Test
    public void w1_walletAsksForLoginThenOpensFromTheLoginReward() {
        main = h.startApp();
        tab("chatmy");
        tap("我的钱包");
        // Without a login, the wallet row shows the WeChat login prompt instead of the wallet.
        assertTrue(screen().toString(), screen().contains("微信登录"));
        // open() only follows the prompt, so the top screen is still the main one until the user
        // logs in.
        assertEquals(MainActivityV2.class, open().getClass());
        h.loginWithWechat("W15-login-" + UUID.randomUUID());
        // After login the main screen offers 去提现 for the 0.30 newbie reward, and it leads to the
        // wallet overview.
        tap("去提现");
        Activity a = open();
        assertEquals(ChatWithdrawActivity.class, a.getClass());
        assertTrue(screen().toString(), screen().contains("0.30"));
    }

    @Test
    public void w2_overviewShowsBalanceLastLogsAndHelp() {
        startLoggedIn("overview");
        assertEquals(ChatWithdrawActivity.class, meRow("我的钱包").getClass());
        List<String> s = screen();
        assertTrue(s.toString(), s.containsAll(java.util.Arrays.asList("0.30", "余额满 0.30 元可提现", "新人红包", "+0.30元", "查看更多记录 >")));
        // The note box reveals help text, which includes the 90-day retention of the money log.
        AppHarness.click("note_box");
        assertTrue(screen().toString(), screen().contains("收支记录保留 90 天"));
    }

    @Test
    public void w3_withdrawAnyAmountRefusesEmptyTooMuchAndTooLittleActivityThenWithdraws() throws Exception {
        startLoggedIn("any");
        // The chat tab is opened first; w5 shows that its answer sets useWithdrawV3, which decides
        // that the wallet opens as the V3 screen.
        tab("mychat");
        assertEquals(ChatDoWithdrawV3Activity.class, meRow("我的钱包").getClass());
        AppHarness.click("bottom");
        assertEquals(ChatDoWithdrawActivity.class, open().getClass());
        // Empty, too large (5 against a 0.30 balance) and too small (0.1 under the 0.3 minimum)
        // amounts are tried in turn, and the button is checked after the first two.
        type("input", "");
        assertFalse(enabled("button"));
        type("input", "5");
        assertTrue(screen().toString(), screen().contains("输入金额超过零钱余额"));
        assertFalse(enabled("button"));
        type("input", "0.1");
        assertTrue(screen().toString(), screen().contains("当前最小提现金额为0.3元"));
        // all fills in the whole balance, 0.3, which the screen prices at 300 points.
        AppHarness.click("all");
        assertEquals("0.3", ((EditText) AppHarness.find("input")).getText().toString());
        assertTrue(screen().toString(), screen().contains("本次提现将消耗300活跃度"));
        // This first try is made with no points and must be refused; after earnScore(300), the
        // same two steps succeed.
        AppHarness.click("button");
        tap("确认");
        assertTrue(screen().toString(), screen().contains("活跃度不足，本次提现需要 300 活跃度"));
        tap("确定");
        earnScore(300);
        AppHarness.click("button");
        tap("确认");
        assertTrue(screen().toString(), screen().contains("提现成功"));
        tap("确定");
        // Back on the wallet screen, its orders link opens the log, which must show the -0.30
        // entry.
        h.back();
        AppHarness.click("orders");
        open();
        assertTrue(screen().toString(), screen().contains("-0.30元"));
    }

    @Test
    public void w4_presetAmountLowersBalanceAndShowsInLog() {
        startLoggedIn("preset");
        meRow("我的钱包");
        AppHarness.click("withdraw");
        assertEquals(ChatDoWithdrawV2Activity.class, open().getClass());
        assertTrue(screen().toString(), screen().containsAll(java.util.Arrays.asList("0.3元", "新人专享", "可提现", "还差 0.70 元")));
        AppHarness.click("button");
        tap("确认");
        assertTrue(screen().toString(), screen().contains("预计 24 小时内到账"));
        tap("确定");
        h.back();
        // Back lands on the overview, which must now show a zero balance and the new withdraw
        // entry.
        assertEquals(ChatWithdrawActivity.class, top().getClass());
        List<String> s = screen();
        assertTrue(s.toString(), s.contains("0.00") && s.contains("提现") && s.contains("-0.30元"));
    }

    @Test
    public void w5_tierLadderWithdrawsTheNewbieTierOnceThenRefreshes() {
        startLoggedIn("tier");
        tab("mychat");
        // The chat list's answer says which wallet screen this user gets.
        waitFor(() -> com.tencent.mmkv.MMKV.defaultMMKV(com.tencent.mmkv.MMKV.MULTI_PROCESS_MODE, null).getBoolean("useWithdrawV3", false));
        assertEquals(ChatDoWithdrawV3Activity.class, meRow("我的钱包").getClass());
        // The tier list has the id input_box, and row 0 is the newbie 0.3 tier.
        RecyclerView list = (RecyclerView) AppHarness.find("input_box");
        assertTrue(screen().toString(), screen().containsAll(java.util.Arrays.asList("0.30", "新人专享", "可提现")));
        tapRow(list, 0, "button");
        assertTrue(screen().toString(), screen().contains("提现成功"));
        tap("知道了");
        // After the single withdraw the balance reads 0.00 and no tier shows 可提现, so the newbie
        // tier cannot be withdrawn twice.
        assertTrue(screen().toString(), screen().contains("0.00") && !screen().contains("可提现"));
        AppHarness.click("orders");
        assertEquals(GoldLogActivity.class, open().getClass());
    }

    @Test
    public void w6_moneyLogLoadsMorePagesWithoutSkippingAny() throws Exception {
        startLoggedIn("logs");
        // 21 exchanges at 300 points each need 6300 points; each scoreExchange(1) adds one 活跃度兑换
        // entry, and with the newbie reward that makes 22 entries.
        earnScore(21 * 300);
        for (int i = 0; i < 21; i++) ApiClient.getInstance().create(ChatsServiceBackend.class).scoreExchange(1).execute();
        meRow("我的钱包");
        android.widget.ListView logs = (android.widget.ListView) AppHarness.find("logs");
        // Scrolls the overview's list to its end so that the 查看更多记录 link is laid out and visible,
        // because tap() only finds shown views.
        logs.setSelection(logs.getCount() - 1);
        AppHarness.idle(300);
        tap("查看更多记录 >");
        GoldLogActivity a = (GoldLogActivity) open();
        assertEquals(20, a.adapter.getData().size());
        RecyclerView list = (RecyclerView) AppHarness.find("logs");
        // Scrolling to the last item makes the list load the next page: the first page of 20 plus
        // 2 more gives 22 entries, all 21 exchanges appear, and 新人红包 is the oldest and last, so no
        // entry is skipped or repeated across the page boundary.
        list.scrollToPosition(a.adapter.getItemCount() - 1);
        AppHarness.idle(1500);
        List<String> titles = new ArrayList<>();
        for (ChatsServiceBackend.MoneyLog l : a.adapter.getData()) titles.add(l.title);
        assertEquals(titles.toString(), 22, titles.size());
        assertEquals(21, Collections.frequency(titles, "活跃度兑换"));
        assertEquals("新人红包", titles.get(21));
    }

    @Test
    public void w7_gameCenterLogsShowBalanceAndWithdrawNow() {
        startLoggedIn("now");
        tab("games");
        // Follows the screen the games tab starts; its logs button then opens the earnings screen.
        h.follow();
        AppHarness.click("logs");
        assertEquals(ImmediatelyWithdrawActivity.class, open().getClass());
        assertTrue(screen().toString(), screen().containsAll(java.util.Arrays.asList("收益记录", "0.30", "新人红包")));
        tap("立即提现");
        assertEquals(ChatDoWithdrawV2Activity.class, open().getClass());
    }

    @Test
    public void t7_exchangeScoreNeedsEnoughThenCreditsTheWallet() throws Exception {
        startLoggedIn("exchange");
        assertEquals(ScoreExchangeActivity.class, meRow("积分兑换").getClass());
        assertTrue(screen().toString(), screen().containsAll(java.util.Arrays.asList("0.3元现金", "300 活跃度兑换", "我有 0 活跃度")));
        // Searching for 10元 filters out the 0.3 item, and clear followed by a new search brings
        // back the full list.
        type("search_text", "10元");
        AppHarness.click("search");
        assertTrue(screen().toString(), screen().contains("10元现金") && !screen().contains("0.3元现金"));
        AppHarness.click("clear");
        AppHarness.click("search");
        RecyclerView list = (RecyclerView) AppHarness.find("recycler_view");
        tapRow(list, 0, "button");
        // tv_sure confirms the dialog: with 0 points the toast refuses, and after earnScore(300)
        // the same row succeeds.
        AppHarness.click("tv_sure");
        assertEquals("活跃度不足", ShadowToast.getTextOfLatestToast());
        earnScore(300);
        tapRow(list, 0, "button");
        AppHarness.click("tv_sure");
        assertEquals("兑换成功，已存入您的钱包", ShadowToast.getTextOfLatestToast());
        // Leaves the exchange screen and reopens the wallet from 我的, where 0.30 from the newbie
        // reward plus 0.30 from the exchange shows as 0.60.
        AppHarness.click("back_btn");
        h.back();
        tap("我的钱包");
        open();
        assertTrue(screen().toString(), screen().contains("0.60") && screen().contains("活跃度兑换"));
    }
}
