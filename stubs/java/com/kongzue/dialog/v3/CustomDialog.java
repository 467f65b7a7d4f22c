// Stand-in for kongzue DialogV3's CustomDialog: a dialog showing an app layout that the caller binds.
package com.kongzue.dialog.v3;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private int layoutResId;
    private OnBindView onBindView;
    private boolean fullScreen;

    public static CustomDialog build(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        CustomDialog dialog = new CustomDialog();
        dialog.init(context, layoutResId, onBindView);
        return dialog;
    }

    public static CustomDialog show(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        return build(context, layoutResId, onBindView).show();
    }

    protected void init(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.onBindView = onBindView;
    }

    public CustomDialog show() {
        showDialog(Gravity.CENTER, fullScreen);
        return this;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        if (onBindView != null) onBindView.onBind(this, view);
        return view;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        updateCancelable();
        return this;
    }

    public CustomDialog setCustomDialogStyleId(int styleId) {
        this.styleId = styleId;
        return this;
    }

    public CustomDialog setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public CustomDialog setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
        return this;
    }

    public CustomDialog setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public CustomDialog setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
        return this;
    }
}
