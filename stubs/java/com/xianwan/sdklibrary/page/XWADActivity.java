// Stand-in for the Xianwan game-wall screen opened by XWADPage.jumpToAD; hosts the plain wall page.
package com.xianwan.sdklibrary.page;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.xianwan.sdklibrary.helper.XWADPageConfig;

public class XWADActivity extends FragmentActivity {
    public static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            XWADPageConfig config = new XWADPageConfig.Builder("").actionBarTitle(getIntent().getStringExtra(EXTRA_TITLE)).build();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, XWPageFragment.newInstance(config)).commit();
        }
    }
}
