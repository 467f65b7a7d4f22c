/*
 * Receives reward-video events for one ActionClickListener and completes the sign-in through
 * ChatRoomActivity.handleSignInResult when verification fails or falls back, using the binder's
 * stored message and info.
 */
package com.obbevel.mygold.chat;

import android.widget.Toast;

import ad.feed.AdLoader;

public class AdShowCallback implements AdLoader.AdListener {
    public final ActionClickListener actionListener;
    public final Toast toast;

    public AdShowCallback(ActionClickListener actionListener, Toast toast) {
        this.actionListener = actionListener;
        this.toast = toast;
    }

    @Override
    public void onVerifyResult(boolean isValid) {
        // A valid result does nothing here; an invalid one cancels the reward toast and applies
        // the result.
        if (!isValid) {
            toast.cancel();
            SignInCallback callback = actionListener.binder.callback;
            ChatRoomActivity.handleSignInResult(callback.activity, callback.message, actionListener.binder.signInInfo);
        }
    }

    @Override
    public void onVerifyFallback() {
        SignInCallback callback = actionListener.binder.callback;
        ChatRoomActivity.handleSignInResult(callback.activity, callback.message, actionListener.binder.signInInfo);
    }

    @Override
    public void onShow() {
        toast.cancel();
        ChatRoomActivity.setAdShown(actionListener.binder.callback.activity, true);
    }
}
