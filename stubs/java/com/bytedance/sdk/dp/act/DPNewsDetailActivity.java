// Stand-in for the DP content SDK news-detail screen; the app only tells it whether its own
// swipe-to-close may act (off while a comment page is open).
package com.bytedance.sdk.dp.act;

import androidx.appcompat.app.AppCompatActivity;

public class DPNewsDetailActivity extends AppCompatActivity {
    public boolean swipeCloseEnabled = true;

    public void a(boolean enabled) {
        swipeCloseEnabled = enabled;
    }
}
