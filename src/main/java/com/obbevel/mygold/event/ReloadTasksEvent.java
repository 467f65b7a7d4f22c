package com.obbevel.mygold.event;

/**
 * Asks the task list to reload.
 */
public class ReloadTasksEvent {
}
