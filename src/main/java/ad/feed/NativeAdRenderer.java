/*
 * Binds a loaded CustomNativeAd into an inflated layout and collects the views that should respond
 * to clicks. renderAdView first clears text, media and logo left from an earlier bind, then takes
 * one of two paths. For express (template) ads it hides every self-rendered part and shows only
 * the SDK's media view. For other ads it fills the icon, ad-choice logo, media or main image,
 * title, description, call-to-action and source, adding each shown part to clickableViews. Both
 * paths set extra info on the ad and then run onBound, which the feed loader uses to cache the
 * finished ad.
 */
package ad.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeImageView;
import com.obbevel.duoduo.R;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.google.common.base.Strings;
import com.obbevel.mygold.utils.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class NativeAdRenderer implements ATNativeAdRenderer<CustomNativeAd> {
    public Context context;
    public int layoutId;
    /**
     * Rebuilt on every renderAdView; the caller passes it to prepare after rendering.
     */
    public List<View> clickableViews = new ArrayList<>();
    /**
     * Runs at the end of both renderAdView paths; it may be null.
     */
    public Runnable onBound;

    public NativeAdRenderer(Context activity, int layout, Runnable onBound) {
        context = activity;
        layoutId = layout;
        this.onBound = onBound;
    }

    @Override
    public View createView(Context context, int layout) {
        // Inflates the layoutId given to the constructor, not the layout argument, and with no
        // parent.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Returns the live list, not a copy, so its contents change whenever renderAdView runs again.
     */
    public List<View> getClickableViews() {
        return clickableViews;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd nativeAd) {
        // Clearing first keeps views from an earlier ad out of this ad's list.
        clickableViews.clear();
        TextView titleView = view.findViewById(R.id.native_ad_title);
        TextView descView = view.findViewById(R.id.native_ad_desc);
        TextView ctaBtnText = view.findViewById(R.id.native_ad_install_btn);
        TextView adFromView = view.findViewById(R.id.native_ad_from);
        FrameLayout adMedia = view.findViewById(R.id.native_ad_content_image_area);
        FrameLayout adIcon = view.findViewById(R.id.native_ad_image_box);
        ImageView closeView = view.findViewById(R.id.native_ad_close);
        View coverView = view.findViewById(R.id.cover);
        ImageView logoView = view.findViewById(R.id.native_ad_logo);
        ViewGroup imageBox = view.findViewById(R.id.image_box);

        // The same view can be bound more than once, so text, media and logo from the previous ad
        // are reset before anything is filled.
        if (titleView != null)
            titleView.setText("");
        if (descView != null)
            descView.setText("");
        if (ctaBtnText != null)
            ctaBtnText.setText("");
        if (adFromView != null)
            adFromView.setText("");
        if (adMedia != null)
            adMedia.removeAllViews();
        if (logoView != null)
            logoView.setImageDrawable(null);

        CustomNativeAd.ExtraInfo.Builder builder = new CustomNativeAd.ExtraInfo.Builder();
        // The media view is fetched before the branch because express ads show only this view; the
        // width passed is the container's current width, which is 0 until it has been laid out.
        View adMediaView = nativeAd.getAdMediaView(adMedia, adMedia.getWidth());
        if (nativeAd.isNativeExpress()) {
            //模版广告渲染

            if (imageBox != null)
                imageBox.setVisibility(View.GONE);
            if (titleView != null)
                titleView.setVisibility(View.GONE);
            if (descView != null)
                descView.setVisibility(View.GONE);
            if (ctaBtnText != null)
                ctaBtnText.setVisibility(View.GONE);
            if (logoView != null)
                logoView.setVisibility(View.GONE);
            if (adIcon != null)
                adIcon.setVisibility(View.GONE);
            if (closeView != null)
                closeView.setVisibility(View.GONE);
            if (coverView != null)
                coverView.setVisibility(View.GONE);

            // A view can have only one parent, so the media view is detached from any earlier
            // container before it is added.
            if (adMediaView.getParent() != null) {
                ((ViewGroup) adMediaView.getParent()).removeView(adMediaView);
            }

            // Express ads wrap their content in height, unlike the self-rendered path, which sets
            // the container height to 0.
            adMedia.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adMedia.addView(adMediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Express ads get extra info with no close view, CTA id or custom click list.
            nativeAd.setExtraInfo(builder.build());
            if (onBound != null) {
                onBound.run();
            }
            return;
        }

        // Only the self-rendered path registers the close view in the extra info.
        if (closeView != null)
            builder.setCloseView(closeView);

        adMedia.getLayoutParams().height = 0;

        if (titleView != null)
            titleView.setVisibility(View.VISIBLE);
        if (descView != null)
            descView.setVisibility(View.VISIBLE);
        if (ctaBtnText != null)
            ctaBtnText.setVisibility(View.VISIBLE);
        if (logoView != null)
            logoView.setVisibility(View.VISIBLE);
        if (adIcon != null)
            adIcon.setVisibility(View.VISIBLE);
        if (imageBox != null)
            imageBox.setVisibility(View.VISIBLE);
        if (closeView != null)
            closeView.setVisibility(View.VISIBLE);
        if (closeView != null)
            closeView.setVisibility(View.VISIBLE);
        if (coverView != null)
            coverView.setVisibility(View.VISIBLE);

        // icon view
        View iconView = nativeAd.getAdIconView();
        // The SDK's own icon view is preferred; otherwise the icon URL is loaded into
        // native_ad_image, and with neither the icon box is emptied and is not made clickable.
        if (adIcon != null) {
            if (iconView != null) {
                adIcon.removeAllViews();
                adIcon.addView(iconView);
                clickableViews.add(adIcon);
            } else {
                String imageUrl = nativeAd.getIconImageUrl();
                if (!Strings.isNullOrEmpty(imageUrl)) {
                    ImageView imageView = view.findViewById(R.id.native_ad_image);
                    ApiClient.getImageLoader().load(imageUrl).into(imageView);
                    clickableViews.add(adIcon);
                } else {
                    adIcon.removeAllViews();
                }
            }
        }

        // The logo is clickable whenever the view exists; the ad-choice image URL is used before
        // the bitmap logo, and with neither the view stays empty from the reset above.
        if (logoView != null) {
            clickableViews.add(logoView);
            if (!TextUtils.isEmpty(nativeAd.getAdChoiceIconUrl())) {
                ApiClient.getImageLoader()
                        .load(nativeAd.getAdChoiceIconUrl())
                        .into(logoView);
            } else {
                Bitmap logo = nativeAd.getAdLogo();
                if (logo != null)
                    logoView.setImageBitmap(logo);
            }
        }

        // With a media view the description is hidden and the media fills the container; without
        // one the main image URL is shown in a new ATNativeImageView. The container is clickable
        // either way.
        if (adMediaView != null) {
            if (adMediaView.getParent() != null) {
                ((ViewGroup) adMediaView.getParent()).removeView(adMediaView);
            }

            if (descView != null)
                descView.setVisibility(View.GONE);

            adMedia.addView(adMediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            clickableViews.add(adMedia);
        } else {
            ATNativeImageView mainImageView = new ATNativeImageView(context);
            mainImageView.setImage(nativeAd.getMainImageUrl());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainImageView.setLayoutParams(params);
            adMedia.addView(mainImageView, params);
            clickableViews.add(adMedia);
        }

        if (titleView != null) {
            titleView.setText(nativeAd.getTitle());
            clickableViews.add(titleView);
        }
        // Without a media view, the description is clickable only when it has text. With one, it
        // stays hidden.
        if (descView != null && adMediaView == null) {
            if (Strings.isNullOrEmpty(nativeAd.getDescriptionText())) {
                descView.setVisibility(View.GONE);
            } else {
                clickableViews.add(descView);
                descView.setText(nativeAd.getDescriptionText());
                descView.setVisibility(View.VISIBLE);
            }
        }
        // A missing call-to-action text falls back to a fixed label, so the button, when present,
        // is always shown with text.
        if (!TextUtils.isEmpty(nativeAd.getCallToActionText())) {
            if (ctaBtnText != null) {
                ctaBtnText.setVisibility(View.VISIBLE);
            }
            if (ctaBtnText != null) {
                ctaBtnText.setText(nativeAd.getCallToActionText());
            }
        } else {
            if (ctaBtnText != null) {
                ctaBtnText.setVisibility(View.VISIBLE);
            }
            if (ctaBtnText != null) {
                ctaBtnText.setText("查看详情");
            }
        }
        // The CTA is registered both by id in the extra info and as one of the clickable views.
        if (ctaBtnText != null) {
            builder.setCTAViewId(R.id.native_ad_install_btn);
            clickableViews.add(ctaBtnText);
        }
        // The source label is shown only when the ad provides one, but the view is added to the
        // clickable list even while hidden.
        if (!TextUtils.isEmpty(nativeAd.getAdFrom())) {
            if (adFromView != null)
                adFromView.setText(nativeAd.getAdFrom() != null ? nativeAd.getAdFrom() : "");
            if (adFromView != null)
                adFromView.setVisibility(View.VISIBLE);
        } else {
            if (adFromView != null)
                adFromView.setVisibility(View.GONE);
        }
        if (adFromView != null)
            clickableViews.add(adFromView);
        // Only the self-rendered path sets the custom view list in the extra info.
        builder.setCustomViewList(clickableViews);
        nativeAd.setExtraInfo(builder.build());
        if (onBound != null) {
            onBound.run();
        }
    }
}
