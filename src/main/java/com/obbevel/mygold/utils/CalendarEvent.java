package com.obbevel.mygold.utils;

/**
 * An event to put in the system calendar, with a reminder remindMinutes before it starts and an
 * optional recurrence rule (RFC 5545 RRULE, e.g. "FREQ=DAILY").
 */
public class CalendarEvent {
    public String title;
    public String description;
    public String location;
    public long startMillis;
    public long endMillis;
    public int remindMinutes;
    public String rule;

    public CalendarEvent(String title, String description, String location, long startMillis, long endMillis, int remindMinutes, String rule) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.remindMinutes = remindMinutes;
        this.rule = rule;
    }
}
