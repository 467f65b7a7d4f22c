package app.common.core.event;

/**
 * Posted by ApiClient when the server answers 401 (token missing or invalid).
 */
public class AuthFailedEvent {
}
