package app.common.core.util;

import android.graphics.Color;

/**
 * How screens draw the system bars: a transparent status bar over a light page with dark icons.
 */
public class StatusBarConfig {
    public boolean enabled;
    /** status bar colour when the window is prepared */
    public int baseValue;
    /** status bar colour of the chosen style */
    public int barValue;
    public boolean primaryStyle;
    public boolean secondaryStyle;
    public boolean darkMode;
    public boolean navigationBarEnabled;
    public boolean statusBarColorEnabled;
    public int color;

    public static class Builder {
        public StatusBarConfig build() {
            StatusBarConfig config = new StatusBarConfig();
            config.enabled = true;
            config.baseValue = Color.TRANSPARENT;
            config.barValue = Color.TRANSPARENT;
            config.primaryStyle = true;
            config.darkMode = true;
            config.color = Color.WHITE;
            return config;
        }
    }
}
