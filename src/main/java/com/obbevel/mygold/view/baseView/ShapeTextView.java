package com.obbevel.mygold.view.baseView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView on a rounded, solid-colour background that can be recoloured through its helper.
 */
public class ShapeTextView extends AppCompatTextView {
    private final ShapeHelper helper = new ShapeHelper();

    public ShapeTextView(Context context) {
        super(context);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeHelper getHelper() {
        return helper;
    }

    public class ShapeHelper {
        private int solidColor;

        public ShapeHelper setSolidColor(int color) {
            solidColor = color;
            return this;
        }

        /** Rebuilds the background: rounded ends, filled with the solid colour. */
        public void apply() {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(solidColor);
            bg.setCornerRadius(getResources().getDisplayMetrics().density * 100);
            setBackground(bg);
        }
    }
}
