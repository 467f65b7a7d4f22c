/*
 * Turns an ImageOptions description into a Glide request and starts it against the target view.
 * load passes the work to TaskExecutor, loadInto picks a request type, and buildRequest asks
 * getRequestBuilder for a builder. getRequestBuilder gets a lifecycle-bound RequestManager through
 * getManagerFor and getRequestManager, then chooses the model. buildRequest then layers on
 * placeholders, error images, corner and size transformations, a transition, and the listener from
 * createListener. When a corner type is set, a second path adds rounded colour placeholders from
 * createRoundedPlaceholder and placeholder thumbnail requests from loadPlaceholderRequest. An
 * ImageView receives the result directly, while any other view gets it as its background.
 */
package app.image.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.view.imageview.config.RoundCornersTransformation;
import com.obbevel.mygold.view.imageview.config.RoundCornersTransformation.CornerType;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;

import app.image.glide.transform.ColorPlaceholderTransformation;
import app.image.glide.transform.SizeTransformation;
import app.image.loader.ImageLoader;
import app.image.options.ImageOptions;
import app.image.options.ResourceUtils;
import app.util.ActivityUtils;
import app.common.core.util.thread.TaskExecutor;

/**
 * 基于Glide的加载类
 */
public class GlideImageLoader implements ImageLoader
{
    public static boolean useDebug;

    /**
     * Returns at once and loadInto runs on whatever thread TaskExecutor supplies. Callers learn of
     * success or failure only through the LoadCallback in the options.
     */
    @Override
    public void load(ImageOptions options)
    {
        TaskExecutor.getInstance().execute(() -> loadInto(options));
    }

    private void loadInto(ImageOptions options)
    {
        // The numbers are the codes getRequestBuilder switches on: 3 gives asGif, 0 gives asBitmap
        // and 2 gives asDrawable. The isAsDrawable check comes first, so it takes precedence over
        // circle crop.
        int requestType;
        if (options.isAsDrawable()) {
            requestType = 3;
        } else if (options.isCircleCrop()) {
            requestType = 0;
        } else {
            requestType = 2;
        }
        RequestBuilder requestBuilder = buildRequest(options, requestType);
        // A null builder means getManagerFor found no usable fragment or context. In that case
        // nothing is loaded and no callback fires.
        if (requestBuilder == null) {
            return;
        }
        View target = options.getTargetView();
        // A missing target stops the load silently. The request has not been started, so its
        // listener and the LoadCallback are never called.
        if (target == null) {
            return;
        }
        if (target instanceof ImageView) {
            // Glide sizes and fills the ImageView itself, applying the placeholder and error
            // drawables set on the request.
            requestBuilder.into((ImageView) options.getTargetView());
            return;
        }
        // Non-ImageView targets receive the loaded drawable as their background
        requestBuilder.into(new CustomViewTarget(target) {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable com.bumptech.glide.request.transition.Transition transition) {
                // Only Drawable results are applied. A Bitmap result, as requested for type 0,
                // leaves the background unchanged.
                if (resource instanceof Drawable) {
                    target.setBackground((Drawable) resource);
                }
            }

            // Failure and clearing leave the view's existing background in place, so error
            // drawables are not shown on this path.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            public void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Decodes a drawable resource at half width and half height with 16-bit RGB_565 pixels, which
     * have no alpha. That is about an eighth of the memory of an unsampled ARGB_8888 decode: a
     * bitmap that would decode at 400x300 comes back at 200x150. The first call, with
     * inJustDecodeBounds set, only fills the size fields and returns no bitmap.
     */
    public final Bitmap decodeSampled(Resources resources, int resId)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        // inJustDecodeBounds must be cleared before the second call, otherwise that call would
        // again return no bitmap.
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Returns null when no RequestManager is available. Otherwise it applies settings in a fixed
     * order: placeholders and error images, corner-radius transforms, the caller's transformation,
     * fitCenter handling, size override, animation, transition and listener. A non-null corner
     * type takes a second branch that adds rounded placeholders and placeholder thumbnail
     * requests.
     */
    public final RequestBuilder buildRequest(ImageOptions options, int requestType)
    {
        RequestBuilder requestBuilder = getRequestBuilder(options, requestType);
        if (requestBuilder == null) {
            return null;
        }
        RequestOptions requestOptions = new RequestOptions();
        View view = options.getTargetView();
        ViewGroup.LayoutParams params = view != null ? view.getLayoutParams() : null;
        // Placeholders and error images come from applyCornerOptions only when the view has layout
        // params. A view without them gets neither here, unless a corner type is set further down.
        if (view != null && params != null) {
            // With wrap_content in either dimension, applyCornerOptions runs only when the
            // placeholder id is not a colour resource. With any other sizing it always runs.
            if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (!ResourceUtils.isColorResource(options.getPlaceholderResId())) {
                    requestOptions = applyCornerOptions(requestOptions, options);
                }
            } else {
                requestOptions = applyCornerOptions(requestOptions, options);
            }
        }
        // The scale type decides what is paired with RoundedCorners. CENTER and CENTER_CROP crop
        // first, FIT_CENTER and CENTER_INSIDE fit first, and any other scale type or non-ImageView
        // target gets the rounding alone.
        if (options.getCornerRadius() > 0) {
            if (options.getTargetView() instanceof ImageView) {
                ImageView imageView = (ImageView) options.getTargetView();
                if (imageView.getScaleType() == ImageView.ScaleType.CENTER
                    || imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                    requestOptions = requestOptions.transform(new CenterCrop(),
                        new RoundedCorners(options.getCornerRadius()));
                } else if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER
                    || imageView.getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
                    requestOptions = requestOptions.transform(new FitCenter(),
                        new RoundedCorners(options.getCornerRadius()));
                } else {
                    requestOptions = requestOptions.transform(new RoundedCorners(options.getCornerRadius()));
                }
            } else {
                requestOptions = requestOptions.transform(new RoundedCorners(options.getCornerRadius()));
            }
        }
        if (options.getTransformation() != null) {
            requestOptions = requestOptions.transform(options.getTransformation());
        }
        // With fitCenter set, a blurSampling of 0 applies CircleCrop and any other value applies
        // ColorPlaceholderTransformation with the blur radius and sampling. Builder starts
        // blurSampling at 0, so the circle crop applies unless setBlurSampling was given a
        // non-zero value.
        if (options.isFitCenter()) {
            if (options.getBlurSampling() == 0) {
                requestOptions = requestOptions.transform(new CircleCrop());
            } else {
                requestOptions = requestOptions
                    .transform(new ColorPlaceholderTransformation(options.getBlurRadius(), options.getBlurSampling()));
            }
        }
        // Both dimensions must be positive. A 300x0 override, for example, is ignored and Glide
        // sizes the request from the target.
        if (options.getWidth() > 0 && options.getHeight() > 0) {
            requestOptions = requestOptions.override(options.getWidth(), options.getHeight());
        }
        // SizeTransformation always receives the fixed arguments 10 and 10, whatever the options'
        // width and height are.
        if (options.isAnimate()) {
            requestOptions = requestOptions.transform(new SizeTransformation(10, 10));
        }
        TransitionOptions transitionOptions;
        // asGif selects a cross-fade, and every other request explicitly turns the transition off.
        if (options.isAsGif()) {
            transitionOptions = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade();
        } else {
            transitionOptions = new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().dontTransition();
        }
        RequestListener listener = createListener(options);
        CornerType cornerType = options.getCornerType();
        // Without a corner type the request is finished here, and the placeholders set above are
        // the only ones used.
        if (cornerType == null) {
            return requestBuilder.apply(requestOptions)
                .transition(transitionOptions)
                .listener(listener);
        }
        // A corner type without a positive radius still rounds, using 10. For example,
        // cornerRadius 0 gives RoundCornersTransformation(10, 0, type) and placeholder corners of
        // 10.
        int radius = options.getCornerRadius() > 0 ? options.getCornerRadius() : 10;
        RoundCornersTransformation transformation = new RoundCornersTransformation(radius, 0, options.getCornerType());
        Drawable placeholder;
        Drawable errorPlaceholder;
        int placeholderResId = options.getPlaceholderResId();
        int errorResId = options.getErrorResId();
        // Colour resources become GradientDrawables shaped like the image's corners, and other ids
        // go to Glide as drawable resources. These calls replace the placeholder and error values
        // applyCornerOptions may have set above.
        if (ResourceUtils.isColorResource(placeholderResId)) {
            placeholder = createRoundedPlaceholder(placeholderResId, radius, cornerType);
            requestOptions = requestOptions.placeholder(placeholder);
        } else {
            requestOptions = requestOptions.placeholder(placeholderResId);
        }
        if (ResourceUtils.isColorResource(errorResId)) {
            errorPlaceholder = createRoundedPlaceholder(errorResId, radius, cornerType);
            requestOptions = requestOptions.error(errorPlaceholder);
        } else {
            requestOptions = requestOptions.error(errorResId);
        }
        // An ImageView target's scale type selects what is paired with the transformation. Any
        // other target, such as a background, gets the transformation alone.
        ImageView imageView = options.getTargetView() instanceof ImageView ? (ImageView) options.getTargetView() : null;
        if (imageView != null && (imageView.getScaleType() == ImageView.ScaleType.CENTER
            || imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP)) {
            requestOptions = requestOptions.transform(new CenterCrop(), transformation);
        } else if (imageView != null && (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER
            || imageView.getScaleType() == ImageView.ScaleType.CENTER_INSIDE)) {
            requestOptions = requestOptions.transform(new FitCenter(), transformation);
        } else {
            // Targets without a matching scale type, including non-ImageViews, also get a software
            // bitmap config through disallowHardwareConfig before the corner transformation.
            requestOptions = requestOptions.disallowHardwareConfig().transform(transformation);
        }
        // The placeholder and error resources are also loaded as thumbnail requests through
        // loadPlaceholderRequest, rounded with the same transformation as the main image.
        return requestBuilder.apply(requestOptions)
            .transition(transitionOptions)
            .thumbnail(loadPlaceholderRequest(options.getContext(), transformation, placeholderResId, radius))
            .thumbnail(loadPlaceholderRequest(options.getContext(), transformation, errorResId, radius))
            .listener(listener);
    }

    /**
     * Returns null only when getManagerFor finds no manager. The model is the first source
     * present, in the order url, resId, existing file, uri, drawable, bitmap. Builder's load
     * methods set url to an empty string for non-url sources, so TextUtils.isEmpty lets those fall
     * through to their own check. With no source present, for example loadFile given a file that
     * does not exist, an empty string is loaded.
     */
    public final RequestBuilder getRequestBuilder(ImageOptions options, int requestType)
    {
        com.bumptech.glide.RequestManager requestManager = getManagerFor(options);
        if (requestManager == null) {
            return null;
        }
        RequestBuilder requestBuilder;
        // Unknown codes fall back to asDrawable, the same as code 2.
        if (requestType == 2) {
            requestBuilder = requestManager.asDrawable();
        } else if (requestType == 1) {
            requestBuilder = requestManager.asFile();
        } else if (requestType == 0) {
            requestBuilder = requestManager.asBitmap();
        } else if (requestType == 3) {
            requestBuilder = requestManager.asGif();
        } else {
            requestBuilder = requestManager.asDrawable();
        }
        if (!TextUtils.isEmpty(options.getUrl())) {
            return requestBuilder.load(options.getUrl());
        }
        if (options.getResId() != 0) {
            return requestBuilder.load(options.getResId());
        }
        if (options.getFile() != null && options.getFile().exists()) {
            return requestBuilder.load(options.getFile());
        }
        if (options.getUri() != null) {
            return requestBuilder.load(options.getUri());
        }
        if (options.getDrawable() != null) {
            return requestBuilder.load(options.getDrawable());
        }
        if (options.getBitmap() != null) {
            return requestBuilder.load(options.getBitmap());
        }
        return requestBuilder.load("");
    }

    /**
     * Both callbacks return false, so Glide still delivers the result or error drawable to the
     * target. The listener only reports the outcome to the LoadCallback.
     */
    public final RequestListener createListener(final ImageOptions options)
    {
        return new RequestListener()
        {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target target,
                             boolean isFirstResource)
            {
                e.printStackTrace();
                if (options.getCallback() != null) {
                    // The callback receives the text of the GlideException message.
                    options.getCallback().onError(e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, DataSource dataSource,
                             boolean isFirstResource)
            {
                if (resource instanceof GifDrawable) {
                    GifDrawable pic = (GifDrawable) resource;
                    // Only a positive loop count is applied, and only to GIF results. It is applied
                    // before onSuccess is called.
                    if (options.getLoopCount() > 0) {
                        pic.setLoopCount(options.getLoopCount());
                    }
                }
                if (options.getCallback() != null) {
                    options.getCallback().onSuccess();
                }
                return false;
            }
        };
    }

    /**
     * Returns null instead of a manager when the activity is finished. This is checked on the
     * context itself and, for a ContextWrapper, on its base context one level down. Other
     * contexts, such as the application, go straight to Glide.with.
     */
    public final com.bumptech.glide.RequestManager getRequestManager(Context context)
    {
        if (context == null) {
            return null;
        }
        if ((context instanceof FragmentActivity) || (context instanceof Activity)) {
            if (!ActivityUtils.isAlive((Activity) context)) {
                return null;
            }
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity && !ActivityUtils.isAlive((Activity) baseContext)) {
                return null;
            }
        }
        return com.bumptech.glide.Glide.with(context);
    }

    /**
     * A fragment is preferred, which binds the request to its lifecycle, but only while
     * ActivityUtils.isAlive accepts its activity. Otherwise the request uses getContext, which may
     * itself fall back to the fragment's context, and goes through getRequestManager's checks.
     */
    public final com.bumptech.glide.RequestManager getManagerFor(ImageOptions options)
    {
        Fragment fragment = options.getFragment();
        if (fragment != null && ActivityUtils.isAlive(fragment.getActivity())) {
            return com.bumptech.glide.Glide.with(fragment);
        }
        Context context = options.getContext();
        if (context != null) {
            return getRequestManager(context);
        }
        return null;
    }

    /**
     * The colour is resolved through Application.get() rather than a request context. A null
     * corner type, or any type other than the seven listed, leaves every radius at 0.
     */
    public final Drawable createRoundedPlaceholder(int bgResId, int radius, CornerType cornerType)
    {
        int topLeftRadius = 0;
        int topRightRadius = 0;
        int bottomRightRadius = 0;
        int bottomLeftRadius = 0;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(Application.get(), bgResId));
        if (cornerType == CornerType.ALL) {
            topRightRadius = radius;
            bottomLeftRadius = radius;
            bottomRightRadius = radius;
            topLeftRadius = radius;
        } else if (cornerType == CornerType.LEFT) {
            topLeftRadius = radius;
            bottomLeftRadius = radius;
        } else if (cornerType == CornerType.RIGHT) {
            topRightRadius = radius;
            bottomRightRadius = radius;
        } else if (cornerType == CornerType.TOP_LEFT) {
            topLeftRadius = radius;
        } else if (cornerType == CornerType.BOTTOM_LEFT) {
            bottomLeftRadius = radius;
        } else if (cornerType == CornerType.TOP_RIGHT) {
            topRightRadius = radius;
        } else if (cornerType == CornerType.BOTTOM_RIGHT) {
            bottomRightRadius = radius;
        }
        // GradientDrawable takes an x and a y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left. For example, LEFT with radius 10 gives {10,10,0,0,0,0,10,10}.
        gradientDrawable
            .setCornerRadii(new float[] { topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius });
        return gradientDrawable;
    }

    public final Drawable createRoundedDrawable(Resources resources, int bgResId, ImageOptions options)
    {
        if (ResourceUtils.isColorResource(bgResId)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(resources.getColor(bgResId));
            int radius = 0;
            // A positive cornerRadius wins. Otherwise fitCenter uses half the smaller override
            // dimension, so 200x120 gives 60. With no override size both dimensions are 0 and the
            // corners stay square.
            if (options.getCornerRadius() > 0) {
                radius = options.getCornerRadius();
            } else if (options.isFitCenter()) {
                int minWidthHeight = Math.min(options.getWidth(), options.getHeight());
                radius = minWidthHeight / 2;
            }
            gradientDrawable
                .setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
            return gradientDrawable;
        }
        // Non-colour ids are decoded by decodeSampled at half size in RGB_565 and then rounded.
        // When fitCenter is set, setCircular makes the drawable circular on top of any radius set.
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
            .create(resources, decodeSampled(resources, bgResId));
        if (options.getCornerRadius() > 0) {
            roundedBitmapDrawable.setCornerRadius(options.getCornerRadius());
        }
        if (options.isFitCenter()) {
            roundedBitmapDrawable.setCircular(true);
        }
        return roundedBitmapDrawable;
    }

    /**
     * Builds a separate request for a resource id, with the given corner transformation and a
     * software bitmap config. It calls Glide.with on the context directly, without
     * getRequestManager's liveness checks.
     */
    public final RequestBuilder<Drawable> loadPlaceholderRequest(Context context,
                                                      RoundCornersTransformation transformation,
                                                      @DrawableRes int resId,
                                                      int radius)
    {
        return com.bumptech.glide.Glide.with(context)
            .asDrawable()
            .load(resId)
            .apply(new RequestOptions().disallowHardwareConfig().transform(transformation));
    }

    /**
     * Uses createRoundedDrawable for placeholder and error when fitCenter is set or cornerRadius
     * is positive, which needs getContext() to supply Resources. Otherwise the raw resource ids
     * are passed to Glide unchanged.
     */
    public final RequestOptions applyCornerOptions(RequestOptions requestOptions, ImageOptions options)
    {
        if (options.isFitCenter() || options.getCornerRadius() > 0) {
            Resources res = options.getContext().getResources();
            requestOptions = requestOptions
                .placeholder(createRoundedDrawable(res, options.getPlaceholderResId(), options))
                .error(createRoundedDrawable(res, options.getErrorResId(), options));
        } else {
            requestOptions = requestOptions
                .placeholder(options.getPlaceholderResId())
                .error(options.getErrorResId());
        }
        return requestOptions;
    }
}
