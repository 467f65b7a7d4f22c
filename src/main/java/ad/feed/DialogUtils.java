package ad.feed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.ad.ToponRewardAdV2;

import ad.util.CachedAd;

/**
 * Ads shown over a chat: a reward video, and a native ad in a closable dialog.
 */
public final class DialogUtils {
    // FeedAdLoader holds its listener weakly; this keeps the pending one alive.
    private static FeedAdLoader.LoadListener pendingListener;

    /**
     * Plays the reward video adId. onAfterAd runs once it is on screen, onDone when it is over
     * (watched, closed or failed).
     */
    public static void showRewardAd(Activity activity, String tips, String adId, Runnable onDone, Runnable onAfterAd) {
        if (!Strings.isNullOrEmpty(tips)) {
            Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
        }
        new ToponRewardAdV2(adId).load(activity, "", new AdLoader.AdListener() {
            @Override
            public void onShow() {
                onAfterAd.run();
            }

            @Override
            public void onClosed(boolean isSkipped) {
                onDone.run();
            }

            @Override
            public void onError() {
                onDone.run();
            }
        }, true);
    }

    /** Loads the native ad adId and shows it in a dialog with a close button. */
    public static void showAd(Activity activity, String adId) {
        pendingListener = new FeedAdLoader.LoadListener() {
            @Override
            public void onAdLoaded(FeedAdLoader loader) {
                pendingListener = null;
                CachedAd ad = loader.pollAd();
                if (ad != null && !activity.isFinishing()) {
                    show(activity, ad);
                }
            }

            @Override
            public void onAdVideoEnd(FeedAdLoader loader) {
            }
        };
        new FeedAdLoader(activity, pendingListener, adId, R.layout.chat_message_ad2).load(activity);
    }

    private static void show(Activity activity, CachedAd ad) {
        Dialog dialog = new Dialog(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(ad.adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("✕");
        close.setTextColor(Color.WHITE);
        close.setTextSize(20);
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(d -> ad.nativeAd.destory());
        dialog.show();
    }
}
