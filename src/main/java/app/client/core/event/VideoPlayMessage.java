package app.client.core.event;

/**
 * A content page started: the read timer moves to the activity className and counts for
 * this content, pausing after pausePos ms without a new message.
 */
public class VideoPlayMessage {
    public final String className;
    public final String type;
    public final String contentId;
    public final int pausePos;

    public VideoPlayMessage(String className, String type, String contentId, int pausePos) {
        this.className = className;
        this.type = type;
        this.contentId = contentId;
        this.pausePos = pausePos;
    }

    /** A video in the app's own player (MainActivityV2), counted for its duration. */
    public VideoPlayMessage(String videoUrl, int duration) {
        this("com.obbevel.mygold.MainActivityV2", "video", videoUrl, duration);
    }
}
