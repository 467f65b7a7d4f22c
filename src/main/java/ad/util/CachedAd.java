package ad.util;

import android.os.SystemClock;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;

/**
 * A loaded native ad and its rendered view, queued by FeedAdLoader and placed in a list row.
 */
public class CachedAd {
    public NativeAd nativeAd;
    public ATNativeAdView adView;
    public long cachedAt;
    public long createTime = SystemClock.elapsedRealtime();
    // Bookkeeping of the chat list that shows it.
    public long showTime;
    public int showCount;
    public boolean shown;
    public int msgOffset;
}
