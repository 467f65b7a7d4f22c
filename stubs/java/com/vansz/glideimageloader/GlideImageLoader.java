// Stand-in for Transferee's Glide loader (com.vansz.glideimageloader).
package com.vansz.glideimageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hitomi.tilibrary.loader.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    private final Context context;

    private GlideImageLoader(Context context) {
        this.context = context;
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context);
    }

    @Override
    public void showImage(String imageUrl, ImageView imageView) {
        Glide.with(imageView).load(imageUrl).into(imageView);
    }

    // Frees the memory cache that viewed pictures filled.
    @Override
    public void clearCache() {
        Glide.get(context).clearMemory();
    }
}
