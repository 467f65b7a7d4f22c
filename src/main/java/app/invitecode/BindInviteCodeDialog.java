/*
 * Shows a non-cancelable dialog that asks for a phone number, sends it to a backend bind call, and
 * logs each user step with a timestamp. The constructor builds and shows the dialog straight away.
 * The dialog library then calls onBind, which wires the text field, the bind button and the close
 * icon back to this same object. Each edit recolors and enables or disables the bind button. A
 * bind tap with non-empty text sends the request, and the reply's status decides the toast and
 * whether the dialog closes.
 */
package app.invitecode;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.service.duoduo.DUserInfoServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.baseView.ShapeTextView;

import app.realname.SimpleTextWatcher;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import app.util.DisposableHost;
import app.util.LifecycleBinder;
import com.obbevel.mygold.common.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.v3.CustomDialog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;

import retrofit2.Response;

/**
 * One instance serves as view binder, click handler, dismiss listener and disposable host, so
 * every library callback for this dialog lands here.
 */
public class BindInviteCodeDialog implements CustomDialog.OnBindView, View.OnClickListener, OnDismissListener, DisposableHost {

    private AppCompatActivity activity;
    private String inviteCode;
    private EditText phoneInput;
    private ShapeTextView bindButton;

    private CustomDialog dialog;

    private CompositeDisposable disposables;

    private io.reactivex.disposables.Disposable disposable;

    public BindInviteCodeDialog(AppCompatActivity activity, String inviteCode) {
        this.activity = activity;
        this.inviteCode = inviteCode;
        // setCancelable(false) keeps the library from closing the dialog on its own; the back key
        // is routed to the listener below, which logs it and dismisses explicitly.
        this.dialog = CustomDialog.build(activity, R.layout.dialog_bind_invitecode, this)
                .setCancelable(false)
                .setFullScreen(false);
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(BaseDialog baseDialog) {
                // Every later trackEvent reports its elapsed time relative to this value.
                createTime = TimeUtils.now();
                trackEvent("showing", null);
            }
        });
        dialog.setOnBackClickListener(new com.kongzue.dialog.interfaces.OnBackClickListener() {
            @Override
            public boolean onBackClick() {
                trackEvent("onBackClick", null);
                // The null check guards the field that the constructor assigned just above;
                // returning true reports the back press as handled.
                if (dialog != null) {
                    dialog.doDismiss();
                }
                return true;
            }
        });
        dialog.show();
        trackEvent("doShow", null);
        dialog.setOnDismissListener(this);
    }

    private long createTime;

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created lazily on first request, and the same instance is returned after that.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    @Override
    public void onBind(CustomDialog dialog, View rootView) {
        this.phoneInput = rootView.findViewById(R.id.et_input_phone);
        // The watcher re-evaluates the button after every edit, so clearing the field disables it
        // again.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                refreshBindButton();
            }
        });

        bindButton = rootView.findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(this);
        rootView.findViewById(R.id.img_close).setOnClickListener(this);
    }

    private void bindInviteCode(String phone) {
        // Only the phone text goes into the request. An HTTP error or an empty body gets the same
        // network-error toast as onFailure. Example: status 0 shows the success toast and
        // dismisses; status 1, 2 or 3 shows its own toast and leaves the dialog open for another
        // try; any other status shows nothing.
        ApiClient.getInstance().create(DUserInfoServiceBackend.class).bind(phone).enqueue(new ApiCallback<DUserInfoServiceBackend.BindRes>(activity) {
            @Override
            public void onFailure(retrofit2.Call<DUserInfoServiceBackend.BindRes> call, Throwable e) {
                ToastUtils.show(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(retrofit2.Call<DUserInfoServiceBackend.BindRes> call, Response<DUserInfoServiceBackend.BindRes> res) {
                if (!res.isSuccessful() || res.body() == null) {
                    ToastUtils.show(activity, "网络异常, 请稍后再试");
                } else {
                    if (res.body().status == 0) {
                        ToastUtils.show(activity, "绑定成功");
                        if (dialog != null) {
                            dialog.doDismiss();
                        }
                    } else if (res.body().status == 1) {
                        ToastUtils.show(activity, "您好，请先登录");
                    } else if (res.body().status == 2) {
                        ToastUtils.show(activity, "您好，您已绑定过其他邀请码");
                    } else if (res.body().status == 3) {
                        ToastUtils.show(activity, "您好，无效的邀请码");
                    }
                }
            }
        });
    }

    private void refreshBindButton() {
        // Example: typing one digit gives a count of 1, the solid brand color and a clickable
        // button; deleting it gives 0, the 30-suffixed color and no clicks. Until the first edit,
        // the button keeps whatever state the layout and setOnClickListener gave it.
        int textCount = phoneInput.getText().length();
        if (textCount > 0) {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            bindButton.setClickable(true);
        } else {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01_30)).apply();
            bindButton.setClickable(false);
        }
    }

    private void trackEvent(String name, Map<String, String> args) {
        // Sends the event name with the show time and the time elapsed since then; the dialog's
        // class name is passed as a fixed label.
        Reporter.addLog("", "", createTime, TimeUtils.now() - createTime, name, "BindInviteCodeDialog", args);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch; only the bind branch uses it.
        String phone = phoneInput.getText().toString();
        switch (v.getId()) {
            case R.id.img_close:
                trackEvent("clickClose", null);
                // The isShow check avoids calling doDismiss on a dialog that is already hidden.
                if (dialog != null && dialog.isShow) {
                    dialog.doDismiss();
                }
                break;
            case R.id.tv_bind:
                // Checking for empty text here does not depend on the button's clickable state,
                // which may not yet reflect the text before the first edit.
                if (!phone.isEmpty()) {
                    trackEvent("clickBind", null);
                    bindInviteCode(phone);
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        trackEvent("onDismiss", null);
        attachLifecycle(disposable);
    }

    @Override
    public void attachLifecycle(io.reactivex.disposables.Disposable disposable) {
        // Both lifecycle methods delegate to LifecycleBinder and pass this host along with the
        // disposable.
        LifecycleBinder.attachLifecycle(this, disposable);
    }

    @Override
    public void detachLifecycle(io.reactivex.disposables.Disposable disposable) {
        LifecycleBinder.detachLifecycle(this, disposable);
    }
}
