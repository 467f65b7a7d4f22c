package app.content.news.sdk.core.event;

import app.content.news.sdk.core.bus.Event;

/** An ad for the news pages has loaded under this code id. */
public class AdLoadedEvent extends Event {
    private final String adCodeId;

    public AdLoadedEvent(String adCodeId) {
        this.adCodeId = adCodeId;
    }

    public String getAdCodeId() {
        return adCodeId;
    }
}
