package app.ad;

import ad.feed.AdLoader;

/**
 * Reward-video listener that only tells finished (skipped or not) from failed.
 */
public final class RewardVideoAd {
    public interface AdListener extends AdLoader.AdListener {
        void onAdFinished(boolean skip);

        void onAdFailed();

        @Override
        default void onClosed(boolean isSkipped) {
            onAdFinished(isSkipped);
        }

        @Override
        default void onError() {
            onAdFailed();
        }
    }
}
