/*
 * Bottom tab for the main screen that inflates one of two layouts, chosen by
 * AppServer.isDuoduoVersion, holding a label, an icon and a red dot. updateSelection maps a state
 * index to colors and an icon. Index 0 uses the selected color, 1 the unselected color, and 2 the
 * highlight color plus the selected icon. The label is recolored only after setTabName, and the
 * icon is swapped only once both icon resources are nonzero. In the non-Duoduo variant, the label
 * also gets a tinted 22dp top drawable.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.service.AppServer;

import com.obbevel.mygold.common.ScreenUtils;

/**
 * 首页底部tab
 */

public class BottomView extends RelativeLayout {

    @BindView(R.id.tv_tab_name)
    public TextView tvTabName;
    @BindView(R.id.img_tab)
    public ImageView tabImage;
    @BindView(R.id.red_red_dot)
    public View redRedDot;

    public String tabName;
    /**
     * Starting at -1 ensures the first updateSelection with any real index is not skipped by the
     * same-index check.
     */
    public int index = -1;
    public boolean tintEnabled = false;
    /**
     * currentColor and the other color fields hold color resource ids, not color values;
     * getResources().getColor resolves them when they are applied.
     */
    public int currentColor;
    public int selectedColor;
    public int normalIconRes;
    public int selectedIconRes;
    public int unselectedColor;
    public int highlightColor;

    public boolean dotVisible = false;

    public int tabIconRes;

    public BottomView(Context context) {
        this(context, null);
    }

    public BottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void updateSelection(int index, boolean animation) {
        // Repeating the current index returns at once, so neither colors nor icons are reapplied.
        if (this.index == index) {
            return;
        }
        this.index = index;
        if(hasName) {
            // An index outside 0 to 2 keeps the previous currentColor.
            if (index == 0) {
                this.currentColor = selectedColor;
            } else if (index == 1) {
                this.currentColor = unselectedColor;
            } else if (index == 2) {
                this.currentColor = highlightColor;
            }
            if (tvTabName != null) {
                if (AppServer.isDuoduoVersion()) {
                    // In the Duoduo variant the label always uses selectedColor, whatever the
                    // index.
                    tvTabName.setTextColor(getResources().getColor(selectedColor));
                } else {
                    tvTabName.setTextColor(getResources().getColor(currentColor));
                }
                if (!AppServer.isDuoduoVersion()) {
                    // Tints the tab icon with the same color as the text, so setTabName must have
                    // supplied a valid drawable id for this variant.
                    applyTint(tvTabName, tabIconRes, currentColor);
                }
            }
        }
        if(hasIcon && selectedIconRes != 0 && normalIconRes != 0) {
            // Only index 2 shows the selected icon; indices 0 and 1 both show the normal one.
            if(index == 2) {
                tabImage.setImageResource(selectedIconRes);
            } else {
                tabImage.setImageResource(normalIconRes);
            }
        }
    }

    public void setRedRedDot(int visible) {
        redRedDot.setVisibility(visible);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors chain here, so every instance inflates and binds in this one
        // place; passing true attaches the layout's views as children of this RelativeLayout.
        LayoutInflater.from(getContext()).inflate(AppServer.isDuoduoVersion() ?R.layout.layout_main_bottom_view_v2: R.layout.layout_main_bottom_view, this, true);
        // Binding must follow inflation because the bound views only exist afterwards.
        ButterKnife.bind(this);
        selectedColor = AppServer.isDuoduoVersion() ?R.color.text_color_black: R.color.main_color;
        unselectedColor = AppServer.isDuoduoVersion() ? R.color.gray_9b : R.color.color_CBCBCB;
        highlightColor = R.color.white_80;
    }

    public void setIconResources(int normal, int selected) {
        // Unlike setIconImage, this does not change the shown image; the icon appears at the next
        // updateSelection that changes the index.
        hasIcon = true;
        this.normalIconRes = normal;
        this.selectedIconRes = selected;
    }

    public boolean hasName = false;
    public void setTabName(String tabName, int tabIconRes) {
        hasName = true;
        this.tabName = tabName;
        tvTabName.setText(tabName);
        this.tabIconRes = tabIconRes;
    }

    public boolean hasIcon = false;
    public void setIconImage(int normalResId, int selectedResId) {
        hasIcon = true;
        this.normalIconRes = normalResId;
        this.selectedIconRes = selectedResId;
        tabImage.setImageResource(normalResId);
    }

    public String getTabName() {
        return tabName;
    }

    public void setText(String text) {
        this.tvTabName.setText(text);
    }

    public final void applyTint(TextView textView, int res, int color) {
            Drawable drawable = getResources().getDrawable(res);
            // mutate keeps the tint from affecting other users of the same cached drawable.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, getResources().getColor(color));
            int size = ScreenUtils.dp2px(getContext(), 22);
            // setCompoundDrawables draws with the drawable's current bounds, unlike the
            // WithIntrinsicBounds variant, so explicit bounds are required.
            drawable.setBounds(0, 0, size, size);
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setCompoundDrawablePadding(ScreenUtils.dp2px(getContext(), 3));
    }
}
