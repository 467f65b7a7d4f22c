package com.obbevel.mygold.event;

/**
 * Posted after the server has recorded a calendar reminder.
 */
public class CalendarUpdatedEvent {
}
