/*
 * Process-wide flags, each a mutable static holding its default until code changes it.
 */
package app;

/**
 * Build-time switches.
 */
public final class AppConfig {
    public static boolean hideWxLoginDesc = false;
    public static boolean adsDisabled = false;
    public static Boolean autoLogin = Boolean.FALSE;
}
