package com.obbevel.mygold.event;

import com.obbevel.mygold.service.UsersServiceBackend;

/**
 * The outcome of a login (posted sticky); response is null when the call itself failed.
 */
public class LoginEvent {
    public final boolean success;
    public final UsersServiceBackend.LoginResponse response;
    public final UsersServiceBackend.User user;

    public LoginEvent(boolean success, UsersServiceBackend.LoginResponse response) {
        this.success = success;
        this.response = response;
        this.user = response != null ? response.user : null;
    }

    public boolean isSuccess() {
        return success;
    }
}
