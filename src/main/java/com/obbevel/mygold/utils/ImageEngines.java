package com.obbevel.mygold.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The image engine the picture picker shows its images with (Glide).
 */
public final class ImageEngines {
    private static final ImageEngine ENGINE = new GlideEngine();

    public static ImageEngine get() {
        return ENGINE;
    }

    static class GlideEngine implements ImageEngine {
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
        }

        public void loadAsGifImage(Context context, String url, ImageView imageView) {
            Glide.with(context).asGif().load(url).into(imageView);
        }

        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
        }
    }
}
