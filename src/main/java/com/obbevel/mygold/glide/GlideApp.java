/*
 * Forwards to Glide.with, which ties each request to the given context's lifecycle.
 */
package com.obbevel.mygold.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide.
 */
public final class GlideApp {
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
