package app.content.news.sdk.core.ad;

import android.text.TextUtils;
import android.widget.TextView;

import com.bytedance.sdk.dp.IDPAdListener;

import java.util.HashMap;
import java.util.Map;

import app.content.news.sdk.core.event.AdLoadedEvent;
import app.content.news.sdk.core.global.AppContext;

/** Loads the news pages' ads by code id and keeps each until a page takes it. */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private final Map<String, IDPAdListener> listeners = new HashMap<>();
    private final Map<String, AdView> loaded = new HashMap<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void register(int type, AdParams params, IDPAdListener listener) {
        if (params != null && !TextUtils.isEmpty(params.codeId)) {
            listeners.put(params.codeId, listener);
        }
    }

    /** A slot without a code id gets no ad; one with a code id loads at once and says so. */
    public void preload(AdParams params, int count) {
        if (params == null || TextUtils.isEmpty(params.codeId) || loaded.containsKey(params.codeId)) {
            return;
        }
        TextView view = new TextView(AppContext.getContext());
        view.setText("广告");
        loaded.put(params.codeId, new AdView(view, params, listeners.get(params.codeId)));
        new AdLoadedEvent(params.codeId).send();
    }

    public AdView getAdView(AdParams params) {
        return params == null || params.codeId == null ? null : loaded.remove(params.codeId);
    }
}
