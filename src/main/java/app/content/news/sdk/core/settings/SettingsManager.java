package app.content.news.sdk.core.settings;

/** The news pages' switches and colours: every action on, the expand button in brand colours. */
public final class SettingsManager {
    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public String getExpandBgColor() {
        return "#FFFFFF";
    }

    public String getExpandFontColor() {
        return "#F04142";
    }

    public boolean isLikeEnabled() {
        return true;
    }

    public boolean isFavorEnabled() {
        return true;
    }

    public boolean isShareEnabled() {
        return true;
    }

    public boolean isExposureEnabled() {
        return true;
    }
}
