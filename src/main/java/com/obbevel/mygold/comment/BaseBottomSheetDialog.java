/*
 * Shows a bottom-sheet dialog that opens already expanded to the full screen height. onCreate
 * applies the dialog style and makes the fragment cancelable, onCreateDialog lets a touch outside
 * cancel it and stops the keyboard from resizing the window, and onStart sizes and expands the
 * sheet once the dialog's views exist. Subclasses can use bottomSheetLayout and
 * bottomSheetBehavior only after onStart; both stay null before then, or if the sheet container is
 * not found.
 */
package com.obbevel.mygold.comment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obbevel.duoduo.R;

public class BaseBottomSheetDialog extends BottomSheetDialogFragment {
    public FrameLayout bottomSheetLayout;
    public BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

    /**
     * Reads the display height in pixels from the fragment's resources, so the fragment must be
     * attached when this is called.
     */
    public int getScreenHeight() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.MyDialog);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getAttributes();
        // With ADJUST_NOTHING, an open keyboard neither resizes nor pans the window, so the
        // full-height sheet keeps its size.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast holds because BottomSheetDialogFragment's onCreateDialog builds a
        // BottomSheetDialog.
        BottomSheetDialog d = (BottomSheetDialog) getDialog();
        // The Material sheet container only exists after the dialog has set its content, which is
        // why this lookup runs in onStart and not in onCreateDialog.
        bottomSheetLayout = d.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheetLayout != null ) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheetLayout.getLayoutParams();
            // The sheet is made as tall as the display, for example 2340 px on a 2340 px high
            // screen.
            layoutParams.height = getScreenHeight();
            bottomSheetLayout.setLayoutParams(layoutParams);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
            //全屏展开
            bottomSheetBehavior.setPeekHeight(getScreenHeight());
            // With the peek height equal to the full height, even the collapsed state fills the
            // screen, and STATE_EXPANDED opens the sheet fully right away.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
