package app.common.core;

/**
 * Run-time switches; disabled hides the sample tasks of the read timer.
 */
public final class AppSwitches {
    public static boolean disabled = false;
}
