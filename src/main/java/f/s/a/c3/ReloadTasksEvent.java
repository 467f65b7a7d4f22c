package f.s.a.c3;

/**
 * Asks the task list to reload.
 */
public class ReloadTasksEvent {
}
