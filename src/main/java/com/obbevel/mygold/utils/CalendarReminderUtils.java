/*
 * Inserts an event into the first visible calendar the Calendar provider returns, then a popup
 * reminder row tied to the new event's id. The order is required: the calendar id is needed for
 * the event row, and the event id read from the returned URI is needed for the reminder. No
 * visible calendar, a null insert result or any RuntimeException, such as a SecurityException when
 * the permission is missing, all end in -1.
 */
package com.obbevel.mygold.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.TimeZone;

/**
 * Writes events with a reminder into the system calendar (WRITE_CALENDAR must be granted).
 */
public final class CalendarReminderUtils {
    /** Returns 0 when the event and its reminder were added, -1 otherwise. */
    public static int addEvent(Context context, CalendarEvent event) {
        try {
            // calendarId stays -1 when the cursor is null or has no rows, which the check below
            // turns into -1.
            long calendarId = -1;
            // try-with-resources closes the cursor. The sort order is null, so which visible
            // calendar comes first is left to the provider.
            try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.VISIBLE + " = 1", null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    calendarId = cursor.getLong(0);
                }
            }
            if (calendarId < 0) {
                return -1;
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, event.title);
            values.put(CalendarContract.Events.DESCRIPTION, event.description);
            values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
            values.put(CalendarContract.Events.DTSTART, event.startMillis);
            values.put(CalendarContract.Events.DTEND, event.endMillis);
            // DTSTART and DTEND are UTC millis, and the zone id sets how the calendar shows them
            // and expands any recurrence.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            // A null or empty rule gives a one-time event.
            if (!TextUtils.isEmpty(event.rule)) {
                values.put(CalendarContract.Events.RRULE, event.rule);
            }
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            if (eventUri == null) {
                return -1;
            }
            ContentValues reminder = new ContentValues();
            // The last path segment of the inserted URI is the new row id; for example, a URI
            // ending in /events/42 gives 42. A segment that fails to parse throws
            // NumberFormatException, which the catch turns into -1.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, event.remindMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            return context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null ? -1 : 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
