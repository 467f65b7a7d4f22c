/*
 * Withdrawal screen that loads the user's limits and texts from the backend, lets the user type an
 * amount in yuan, checks it on every edit and submits it. loadData() fills withdrawInfo. Both
 * loadData() and each text change call updateWithdrawState(), which writes a hint into messageView
 * and enables the button only for an acceptable amount. Server values (balance, min, max) are
 * integers in ten-thousandths of a yuan, while the typed amount stays a decimal string. A tap on
 * the button may first ask for confirmation, and then requestWithdraw() posts the string.
 */
package com.obbevel.mygold.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import com.google.common.base.Strings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class ChatDoWithdrawActivity extends BaseActivity {
    public ChatsServiceBackend.GetMoneyInfoRes withdrawInfo;
    public TextView messageView;
    public View withdrawButton;
    public String amount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_withdraw);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("help", "ButtonClick", null);
                // moreNote is HTML, and the help dialog opens only after data has loaded with a
                // non-empty note.
                if(withdrawInfo != null && !Strings.isNullOrEmpty(withdrawInfo.moreNote)) {
                    MessageDialog.show(ChatDoWithdrawActivity.this, "提示", Html.fromHtml(withdrawInfo.moreNote)).
                            setMessageTextInfo(new TextInfo().setFontSize(17).setGravity(Gravity.LEFT));
                }
            }
        });

        withdrawButton = findViewById(R.id.button);
        // Stays disabled until updateWithdrawState() accepts an amount, since withdrawInfo is
        // still null here.
        withdrawButton.setEnabled(false);

        messageView = findViewById(R.id.message);
        EditText input = findViewById(R.id.input);
        findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(withdrawInfo != null) {
                    // No grouping and a dot for the decimal mark whatever the locale, so the
                    // filled text parses as a Float.
                    DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));//格式化小数
                    df.setMaximumFractionDigits(2);//最多保留两位小数
                    df.setRoundingMode(RoundingMode.DOWN);//向下舍入，多余小数直接舍去
                    // max / 100 is integer division, so the last two digits are dropped before
                    // scaling to yuan: max 123456 gives 1234, then 12.34. Setting the text fires
                    // the watcher below, which checks the amount again.
                    input.setText(df.format((withdrawInfo.max / 100) / 100.0));
                }
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Cuts anything past two decimals, so 12.345 becomes 12.34. replace() re-enters
                // this method, and the second pass finds two decimals and leaves the text alone.
                if(!Strings.isNullOrEmpty(temp)) {
                    String[] tt = temp.split("\\.");
                    try {
                        // Text with several dots, such as 1.2.3, passes through unchanged here and
                        // is rejected when updateWithdrawState() fails to parse it.
                        if (tt.length > 1 && tt[1].length() > 2) {
                            temp = tt[0] + "." + tt[1].substring(0, 2);
                            s.replace(0, s.length(), temp);
                        }
                    } catch (Exception e) {
                        s.replace(0, s.length(), "");
                    }
                }

                // amount mirrors the field after trimming, including empty text, which
                // updateWithdrawState() treats as not ready.
                amount = s.toString();
                refreshStatus(ChatDoWithdrawActivity.this);
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog appears only when the backend sends reAskTitle;
                // otherwise the tap submits at once.
                if (withdrawInfo != null && !Strings.isNullOrEmpty(withdrawInfo.reAskTitle)) {
                    MessageDialog.show(ChatDoWithdrawActivity.this,
                                    "提醒",
                                    withdrawInfo.reAskTitle,
                                    withdrawInfo.reAskOk,
                                    withdrawInfo.reAskCancel)
                            .setOnOkButtonClickListener((dialog, v) -> {
                                report("onClose", "withdraw", null);
                                submitWithdraw(ChatDoWithdrawActivity.this);
                                return false;
                            })
                            .setOnCancelButtonClickListener((dialog, v) -> {
                                report("onCancel", "withdraw", null);
                                return false;
                            })
                            .setMessageTextInfo(new TextInfo().setBold(false).setFontSize(17))
                            .setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)))
                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)));
                } else {
                    submitWithdraw(ChatDoWithdrawActivity.this);
                }
            }
        });

        loadData();
    }

    public final void loadData() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getWithdrawInfo().enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyInfoRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Throwable t) {
                // A failed fetch leaves withdrawInfo null, so the button stays disabled unless
                // loadData() runs again.
                ToastUtils.show(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Response<ChatsServiceBackend.GetMoneyInfoRes> response) {
                // A response that is not 2xx or has no body keeps withdrawInfo as it was and only
                // shows a toast.
                if(response.isSuccessful() && response.body() != null) {
                    withdrawInfo = response.body();

                    if(!Strings.isNullOrEmpty(withdrawInfo.moreNote)) {
                        findViewById(R.id.help).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.help).setVisibility(View.GONE);
                    }

                    ((TextView)findViewById(R.id.money)).setText(Strings.nullToEmpty(withdrawInfo.money));
                    ((TextView)findViewById(R.id.note)).setText(Strings.nullToEmpty(withdrawInfo.note));
                    ((TextView)findViewById(R.id.name)).setText(Strings.nullToEmpty(withdrawInfo.name));

                    // Checks again any amount typed before the data arrived, which was refused
                    // while withdrawInfo was null.
                    refreshStatus(ChatDoWithdrawActivity.this);
                } else {
                    ToastUtils.show(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Static forwarders used by the anonymous listeners; this one and submitWithdraw() each call
     * the instance method on the given activity.
     */
    public static void refreshStatus(ChatDoWithdrawActivity activity) {
        activity.updateWithdrawState();
    }

    public static void submitWithdraw(ChatDoWithdrawActivity activity) {
        activity.requestWithdraw();
    }

    public final void updateWithdrawState() {
        // Missing input or data, or enableWithdraw false, shows the backend's defaultMessage
        // (empty before loading) and disables the button for every amount.
        if(Strings.isNullOrEmpty(amount) || withdrawInfo == null || !withdrawInfo.enableWithdraw) {
            messageView.setText("");
            if(withdrawInfo != null) {
                messageView.setText(Strings.nullToEmpty(withdrawInfo.defaultMessage));
            }
            withdrawButton.setEnabled(false);
            return;
        }

        int balance = withdrawInfo == null ? 0 : withdrawInfo.amount;
        int max = withdrawInfo == null ? 0 : withdrawInfo.max;
        int min = withdrawInfo == null ? 0 : withdrawInfo.min;

        try {
            // An amount of zero also stops here, not only negative amounts.
            if (Float.valueOf(amount) <= 0) {
                messageView.setText("输入金额不能是负数");
                withdrawButton.setEnabled(false);
                return;
            }

            // Converts yuan to the server's ten-thousandths with rounding, so float error cannot
            // drop a unit: 1.5 becomes 15000 and 0.01 becomes 100.
            int tt = Math.round(Float.valueOf(amount) * 10000f);
            if (tt > balance) {
                messageView.setText("输入金额超过零钱余额");
                withdrawButton.setEnabled(false);
                return;
            }

            // A min of 0 means there is no lower limit. The hint converts min back to yuan, so a
            // min of 5000 shows 0.5.
            if (tt < min && min != 0) {
                DecimalFormat df = new DecimalFormat();//格式化小数
                df.setMaximumFractionDigits(2);//最多保留两位小数
                messageView.setText("当前最小提现金额为" + df.format(min / 10000.0) + "元");
                withdrawButton.setEnabled(false);
                return;
            }

            // Checked after the balance, so an amount above both shows the balance message.
            if (tt > max) {
                messageView.setText("输入金额超过最大提现金额");
                withdrawButton.setEnabled(false);
                return;
            }
        } catch(Exception e) {
            // An unparseable amount such as "." returns here, leaving the previous message but
            // disabling the button.
            withdrawButton.setEnabled(false);
            return;
        }

        messageView.setText("");
        try {
            if(withdrawInfo.decrActive) {
                // The activity cost is the amount times 1000, truncated, so 1.5 yuan gives 1500.
                int activeCost = (int) (Float.valueOf(amount) * 1000f);
                messageView.setText("本次提现将消耗" + activeCost + "活跃度");
            }
        } catch(Exception ignored) {
        }
        withdrawButton.setEnabled(true);
    }

    public final void requestWithdraw() {
        // Disabled while the request is in flight so repeated taps cannot send it twice. Every
        // failure path turns it back on; success leaves it off and closes the screen once the
        // dialog is confirmed.
        withdrawButton.setEnabled(false);

        ChatsServiceBackend.WithdrawReq req = new ChatsServiceBackend.WithdrawReq();
        // Sends the text as typed, already capped at two decimals, not the converted integer.
        req.amount = amount;

        ApiClient.getInstance().create(ChatsServiceBackend.class).withdraw(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                withdrawButton.setEnabled(true);
                ToastUtils.show(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if(response.body() != null && response.isSuccessful()) {
                    ChatsServiceBackend.BaseRes br = response.body();
                    // error 0 means the withdrawal was accepted; any other value shows the
                    // server's message as the reason for failure.
                    if(br.error == 0) {
                        MessageDialog.show(ChatDoWithdrawActivity.this,
                                "提现成功",
                                response.body().message,
                                "确定")
                                .setOnOkButtonClickListener((dialog, v) -> {
                                    finish();
                                    return false;
                                })
                                .setMessageTextInfo(new TextInfo().setBold(false).setFontSize(17).
                                        setFontColor(getResources().getColor(R.color.main_color)));
                    } else {
                        withdrawButton.setEnabled(true);
                        MessageDialog.show(ChatDoWithdrawActivity.this,
                                "提现失败",
                                Strings.nullToEmpty(response.body().message),
                                "确定")
                                .setOnOkButtonClickListener((dialog, v) -> {
                                    return false;
                                })
                                .setMessageTextInfo(new TextInfo().setBold(false).setFontSize(17).
                                        setFontColor(getResources().getColor(R.color.main_color)));
                    }
                } else {
                    withdrawButton.setEnabled(true);
                    ToastUtils.show(ChatDoWithdrawActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }
}
