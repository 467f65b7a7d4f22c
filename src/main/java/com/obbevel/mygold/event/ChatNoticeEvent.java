package com.obbevel.mygold.event;

/**
 * An in-app notice (posted sticky). icon picks the picture and sound; a tap opens page (a push's
 * action) with param0/param1. delay is in ms, 0 shows it at once.
 */
public class ChatNoticeEvent {
    public int icon;
    public String title;
    public String desc;
    public String page;
    public String param0;
    public String param1;
    public long delay;
}
