package com.obbevel.mygold.event;

/**
 * Asks the top screen to log in (with WeChat); silent logs in without asking first.
 */
public class LoginRequiredEvent {
    public final boolean silent;

    public LoginRequiredEvent() {
        this(false);
    }

    public LoginRequiredEvent(boolean silent) {
        this.silent = silent;
    }
}
