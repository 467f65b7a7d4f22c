// Stand-in for the DP content SDK's burst-of-likes overlay. It plays no burst, so g() leaves
// every touch to the like button.
package com.bytedance.sdk.dp.core.view.digg;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class MultiDiggView extends View {
    public MultiDiggView(Context context) {
        super(context);
    }

    public boolean g(View view, boolean digged, MotionEvent event) {
        return false;
    }
}
