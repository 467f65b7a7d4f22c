package com.obbevel.mygold;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ApiClient;

import org.greenrobot.eventbus.EventBus;

import server.StubServer;

/** Drives the app as a user would: starts the stub server, launches screens, clicks by view id name, reads texts. */
public final class AppHarness {
    private static StubServer server;
    public final List<Activity> activities = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** Intents the app handed to other apps (browser, WeChat, store...). */
    public final List<Intent> outside = new ArrayList<>();

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(18080);
            } catch (java.net.BindException e) {
                // Started already by this JVM's other sandbox.
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public AppHarness() {
        newProcess();
    }

    /**
     * Robolectric gives each test a fresh app but keeps static fields: clears the ones a new process
     * would start without.
     */
    public static void newProcess() {
        try {
            AppServer.initCalled = false;
            AppServer.handled = false;
            set(AppServer.class, "config", null);
            set(ApiClient.class, "uuid", null);
            // A fresh bus without the earlier tests' subscribers and sticky events; this test's app
            // registered its read timer on the old one already.
            set(EventBus.class, "defaultInstance", null);
            Application app = Application.get();
            if (app != null && app.readTimerView != null && !EventBus.getDefault().isRegistered(app.readTimerView)) {
                EventBus.getDefault().register(app.readTimerView);
            }
            set(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
            SplashActivity.lastShowTime = 0;
            Application.activityCount = 0;
            Application.beForegroundTimes = 0;
            Application.lastBackgroundTime = 0;
            MainActivityV2.configLoaded = false;
            MainActivityV2.loginChecked = false;
            BaseActivity.activityRefs.clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> c, String field, Object v) throws ReflectiveOperationException {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, v);
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        for (ActivityController<?> prev : controllers) {
            if (prev.get().isDestroyed()) continue;
            if (prev.get().isFinishing()) prev.pause().stop().destroy();
            else if (!prev.get().isChangingConfigurations()) prev.pause().stop();
        }
        T a = c.setup().get();
        controllers.add(c);
        activities.add(a);
        idle(300);
        return a;
    }

    /**
     * Starts the app from its launcher as a new user: agrees to the privacy dialog, allows the
     * permissions asked, waits out the splash; returns the main screen.
     */
    public MainActivityV2 startApp() {
        server();
        // A new process: the screens an earlier test left open (EventBus is static) get no events.
        try {
            Field f = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object o : new ArrayList<>(((java.util.Map<?, ?>) f.get(org.greenrobot.eventbus.EventBus.getDefault())).keySet())) {
                if (o instanceof Activity || o instanceof androidx.fragment.app.Fragment) org.greenrobot.eventbus.EventBus.getDefault().unregister(o);
            }
            // and the device id is read afresh (ApiClient keeps it in a static).
            Field uuid = com.obbevel.mygold.utils.ApiClient.class.getDeclaredField("uuid");
            uuid.setAccessible(true);
            uuid.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(SplashActivity.class, launch);
        click("default_btn");
        follow();
        // The server's config answers (real time) before fake time fires the app's 3 s fallback.
        for (int i = 0; i < 100 && !com.obbevel.mygold.service.AppServer.handled; i++) idle(100);
        advance(11000);
        Activity a = follow();
        idle(1500);
        return (MainActivityV2) a;
    }

    /**
     * What WeChat does after the user allows a login: hands WXEntryActivity a SendAuth result with
     * a code (the stub server takes the code as the WeChat account).
     */
    public void loginWithWechat(String code) {
        com.obbevel.mychat.wxapi.WXEntryActivity wx = launch(com.obbevel.mychat.wxapi.WXEntryActivity.class, null);
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp r = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        r.errCode = 0;
        r.code = code;
        wx.onResp(r);
        idle(1500);
    }

    /** Starts each activity the app asked for, in turn; returns the last one. */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        Activity last = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()) && last != null) {
                answerPermissions(last, true);
                continue;
            }
            if (next.getComponent() == null) {
                outside.add(next);
                continue;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                last = launch(cls, next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return last;
    }

    /** What the system does when activities finish: destroys them and resumes the one left on top. */
    public void back() {
        boolean closed = false;
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (a.isDestroyed()) continue;
            if (a.isFinishing()) {
                controllers.get(i).pause().stop().destroy();
                closed = true;
            } else {
                if (closed) controllers.get(i).restart().resume();
                break;
            }
        }
        idle(300);
    }

    /** Answers the activity's last permission request as a user would: allow or deny all. */
    public static void answerPermissions(Activity a, boolean allow) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null) return;
        int[] results = new int[r.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        idle(300);
    }

    /** Runs the main looper while background calls (the server) answer. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (timers, delayed posts), running what falls due. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        idle(100);
    }

    /** Every window's root view, the top-most last. */
    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees, top window first (windows of activities behind the top one left out). */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        List<View> r = roots();
        Activity top = null;
        for (int i = r.size() - 1; i >= 0; i--) {
            Activity owner = owner(r.get(i));
            if (top == null) top = owner;
            if (owner == null || owner == top) collect(r.get(i), out);
        }
        return out;
    }

    private static Activity owner(View root) {
        android.content.Context c = root.getContext();
        while (c instanceof android.content.ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The visible view with this id name in the top-most window that has one. */
    public static View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.obbevel.duoduo");
        List<View> r = roots();
        for (int i = r.size() - 1; i >= 0; i--) {
            View v = r.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    public static void click(String idName) {
        View v = find(idName);
        if (v == null) throw new AssertionError("no visible view @id/" + idName + " among " + texts());
        v.performClick();
        idle(300);
    }

    public static void screenshot(String path) throws Exception {
        List<View> r = roots();
        View top = r.get(r.size() - 1);
        Bitmap b = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
