// Stand-in for kongzue DialogV3's BottomMenu: a list of choices and a cancel button at the bottom.
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomMenu extends BaseDialog {
    private CharSequence[] menuTexts;
    private OnMenuItemClickListener onMenuItemClickListener;

    public static BottomMenu show(AppCompatActivity context, CharSequence[] menuTexts, OnMenuItemClickListener listener) {
        BottomMenu menu = new BottomMenu();
        menu.context = context;
        menu.menuTexts = menuTexts;
        menu.onMenuItemClickListener = listener;
        menu.showDialog(Gravity.BOTTOM, false);
        return menu;
    }

    @Override
    protected View createView() {
        // Draws the same white rounded cards with blue text whatever DialogSettings.style is;
        // kongzue DialogV3 draws its bottom menu differently for the material and iOS styles.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(10), 0, dp(10), dp(10));
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackground(roundRect(Color.WHITE, 12));
        for (int i = 0; i < menuTexts.length; i++) {
            final int index = i;
            TextView item = text(menuTexts[i], 16, Color.rgb(0, 122, 255));
            item.setOnClickListener(v -> {
                doDismiss();
                if (onMenuItemClickListener != null) onMenuItemClickListener.onClick(menuTexts[index].toString(), index);
            });
            items.addView(item, new LinearLayout.LayoutParams(-1, dp(52)));
        }
        root.addView(items);
        TextView cancel = text("取消", 16, Color.rgb(0, 122, 255));
        cancel.setBackground(roundRect(Color.WHITE, 12));
        cancel.setOnClickListener(v -> doDismiss());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(52));
        lp.topMargin = dp(8);
        root.addView(cancel, lp);
        return root;
    }

    public BottomMenu setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }
}
