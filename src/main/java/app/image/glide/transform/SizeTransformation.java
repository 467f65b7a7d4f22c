/*
 * A Glide bitmap transformation that centre-crops every decoded bitmap to the width:height ratio
 * given at construction, whatever output size is requested. transform finds the largest crop of
 * that ratio inside the source. The cache key, equals and hashCode all come from the same two
 * ratio fields, so Glide caches and matches results by ratio.
 */
package app.image.glide.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the middle of a bitmap to the proportions width : height.
 */
public class SizeTransformation extends BitmapTransformation {
    private final int width;
    private final int height;

    public SizeTransformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth(), h = toTransform.getHeight();
        // cw is the widest crop the height allows, and ch is the tallest crop the width allows. At
        // most one of them is smaller than the source. For a 400x300 source with ratio 1:1, cw =
        // min(400, 300) = 300 and ch = min(300, 400) = 300, which gives a 300x300 crop 50 px from
        // the left.
        int cw = Math.min(w, h * width / height), ch = Math.min(h, w * height / width);
        if (cw == w && ch == h) {
            return toTransform;
        }
        return Bitmap.createBitmap(toTransform, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + width + "x" + height).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SizeTransformation && ((SizeTransformation) o).width == width && ((SizeTransformation) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
