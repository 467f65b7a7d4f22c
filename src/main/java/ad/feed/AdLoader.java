package ad.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * An ad that is loaded and then shown: reward videos (BaseRewardAd) and the video pre-roll /
 * end-roll ads (PreAdLoader). Each kind overrides the part it has.
 */
public interface AdLoader {
    boolean isReady();

    default boolean isShown() {
        return false;
    }

    default boolean isFinished() {
        return false;
    }

    default boolean isFailed() {
        return isFinished() && !isShown();
    }

    default void show(Activity activity, String placement, AdListener listener, boolean autoShow) {
    }

    // A reward ad loads as part of show(); autoShow false only preloads it.
    default void load(Activity activity, String placement, AdListener listener, boolean autoShow) {
        show(activity, placement, listener, autoShow);
    }

    default void load(Context context, boolean fullScreen) {
    }

    default boolean isLoaded() {
        return isReady();
    }

    // The loaded ad's view, handed over once; null when none is ready.
    default AdView getAdView() {
        return null;
    }

    default void destroy() {
    }

    /**
     * Outcome of a reward ad. Each listener overrides the callbacks it cares about; the rest
     * fall through to the more general ones.
     */
    interface AdListener {
        default void onShow() {
        }

        // Played to the end.
        default void onComplete() {
            onClosed(false);
        }

        // Closed early; isSkipped is true when it had been shown.
        default void onClosed(boolean isSkipped) {
            onVerifyResult(!isSkipped);
        }

        default void onError() {
            onVerifyFallback();
        }

        // No ad to play (false) or a finished one (true).
        default void onResult(boolean success) {
            if (success) {
                onComplete();
            } else {
                onError();
            }
        }

        default void onVerifyResult(boolean isValid) {
        }

        default void onVerifyFallback() {
        }
    }

    interface AdLoaderListener {
        void onAdReady(AdLoader loader);

        void onAdFailed(AdLoader loader);

        void onAdProgress(AdLoader loader, long pos, long duration);
    }

    /** A loaded video ad: its view, its length in ms and the SDK ad to release. */
    class AdView {
        public View view;
        public long duration;
        public Ad ad;
    }

    interface Ad {
        void destroy();
    }
}
