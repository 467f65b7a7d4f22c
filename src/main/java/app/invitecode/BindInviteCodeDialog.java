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
import app.utils.ApiCallback;
import app.utils.ApiClient;
import app.utils.DisposableHost;
import app.utils.LifecycleBinder;
import app.utils.TimeUtils;
import app.utils.ToastUtils;

import f.j.a.a.d_2;
import f.j.a.a.h_2;
import f.j.a.c.b_2;

import g.a.u.a_2;

import java.util.Map;

import m.l_2;

/**
 * Bind dialog for entering a phone number. The dialog is built and shown as soon as the
 * constructor runs.
 */
public class BindInviteCodeDialog implements b_2.a_2, View.OnClickListener, d_2, DisposableHost {

    private AppCompatActivity activity;
    private String inviteCode;
    private EditText phoneInput;
    private ShapeTextView bindButton;

    private b_2 dialog;

    private a_2 loader;

    private g.a.u.b_2 disposable;

    public BindInviteCodeDialog(AppCompatActivity activity, String inviteCode) {
        this.activity = activity;
        this.inviteCode = inviteCode;
        this.dialog = b_2.s(activity, R.layout.dialog_bind_invitecode, this)
                .v(false)
                .x(false);
        dialog.A(new h_2() {
            @Override
            public void a(BaseDialog baseDialog) {
                // The show time is stamped here, so durations in later events are measured from
                // this moment.
                createTime = TimeUtils.now();
                trackEvent("showing", null);
            }
        });
        dialog.y(new f.j.a.a.b_2() {
            @Override
            public boolean a() {
                trackEvent("onBackClick", null);
                if (dialog != null) {
                    dialog.g();
                }
                // Returning true covers every back press, whether or not the dialog is still set.
                return true;
            }
        });
        dialog.C();
        trackEvent("doShow", null);
        dialog.z(this);
    }

    private long createTime;

    @Override
    public a_2 getLoader() {
        // Created lazily and kept, so every caller gets the same instance for this dialog.
        if (loader == null) {
            loader = new a_2();
        }
        return loader;
    }

    @Override
    public void b(b_2 dialog, View rootView) {
        this.phoneInput = rootView.findViewById(R.id.et_input_phone);
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                refreshBindButton();
            }
        });

        bindButton = rootView.findViewById(R.id.tv_bind);
        // setOnClickListener makes the button clickable again, so it stays tappable until the
        // first text change calls refreshBindButton.
        bindButton.setOnClickListener(this);
        rootView.findViewById(R.id.img_close).setOnClickListener(this);
    }

    private void bindInviteCode(String phone) {
        ApiClient.getInstance().create(DUserInfoServiceBackend.class).bind(phone).g(new ApiCallback<DUserInfoServiceBackend.bindres>(activity) {
            @Override
            public void a(m.b_2<DUserInfoServiceBackend.bindres> call, Throwable e) {
                ToastUtils.show(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void b(m.b_2<DUserInfoServiceBackend.bindres> call, l_2<DUserInfoServiceBackend.bindres> res) {
                // An unsuccessful response and one with an empty body show the same toast as a
                // failed call.
                if (!res.e() || res.a() == null) {
                    ToastUtils.show(activity, "网络异常, 请稍后再试");
                } else {
                    // Status 0 is success, 1 means not logged in, 2 means a code is already bound,
                    // and 3 means the code is invalid. Any other status shows no toast.
                    if (res.a().status == 0) {
                        ToastUtils.show(activity, "绑定成功");
                        if (dialog != null) {
                            dialog.g();
                        }
                    } else if (res.a().status == 1) {
                        ToastUtils.show(activity, "您好，请先登录");
                    } else if (res.a().status == 2) {
                        ToastUtils.show(activity, "您好，您已绑定过其他邀请码");
                    } else if (res.a().status == 3) {
                        ToastUtils.show(activity, "您好，无效的邀请码");
                    }
                }
            }
        });
    }

    /**
     * Empty input dims the button to its 30% colour and makes it unclickable. Any text at all
     * enables it, because the length is the only check.
     */
    private void refreshBindButton() {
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
        // The duration is now minus createTime, in TimeUtils.now() units. For example, 1000 and
        // 4000 give 3000.
        Reporter.addLog("", "", createTime, TimeUtils.now() - createTime, name, "BindInviteCodeDialog", args);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneInput.getText().toString();
        switch (v.getId()) {
            case R.id.img_close:
                trackEvent("clickClose", null);
                if (dialog != null && dialog.h) {
                    dialog.g();
                }
                break;
            case R.id.tv_bind:
                // This guard is still needed because the button can be clickable before any text
                // has been typed.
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
    public void attachLifecycle(g.a.u.b_2 disposable) {
        LifecycleBinder.attachLifecycle(this, disposable);
    }

    @Override
    public void detachLifecycle(g.a.u.b_2 disposable) {
        LifecycleBinder.detachLifecycle(this, disposable);
    }
}
