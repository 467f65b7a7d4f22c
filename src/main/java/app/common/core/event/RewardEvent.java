package app.common.core.event;

/**
 * A reward dialog is shown; playback pauses.
 */
public class RewardEvent {
}
