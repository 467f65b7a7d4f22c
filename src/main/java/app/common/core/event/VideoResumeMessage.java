package app.common.core.event;

/**
 * Content playback resumed; the read timer resumes.
 */
public class VideoResumeMessage {
    public final String contentId;

    public VideoResumeMessage(String contentId) {
        this.contentId = contentId;
    }
}
