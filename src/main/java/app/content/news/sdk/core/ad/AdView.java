/*
 * Wraps a loaded news-page ad view together with its slot and the IDP listener registered for its
 * code id; within this package, AdManager constructs it. show wires clicks to the caller's
 * Listener and reports the show to both listeners. destroy drops the view, so a later show reports
 * an error.
 */
package app.content.news.sdk.core.ad;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.dp.IDPAdListener;

import java.util.HashMap;
import java.util.Map;

/** A loaded news-page ad: its view, shown once placed. */
public class AdView {
    public interface Listener {
        void onAdShow();

        void onAdError(int code, String message);

        void onAdClick();
    }

    private View view;
    private final AdParams params;
    private final IDPAdListener adListener;

    AdView(View view, AdParams params, IDPAdListener adListener) {
        this.view = view;
        this.params = params;
        this.adListener = adListener;
    }

    public View getView() {
        return view;
    }

    public void show(Activity activity, Listener listener) {
        if (view == null || activity == null) {
            // Reports code -1 when the view has been destroyed or no activity is given; the
            // listener itself must be non-null.
            listener.onAdError(-1, "no ad");
            return;
        }
        view.setOnClickListener(v -> listener.onAdClick());
        listener.onAdShow();
        if (adListener != null) {
            // The IDP listener receives the slot's code id under ad_code_id.
            Map<String, Object> map = new HashMap<>();
            map.put("ad_code_id", params.codeId);
            adListener.onDPAdShow(map);
        }
    }

    public void destroy() {
        view = null;
    }
}
