/*
 * Checks TimerView on its own: setText shows the text in its inner TextView, and a tap reaches the
 * host held in its weak listener reference as an onTimerStart call.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.common.core.util.ReadTimerHost;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain framework Application replaces the app's own class, so none of its start-up code runs
 * for this view test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimerViewTest {

    @Test
    public void inflatesBindsAndPassesTapsToItsHost() {
        TimerView view = new TimerView(RuntimeEnvironment.getApplication());
        view.setText("+10");
        assertEquals(View.VISIBLE, view.textView.getVisibility());
        assertEquals("+10", view.textView.getText().toString());

        // A one-element array lets the anonymous host count taps from inside its method.
        int[] taps = {0};
        ReadTimerHost host = new ReadTimerHost() {
            public void onRoundComplete() { }
            public void onTimerStart() { taps[0]++; }
            public void onTimerStop() { }
            public void onTimerPause() { }
        };
        // The host also stays in a local variable, so the weak reference cannot be cleared before
        // the tap.
        view.listenerRef = new WeakReference<>(host);
        view.performClick();
        assertEquals(1, taps[0]);
        // The progress time read after the tap is at least zero.
        assertTrue(view.getCurrentProgressTime() >= 0);
    }
}
