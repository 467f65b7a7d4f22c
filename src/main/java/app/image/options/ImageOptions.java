/*
 * Describes one image load and provides the Builder that collects it. A Builder is created from a
 * Context or a Fragment and accumulates a source, placeholders and styling. Its into method checks
 * the context and target, creates the ImageOptions once, and passes it through dispatch and load
 * to the loader in ImageLoaderHolder. The Glide loader then reads these values back through the
 * getters.
 */
package app.image.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obbevel.mygold.view.imageview.config.RoundCornersTransformation.CornerType;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import app.image.ImageLoaderHolder;

import java.io.File;

public class ImageOptions {

    public Context context;

    public Fragment fragment;

    public View targetView;

    public String url;

    public int resId = 0;

    public Uri uri;

    public File file;

    public Drawable drawable;

    public Bitmap bitmap;

    public int placeholderResId = 0;

    public int errorResId = 0;

    public boolean asGif;

    public LoadCallback callback;

    public boolean asDrawable;

    public boolean circleCrop;

    public boolean fitCenter;

    public int cornerRadius;

    public int width;

    public int height;

    /**
     * The -1 initialisers here and on loopCount are always overwritten by the constructor. It
     * copies Builder's values, which are 0 unless the setters were used.
     */
    public int blurSampling = -1;

    public int blurRadius;

    public boolean animate;

    public int loopCount = -1;

    public BitmapTransformation transformation;

    public CornerType cornerType;

    /**
     * Copies every Builder field, so later changes to the Builder are not seen by this instance.
     */
    public ImageOptions(Builder builder) {
        context = builder.context;
        fragment = builder.fragment;
        targetView = builder.targetView;
        url = builder.url;
        resId = builder.resId;
        uri = builder.uri;
        file = builder.file;
        drawable = builder.drawable;
        bitmap = builder.bitmap;
        placeholderResId = builder.placeholderResId;
        errorResId = builder.errorResId;
        asGif = builder.asGif;
        callback = builder.callback;
        asDrawable = builder.asDrawable;
        circleCrop = builder.circleCrop;
        fitCenter = builder.fitCenter;
        cornerRadius = builder.cornerRadius;
        width = builder.width;
        height = builder.height;
        blurSampling = builder.blurSampling;
        blurRadius = builder.blurRadius;
        animate = builder.animate;
        loopCount = builder.loopCount;
        transformation = builder.transformation;
        cornerType = builder.cornerType;
    }

    /**
     * Static entry point used by Builder.into, which simply calls load on the options.
     */
    public static void dispatch(ImageOptions options) {
        options.load();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public BitmapTransformation getTransformation() {
        return transformation;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public int getBlurSampling() {
        return blurSampling;
    }

    public CornerType getCornerType() {
        return cornerType;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * On the first call with no context, this falls back to the fragment's context and caches it
     * in the field. If the fragment has no context at that moment, null is returned and later
     * calls try again.
     */
    public Context getContext() {
        if (context == null && fragment != null) {
            context = fragment.getContext();
        }
        return context;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public File getFile() {
        return file;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public int getHeight() {
        return height;
    }

    public LoadCallback getCallback() {
        return callback;
    }

    public int getResId() {
        return resId;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public View getTargetView() {
        return targetView;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public boolean isAnimate() {
        return animate;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    public boolean isAsGif() {
        return asGif;
    }

    public boolean isAsDrawable() {
        return asDrawable;
    }

    /**
     * Hands the options to the loader held by ImageLoaderHolder. With GlideImageLoader, the work
     * then continues through TaskExecutor.
     */
    public final void load() {
        ImageLoaderHolder.getInstance().load(this);
    }

    /**
     * Every setter returns the builder for chaining, and nothing is loaded until into is called.
     */
    public final static class Builder {

        public Context context;

        public Fragment fragment;

        public View targetView;

        public String url;

        public int resId;

        public Uri uri;

        public File file;

        public Drawable drawable;

        public Bitmap bitmap;

        public int placeholderResId = 0;

        public int errorResId = 0;

        public boolean asGif = false;

        public LoadCallback callback;

        public boolean fitCenter = false;

        public boolean circleCrop = false;

        public int cornerRadius;

        public int width;

        public int height;

        /**
         * Unlike in ImageOptions, these default to 0. A blurSampling of 0 selects the circle crop
         * under fitCenter, and a loopCount of 0 leaves a GIF's own loop count unchanged.
         */
        public int blurSampling;

        public int blurRadius;

        public int loopCount;

        public BitmapTransformation transformation;

        public boolean animate;

        public CornerType cornerType;

        /**
         * Caches the ImageOptions created by buildOptions. Once it is set, the builder always
         * dispatches this same instance.
         */
        public ImageOptions options = null;

        public boolean asDrawable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * A 0 id is ignored, so this setter cannot clear an earlier non-zero id.
         */
        public Builder setErrorResId(int errorResId) {
            if (errorResId != 0) {
                this.errorResId = errorResId;
            }
            return this;
        }

        /**
         * Same rule as setErrorResId: passing 0 keeps the previous id.
         */
        public Builder setPlaceholderResId(int placeholderResId) {
            if (placeholderResId != 0) {
                this.placeholderResId = placeholderResId;
            }
            return this;
        }

        public Builder setTransformation(BitmapTransformation transformation) {
            this.transformation = transformation;
            return this;
        }

        public Builder setBlurRadius(int blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        public Builder setBlurSampling(int blurSampling) {
            this.blurSampling = blurSampling;
            return this;
        }

        public Builder setAsGif(boolean as) {
            this.asGif = as;
            return this;
        }

        public Builder setLoopCount(int loopCount) {
            this.loopCount = loopCount;
            return this;
        }

        public Builder setCallback(LoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder asDrawable() {
            this.asDrawable = true;
            return this;
        }

        public Builder enableCircleCrop() {
            this.circleCrop = true;
            return this;
        }

        public Builder enableFitCenter() {
            this.fitCenter = true;
            return this;
        }

        /**
         * GlideImageLoader overrides the request size only when both values are positive.
         */
        public Builder setOverrideDimensions(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * A positive radius rounds corners in GlideImageLoader. A value of 0 or less leaves them
         * square, unless a corner type is set, in which case 10 is used.
         */
        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * An ImageView target pairs the corners with its scale type; any other target gets the
         * corners alone.
         */
        public Builder setCornerType(CornerType cornerType) {
            this.cornerType = cornerType;
            return this;
        }

        public Builder enableAnimate() {
            this.animate = true;
            return this;
        }

        /**
         * Each load method rewrites every source field through setSource, so the last call wins.
         * Non-url sources set url to an empty string.
         */
        public Builder loadUrl(String url) {
            setSource(url, 0, null, null, null, null);
            return this;
        }

        public Builder loadFile(File file) {
            setSource("", 0, file, null, null, null);
            return this;
        }

        public Builder loadUri(Uri uri) {
            setSource("", 0, null, uri, null, null);
            return this;
        }

        public Builder loadDrawable(Drawable drawable) {
            setSource("", 0, null, null, drawable, null);
            return this;
        }

        public Builder loadResource(int res) {
            setSource("", res, null, null, null, null);
            return this;
        }

        public Builder loadBitmap(Bitmap bitmap) {
            setSource("", 0, null, null, null, bitmap);
            return this;
        }

        /**
         * Writes all six source fields together, which clears any source left from an earlier
         * call.
         */
        public final void setSource(String url, int res, File file, Uri uri, Drawable drawable, Bitmap bitmap) {
            this.url = url;
            this.resId = res;
            this.file = file;
            this.uri = uri;
            this.drawable = drawable;
            this.bitmap = bitmap;
        }

        /**
         * Logs a message and returns without loading when there is neither a context nor a
         * fragment attached to an activity, or when the target is null.
         */
        public void into(View target) {
            if (context == null && (fragment == null || fragment.getActivity() == null)) {
                Log.i("ImageLoaderOptions", "context 不能为 null");
                return;
            }
            if (target == null) {
                Log.i("ImageLoaderOptions", "targetView 不能为 null");
                return;
            }
            // The target must be stored before buildOptions, because the ImageOptions constructor
            // copies it.
            this.targetView = target;

            buildOptions();

            dispatch(options);
        }

        /**
         * Builds only once. A second into on the same builder reuses the first options, including
         * the first target view.
         */
        public final void buildOptions() {
            if (options != null) {
                return;
            }
            options = new ImageOptions(this);
        }
    }
}
