package ad.feed;

import android.content.Context;

import com.obbevel.duoduo.R;

/**
 * Renders a discover-feed native ad into the feed ad template and runs onBound once it is bound.
 */
public class FeedAdRenderer extends NativeAdRenderer {
    public FeedAdRenderer(Context context, Runnable onBound) {
        super(context, R.layout.view_long_video_ad, onBound);
    }
}
