/*
 * Builds kongzue custom-layout dialogs whose view binder is handed this subclass, so bound code
 * can use the chainable setters here.
 */
package dialog.custom;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.CustomDialog;

/**
 * The app's custom-layout dialog: a kongzue CustomDialog whose binder receives the builder itself.
 */
public class DialogBuilder extends CustomDialog {
    public interface DialogViewBinder {
        void onBind(DialogBuilder dialog, View rootView);
    }

    public static DialogBuilder build(AppCompatActivity activity, int layoutResId, DialogViewBinder binder) {
        DialogBuilder builder = new DialogBuilder();
        // The lambda ignores the dialog its callback receives and passes the captured builder, so
        // the binder always gets the DialogBuilder.
        builder.init(activity, layoutResId, (dialog, view) -> binder.onBind(builder, view));
        return builder;
    }

    /**
     * Both overrides narrow the return type so calls chain without casting back from CustomDialog.
     */
    @Override
    public DialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public DialogBuilder setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        return this;
    }
}
