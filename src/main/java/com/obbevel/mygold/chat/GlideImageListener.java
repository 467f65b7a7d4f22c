/*
 * Reveals the ad's extra container once Glide has the ad image ready, so that container never
 * appears around an image that did not load.
 */
package com.obbevel.mygold.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class GlideImageListener implements RequestListener<Drawable> {
    BxmAdListener listener;

    GlideImageListener(BxmAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        this.listener.extraContainer.setVisibility(View.VISIBLE);
        // Returning false lets Glide place the drawable into the target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide's target, and the extra container stays
        // hidden.
        return false;
    }
}
