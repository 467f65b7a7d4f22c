/*
 * Lays out images as rows of LinearLayouts inside this vertical layout, each image in a
 * FrameLayout box created by cell, which appends to the last row or starts a new one once that row
 * holds three. setStyle loads each post image with Glide and reports a tap with its index and the
 * whole list. setStyleV2 adds a delete badge to each box; a tap removes that item from a private
 * copy, rebuilds from the copy and then reports the media id. Both methods clear all rows first,
 * so calling either again replaces what was shown.
 */
package com.obbevel.mygold.ui.duoduo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.mygold.service.UgcVideoServiceBackend;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of a post, three to a row (one image alone is shown larger). setStyle shows a post's
 * images, setStyleV2 the images picked for a new post, each with a delete button.
 */
public class DImageView extends LinearLayout {
    public interface DeleteListener {
        void onDelete(long id);
    }

    public interface ImageClickListener {
        void onImageClick(int index, List<UgcVideoServiceBackend.ImageItem> images);
    }

    private static final int GAP_DP = 4;
    private DeleteListener deleteListener;
    private ImageClickListener imgClickListener;

    public DImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    public void setImgClickListener(ImageClickListener listener) {
        imgClickListener = listener;
    }

    public void setStyle(List<UgcVideoServiceBackend.ImageItem> images) {
        removeAllViews();
        if (images == null) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            UgcVideoServiceBackend.ImageItem item = images.get(i);
            // The cell is made large only when the list has exactly one image.
            ImageView iv = cell(images.size() == 1);
            // The small image is preferred, and the full image is used when simage is null or
            // empty.
            String url = Strings.isNullOrEmpty(item.simage) ? item.image : item.simage;
            Glide.with(getContext()).load(url).centerCrop().into(iv);
            // i changes on each pass, so its value is copied into an effectively final local that
            // the click lambda can capture.
            int index = i;
            iv.setOnClickListener(v -> {
                if (imgClickListener != null) {
                    imgClickListener.onImageClick(index, images);
                }
            });
        }
    }

    public void setStyleV2(List<LocalMedia> medias) {
        removeAllViews();
        // Removals from delete taps change only this copy, never the caller's list, and each
        // rebuild copies the list again.
        List<LocalMedia> shown = new ArrayList<>(medias);
        for (LocalMedia media : shown) {
            ImageView iv = cell(false);
            Glide.with(getContext()).load(media.getPath()).centerCrop().into(iv);
            TextView delete = new TextView(getContext());
            delete.setText("✕");
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(0x88000000);
            delete.setGravity(Gravity.CENTER);
            int size = dp(20);
            ((FrameLayout) iv.getParent()).addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            delete.setOnClickListener(v -> {
                // List.remove(Object) removes the first element equal to this media, by equals.
                shown.remove(media);
                setStyleV2(shown);
                if (deleteListener != null) {
                    deleteListener.onDelete(media.getId());
                }
            });
        }
    }

    // Adds a square cell to the last row (a new row every three), or a wide one for a single image.
    private ImageView cell(boolean single) {
        int gap = dp(GAP_DP);
        // Before the first layout getWidth() is 0, so the screen width minus 30 dp stands in. For
        // a width of 1080 at density 3, the gap is 12, a grid side is (1080 - 24) / 3 = 352 and a
        // single image side is 720.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels - dp(30);
        int side = single ? width * 2 / 3 : (width - 2 * gap) / 3;
        LinearLayout row = getChildCount() > 0 ? (LinearLayout) getChildAt(getChildCount() - 1) : null;
        // After three boxes the next image starts a new row, so the fourth image begins row two.
        if (row == null || row.getChildCount() == 3) {
            row = new LinearLayout(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a top gap.
            lp.topMargin = getChildCount() > 0 ? gap : 0;
            addView(row, lp);
        }
        FrameLayout box = new FrameLayout(getContext());
        LayoutParams lp = new LayoutParams(side, side);
        // Only boxes after the first in a row get a left gap, so three boxes plus two gaps fill
        // the width.
        lp.leftMargin = row.getChildCount() > 0 ? gap : 0;
        row.addView(box, lp);
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        box.addView(iv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return iv;
    }

    private int dp(int v) {
        // The cast truncates. For example, 4 dp at density 2.75 gives 11 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
