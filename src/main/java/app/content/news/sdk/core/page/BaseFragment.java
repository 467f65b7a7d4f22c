/*
 * Template for news pages. onCreateView creates and attaches the presenter, takes getLayoutId as
 * either a ready View or a layout resource id, and hands the root to initViews. onResume and
 * onPause map to onShow and onHide, and onDestroyView detaches the presenter. The helpers reach
 * the root view, the host activity and its two fragment managers.
 */
package app.content.news.sdk.core.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * A news page: its layout (an id or a view), its presenter, and onShow/onHide as it comes and
 * goes on screen.
 */
public abstract class BaseFragment extends Fragment {
    protected BasePresenter presenter;
    private View rootView;

    public abstract Object getLayoutId();

    public abstract void initViews(View rootView);

    public BasePresenter createPresenter() {
        return null;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public boolean canBackPress() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is attached before initViews so view setup can use it. A new one is made
        // each time the view is recreated.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
        Object layout = getLayoutId();
        // Anything that is not a View must be an Integer resource id, or the cast throws
        // ClassCastException.
        rootView = layout instanceof View ? (View) layout : inflater.inflate((Integer) layout, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onPause() {
        // onHide runs before super.onPause, mirroring onShow after super.onResume.
        onHide();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detach();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Uses the root saved in onCreateView; before that rootView is null and this throws.
        return (T) rootView.findViewById(id);
    }

    public Context getHostContext() {
        return getContext();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Resources getRes() {
        return getResources();
    }

    public boolean isAlive() {
        // True only while the page is added, not being removed and has a created view.
        return isAdded() && !isRemoving() && getView() != null;
    }

    public WeakReference<Activity> getActivityRef() {
        // A fresh reference on each call; it holds null once the page is detached.
        return new WeakReference<>(getActivity());
    }

    public FragmentManager getSupportFragmentManager() {
        return getActivity() == null ? null : getActivity().getSupportFragmentManager();
    }

    public android.app.FragmentManager getPlatformFragmentManager() {
        return getActivity() == null ? null : getActivity().getFragmentManager();
    }
}
