/*
 * Shows the user's balance, a short list of recent money logs and an optional native ad, and opens
 * the withdraw screens. onCreate wires the buttons and starts the ad load once, while each
 * onResume refetches the logs from the backend. The response is kept in moneyLogsRes, which the
 * help and withdraw buttons read, and its items are handed to MoneyLogAdapter. The shared endLog
 * entry is appended to a non-empty list so the adapter draws a footer row that opens the full log
 * screen. The ad item kept in adItem is resumed and destroyed along with the activity.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dhcw.sdk.BDAdvanceNativeRenderAd;
import com.dhcw.sdk.BDAdvanceNativeRenderItem;
import com.dhcw.sdk.BDAdvanceNativeRenderListener;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;

import com.google.common.base.Strings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;
import com.obbevel.mygold.utils.WindowUtil;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.glide.GlideApp;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChatWithdrawActivity extends BaseActivity {
    public ListView logList;
    public MoneyLogAdapter logAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the flag already holds when the base class's onCreate
        // runs.
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_withdraw);
        WindowUtil.prepareWindow(this);
        logList = findViewById(R.id.logs);
        logAdapter = new MoneyLogAdapter();
        logList.setAdapter(logAdapter);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });

        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("help", "ButtonClick", null);
                // moneyLogsRes stays null until the first response arrives, so early taps only
                // report the click; the dialog appears only when there is help text.
                if (moneyLogsRes == null || Strings.isNullOrEmpty(moneyLogsRes.moreNote)) {
                    return;
                }
                // moreNote is rendered as HTML, left-aligned at font size 17.
                MessageDialog.show(ChatWithdrawActivity.this, "提示", Html.fromHtml(moneyLogsRes.moreNote)).setMessageTextInfo(new TextInfo().setFontSize(17).setGravity(Gravity.LEFT));
            }
        });

        findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first response are ignored; the response's v2 flag then picks
                // which withdraw screen opens.
                if (moneyLogsRes != null) {
                    Intent intent;
                    if (moneyLogsRes.v2) {
                        intent = new Intent(ChatWithdrawActivity.this, ChatDoWithdrawV2Activity.class);
                    } else {
                        intent = new Intent(ChatWithdrawActivity.this, ChatDoWithdrawActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });
        // The ad is requested once per creation, unlike the logs, which reload on every resume.
        loadBxmAd();
    }

    public BDAdvanceNativeRenderItem adItem;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adItem != null) {
            adItem.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching here means balance and logs are current again when the user returns from a
        // withdraw or log screen started from this activity.
        loadMoneyLogs();
        if (adItem != null) {
            adItem.resume();
        }
    }

    public final void loadBxmAd() {
        // Nothing is requested when the SDK does not initialise or no ad code is configured.
        if (!Application.get().initBxmSdk()) {
            return;
        }

        final String code = AppServer.getConfig(this).bxmBtn1;
        if (Strings.isNullOrEmpty(code)) {
            return;
        }
        final ViewGroup adContainer = findViewById(R.id.bxm_ad);
        final ViewGroup bxmBox = findViewById(R.id.bxm_box);
        BDAdvanceNativeRenderAd adNativeRenderAd = new BDAdvanceNativeRenderAd(this, adContainer, code);
        adNativeRenderAd.setBdAdvanceNativeRenderListener(new BDAdvanceNativeRenderListener() {
            @Override
            public void onAdFailed() {
                report("onAdFailed", "BxmAd", ImmutableMap.of("code", code));
            }

            @Override
            public void onLoadAd(List<BDAdvanceNativeRenderItem> list) {
                // An empty result is reported and ignored; otherwise only the first item is
                // rendered and kept in adItem for the lifecycle calls.
                if (list.size() == 0) {
                    report("onLoadAdEmpty", "BxmAd", ImmutableMap.of("code", code));
                    return;
                }
                report("onLoadAd", "BxmAd", ImmutableMap.of("code", code));
                adItem = list.get(0);

                ImageView imageView = adContainer.findViewById(R.id.ad_image);

                List<View> clickableViews = new ArrayList<>();
                // Falls back to an empty string so the check below skips Glide when the ad carries
                // no images.
                String image = adItem.getImageList().size() > 0 ? adItem.getImageList().get(0) : "";
                if (!Strings.isNullOrEmpty(image)) {
                    GlideApp.with(imageView.getContext())
                            .load(image)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false leaves Glide's default failure handling in
                                    // place; the ad box is not shown.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The box becomes visible only after the image is ready, so an
                                    // ad without a loadable image never shows it here.
                                    bxmBox.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            })
                            .into(imageView);
                }
                // The image view is registered as clickable even when no image was loaded into it.
                clickableViews.add(imageView);

                adItem.registerViewForInteraction(adContainer, clickableViews, new BDAdvanceNativeRenderListener.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view) {
                                report("onAdClicked", "BxmAd", ImmutableMap.of("code", code));
                            }

                            @Override
                            public void onAdShow() {
                                report("onAdShow", "BxmAd", ImmutableMap.of("code", code));
                            }
                        });
            }
        });
        adNativeRenderAd.loadAD();
    }


    public final void loadMoneyLogs() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getMoneyLogs(0, 4).enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyLogsRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable t) {
                // A network failure closes the screen after the toast, since the page has nothing
                // to show without the logs.
                ToastUtils.show(ChatWithdrawActivity.this, "网络异常,请稍后再试");
                finish();
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> res) {
                // Stored before the success check, so an unsuccessful or empty response also
                // replaces the earlier result, and the screen then closes.
                moneyLogsRes = res.body();
                if (res.isSuccessful() && moneyLogsRes != null) {
                    findViewById(R.id.withdraw).setEnabled(moneyLogsRes.enableWithdraw);
                    ((TextView) findViewById(R.id.money)).setText(Strings.nullToEmpty(moneyLogsRes.money));
                    ((TextView) findViewById(R.id.note)).setText(Strings.nullToEmpty(moneyLogsRes.note));
                    if(!Strings.isNullOrEmpty(moneyLogsRes.moreNote)) {
                        findViewById(R.id.help).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.help).setVisibility(View.GONE);
                    }
                    // The footer marker is appended only to a non-empty list; for example 4 logs
                    // give 5 rows with the footer last, while 0 logs give no rows at all.
                    if (moneyLogsRes.items.size() > 0) {
                        moneyLogsRes.items.add(endLog);
                    }
                    // The adapter copies the items into its own list, so notifyDataSetChanged must
                    // follow for the ListView to redraw.
                    logAdapter.replaceItems(moneyLogsRes.items);
                    logAdapter.notifyDataSetChanged();

                } else {
                    ToastUtils.show(ChatWithdrawActivity.this, "网络异常,请稍后再试");
                    finish();
                }
            }
        });
    }

    // Marker entry appended after the logs; rendered as the footer row
    public static ChatsServiceBackend.MoneyLog endLog = new ChatsServiceBackend.MoneyLog();
    /**
     * Latest backend response, shared by the help and withdraw click handlers and refreshed on
     * every resume.
     */
    public ChatsServiceBackend.GetMoneyLogsRes moneyLogsRes;

    /**
     * Backs the ListView with its own list; rows are the logs from the latest response plus the
     * endLog footer when present.
     */
    public final class MoneyLogAdapter extends BaseAdapter {
        public ArrayList<ChatsServiceBackend.MoneyLog> items = null;

        public MoneyLogAdapter() {
            items = new ArrayList<>();
        }

        public void replaceItems(final List<ChatsServiceBackend.MoneyLog> items) {
            // Clearing first means each load replaces the rows rather than adding to them.
            this.items.clear();
            this.items.addAll(items);
        }

        public int getCount() {
            return this.items.size();
        }

        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        public Object getItem(int pos) {
            return this.items.get(pos);
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            final ChatsServiceBackend.MoneyLog log = this.items.get(position);
            // Identity comparison, so only the shared endLog instance, not a MoneyLog with the
            // same field values, becomes the footer.
            if (log == endLog) {
                // The recycled view passed in is not reused; each call inflates a new row.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_money_log_end, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatWithdrawActivity.this, GoldLogActivity.class);
                        startActivity(intent);
                    }
                });
                return view;
            }
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_money_log_item, null);
            ((TextView) view.findViewById(R.id.title)).setText(Strings.nullToEmpty(log.title));
            final TextView amountView = view.findViewById(R.id.amount);
            amountView.setText(Strings.nullToEmpty(log.amountText));
            // A positive amount uses the main colour; zero or negative amounts use the normal text
            // colour, e.g. 5 is highlighted and -3 is not.
            if (log.amount > 0) {
                amountView.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                amountView.setTextColor(getResources().getColor(R.color.textNormal));
            }
            final TextView descView = view.findViewById(R.id.desc);
            descView.setText(Strings.nullToEmpty(log.desc));
            // Entries flagged with remind show their description in the error colour.
            if (log.remind) {
                descView.setTextColor(getResources().getColor(R.color.notification_error));
            } else {
                descView.setTextColor(getResources().getColor(R.color.desc_text2));
            }
            ((TextView) view.findViewById(R.id.time)).setText(Strings.nullToEmpty(log.time));
            return view;
        }
    }
}
