package app.content.news.sdk.core.global;

import com.bytedance.sdk.dp.IDPLuckListener;

/** The host's reading-reward listener, if it set one. */
public final class LuckManager {
    public static IDPLuckListener luckListener;
}
