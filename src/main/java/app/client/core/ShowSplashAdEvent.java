package app.client.core;

/**
 * Posted (sticky) when the app returns from a long stay in the background; shows the splash ad.
 */
public class ShowSplashAdEvent {
}
