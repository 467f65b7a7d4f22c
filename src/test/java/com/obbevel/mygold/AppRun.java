package com.obbevel.mygold;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not part of the test run: starts the stub server and the app from the
 * manifest's launcher activity, prints what each screen shows, taps the view ids given in -Dclicks
 * (comma-separated) in turn, and writes target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        AppHarness.server();
        AppHarness h = new AppHarness();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        h.launch(launcher, launch);
        Activity shown = h.follow();
        print(h, shown);
        for (String id : System.getProperty("clicks", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            System.out.println(">> tap @id/" + id.trim());
            AppHarness.click(id.trim());
            AppHarness.idle(1000);
            shown = h.follow();
            print(h, shown);
        }
        AppHarness.screenshot("target/last-screen.png");
        System.out.println("screen written to target/last-screen.png");
    }

    private static void print(AppHarness h, Activity a) {
        AppHarness.idle(1000);
        // The user waits a little: timers such as the splash screen's run out.
        AppHarness.advance(11000);
        a = h.follow();
        System.out.println("== " + a.getClass().getSimpleName());
        for (Intent i : h.outside) System.out.println("   (to another app: " + i + ")");
        h.outside.clear();
        for (String t : AppHarness.texts()) System.out.println("   " + t.replace('\n', ' '));
    }
}
