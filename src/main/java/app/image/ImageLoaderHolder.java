/*
 * One eagerly created shared instance owns a single GlideImageLoader and forwards every load
 * request, with its options, to it.
 */
package app.image;

import app.image.glide.GlideImageLoader;
import app.image.loader.ImageLoader;
import app.image.options.ImageOptions;

/**
 * Hands ImageOptions to the app's image loader (Glide).
 */
public final class ImageLoaderHolder {
    private static final ImageLoaderHolder INSTANCE = new ImageLoaderHolder();
    private final ImageLoader loader = new GlideImageLoader();

    public static ImageLoaderHolder getInstance() {
        return INSTANCE;
    }

    public void load(ImageOptions options) {
        loader.load(options);
    }
}
