package app.common.core.event;

/**
 * A reward ad has closed; paused playback resumes.
 */
public class RewardAdEvent {
}
