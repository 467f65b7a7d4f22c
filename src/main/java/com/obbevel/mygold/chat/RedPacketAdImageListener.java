/*
 * Glide listener for the ad image. Once the image is ready it reveals the ad's box container held
 * by the RedPacketAdListener, so the box is only shown after an image has loaded.
 */
package com.obbevel.mygold.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class RedPacketAdImageListener implements RequestListener<Drawable> {
    public final RedPacketAdListener listener;

    public RedPacketAdImageListener(RedPacketAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        listener.boxContainer.setVisibility(View.VISIBLE);
        // Returning false lets Glide still deliver the drawable to the target image view.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
        // On failure the box is left untouched. Returning false lets Glide run the target's own
        // failure handling.
        return false;
    }
}
