package app.image.loader;

import app.image.options.ImageOptions;

/**
 * Loads the image ImageOptions describes into its target.
 */
public interface ImageLoader {
    void load(ImageOptions options);
}
