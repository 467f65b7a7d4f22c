/*
 * Clips a Glide-loaded bitmap to a rounded rectangle whose chosen corners take a fixed radius.
 * transform draws the path from the array radii builds out of cornerType, and id folds radius,
 * margin and corner type into one string that equals, hashCode and the disk cache key all share.
 */
package com.obbevel.mygold.view.imageview.config;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the chosen corners of a bitmap with radius px, inset by margin px.
 */
public class RoundCornersTransformation extends BitmapTransformation {
    public enum CornerType {
        ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        // A null corner type is stored as ALL, so it rounds every corner and yields the same id,
        // and so the same cache key, as passing ALL.
        this.cornerType = cornerType == null ? CornerType.ALL : cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth(), h = toTransform.getHeight();
        // The result takes the source's own width and height rather than outWidth and outHeight;
        // alpha lets the area outside the path stay transparent.
        Bitmap out = pool.get(w, h, Bitmap.Config.ARGB_8888);
        out.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps each source pixel to the same coordinates in the output, so drawing the
        // path copies only the pixels inside it.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        // Insetting by margin leaves a margin-wide band undrawn: margin 5 on a 100x80 bitmap gives
        // a shape spanning 5..95 by 5..75.
        path.addRoundRect(new RectF(margin, margin, w - margin, h - margin), radii(), Path.Direction.CW);
        new Canvas(out).drawPath(path, paint);
        return out;
    }

    // Radii of top-left, top-right, bottom-right, bottom-left, two values each.
    private float[] radii() {
        boolean tl = false, tr = false, br = false, bl = false;
        switch (cornerType) {
            case ALL: tl = tr = br = bl = true; break;
            case TOP_LEFT: tl = true; break;
            case TOP_RIGHT: tr = true; break;
            case BOTTOM_LEFT: bl = true; break;
            case BOTTOM_RIGHT: br = true; break;
            case TOP: tl = tr = true; break;
            case BOTTOM: bl = br = true; break;
            case LEFT: tl = bl = true; break;
            case RIGHT: tr = br = true; break;
        }
        // Example: TOP with radius 20 gives {20,20,20,20,0,0,0,0}, an x and a y radius per corner
        // in the order addRoundRect reads them.
        float a = tl ? radius : 0, b = tr ? radius : 0, c = br ? radius : 0, d = bl ? radius : 0;
        return new float[]{a, a, b, b, c, c, d, d};
    }

    /**
     * Instances with equal radius, margin and corner type give equal ids, so Glide treats them as
     * one transformation when caching.
     */
    private String id() {
        return getClass().getName() + "(" + radius + "," + margin + "," + cornerType + ")";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(id().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornersTransformation && id().equals(((RoundCornersTransformation) o).id());
    }

    @Override
    public int hashCode() {
        return id().hashCode();
    }
}
