/*
 * Drives a real-name verification dialog: onBind wires the inputs, and their text watchers keep
 * the bind button enabled only when the fields that dialogType requires are filled. Tapping bind
 * opens RealNameWarrantDialog, whose callback either calls verifyRealName or opens a give-up
 * dialog that can still lead back to verification. A positive server answer opens a success dialog
 * that notifies successListener and closes everything. Requesting an SMS code stores the phone and
 * request time in MMKV and starts an RxJava countdown, which a reopened dialog resumes from the
 * stored time. Each stage is logged through report, timed from startTime.
 */
package app.realname;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.my.BindPhoneModel;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.tencent.mmkv.MMKV;

import dialog.custom.DialogBuilder;
import dialog.listener.BackPressListener;
import dialog.listener.DismissListener;
import dialog.listener.LoginCallback;
import dialog.listener.ShowListener;
import app.text.SpanBuilder;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import app.util.DisposableHost;
import app.util.KeyboardUtils;
import app.util.LifecycleBinder;
import app.util.PhoneValidator;
import com.obbevel.mygold.common.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own view binder, click handler for the close, code and bind views, dismiss listener
 * and disposable host, so all dialog state lives in the public fields below.
 */
public class RealNameDialog implements DialogBuilder.DialogViewBinder, View.OnClickListener, DismissListener, DisposableHost {

    /**
     * Called from the success dialog's confirm button, just before this dialog is dismissed.
     */
    public interface SuccessListener {
        void success();
    }


    /**
     * Submit control; it starts unclickable in onBind and is switched only by updateSubmitState.
     */
    public ShapeTextView bindButton;

    public AppCompatActivity activity;

    public DialogBuilder dialog;

    /**
     * Created lazily by getCompositeDisposable, so it stays null until that method is first
     * called.
     */
    public CompositeDisposable disposables;

    /**
     * The running countdown subscription; startCountdown disposes the previous one before
     * replacing it, and onDismiss disposes it again.
     */
    public Disposable disposable;

    public TextView errorTips;

    public EditText phoneInput;

    // 验证码
    public EditText codeInput;

    public ShapeTextView getCodeButton;

    public EditText nameInput;

    public EditText idCardInput;

    /**
     * 2 shows only the name and ID card inputs and 3 also shows phone and code; with any other
     * value updateSubmitState never enables the bind button.
     */
    public int dialogType;

    /**
     * HTML for the description view, trimmed before parsing; nothing is set when it is null or
     * empty.
     */
    public String htmlDesc;

    /**
     * Passed unchanged to RealNameWarrantDialog each time bind is tapped.
     */
    public String warrantDesc;

    public SuccessListener successListener;

    /**
     * Set when the dialog reports it is showing and used by report to compute elapsed time; it
     * stays 0 until then.
     */
    public long startTime;

    public TextView titleView;

    public TextView descView;

    /**
     * Building and showing both happen inside the constructor; the dismiss listener is registered
     * only after show has been called.
     */
    public RealNameDialog(AppCompatActivity activity, int dialogType, String htmlDesc, String warrantDesc) {
        this.activity = activity;
        this.dialogType = dialogType;
        this.htmlDesc = htmlDesc;
        this.warrantDesc = warrantDesc;
        this.dialog = DialogBuilder.build(activity, R.layout.dialog_real_name, this)
                .setCancelable(false)
                .setFullScreen(false);
        this.dialog.setOnShowListener(new ShowListener() {
            @Override
            public void onShow(BaseDialog baseDialog) {
                startTime = TimeUtils.now();
                report("showing", null);
            }
        });
        // A back press logs and dismisses the dialog even though it is built non-cancelable.
        this.dialog.setOnBackClickListener(new BackPressListener() {
            @Override
            public boolean onBackClick() {
                report("onBackClick", null);
                if (dialog != null) {
                    dialog.doDismiss();
                }
                return true;
            }
        });
        this.dialog.show();
        report("doShow", null);
        this.dialog.setOnDismissListener(this);
    }

    /**
     * Binder for the success dialog: confirm closes that dialog, notifies successListener, then
     * closes this one.
     */
    private void bindSuccessButtons(DialogBuilder builder, View rootView) {
        rootView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.doDismiss();
                if (successListener != null) {
                    successListener.success();
                }
                RealNameDialog.this.dialog.doDismiss();
            }
        });
    }

    /**
     * Binder for the give-up dialog: cancel closes both dialogs, while confirm closes only the
     * give-up dialog and retries verification with the text still in the inputs.
     */
    private void bindGiveUpButtons(DialogBuilder builder, View rootView) {
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.doDismiss();
                RealNameDialog.this.dialog.doDismiss();
            }
        });
        rootView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.doDismiss();
                RealNameDialog.this.verifyRealName();
            }
        });
    }

    /**
     * Receives the seconds left from startCountdown; any nonzero value locks the code button,
     * greys it out and shows the seconds in its label, and 0 restores the enabled colors and
     * label.
     */
    private void onCountdownTick(Long aLong) throws Exception {
        if (aLong != 0) {
            getCodeButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_DDDDDD)).apply();
            getCodeButton.setClickable(false);
            getCodeButton.setText(String.format("%d秒后重试", aLong));
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.color_C6C6C6));
        } else {
            getCodeButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            getCodeButton.setClickable(true);
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    /**
     * Opens a separate non-cancelable dialog; this dialog stays open until the success button is
     * pressed.
     */
    public final void showRealNameSuccessDialog() {
        DialogBuilder.build(activity, R.layout.dialog_real_name_success, this::bindSuccessButtons)
                .setCancelable(false)
                .show();
    }

    /**
     * The warrant dialog passes the pressed button's view id as type: cancel leads to the give-up
     * dialog and confirm leads to verification; the token argument is ignored.
     */
    public final void showWarrantDialog() {
        new RealNameWarrantDialog(activity, warrantDesc, new LoginCallback() {
            @Override
            public void onResult(String token, int type) {
                if (type == R.id.tv_cancel) {
                    RealNameDialog.this.showGiveUpDialog();
                } else if (type == R.id.tv_sure) {
                    RealNameDialog.this.verifyRealName();
                }
            }
        });
    }

    public final void showGiveUpDialog() {
        DialogBuilder.build(activity, R.layout.dialog_give_up_real_name, this::bindGiveUpButtons)
                .setCancelable(false)
                .show();
    }

    /**
     * intervalRange(1, n+1, 0, 1s) emits 1..n+1, the first at once and then one per second, and
     * (n+1)-x maps these to n..0. For n = 60 the ticks are 60, 59 ... 0 over about 60 seconds, and
     * the final 0 re-enables the button. Timing runs on the io scheduler, but ticks are observed
     * on the main thread because onCountdownTick changes views.
     */
    public final void startCountdown(int countDownTime) {
        Log.i("xxq", "startCountdown: countDownTime = " + countDownTime);
        // 取消余下的倒计时
        dispose(disposable);
        // counts down from countDownTime to 0, one step per second
        addDisposable(disposable = Observable.intervalRange(1L, countDownTime + 1, 0L, 1L, TimeUnit.SECONDS)
                .map(aLong -> (countDownTime + 1) - aLong)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountdownTick));
    }

    /**
     * Creates the container on first use and returns that same instance on later calls.
     */
    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    /**
     * Looks up every view and attaches listeners; all four inputs call updateSubmitState after
     * each edit, so the button always matches the current text.
     */
    @Override
    public void onBind(DialogBuilder dialog, View rootView) {
        titleView = rootView.findViewById(R.id.tv_dialog_title);
        descView = rootView.findViewById(R.id.tv_desc);
        if (!TextUtils.isEmpty(htmlDesc)) {
            descView.setText(Html.fromHtml(htmlDesc.trim()));
        }
        errorTips = rootView.findViewById(R.id.tv_error_tips);
        phoneInput = rootView.findViewById(R.id.et_input_phone);
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone hides an earlier invalid-phone error.
                errorTips.setVisibility(View.GONE);
            }
        });
        codeInput = rootView.findViewById(R.id.et_verification_code);
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        nameInput = rootView.findViewById(R.id.et_input_name);
        nameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        idCardInput = rootView.findViewById(R.id.et_input_id_card);
        idCardInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        getCodeButton = rootView.findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);
        bindButton = rootView.findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(this);
        // Stays locked until updateSubmitState finds the required fields filled.
        bindButton.setClickable(false);
        rootView.findViewById(R.id.img_close).setOnClickListener(this);
        // Type 2 hides the phone, code and get-code views; type 3 forces them visible; any other
        // type keeps the layout defaults.
        if (dialogType == 2) {
            phoneInput.setVisibility(View.GONE);
            codeInput.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.GONE);
        } else if (dialogType == 3) {
            phoneInput.setVisibility(View.VISIBLE);
            codeInput.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
        }
        // resume a countdown that is still running for the last requested phone
        BindPhoneModel bindPhoneModel = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                .decodeParcelable("key_bind_phone", BindPhoneModel.class, null);
        // Resume rule: remaining = lastStartTime + 60000 - now. A code sent 14,500 ms ago leaves
        // 45,500 ms, so the phone is restored and a 45-second countdown starts, because the
        // division truncates. At 0 or below nothing is resumed, and under one second the countdown
        // is a single 0 tick.
        if (bindPhoneModel != null) {
            long lastStartTime = bindPhoneModel.lastStartTime;
            if (lastStartTime > 0) {
                long remaining = lastStartTime + 60 * 1000 - System.currentTimeMillis();
                Log.i("xxq", "onBind: remaining = " + remaining);
                if (remaining > 0) {
                    // Setting the text fires the phone watcher, which re-evaluates the bind button
                    // and hides errorTips.
                    phoneInput.setText(bindPhoneModel.phoneString);
                    startCountdown((int) (remaining / 1000));
                }
            }
        }
        // init policy view
        TextView policyView = rootView.findViewById(R.id.tv_policy);
        // Builds the consent line from differently colored segments; each bracketed term is a
        // clickable span that logs a click and opens PrivacyWebActivity with a page address in the
        // url extra, and updateDrawState removes the underline.
        policyView.setText(SpanBuilder.create()
                .append("继续表示同意").setColor(R.color.color_999999)
                .append("「用户协议」").setColor(R.color.color_181818)
                .setClickSpan(policyView, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        report("click_user_policy_btn", null);
                        Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.app.example/html/user-policy.html");
                        widget.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .append("、").setColor(R.color.color_999999)
                .append("「隐私政策」").setColor(R.color.color_181818)
                .setClickSpan(policyView, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        report("click_privacy_detail_btn", null);
                        Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.app.example/html/privacy-policy.html");
                        widget.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .build());
    }

    @Override
    public void onClick(View v) {
        // Read for every click, including close and bind, before the view id is checked.
        String inputPhone = phoneInput.getText().toString();
        switch (v.getId()) {
            case R.id.img_close:
                report("clickClose", null);
                if (dialog != null && dialog.isShow) {
                    dialog.doDismiss();
                }
                break;
            // Hides the keyboard and then asks for authorization; verification starts only from
            // the warrant dialog's callback.
            case R.id.tv_bind:
                KeyboardUtils.hideSoftInput(bindButton);
                showWarrantDialog();
                report("clickRealName", null);
                break;
            case R.id.tv_get_code:
                report("clickGetCode", null);
                // A valid number is saved with the current time so a reopened dialog can resume
                // the wait. The countdown starts before the request is sent, so the button stays
                // locked for 60 seconds even if sending fails.
                if (PhoneValidator.isValid(inputPhone)) {
                    BindPhoneModel bindPhoneModel = new BindPhoneModel();
                    bindPhoneModel.phoneString = inputPhone;
                    bindPhoneModel.lastStartTime = System.currentTimeMillis();
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_bind_phone", bindPhoneModel);
                    startCountdown(60);
                    sendCode(inputPhone);
                } else {
                    errorTips.setText("手机号填写错误，请检查");
                    errorTips.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        report("onDismiss", null);
        dispose(disposable);
    }

    /**
     * Type 2 needs a non-empty name and ID card; type 3 also needs a valid phone and a non-empty
     * code. Every other case gets the faded color and stays unclickable.
     */
    public final void updateSubmitState() {
        if (dialogType == 2 &&
                nameInput.getText().length() > 0 &&
                idCardInput.getText().length() > 0) {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            bindButton.setClickable(true);
        } else if (dialogType == 3 &&
                PhoneValidator.isValid(phoneInput.getText().toString()) &&
                codeInput.getText().length() > 0 &&
                nameInput.getText().length() > 0 &&
                idCardInput.getText().length() > 0) {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            bindButton.setClickable(true);
        } else {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01_30)).apply();
            bindButton.setClickable(false);
        }
    }

    /**
     * Posts the phone to the send-code endpoint. A failed call, a non-successful HTTP response or
     * an empty body shows the generic network toast; otherwise the toast shows either the
     * confirmation or the server's message.
     */
    public void sendCode(final String mobile) {
        errorTips.setVisibility(View.GONE);

        ApiClient.getInstance().create(UsersServiceBackend.class).sendCode(
                new UsersServiceBackend.SendCodeRequest(mobile)
        ).enqueue(new ApiCallback<UsersServiceBackend.BindMobileResponse>(activity) {
            @Override
            public void onFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable throwable) {
                ToastUtils.show(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> result) {
                if (result.isSuccessful() && result.body() != null) {
                    if (result.body().success) {
                        ToastUtils.show(activity, "获取验证码成功，请查看手机短信");
                    } else {
                        ToastUtils.show(activity, result.body().message);
                    }
                } else {
                    ToastUtils.show(activity, "网络异常, 请稍后再试");
                }
            }
        });
    }

    /**
     * Logs the action under the RealNameDialog tag with the start time and the milliseconds
     * elapsed since then.
     */
    public final void report(String action, Map<String, String> params) {
        Reporter.addLog("", "", startTime, TimeUtils.now() - startTime, action, "RealNameDialog", params);
    }

    /**
     * Type 2 submits an empty phone and code, and its response is treated as mobile-valid, so only
     * idcard_valid decides the result; type 3 needs both flags true. Server-side rejection text
     * goes to errorTips, and transport failures appear as a toast.
     */
    public final void verifyRealName() {
        errorTips.setText("");
        errorTips.setVisibility(View.GONE);

        String inputName = nameInput.getText().toString();
        String idCard = idCardInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (dialogType == 2) {
            phone = "";
            code = "";
        }

        ApiClient.getInstance().create(UsersServiceBackend.class).realNameRequest(
                new UsersServiceBackend.RealNameRequest(inputName, idCard, phone, code)
        ).enqueue(new ApiCallback<UsersServiceBackend.RealNameResponse>(activity) {
            @Override
            public void onFailure(Call<UsersServiceBackend.RealNameResponse> call, Throwable throwable) {
                ToastUtils.show(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(Call<UsersServiceBackend.RealNameResponse> call, Response<UsersServiceBackend.RealNameResponse> result) {
                if (result.isSuccessful() && result.body() != null) {
                    UsersServiceBackend.RealNameResponse realNameResponse = result.body();
                    if (dialogType == 2) {
                        realNameResponse.mobile_valid = true;
                    }
                    if (realNameResponse.idcard_valid && realNameResponse.mobile_valid) {
                        RealNameDialog.this.showRealNameSuccessDialog();
                    } else {
                        errorTips.setVisibility(View.VISIBLE);
                        errorTips.setText(realNameResponse.message);
                    }
                } else {
                    ToastUtils.show(activity, "网络异常, 请稍后再试");
                }
            }
        });
    }

    /**
     * Both disposable operations delegate to LifecycleBinder, passing this host along with the
     * disposable.
     */
    @Override
    public void dispose(Disposable disposable) {
        LifecycleBinder.dispose(this, disposable);
    }

    @Override
    public void addDisposable(Disposable disposable) {
        LifecycleBinder.add(this, disposable);
    }
}
