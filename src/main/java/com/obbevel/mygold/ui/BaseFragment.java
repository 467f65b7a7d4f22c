/*
 * Base fragment that keeps its EventBus registration in step with its visibility and lifecycle,
 * and logs how long it stays visible through Reporter. visibleSince is reset on start while shown
 * and whenever the fragment is unhidden, and report sends the time elapsed since then.
 * Registration happens on attach, on start and resume while not hidden, and on unhide. It is
 * dropped on stop and on hide. Owners learn of close() through OnCloseListener.
 */
package com.obbevel.mygold.ui;

import org.greenrobot.eventbus.Subscribe;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obbevel.mygold.utils.Reporter;

import com.obbevel.mygold.event.LoginEvent;
import app.common.core.util.EventBusRegistrar;
import com.obbevel.mygold.common.TimeUtils;

import java.util.Map;


import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {

    /**
     * Set when the fragment is created and reset each time it becomes visible, so reports measure
     * from the latest reveal.
     */
    public long visibleSince = TimeUtils.now();
    public OnCloseListener closeListener;
    public String type;

    public void close() {
        if (closeListener != null) {
            closeListener.onClose(this);
        }
    }

    public static class Params {
        public Object tag;
        public Object payload;
        public Object extra;
    }

    public Params newParams() {
        return new Params();
    }

    public String getType() {
        return type;
    }

    public boolean shown = false;

    public final void register() {
        EventBusRegistrar.register(this);
    }

    public final void unregister() {
        EventBusRegistrar.unregister(this);
    }

    public void report(String function, String type, Map<String, String> infos) {
        // If visibleSince is 1000 and now() returns 4500, the logged duration is 3500, in whatever
        // units now() uses.
        Reporter.addLog(getClass().getName(), "", visibleSince,  TimeUtils.now() - visibleSince, function, type, infos);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registering at attach lets subscribers receive events before onStart; onStop or hiding
        // removes the registration again.
        register();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden == false) {
            visibleSince = TimeUtils.now();
        }

        if (hidden == false) {
            register();
        } else {
            unregister();
        }
        // Both transitions are reported; a "hidden" report's duration covers the span since the
        // fragment was last shown.
        report("onHiddenChanged", hidden ? "hidden" : "visible", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        report("onPause", !isHidden() ? "visible" : "hidden", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            register();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden()) {
            visibleSince = TimeUtils.now();
            register();
        }
        report("onStart", !isHidden() ? "visible" : "hidden", null);

    }

    @Override
    public void onStop() {
        // Reports and unregisters before calling super, while isHidden still reflects the state
        // being left.
        report("onStop", !isHidden() ? "visible" : "hidden", null);
        unregister();
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {

    }

    public void onEvent(Object o0, Object o1, Object o2) {
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public interface OnCloseListener {
        void onClose(BaseFragment fragment);
    }

}
