package base.shared.app.message;

/**
 * The content SDK has been initialised.
 */
public class InitedEvent {
}
