package base.shared.app.message;

/**
 * The content SDK has finished its initialisation (after InitedEvent).
 */
public class InitFinishedEvent {
}
