// Stand-in for PictureSelector v2's PictureExternalPreviewActivity: swipes through the pictures it is given.
package com.luck.picture.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.PreviewViewPager;

import java.util.ArrayList;
import java.util.List;

public class PictureExternalPreviewActivity extends AppCompatActivity {

    // A subclass's layout; it shows the pictures in the PreviewViewPager it contains.
    public int getResourceId() {
        // Zero means no layout, so onCreate builds a bare black pager in this stub; the library
        // returns its own preview layout here.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<LocalMedia> images = getIntent().getParcelableArrayListExtra(PictureConfig.EXTRA_PREVIEW_SELECT_LIST);
        if (images == null) images = new ArrayList<>();
        PreviewViewPager pager;
        if (getResourceId() != 0) {
            setContentView(getResourceId());
            pager = findPager(getWindow().getDecorView());
        } else {
            pager = new PreviewViewPager(this);
            pager.setBackgroundColor(Color.BLACK);
            setContentView(pager);
        }
        if (pager == null) return;
        final List<LocalMedia> list = images;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PictureExternalPreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                String path = list.get(position).getPath();
                if (PictureSelectionModel.imageEngine != null) {
                    PictureSelectionModel.imageEngine.loadImage(PictureExternalPreviewActivity.this, path, image);
                } else {
                    Glide.with(PictureExternalPreviewActivity.this).load(path).into(image);
                }
                container.addView(image, new ViewGroup.LayoutParams(-1, -1));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(PictureConfig.EXTRA_POSITION, 0));
    }

    private static PreviewViewPager findPager(View view) {
        if (view instanceof PreviewViewPager) return (PreviewViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PreviewViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) return pager;
            }
        }
        return null;
    }
}
