/*
 * Presents a full-screen login dialog in which a login tap only proceeds once an agreement
 * checkbox is ticked. showDialog builds and shows the dialog; the library then calls onBind, which
 * wires the checkbox, a span-built agreement sentence with clickable parts, a tips bubble and the
 * buttons. The bubble bounces while idle and shakes when login is tapped while the box is
 * unchecked. One animator field holds whichever animation is running, and each new start cancels
 * the previous one. A checked login tap runs the optional callback and dismisses; dismissal stops
 * the animation and logs.
 */
package app.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.utils.Reporter;

import app.AppConfig;
import app.anim.AnimatorFactory;
import app.text.SpanBuilder;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.common.TimeUtils;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.CustomDialog;

import java.util.Map;

public class LoginDialog implements CustomDialog.OnBindView, View.OnClickListener, OnDismissListener {
    /**
     * Visible while the agreement box is unchecked and hidden once it is checked, by both the
     * checkbox listener and the click handlers.
     */
    private ViewGroup checkBoxTips;

    private CustomDialog dialog;
    private CheckBox agreeCheckBox;
    private TextView loginButton;

    private TextView agreementText;

    private TextView wxLoginDesc;
    private OnMenuItemClickListener loginCallback;

    /**
     * Holds the current tips animation, either the endless bounce or the one-shot shake; it is
     * cleared to null on dismiss.
     */
    private ObjectAnimator animator;
    /**
     * Resting horizontal offset of the bubble, captured in onBind before any animation moves it;
     * the shake's keyframes start and end at this value.
     */
    private float tipsOriginX;

    private long showTime;

    @Override
    public void onBind(CustomDialog dialog, View rootView) {
        // All later events measure their elapsed time from this bind moment.
        showTime = TimeUtils.now();
        agreeCheckBox = rootView.findViewById(R.id.checkbox_1);
        // The listener uses checkBoxTips, which is assigned further down in onBind; it only fires
        // on later check changes, by which time the field is set.
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkBoxTips.setVisibility(View.GONE);
            } else {
                checkBoxTips.setVisibility(View.VISIBLE);
            }
        });
        agreementText = rootView.findViewById(R.id.tv_checkbox);

        // The lead-in text is clickable and toggles the checkbox, so tapping the words acts like
        // tapping the box. The two bracketed pieces open PrivacyWebActivity with their page passed
        // in the url extra. The joining word has no click span.
        SpanBuilder spanBuilder = SpanBuilder.create()
                .append("你已阅读并同意").setForegroundColor(R.color.black)
                .setClickSpan(agreementText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        if (agreeCheckBox != null) {
                            agreeCheckBox.toggle();
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // ClickableSpan underlines its text by default; turning that off here
                        // keeps the sentence plain, and the other two spans do the same.
                        ds.setUnderlineText(false);
                    }
                })
                .append("「用户协议」").setForegroundColor(R.color.dodgerblue)
                .setClickSpan(agreementText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Log.i("dev", "onClick: 用户协议");
                        trackEvent("user_policy_btn", "showPrivacy", null);
                        Intent intent = new Intent(view.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.company.example/html/user-policy.html");
                        view.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .append("和").setForegroundColor(R.color.black)
                .append("「隐私政策」").setForegroundColor(R.color.dodgerblue)
                .setClickSpan(agreementText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Log.i("dev", "onClick: 隐私政策");
                        trackEvent("privacy_detail_btn", "showPrivacy", null);
                        Intent intent = new Intent(view.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.company.example/html/privacy-policy.html");
                        view.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .build();

        agreementText.setText(spanBuilder);

        checkBoxTips = rootView.findViewById(R.id.cl_check_box_tips);
        // Read before startTipsBounce below, so it holds the layout's resting value rather than a
        // mid-animation offset.
        tipsOriginX = checkBoxTips.getTranslationX();
        checkBoxTips.setOnClickListener(this);
        // The bounce runs from bind time until a shake replaces it or the dialog is dismissed.
        startTipsBounce();

        loginButton = rootView.findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);

        rootView.findViewById(R.id.tv_close).setOnClickListener(this);
        rootView.findViewById(R.id.tv_checkbox_left).setOnClickListener(this);

        wxLoginDesc = rootView.findViewById(R.id.tv_wx_login_desc);
        // The AppConfig flag is read again on every bind, so a change to it takes effect the next
        // time the dialog is shown.
        if (AppConfig.hideWxLoginDesc) {
            wxLoginDesc.setVisibility(View.GONE);
        } else {
            wxLoginDesc.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        // Returns false before showDialog has been called, and otherwise mirrors the library's
        // isShow flag.
        if (dialog == null) {
            return false;
        }
        return dialog.isShow;
    }

    private void trackEvent(String name, String action, Map<String, String> args) {
        // The class name goes in the first field, and the elapsed value is measured from the last
        // onBind.
        Reporter.addLog(LoginDialog.class.getName(), "", showTime, TimeUtils.now() - showTime, name, action, args);
    }

    /**
     * This is optional. When it is null, a checked login tap only calls doDismiss().
     */
    public void setLoginCallback(OnMenuItemClickListener loginCallback) {
        this.loginCallback = loginCallback;
    }

    public LoginDialog showDialog(AppCompatActivity activity) {
        // Each call builds a new CustomDialog and replaces the field, so isShowing and the dismiss
        // calls refer to the latest one. Returns this for chaining.
        dialog = CustomDialog.build(activity, R.layout.dialog_login, this)
                .setCancelable(false)
                .setFullScreen(true);
        dialog.show();
        trackEvent("loginDialogShow", "showDialog", null);
        dialog.setOnDismissListener(this);
        return this;
    }

    // Shakes the tips sideways once, then resumes the idle bounce unless it was cancelled.
    private void shakeTips() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Keyframes run over a duration argument of 500. With an origin of 0 they go 0, -10 dp, 0,
        // +10 dp, 0, so the bubble swings left, back, right and back once.
        animator = AnimatorFactory.createAnimator(checkBoxTips, 1, 0, 500, tipsOriginX, -(ScreenUtils.dp2px(10.0F) + tipsOriginX), tipsOriginX, ScreenUtils.dp2px(10.0F) + tipsOriginX, tipsOriginX);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A shake cancelled by a new shake or by the dismiss starts no bounce.
                if (!cancelled) {
                    startTipsBounce();
                }
            }
        });
        animator.start();
    }

    // Idle bounce of the tips, repeated without end.
    private void startTipsBounce() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Repeats with ObjectAnimator.INFINITE through 0, 5 dp, 0, 5 dp, 0 over a duration
        // argument of 1500. These values are absolute offsets from 0, not from tipsOriginX.
        animator = AnimatorFactory.createAnimator(checkBoxTips, 2, ObjectAnimator.INFINITE, 1500, 0, ScreenUtils.dp2px(5.0F), 0, ScreenUtils.dp2px(5.0F), 0);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the bubble and the left label check the box and hide the bubble. setChecked(true)
        // also fires the checkbox listener, which hides it as well.
        if (id == R.id.cl_check_box_tips) {
            trackEvent("checkBoxTips", "clickCheckBoxTips", null);
            agreeCheckBox.setChecked(true);
            checkBoxTips.setVisibility(View.GONE);
        } else if (id == R.id.tv_checkbox_left) {
            trackEvent("checkboxLeft", "clickCheckboxLeft", null);
            agreeCheckBox.setChecked(true);
            checkBoxTips.setVisibility(View.GONE);
        } else if (id == R.id.tv_close) {
            trackEvent("tvClose", "clickClose", null);
            if (dialog != null) {
                dialog.doDismiss();
            }
        } else if (id == R.id.tv_login) {
            boolean isChecked = agreeCheckBox.isChecked();
            // The logged value is the negation of the box state, so "true" in this event means the
            // box was unchecked.
            trackEvent("loginBt", "clickLogin", ImmutableMap.of("isChecked", (!isChecked) + ""));
            if (!isChecked) {
                shakeTips();
            } else {
                // The callback runs before doDismiss(), while the dialog is still set.
                if (loginCallback != null) {
                    loginCallback.onClick("登录", R.id.tv_login);
                }
                if (dialog != null) {
                    dialog.doDismiss();
                }
            }
        } 
    }

    @Override
    public void onDismiss() {
        // Cancelling a running shake sets its cancelled flag, so no bounce restarts after
        // dismissal. Nulling the field means the next bind starts without a stale animator.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        trackEvent("loginDialogDismiss", "dismissDialog", null);
    }
}
