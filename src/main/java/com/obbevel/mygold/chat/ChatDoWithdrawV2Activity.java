/*
 * Shows a withdrawal screen that loads the user's balance and a list of withdrawal options from
 * the backend, lets the user pick one in a two-column grid, and submits the chosen amount.
 * loadData fills the header texts and the adapter, then selects the first option. selectedIndex is
 * shared by the adapter's row binding, selectOption and withdraw, so the highlighted row, the
 * enabled state of the button and the submitted amount all follow the same option. The withdraw
 * button stays disabled until an enabled option is selected, and it is disabled again while a
 * request is in flight.
 */
package com.obbevel.mygold.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.google.common.base.Strings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChatDoWithdrawV2Activity extends BaseActivity {

    public View withdrawButton;

    public RecyclerView optionList;
    public QuickAdapter adapter;
    public TextView noteView;
    /**
     * -1 means nothing is selected yet, so withdraw does nothing until selectOption has run.
     */
    public int selectedIndex = -1;
    /**
     * Null until the first successful load; the help and withdraw click handlers check for null
     * before reading it.
     */
    public ChatsServiceBackend.GetMoneyInfoRes moneyInfo;


    /**
     * Binds one option tile. Each row's selected state is recomputed from selectedIndex on every
     * bind rather than stored in the item.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.WithdrawConfigItem, BaseViewHolder> {

        public QuickAdapter(List<ChatsServiceBackend.WithdrawConfigItem> data) {
            super(R.layout.item_money_withdraw_option, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.WithdrawConfigItem withdrawConfigItem) {
            helper.setText(R.id.tv_withdraw_option_money, withdrawConfigItem.rmbText);
            helper.setGone(R.id.tv_withdraw_option_desc, !Strings.isNullOrEmpty(withdrawConfigItem.title));
            helper.setText(R.id.tv_withdraw_option_desc, withdrawConfigItem.title);

            // Badge slot i+1 is shown only when flag equals i+1 and flagText is non-empty; for
            // example, flag 2 with text shows flag2 and hides flag1 and flag3. Any other flag
            // value hides all three.
            int[] ids = {R.id.flag1, R.id.flag2, R.id.flag3};
            int i = 0;
            for (int id : ids) {
                if (withdrawConfigItem.flag == i + 1 && !Strings.isNullOrEmpty(withdrawConfigItem.flagText)) {
                    helper.setText(id, withdrawConfigItem.flagText);
                    helper.setVisible(id, true);
                } else {
                    helper.setVisible(id, false);
                }
                i += 1;
            }

            // The adapter position is compared with the activity's selectedIndex, so the previous
            // tile clears its highlight when it is rebound.
            if (selectedIndex == helper.getAdapterPosition()) {
                helper.itemView.setSelected(true);
            } else {
                helper.itemView.setSelected(false);
            }
        }
    }


    /**
     * Fetches the withdraw info asynchronously. Both a transport failure and a non-2xx or empty
     * response only show a toast, leaving the previous data and the button state unchanged.
     */
    public final void loadData() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getWithdrawInfoV2().enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyInfoRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Throwable t) {
                ToastUtils.show(ChatDoWithdrawV2Activity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Response<ChatsServiceBackend.GetMoneyInfoRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    moneyInfo = response.body();
                    //显示帮助
                    if (!Strings.isNullOrEmpty(moneyInfo.moreNote)) {
                        findViewById(R.id.help).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.help).setVisibility(View.GONE);
                    }
                    ((TextView) findViewById(R.id.money)).setText(Strings.nullToEmpty(moneyInfo.money));
                    ((TextView) findViewById(R.id.note)).setText(Strings.nullToEmpty(moneyInfo.note));
                    ((TextView) findViewById(R.id.name)).setText(Strings.nullToEmpty(moneyInfo.name));
                    // This replaces the option list. Selecting index 0 afterwards highlights the
                    // first tile and applies its enable flag and note.
                    adapter.setNewData(moneyInfo.items);
                    // With an empty list, getItem(0) yields null, so selectOption returns early
                    // and the button stays disabled as set in onCreate.
                    selectOption(0);
                } else {
                    ToastUtils.show(ChatDoWithdrawV2Activity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This flag is set before super.onCreate so the base class can read it during its own
        // setup.
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_withdraw_v2);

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
                // The click is reported even when there is no note to show; the dialog opens only
                // once moreNote has loaded. The note is rendered as HTML.
                if (moneyInfo != null && !Strings.isNullOrEmpty(moneyInfo.moreNote)) {
                    MessageDialog.show(ChatDoWithdrawV2Activity.this, "提示", Html.fromHtml(moneyInfo.moreNote)).setMessageTextInfo(
                            new TextInfo().setFontSize(17).setGravity(Gravity.LEFT));
                }
            }
        });
        withdrawButton = findViewById(R.id.button);
        // Kept disabled until a loaded option with enable set is selected.
        withdrawButton.setEnabled(false);
        noteView = findViewById(R.id.message);


        optionList = findViewById(R.id.input_box);
        adapter = new QuickAdapter(null);
        // Options are laid out two per row.
        optionList.setLayoutManager(new GridLayoutManager(this, 2));
        optionList.setAdapter(adapter);


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectOption(position);
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the server supplies a confirmation title, the request is sent only after
                // the user confirms in the dialog, and both choices are reported. Otherwise the
                // withdrawal is sent immediately.
                if (moneyInfo != null && !Strings.isNullOrEmpty(moneyInfo.reAskTitle)) {
                    MessageDialog.show(ChatDoWithdrawV2Activity.this, "提醒", moneyInfo.reAskTitle, moneyInfo.reAskOk, moneyInfo.reAskCancel)
                            .setOnOkButtonClickListener((dialog, view) -> {
                                report("onClose", "withdraw", null);
                                withdraw();
                                return false;
                            }).setOnCancelButtonClickListener((dialog, view) -> {
                        report("onCancel", "withdraw", null);
                        return false;
                    }).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(17))
                            .setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(0x80, 0x80, 0x80)))
                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)));
                } else {
                    withdraw();
                }
            }
        });
        loadData();
    }

    /**
     * Sets the shared selection, then refreshes every row so that only the chosen tile shows as
     * selected. The button's enabled state and the note text come from the chosen item.
     */
    public final void selectOption(int pos) {
        // selectedIndex is assigned before the null check, so an out-of-range position still
        // updates it.
        selectedIndex = pos;
        ChatsServiceBackend.WithdrawConfigItem item = adapter.getItem(pos);
        if (item == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        withdrawButton.setEnabled(item.enable);
        noteView.setText(Strings.nullToEmpty(item.note));
    }

    /**
     * Sends the selected option's rmb amount. Returns silently when nothing valid is selected.
     */
    public final void withdraw() {
        int pos = selectedIndex;
        if (pos < 0) {
            return;
        }
        ChatsServiceBackend.WithdrawConfigItem item = adapter.getItem(pos);
        if (item == null) {
            return;
        }
        // Disabling the button before the async call blocks a second submission while this one is
        // pending. Each failure path below re-enables it.
        withdrawButton.setEnabled(false);
        ChatsServiceBackend.WithdrawReq req = new ChatsServiceBackend.WithdrawReq();
        req.amount = item.rmb;
        ApiClient.getInstance().create(ChatsServiceBackend.class).withdrawV2(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                withdrawButton.setEnabled(true);
                ToastUtils.show(ChatDoWithdrawV2Activity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.body() != null && response.isSuccessful()) {
                    // error 0 counts as success. The dialog's OK button closes the activity, so
                    // the button is not re-enabled.
                    if (response.body().error == 0) {
                        MessageDialog.show(ChatDoWithdrawV2Activity.this, "提现成功", response.body().message, "确定").setOnOkButtonClickListener((dialog, v) -> {
                            finish();
                            return false;
                        }).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(17).setFontColor(getResources().getColor(R.color.main_color)));
                    } else {
                        // On a server-reported failure the button is re-enabled so the user can
                        // retry, and the server message is shown, or an empty text if it is null.
                        withdrawButton.setEnabled(true);
                        MessageDialog.show(ChatDoWithdrawV2Activity.this, "提现失败", Strings.nullToEmpty(response.body().message), "确定").setOnOkButtonClickListener((dialog, v) -> {
                            return false;
                        }).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(17).setFontColor(getResources().getColor(R.color.main_color)));
                    }
                } else {
                    // Non-2xx responses and empty bodies are treated like network errors.
                    withdrawButton.setEnabled(true);
                    ToastUtils.show(ChatDoWithdrawV2Activity.this, "网络异常，请稍后再试");
                }
            }
        });
    }
}
