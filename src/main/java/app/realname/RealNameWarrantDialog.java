/*
 * Shows a non-cancelable authorization dialog with an optional HTML description and reports which
 * button was pressed. Cancel and confirm both dismiss the dialog first, then call the
 * LoginCallback with an empty token and the pressed button's view id, which the caller compares
 * against those ids. Show, back, click and dismiss events are logged with the time elapsed since
 * the dialog appeared.
 */
package app.realname;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.utils.Reporter;

import dialog.custom.DialogBuilder;
import dialog.listener.DismissListener;
import dialog.listener.LoginCallback;
import com.obbevel.mygold.common.TimeUtils;

import java.util.Map;

public class RealNameWarrantDialog implements DialogBuilder.DialogViewBinder, View.OnClickListener, DismissListener {
    public AppCompatActivity activity;


    public LoginCallback listener;
    public DialogBuilder dialog;

    public TextView descView;

    public String desc;

    public long startTime;

    /**
     * Builds and shows the dialog at once; the dismiss listener is attached only after show.
     */
    public RealNameWarrantDialog(AppCompatActivity activity, String desc, LoginCallback listener) {
        this.activity = activity;
        this.listener = listener;
        this.desc = desc;
        this.dialog = DialogBuilder.build(activity, R.layout.dialog_real_name_warrant, this)
                .setCancelable(false)
                .setFullScreen(false);
        this.dialog.setOnShowListener(this::onShowing);
        this.dialog.setOnBackClickListener(this::onBackPressed);
        this.dialog.show();
        reportEvent("doShow", null);
        this.dialog.setOnDismissListener(this);
    }

    private void onShowing(BaseDialog dialog) {
        startTime = TimeUtils.now();
        reportEvent("showing", null);
    }

    /**
     * Dismisses without calling listener, so a back press ends the flow with no result.
     */
    private boolean onBackPressed() {
        reportEvent("onBackClick", null);
        if (dialog != null) {
            dialog.doDismiss();

        }
        return true;
    }

    @Override
    public void onBind(DialogBuilder dialog, View rootView) {
        descView = rootView.findViewById(R.id.tv_desc);
        if (!TextUtils.isEmpty(desc)) {
            // Unlike the description in RealNameDialog, this text is not trimmed before parsing.
            descView.setText(Html.fromHtml(desc));
        }
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    /**
     * Logs under the RealNameWarrantDialog tag; before the dialog reports showing, startTime is 0.
     */
    public final void reportEvent(String action, Map<String, String> params) {
        Reporter.addLog("", "", startTime, TimeUtils.now() - startTime, action, "RealNameWarrantDialog", params);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                reportEvent("clickGCancel", null);
                if (dialog != null) {
                    dialog.doDismiss();
                }
                if (listener != null) {
                    listener.onResult("", R.id.tv_cancel);
                }
                break;
            case R.id.tv_sure:
                reportEvent("clickSure", null);
                if (dialog != null) {
                    dialog.doDismiss();
                }
                if (listener != null) {
                    listener.onResult("", R.id.tv_sure);
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        reportEvent("onDismiss", null);
    }
}
