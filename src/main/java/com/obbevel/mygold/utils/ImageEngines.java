/*
 * Holds one GlideEngine, created when the class loads, and hands it out through get() for
 * PictureSelector. loadImage passes the url straight to Glide with no placeholder or
 * transformation.
 */
package com.obbevel.mygold.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The Glide-backed image engine given to PictureSelector.
 */
public final class ImageEngines {
    private static final ImageEngine engine = new GlideEngine();

    public static ImageEngine get() {
        return engine;
    }

    private static class GlideEngine implements ImageEngine {
        public void loadImage(Context context, String url, ImageView imageView) {
            // Glide ties the request to the lifecycle of the given context.
            Glide.with(context).load(url).into(imageView);
        }
    }
}
