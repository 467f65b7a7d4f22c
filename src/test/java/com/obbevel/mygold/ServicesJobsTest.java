/*
 * Covers the help and settings list, web and policy pages, outward hand-offs raised through
 * EventBus GotoPageEvent, push-notice sounds, reward and feed ad loaders, and loading a rounded
 * image into a plain view. Each test gets its own AppHarness and starts from app state reset by
 * MainJobsTest.freshApp. `openHelp`, `tapFaq` and `silenceSwitch` drive the help list through its
 * adapter. `pushNotice` feeds a payload straight into the push intent service. Tests touch global
 * state: the config's reward ad code, the `keepsilent` MMKV flag and the static SoundPlayer pool.
 * x5 puts the ad code back in a finally block.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FaqsServiceBackend;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ad.feed.AdLoader;
import ad.feed.FeedAdLoader;
import ad.feed.RewardVideoManager;
import ad.util.CachedAd;
import app.image.options.ImageOptions;
import app.redpacket.SoundPlayer;
import com.obbevel.mygold.view.imageview.config.RoundCornersTransformation;

/** X1–X7: settings and help, web pages, hand-offs, sounds and the ads and images other screens use. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own harness.
     */
    final AppHarness h = new AppHarness();

    @Before
    public void freshApp() throws Exception {
        new MainJobsTest().freshApp();
    }

    /** From the main screen: 我的 → 设置, once the questions have loaded. */
    HelpActivity openHelp(MainActivityV2 main) {
        MainJobsTest.tapTab(main, "我的");
        MainJobsTest.tapText("设置");
        HelpActivity help = (HelpActivity) h.follow();
        // Polls up to 200 × 100 ms = 20 s for the server's questions to fill the adapter. It then
        // idles 300 ms more so the rows can render.
        for (int i = 0; i < 200 && help.faqAdapter.getCount() == 0; i++) AppHarness.idle(100);
        AppHarness.idle(300);
        return help;
    }

    static void tapFaq(HelpActivity help, String question) {
        ListView list = help.findViewById(R.id.faqs);
        for (int i = 0; i < help.faqAdapter.getCount(); i++) {
            // Builds a fresh row view for each adapter position and matches the question text
            // exactly. `performItemClick` is given the index as both position and id.
            View row = help.faqAdapter.getView(i, null, list);
            if (question.equals(((TextView) row.findViewById(R.id.question)).getText().toString())) {
                list.performItemClick(row, i, i);
                AppHarness.idle(300);
                return;
            }
        }
        // Names the missing question, the row count and the visible texts, so a failure shows what
        // the list did hold.
        throw new AssertionError("no question " + question + " among " + help.faqAdapter.getCount() + " " + AppHarness.texts());
    }

    /** The last row's switch, 关闭音效. */
    static View silenceSwitch(HelpActivity help) {
        ListView list = help.findViewById(R.id.faqs);
        // Relies on the sound row being the adapter's last item, which x1 asserts.
        return help.faqAdapter.getView(help.faqAdapter.getCount() - 1, null, list).findViewById(R.id.checked);
    }

    @Test
    public void x1_helpListsTheServersQuestionsAnswersAndActs() {
        MainActivityV2 main = h.startApp();
        HelpActivity help = openHelp(main);
        List<String> texts = AppHarness.texts();
        // Checks three things: questions from the server, the local group-rules entry, and the
        // version line.
        assertTrue(texts.toString(), texts.contains("活跃度有什么用？") && texts.contains("群规则") && texts.contains("版本号: v3.0.7.211222"));
        // The sound switch comes after the server's questions.
        assertEquals(help.keepSilentItem, help.faqAdapter.getItem(help.faqAdapter.getCount() - 1));
        // Logged out: no logout or delete.
        assertNull(AppHarness.find("exit"));

        tapFaq(help, "怎样提现？");
        assertTrue(AppHarness.texts().toString(), AppHarness.texts().stream().anyMatch(t -> t.contains("24 小时内到账")));
        tapFaq(help, "修改个人资料");
        // Each tapped entry must start the expected screen; `nextStarted` yields the next recorded
        // started intent.
        assertEquals(EditProfileActivity.class.getName(), MainJobsTest.nextStarted().getComponent().getClassName());
        tapFaq(help, "隐私设置");
        assertEquals(PrivacyConfigActivity.class.getName(), MainJobsTest.nextStarted().getComponent().getClassName());
        tapFaq(help, "推送设置");
        Intent push = MainJobsTest.nextStarted();
        // The push entry opens the system details page for the app's own package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", push.getAction());
        assertEquals("package:com.obbevel.duoduo", push.getDataString());

        // The sound switch keeps its state in keepsilent.
        silenceSwitch(help).performClick();
        // From a fresh state, one click turns the flag on in the multi-process default MMKV store.
        assertTrue(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false));
    }

    @Test
    public void x2_webAndPolicyPagesShowTheGivenPage() {
        MainActivityV2 main = h.startApp();
        HelpActivity help = openHelp(main);
        tapFaq(help, "群规则");
        WebviewActivityPlus web = (WebviewActivityPlus) h.follow();
        assertTrue(AppHarness.texts().contains("群规则"));
        // The rules entry opens the web page screen, which loads the server's public rules page
        // into its fragment's WebView.
        assertEquals("http://127.0.0.1:18080/pages/rules/public", shadowOf(web.webViewFragment.webView).getLastLoadedUrl());
        AppHarness.click("img_close");
        // The close icon finishes the web page screen.
        assertTrue(web.isFinishing());

        AppHarness.click("privacy_policy");
        PrivacyWebActivity policy = (PrivacyWebActivity) h.follow();
        assertEquals("https://www.app-site.example/html/privacy-policy.html", shadowOf(policy.webView).getLastLoadedUrl());
    }

    @Test
    public void x3_handsLinksToWechatAndTheStore() {
        MainActivityV2 main = h.startApp();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // WeChat not installed: the link is copied, nothing opens.
        EventBus.getDefault().post(new GotoPageEvent("wechat", "https://link.example/a"));
        AppHarness.idle(100);
        // With no launcher activity for the target package, the link is only copied and no intent
        // is started.
        assertEquals("https://link.example/a", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(MainJobsTest.nextStarted());

        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // Registers an activity for the target package with a MAIN/LAUNCHER filter, so the package
        // manager can resolve a launch intent for it.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(wx);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(wx, launcher);
        EventBus.getDefault().post(new GotoPageEvent("wechat", "https://link.example/b"));
        AppHarness.idle(100);
        assertEquals(wx, MainJobsTest.nextStarted().getComponent());

        // `share_wx` both copies the link and opens the same launcher activity.
        EventBus.getDefault().post(new GotoPageEvent("share_wx", "https://link.example/c"));
        AppHarness.idle(100);
        assertEquals(wx, MainJobsTest.nextStarted().getComponent());
        assertEquals("https://link.example/c", clip.getPrimaryClip().getItemAt(0).getText().toString());

        EventBus.getDefault().post(new GotoPageEvent("market"));
        AppHarness.idle(100);
        Intent market = MainJobsTest.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // `market` opens the store details page for this app's package with ACTION_VIEW.
        assertEquals("market://details?id=com.obbevel.duoduo", market.getDataString());
    }

    /** What the push service hands the app for an in-app notice. */
    static void pushNotice(String json) {
        // An anonymous subclass whose instance initializer sets the message's `payload` field. It
        // carries the JSON bytes in the platform default charset.
        com.igexin.sdk.message.GTTransmitMessage m = new com.igexin.sdk.message.GTTransmitMessage() {
            {
                payload = json.getBytes();
            }
        };
        // Calls the service's callback directly on a new instance, with no binding, much as a push
        // arriving would.
        new com.obbevel.mygold.service.GetuiIntentService().onReceiveMessageData(RuntimeEnvironment.getApplication(), m);
        AppHarness.idle(300);
    }

    @Test
    public void x4_noticeSoundsPlayUnlessTheSoundSwitchIsOn() {
        MainActivityV2 main = h.startApp();
        pushNotice("{\"msgType\":\"notice\",\"icon\":0,\"title\":\"金币到账\",\"desc\":\"+10\"}");
        assertTrue(shadowOf(SoundPlayer.soundPool).wasResourcePlayed(R.raw.gold));
        // Clears the played list so that the later check only sees plays from the second notice.
        shadowOf(SoundPlayer.soundPool).clearPlayed();

        HelpActivity help = openHelp(main);
        silenceSwitch(help).performClick();
        // Back to the app's main screen.
        help.onBackPressed();
        MainActivityV2 again = h.launch(MainActivityV2.class, null);
        pushNotice("{\"msgType\":\"notice\",\"icon\":0,\"title\":\"金币到账\",\"desc\":\"+10\"}");
        assertFalse(shadowOf(SoundPlayer.soundPool).wasResourcePlayed(R.raw.gold));
        assertFalse(again.isFinishing());
    }

    /**
     * Records each callback as a string, in the order it arrives; `onClosed` ignores its skip
     * flag.
     */
    static class Heard implements AdLoader.AdListener {
        final List<String> events = new ArrayList<>();

        @Override public void onShow() { events.add("show"); }
        @Override public void onComplete() { events.add("complete"); }
        @Override public void onClosed(boolean isSkipped) { events.add("closed"); }
        @Override public void onResult(boolean success) { events.add("result:" + success); }
    }

    @Test
    public void x5_rewardVideoPlaysForItsCallerOnlyWithACode() {
        MainActivityV2 main = h.startApp();
        // No reward ad named: the caller hears false.
        AppServer.getConfig(main).toponRewardAdCode = "";
        Heard none = new Heard();
        RewardVideoManager.show(main, "chat", none);
        AppHarness.idle(200);
        assertEquals("[result:false]", none.events.toString());

        // The config object is shared across tests, so the code is set here and cleared in
        // finally, even if an assertion fails.
        AppServer.getConfig(main).toponRewardAdCode = "reward-x5";
        try {
            // A preloaded ad that is not shown within 15 s times out; the next show loads a fresh one.
            RewardVideoManager.preload(main);
            AppHarness.idle(200);
            assertTrue(RewardVideoManager.currentRewardAd.isReady());
            // Moves time past the 15 s limit, so the preloaded ad is marked failed. The next
            // `show` must load a fresh ad that still reports `show` and then `complete`.
            AppHarness.advance(15000);
            assertTrue(RewardVideoManager.currentRewardAd.isFailed());
            Heard played = new Heard();
            RewardVideoManager.show(main, "chat", played);
            AppHarness.idle(300);
            assertEquals("[show, complete]", played.events.toString());
        } finally {
            AppServer.getConfig(main).toponRewardAdCode = "";
        }
    }

    @Test
    public void x6_feedAdsAreRenderedCachedAndExpire() {
        MainActivityV2 main = h.startApp();
        List<FeedAdLoader> loadedBy = new ArrayList<>();
        FeedAdLoader.LoadListener listener = new FeedAdLoader.LoadListener() {
            @Override public void onAdLoaded(FeedAdLoader loader) { loadedBy.add(loader); }
            @Override public void onAdVideoEnd(FeedAdLoader loader) { }
        };
        // The loader renders ads into `chat_message_ad2` and reports loads through `listener`.
        FeedAdLoader feed = new FeedAdLoader(main, listener, "feed-x6", R.layout.chat_message_ad2);
        feed.load(main);
        AppHarness.idle(200);
        assertEquals(1, loadedBy.size());
        assertTrue(feed.hasAd());
        // A cached ad is handed out once, rendered into the caller's layout.
        CachedAd ad = feed.pollAd();
        assertEquals("广告", ((TextView) ad.adView.findViewById(R.id.native_ad_title)).getText().toString());
        assertFalse(feed.hasAd());

        // An ad left in the cache for 50 minutes is dropped.
        feed.load(main);
        AppHarness.idle(200);
        assertTrue(feed.hasAd());
        // Advances 50 minutes; the cached ad must be gone from both `hasAd` and `pollAd`.
        AppHarness.advance(50 * 60 * 1000);
        assertFalse(feed.hasAd());
        assertNull(feed.pollAd());

        // With its listener gone, a loaded ad is dropped and the loader is free to load again.
        FeedAdLoader orphan = new FeedAdLoader(main, null, "feed-x6b", R.layout.chat_message_ad2);
        orphan.load(main);
        AppHarness.idle(200);
        assertFalse(orphan.loading);
    }

    @Test
    public void x7_roundedImageLoadsAsTheBackgroundOfAPlainView() {
        MainActivityV2 main = h.startApp();
        View target = new View(main);
        // Loads a resource at 20 × 20 with all four corners rounded into a plain View, where it is
        // set as the background. The loop below waits up to 50 × 100 ms = 5 s for it to appear.
        new ImageOptions.Builder(main).loadResource(R.drawable.profile).setOverrideDimensions(20, 20)
                .setCornerType(RoundCornersTransformation.CornerType.ALL).into(target);
        for (int i = 0; i < 50 && target.getBackground() == null; i++) AppHarness.idle(100);
        assertNotNull(target.getBackground());
    }
}
