/*
 * Shows the content SDK's news tabs as a child fragment inside a FrameLayout built in
 * onCreateView. Both onCreateView and the main-thread InitedEvent handler call loadNewsWidget,
 * whose guard builds the widget at most once per view, and only once the view exists and DPHolder
 * reports the SDK initialised. onDestroyView destroys and clears the widget so a recreated view
 * builds a fresh one.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Refreshable;

import base.shared.app.message.InitedEvent;
import base.shared.app.util.DPHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The news tab: the content SDK's news widget as a child fragment, built once the SDK is
 * initialised (or on InitedEvent if it was not yet).
 */
public class TTNewsFragment extends BaseFragment implements Refreshable {
    public FrameLayout rootView;
    public IDPWidget newsWidget;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        // replace() needs a container id, and a code-built view has none until one is set.
        rootView.setId(View.generateViewId());
        loadNewsWidget();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitedEvent event) {
        loadNewsWidget();
    }

    public final void loadNewsWidget() {
        if (newsWidget != null || rootView == null || !DPHolder.getInstance().isInited()) {
            return;
        }
        newsWidget = DPSdk.factory().createNewsTabs(DPWidgetNewsParams.obtain());
        // commit() would throw if the event arrives after the state was saved; this variant does
        // not.
        getChildFragmentManager().beginTransaction().replace(rootView.getId(), newsWidget.getFragment()).commitAllowingStateLoss();
    }

    @Override
    public void refresh() {
        // Before the widget exists, a tab re-tap does nothing.
        if (newsWidget != null) {
            newsWidget.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        if (newsWidget != null) {
            newsWidget.destroy();
            // Clearing the field lets loadNewsWidget build again for the next view.
            newsWidget = null;
        }
        super.onDestroyView();
    }
}
