/*
 * Built with create and configured by the setters before show. show builds an AlertDialog list
 * from the enabled entries and, on a tap, passes that row's key to the listener.
 */
package app.content.news.sdk.core.share;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The share sheet of a news page; each item tells the listener its key. */
public class ShareDialog {
    public interface Listener {
        void onItemClick(String key);
    }

    private final Activity activity;
    private Listener listener;
    /**
     * All three optional entries start shown.
     */
    private boolean dislikeVisible = true;
    private boolean copyLinkEnabled = true;
    private boolean reportVisible = true;

    private ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static ShareDialog create(Activity activity) {
        return new ShareDialog(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDislikeVisible(boolean visible) {
        dislikeVisible = visible;
    }

    public void setCopyLinkEnabled(boolean enabled) {
        copyLinkEnabled = enabled;
    }

    public void setReportVisible(boolean visible) {
        reportVisible = visible;
    }

    public void show() {
        // A missing or finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // keys and labels are appended in step, so the index the dialog reports picks the matching
        // key. With all flags on, tapping row 1 gives dislike; with copy link off, the same tap
        // gives report.
        List<String> keys = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (copyLinkEnabled) {
            keys.add("copy_link");
            labels.add("复制链接");
        }
        if (dislikeVisible) {
            keys.add("dislike");
            labels.add("不感兴趣");
        }
        if (reportVisible) {
            keys.add("report");
            labels.add("举报");
        }
        // The privacy settings entry is always last and cannot be hidden.
        keys.add("privacy_setting");
        labels.add("隐私设置");
        new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    // The listener is read at tap time, so one set after show still applies.
                    if (listener != null) {
                        listener.onItemClick(keys.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
