package f.s.a.c3;

/**
 * Posted after the server has recorded a calendar reminder.
 */
public class CalendarUpdatedEvent {
}
