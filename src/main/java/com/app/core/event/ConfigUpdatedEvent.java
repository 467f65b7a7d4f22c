package com.app.core.event;

/**
 * Posted once AppServer has loaded the app config.
 */
public class ConfigUpdatedEvent {
}
