/*
 * Binds the views of MainActivityV2's header and bottom bar to its fields, by id, from the given
 * layout root. The constructor looks every view up at once. unbind() releases them all together
 * and may run only once per binding. Each lookup is required: a missing id, or a view of the wrong
 * type where a type is named, fails the constructor, so the activity never holds a partly filled
 * set.
 */
package com.obbevel.mygold;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.ad.NoticeBannerView;

/**
 * Fills the annotated MainActivityV2 header and bottom-bar fields from its layout by view id.
 */
public class MainActivityV2_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It is non-null from construction until unbind, which uses it to
     * tell a second call apart.
     */
    public MainActivityV2 target;

    @UiThread
    public MainActivityV2_ViewBinding(MainActivityV2 target, View source) {
        this.target = target;

        // Views without a named type are stored as plain View; the ones with a type are cast and
        // checked.
        target.addVideoBtn = Utils.findRequiredView(source, R.id.btn_add_video, "field 'addVideoBtn'");
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.banner_view, "field 'bannerView'", NoticeBannerView.class);
        target.feedBtn = Utils.findRequiredViewAsType(source, R.id.feed_btn, "field 'feedBtn'", TextView.class);
        target.findBtn = Utils.findRequiredViewAsType(source, R.id.find_btn, "field 'findBtn'", TextView.class);
        target.followBtn = Utils.findRequiredView(source, R.id.follow_btn, "field 'followBtn'");
        target.headerBar = Utils.findRequiredView(source, R.id.header_bar, "field 'headerBar'");
        target.headerBarv2 = Utils.findRequiredView(source, R.id.header_bar_v2, "field 'headerBarv2'");
        target.hotBtn = Utils.findRequiredViewAsType(source, R.id.hot_btn, "field 'hotBtn'", TextView.class);
        target.hotlistBtn = Utils.findRequiredViewAsType(source, R.id.hot_list, "field 'hotlistBtn'", TextView.class);
        target.liveBtn = Utils.findRequiredView(source, R.id.live_btn, "field 'liveBtn'");
        target.mainBottomDivider = Utils.findRequiredView(source, R.id.main_bottom_divider, "field 'mainBottomDivider'");
        target.mainBottomLayout = Utils.findRequiredViewAsType(source, R.id.main_bottom_layout, "field 'mainBottomLayout'", LinearLayout.class);
        target.myBtn = Utils.findRequiredView(source, R.id.btn_my, "field 'myBtn'");
        target.searchBtn = Utils.findRequiredView(source, R.id.btn_search, "field 'searchBtn'");
    }

    /**
     * Nulls every bound field so the activity keeps no views after its layout is gone.
     */
    @Override
    public void unbind() {
        MainActivityV2 target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so even this call's own later steps cannot make
        // a repeat pass the check.
        this.target = null;
        target.addVideoBtn = null;
        target.bannerView = null;
        target.feedBtn = null;
        target.findBtn = null;
        target.followBtn = null;
        target.headerBar = null;
        target.headerBarv2 = null;
        target.hotBtn = null;
        target.hotlistBtn = null;
        target.liveBtn = null;
        target.mainBottomDivider = null;
        target.mainBottomLayout = null;
        target.myBtn = null;
        target.searchBtn = null;
    }
}
