/*
 * Shows the withdrawal screen: a balance and note fetched from the server, a list of withdrawal
 * options with a footer note, and an optional native ad. onCreate wires the buttons and builds the
 * list and its footer, then starts the ad load and the data load, which both complete
 * asynchronously. Each successful data response replaces withdrawInfo, which the help dialog and
 * withdraw read later, and refills the list. Tapping an enabled option posts a withdrawal request
 * and, on any HTTP success, reloads the data. The ad item stored by BxmAdListener receives resume
 * and destroy calls from this activity's lifecycle.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dhcw.sdk.BDAdvanceNativeRenderAd;
import com.dhcw.sdk.BDAdvanceNativeRenderItem;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import com.google.common.base.Strings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import butterknife.internal.DebouncingOnClickListener;

public class ChatDoWithdrawV3Activity extends BaseActivity {

    private TextView messageView;

    /**
     * Null until the first successful loadData response. Both readers, the help dialog and
     * withdraw, check for null before using it.
     */
    private ChatsServiceBackend.GetMoneyInfoRes withdrawInfo;

    private RecyclerView recyclerView;
    private QuickAdapter adapter;
    private View footerView;

    /**
     * Set by BxmAdListener when an ad loads, and stays null if the SDK, the placement code or the
     * load yields nothing.
     */
    BDAdvanceNativeRenderItem bxmItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag already holds when BaseActivity's onCreate
        // runs.
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_withdraw_v3);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows moreNote, rendered as HTML, in a dialog; it does nothing until data has loaded or
        // when the server sent no note.
        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("help", "ButtonClick", null);
                if (withdrawInfo != null && !Strings.isNullOrEmpty(withdrawInfo.moreNote)) {
                    MessageDialog.show(ChatDoWithdrawV3Activity.this, "提示", Html.fromHtml(withdrawInfo.moreNote)).setMessageTextInfo(new TextInfo().setFontSize(17).setGravity(Gravity.LEFT));
                }
            }
        });

        findViewById(R.id.orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatDoWithdrawV3Activity.this, GoldLogActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("help", "ButtonClick", null);
                if (withdrawInfo != null && !Strings.isNullOrEmpty(withdrawInfo.moreNote)) {
                    MessageDialog.show(ChatDoWithdrawV3Activity.this, "提示", Html.fromHtml(withdrawInfo.moreNote)).setMessageTextInfo(new TextInfo().setFontSize(17).setGravity(Gravity.LEFT));
                }
            }
        });

        // The butterknife debouncing listener drops rapid repeat taps, so a double tap opens
        // ChatDoWithdrawActivity only once.
        findViewById(R.id.bottom).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                Intent intent = new Intent(ChatDoWithdrawV3Activity.this, ChatDoWithdrawActivity.class);
                startActivity(intent);
            }
        });

        messageView = findViewById(R.id.message);

        recyclerView = findViewById(R.id.input_box);
        adapter = new QuickAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
            }
        });

        // The footer is inflated against the RecyclerView without being attached, and the adapter
        // attaches it. It must exist before loadData runs, because the data response writes
        // moreNote2 into it.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_item_withdraw_v3_bottom, recyclerView, false);
        adapter.addFooterView(footerView);

        // The ad load and the data load run independently, and either may finish first.
        loadBxmAd();

        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no ad ever loaded, hence the guard.
        if (bxmItem != null) {
            bxmItem.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bxmItem != null) {
            bxmItem.resume();
        }
    }

    private void loadBxmAd() {
        // No ad is requested when SDK initialization reports failure or the config has no
        // placement code. The ad containers then stay as the layout defines them.
        if (!Application.get().initBxmSdk()) {
            return;
        }
        String code = AppServer.getConfig(ChatDoWithdrawV3Activity.this).bxmBtn1;
        if (Strings.isNullOrEmpty(code)) {
            return;
        }
        ViewGroup adContainer = findViewById(R.id.bxm_ad);
        ViewGroup extraContainer = findViewById(R.id.bxm_box);
        BDAdvanceNativeRenderAd renderAd = new BDAdvanceNativeRenderAd(ChatDoWithdrawV3Activity.this, adContainer, code);
        renderAd.setBdAdvanceNativeRenderListener(new BxmAdListener(ChatDoWithdrawV3Activity.this, code, adContainer, extraContainer));
        renderAd.loadAD();
    }

    private void withdraw(ChatsServiceBackend.WithdrawConfigItem item) {
        ChatsServiceBackend.WithdrawReq req = new ChatsServiceBackend.WithdrawReq();
        // With no option given, the request falls back to the whole amount from the last loaded
        // info. It returns silently if nothing has loaded yet.
        if (item == null) {
            if (withdrawInfo == null) {
                return;
            }
            req.amount = "" + withdrawInfo.amount;
        } else {
            // An option sends its own rmb string and privilege value.
            req.amount = item.rmb;
            req.privilege = item.privilege;
        }

        ApiClient.getInstance().create(ChatsServiceBackend.class).withdrawV2(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable error) {
                ToastUtils.show(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                // A transport success with a non-2xx status or an empty body is treated like a
                // network failure.
                if (response.body() == null || !response.isSuccessful()) {
                    ToastUtils.show(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
                    return;
                }
                // Data is reloaded on every successful HTTP response, even when the server refused
                // the withdrawal, so the list and balance match the server.
                refreshWithdrawInfo();
                // An error of 0 means the withdrawal went through and gets the main-color dialog.
                // Any other value shows the server message as HTML in normal text color.
                if (response.body().error == 0) {
                    MessageDialog.show(ChatDoWithdrawV3Activity.this, "提现成功", response.body().message, "知道了").setOnOkButtonClickListener((dialog, v) -> false).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(17).setFontColor(getResources().getColor(R.color.main_color)));
                } else {
                    MessageDialog.show(ChatDoWithdrawV3Activity.this, "提现说明", Html.fromHtml(Strings.nullToEmpty(response.body().message)), "知道了").setOnOkButtonClickListener((dialog, v) -> false).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(17).setFontColor(getResources().getColor(R.color.textNormal)));
                }
            }
        });
    }

    private void refreshWithdrawInfo() {
        loadData();
    }

    private void loadData() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getWithdrawInfoV3().enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyInfoRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Throwable error) {
                ToastUtils.show(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyInfoRes> call, Response<ChatsServiceBackend.GetMoneyInfoRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(ChatDoWithdrawV3Activity.this, "网络异常，请稍后再试");
                    return;
                }
                // Kept for the help dialog and for withdraw's fallback amount.
                withdrawInfo = response.body();
                // The help marker appears only when there is a note for the note_box dialog to
                // show.
                if (!Strings.isNullOrEmpty(withdrawInfo.moreNote)) {
                    findViewById(R.id.help).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.help).setVisibility(View.GONE);
                }

                if (!Strings.isNullOrEmpty(withdrawInfo.button)) {
                    ((TextView)findViewById(R.id.button)).setText(withdrawInfo.button);
                }

                {
                    TextView footerText = getFooterView().findViewById(R.id.text);
                    // An empty moreNote2 leaves the footer text as it was, so a reload never
                    // clears text set earlier.
                    if (!Strings.isNullOrEmpty(withdrawInfo.moreNote2)) {
                        footerText.setText(Html.fromHtml(withdrawInfo.moreNote2));
                    }
                }
                ((TextView)findViewById(R.id.money)).setText(Strings.nullToEmpty(withdrawInfo.money));
                ((TextView)findViewById(R.id.note)).setText(Strings.nullToEmpty(withdrawInfo.note));
                // Replaces the option rows; the footer is unaffected.
                adapter.setNewData(withdrawInfo.items);
            }
        });
    }

    private View getFooterView() {
        return footerView;
    }

    BDAdvanceNativeRenderItem getBxmItem() {
        return this.bxmItem;
    }

    /**
     * Returns its argument so a caller can chain it.
     */
    BDAdvanceNativeRenderItem setBxmItem(BDAdvanceNativeRenderItem item) {
        this.bxmItem = item;
        return item;
    }

    /**
     * Binds one withdrawal option per row, drawing a vertical progress track from each item's flag
     * and enable fields.
     */
    private final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.WithdrawConfigItem, BaseViewHolder> {
        public QuickAdapter(List<ChatsServiceBackend.WithdrawConfigItem> data) {
            super(R.layout.item_money_withdraw_option_v3, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, final ChatsServiceBackend.WithdrawConfigItem item) {
            holder.setText(R.id.tv_withdraw_option_money, android.text.Html.fromHtml(item.rmbText));
            holder.setText(R.id.tv_withdraw_option_desc, android.text.Html.fromHtml(item.title));
            TextView button = holder.getView(R.id.button);

            // enable controls whether the action button reacts, while flag below decides whether
            // that button is shown at all.
            button.setEnabled(item.enable);
            if (item.enable) {
                button.setTypeface(null, Typeface.BOLD);
            } else {
                button.setTypeface(null, Typeface.NORMAL);
            }
            button.setText(item.flagText);
            button.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    withdraw(item);
                }
            });
            // The first row hides its top connector line.
            if (holder.getPosition() == 0) {
                holder.setVisible(R.id.line_top, false);
            } else {
                holder.setVisible(R.id.line_top, true);
            }
            // getItemCount includes the footer, so the last option row sits at count minus 2. For
            // example, 3 options plus the footer give a count of 4, and the row at position 2
            // hides its bottom line.
            if (holder.getPosition() == holder.getBindingAdapter().getItemCount() - 2) {
                holder.setVisible(R.id.line_bottom, false);
            } else {
                holder.setVisible(R.id.line_bottom, true);
            }
            // A flag of 2 or more draws the row as reached, with a light icon and top line and the
            // action button shown. A flag of 2 continues the light line below, and a flag of 3
            // ends it in grey.
            if (item.flag >= 2) {
                holder.setImageDrawable(R.id.icon, getResources().getDrawable(R.drawable.progressbar_bg_light));
                holder.setBackgroundColor(R.id.line_top, getResources().getColor(R.color.color_withdraw_v3_line_light));
                if (item.flag == 2) {
                    holder.setBackgroundColor(R.id.line_bottom, getResources().getColor(R.color.color_withdraw_v3_line_light));
                } else if (item.flag == 3) {
                    holder.setBackgroundColor(R.id.line_bottom, getResources().getColor(R.color.color_withdraw_v3_line_grey));
                }

                holder.setVisible(R.id.button, true);
                holder.setVisible(R.id.progress_box, false);
                holder.setVisible(R.id.tipbox, false);
                holder.setVisible(R.id.button_disable, false);
            } else {
                holder.setVisible(R.id.button, false);
                holder.setImageDrawable(R.id.icon, getResources().getDrawable(R.drawable.progressbar_bg_grey));
                holder.setBackgroundColor(R.id.line_top, getResources().getColor(R.color.color_withdraw_v3_line_grey));
                holder.setBackgroundColor(R.id.line_bottom, getResources().getColor(R.color.color_withdraw_v3_line_grey));
                // Flag 1 shows a progress bar with the item's progress and a tip. Any lower flag
                // shows the disabled button instead.
                if (item.flag == 1) {
                    holder.setVisible(R.id.button_disable, false);
                    holder.setVisible(R.id.tipbox, true);
                    holder.setVisible(R.id.progress_box, true);
                    holder.setProgress(R.id.progress, item.progress);
                } else {
                    holder.setVisible(R.id.button_disable, true);
                    holder.setVisible(R.id.progress_box, false);
                    holder.setVisible(R.id.tipbox, false);
                }

                holder.setText(R.id.tip, item.flagText);
                // A row with no flagText hides the tip box even when flag is 1.
                if (Strings.isNullOrEmpty(item.flagText)) {
                    holder.setVisible(R.id.tipbox, false);
                }
            }
        }
    }
}
