// Stand-in for a DP content SDK widget (a page the app hosts as a fragment).
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    Fragment getReportFragment();

    void refresh();

    void destroy();
}
