/*
 * transform shrinks the source, blurs one pixel array twice (rows, then columns) and scales the
 * result back to the source size; outWidth and outHeight are ignored. The disk cache key, equals
 * and hashCode all depend on radius and sampling only, so Glide treats instances with equal
 * settings as the same transformation and reuses their cached results.
 */
package app.image.glide.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs a bitmap into a soft colour field for placeholders: shrinks it by sampling, box-blurs it
 * with radius px and scales it back.
 */
public class ColorPlaceholderTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    public ColorPlaceholderTransformation(int radius, int sampling) {
        // Both are clamped to at least 1, so sampling never divides by zero and the blur window is
        // at least three pixels wide.
        this.radius = Math.max(1, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Each side is at least 1 px: a 100x40 image with sampling 8 becomes 12x5, and a 5x5 image
        // becomes 1x1.
        int w = Math.max(1, toTransform.getWidth() / sampling), h = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        // Two one-dimensional passes make a two-dimensional box blur. The row pass writes into px
        // in place, and the column pass then reads those blurred values.
        blur(px, w, h, true);
        blur(px, w, h, false);
        Bitmap blurred = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, toTransform.getWidth(), toTransform.getHeight(), true);
    }

    // One pass of a box blur along rows (horizontal) or columns.
    private void blur(int[] px, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        // Each line is copied out first, so averages read values from before this pass, not ones
        // it has already overwritten.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = px[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the line ends, so n shrinks there: with radius 2, i=0
                // averages indexes 0 to 2 (n=3), while a middle pixel averages five.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
                    int c = line[k];
                    // The unsigned shift keeps alpha in 0 to 255, since it sits in the sign bit.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Integer division truncates each channel; for example, alphas 255, 255 and 0
                // average to 170.
                px[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Both parameters go into the key, so blurs with different settings never share a disk
        // cache entry.
        messageDigest.update((getClass().getName() + radius + "," + sampling).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorPlaceholderTransformation && ((ColorPlaceholderTransformation) o).radius == radius
                && ((ColorPlaceholderTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return radius * 31 + sampling;
    }
}
