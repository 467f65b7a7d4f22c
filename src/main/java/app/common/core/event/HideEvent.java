package app.common.core.event;

/**
 * Hides the read timer.
 */
public class HideEvent {
}
