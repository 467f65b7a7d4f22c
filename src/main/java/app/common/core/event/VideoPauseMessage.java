package app.common.core.event;

/**
 * Content playback paused; the read timer stops.
 */
public class VideoPauseMessage {
    public final String contentId;

    public VideoPauseMessage(String contentId) {
        this.contentId = contentId;
    }
}
