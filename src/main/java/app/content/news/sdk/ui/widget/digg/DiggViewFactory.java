/*
 * Builds a MultiDiggView bound to the given activity.
 */
package app.content.news.sdk.ui.widget.digg;

import android.app.Activity;

import com.bytedance.sdk.dp.core.view.digg.MultiDiggView;

public final class DiggViewFactory {
    public static MultiDiggView create(Activity activity) {
        return new MultiDiggView(activity);
    }
}
