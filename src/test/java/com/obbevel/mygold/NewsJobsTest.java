package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPLuckListener;
import com.bytedance.sdk.dp.IDPNewsListener;
import com.bytedance.sdk.dp.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.core.bunews.DPNewsWidget;
import com.bytedance.sdk.dp.core.bunews.NewsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.content.news.sdk.core.bridge.WebBridge;
import app.content.news.sdk.core.global.LuckManager;
import app.news.detail.ActionButton;

/** N1–N3: the news tab, its articles' detail page, and the read timer on it. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    final AppHarness h = new AppHarness();

    /**
     * Each test is a new app: a click debounce left pending by an earlier test is over, and the
     * read timers of earlier tests' apps leave the (static) event bus.
     */
    @Before
    public void freshApp() throws Exception {
        java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        java.lang.reflect.Field f = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object o : new java.util.ArrayList<>(((java.util.Map<?, ?>) f.get(org.greenrobot.eventbus.EventBus.getDefault())).keySet())) {
            if (o instanceof ReadTimerViewV2 && o != Application.get().readTimerView) org.greenrobot.eventbus.EventBus.getDefault().unregister(o);
        }
        // The harness renews the bus after this app's Application registered its timer.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(Application.get().readTimerView)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(Application.get().readTimerView);
        }
    }

    /** From the app's start: the 资讯 tab, then the article with this title. */
    DPNewsDetailActivity openArticle(String title) {
        MainActivityV2 main = h.startApp();
        MainJobsTest.tapTab(main, "资讯");
        MainJobsTest.tapText(title);
        return (DPNewsDetailActivity) h.follow();
    }

    static View button(String label) {
        View v = MainJobsTest.findText(AppHarness.roots().get(AppHarness.roots().size() - 1), label);
        while (v != null && !(v instanceof ActionButton)) v = (View) v.getParent();
        return v;
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHarness.idle(100);
    }

    static WebView web(DPNewsDetailActivity a, String idName) {
        return a.findViewById(a.getResources().getIdentifier(idName, "id", "com.obbevel.duoduo"));
    }

    @Test
    public void n1_newsTabListsArticlesAndAnOpenArticleRunsTheReadTimer() {
        MainActivityV2 main = h.startApp();
        h.loginWithWechat("N1-reader");
        MainJobsTest.tapTab(main, "资讯");
        List<String> texts = AppHarness.texts();
        for (NewsItem n : DPNewsWidget.NEWS) assertTrue(texts.toString(), texts.contains(n.getTitle()));

        MainJobsTest.tapText("城市绿道全线贯通");
        DPNewsDetailActivity article = (DPNewsDetailActivity) h.follow();
        // The watcher posts VideoPlayMessage("ttnews") on resume: the read timer moves onto the article.
        assertSame(article.getWindow().getDecorView(), Application.get().readTimerView.getParent());
        assertTrue(AppHarness.texts().contains("城市绿道全线贯通"));
    }

    @Test
    public void n3_articleShowsTextCommentsAndRelatedTakesLikeFavorShareAndLogsTheVisit() {
        DPNewsDetailActivity article = openArticle("春耕时节田间忙");
        AppHarness.advance(200);                 // the presenter starts 100 ms after the page
        List<String> texts = AppHarness.texts();
        assertTrue(texts.toString(), texts.contains("春耕时节田间忙") && texts.contains("乡村日报"));
        String body = Uri.decode(shadowOf(web(article, "ttdp_detail_text_web_news")).getLastLoadedUrl());
        assertTrue(body, body.contains("各地农户抓住晴好天气翻地播种"));
        String comments = Uri.decode(shadowOf(web(article, "ttdp_detail_text_web_comment")).getLastLoadedUrl());
        assertTrue(comments, comments.contains("今年雨水足") && comments.contains("收成一定好"));
        // The related list and the search words name the other articles.
        assertTrue(texts.toString(), texts.contains("城市绿道全线贯通") && texts.contains("夏季用电高峰提前到来") && texts.contains("大家都在搜"));

        touch(button("点赞"));
        assertTrue(AppHarness.texts().contains("已赞"));
        touch(button("已赞"));
        assertTrue(AppHarness.texts().contains("点赞"));
        button("收藏").performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHarness.texts().contains("已收藏"));

        button("分享").performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("复制链接", share.getListView().getAdapter().getItem(0));
        shadowOf(share).clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DPNewsWidget.NEWS.get(0).getShareUrl(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        AppHarness.click("ttdp_detail_text_close");
        assertTrue(article.isFinishing());
        h.back();
        // Leaving logs the stay; the read percent goes out only once some of the article was on
        // screen, which needs a rendered WebView (none under Robolectric), so nothing read, none logged.
        List<String> logs = new java.util.ArrayList<>();
        ShadowLog.getLogsForTag("DPNewsLog").forEach(l -> logs.add(l.msg));
        assertTrue(logs.toString(), logs.stream().anyMatch(l -> l.startsWith("go_detail") && l.contains("\"group_id\":6900000001")));
        assertTrue(logs.toString(), logs.stream().anyMatch(l -> l.startsWith("stay_page") && l.contains("\"group_id\":6900000001")));
        assertFalse(logs.toString(), logs.stream().anyMatch(l -> l.startsWith("read_pct")));
    }

    /** An article without a category gets no reading log; the host's listeners still hear of it. */
    @Test
    public void n3_articleWithoutCategoryStillTellsTheHostsListeners() {
        h.startApp();
        List<String> heard = new ArrayList<>();
        DPNewsDetailActivity.widgetParams = DPWidgetNewsParams.obtain();
        DPNewsDetailActivity.widgetParams.mListener = new IDPNewsListener() {
            @Override public void onDPNewsDetailExitOnce(Map<String, Object> map) { heard.add("exit"); }
        };
        LuckManager.luckListener = new IDPLuckListener() {
            @Override public void onDPNewsDetailLoadingOver(Map<String, Object> map) { heard.add("loaded"); }
        };
        try {
            NewsItem item = new NewsItem(6900000009L, null, "无栏目的文章", "来源", "正文");
            DPNewsDetailActivity article = h.launch(DPNewsDetailActivity.class,
                    new android.content.Intent(Application.get(), DPNewsDetailActivity.class).putExtra("news_item", item));
            // The page asks for its fold height through the bridge.
            ((WebBridge) shadowOf(web(article, "ttdp_detail_text_web_news")).getJavascriptInterface("DPBridge"))
                    .call("{\"func\":\"getArticleFoldHeight\"}");
            AppHarness.idle(100);
            AppHarness.click("ttdp_detail_text_close");
            h.back();
            assertEquals(java.util.Arrays.asList("loaded", "exit"), heard);
        } finally {
            LuckManager.luckListener = null;
            DPNewsDetailActivity.widgetParams = null;
        }
    }
}
