/*
 * The screen shown after a red packet is opened. It first fills its header from Intent extras. On
 * every resume, loadData fetches the packet by id, overwrites the header and replaces the list of
 * recipient records. It closes itself if that fetch fails. The header's withdraw button opens one
 * of two withdraw screens based on a stored flag. loadBxmAd may load a native ad, whose item the
 * listener stores in adRenderItem; onResume and onDestroy resume and destroy it.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dhcw.sdk.BDAdvanceNativeRenderAd;
import com.dhcw.sdk.BDAdvanceNativeRenderItem;
import com.google.common.base.Strings;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.WindowUtil;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class RedPacketOpenedActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public QuickAdapter adapter;

    public ImageView avatarView;
    public TextView titleView;
    public TextView descView;
    public TextView rewardView;
    public TextView unitView;
    public TextView balanceView;
    /**
     * Set by RedPacketAdListener when an ad loads. It stays null when no ad was loaded, hence the
     * null checks in onResume and onDestroy.
     */
    public BDAdvanceNativeRenderItem adRenderItem;

    /**
     * Never null: a missing "id" extra becomes an empty string before it is sent to the server.
     */
    public String redPacketId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so it is already set during the base class's
        // onCreate.
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.redpacket_res);

        // Hardware-accelerated, translucent window that does not resize for the soft keyboard.
        // Fullscreen is cleared last.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        WindowUtil.setMode(this, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new QuickAdapter();


        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("back", "ButtonClick", null);
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The records list is one page from loadData. Bottom paging is off, while fetching at the
        // top is enabled.
        adapter.setEnableLoadMore(false);
        adapter.setUpFetchEnable(true);
        adapter.bindToRecyclerView(recyclerView);

        avatarView = findViewById(R.id.avatar);
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        rewardView = findViewById(R.id.reward);
        unitView = findViewById(R.id.unit);
        balanceView = findViewById(R.id.balance);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the profile page of the user who received the tapped record.
                ChatsServiceBackend.RedPacketRecode recode = (ChatsServiceBackend.RedPacketRecode) adapter.getItem(position);
                EventBus.getDefault().post(new GotoPageEvent("user", recode.uid));
            }
        });

        findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read from the default MMKV instance in multi-process mode and
                // defaults to false. Either branch finishes this screen after starting the chosen
                // withdraw activity.
                boolean useV3 = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("useWithdrawV3", false);

                if (useV3) {
                    Intent intent = new Intent(RedPacketOpenedActivity.this, ChatDoWithdrawV3Activity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(RedPacketOpenedActivity.this, ChatWithdrawActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Intent extras fill the header immediately. loadData then overwrites these views with
        // server values.
        String avatar = getIntent().getStringExtra("avatar");
        if (!Strings.isNullOrEmpty(avatar)) {
            ApiClient.getImageLoader().load(avatar).into(avatarView);
        }
        titleView.setText(Strings.nullToEmpty(getIntent().getStringExtra("title")));
        descView.setText(Strings.nullToEmpty(getIntent().getStringExtra("desc")));
        rewardView.setText(Strings.nullToEmpty(getIntent().getStringExtra("reward")));
        unitView.setText(Strings.nullToEmpty(getIntent().getStringExtra("unit")));
        balanceView.setText(Strings.nullToEmpty(getIntent().getStringExtra("balance")));

        // Must be set before onResume, because loadData sends this id.
        redPacketId = Strings.nullToEmpty(getIntent().getStringExtra("id"));

        // Requested once per creation. loadData, by contrast, runs on every resume.
        loadBxmAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the ad item only if the ad listener ever stored one.
        if (adRenderItem != null) {
            adRenderItem.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches the packet again on every resume, so returning from another screen refreshes the
        // header and records.
        loadData();

        if (adRenderItem != null) {
            adRenderItem.resume();
        }
    }

    public final void loadData() {
        // The id is sent together with a true flag. Any failure, including an HTTP error or an
        // empty body, shows a toast and closes the activity.
        ApiClient.getInstance().create(ChatsServiceBackend.class).getRedpacket(redPacketId, true).enqueue(new ApiCallback<ChatsServiceBackend.GetRedpacketRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetRedpacketRes> call, Throwable throwable) {
                ToastUtils.show(RedPacketOpenedActivity.this, "网络异常,请稍后再试");
                finish();
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetRedpacketRes> call, Response<ChatsServiceBackend.GetRedpacketRes> response) {
                ChatsServiceBackend.GetRedpacketRes ret = response.body();
                if (!response.isSuccessful() || ret == null) {
                    ToastUtils.show(RedPacketOpenedActivity.this, "网络异常,请稍后再试");
                    finish();
                } else {
                    if (!Strings.isNullOrEmpty(ret.avatar)) {
                        ApiClient.getImageLoader().load(ret.avatar).into(avatarView);
                    }

                    descView.setText(Strings.nullToEmpty(ret.desc));

                    // State 1 shows the reward box with reward and unit. State 2 replaces the
                    // description with the server message and hides the box. Any other state
                    // leaves the box and reward views as they were.
                    if (ret.state == 1) {
                        findViewById(R.id.reward_box).setVisibility(View.VISIBLE);

                        rewardView.setText(Strings.nullToEmpty(ret.reward));
                        unitView.setText(Strings.nullToEmpty(ret.unit));
                    } else {
                        if (ret.state == 2) {
                            descView.setText(Strings.nullToEmpty(ret.message));
                            findViewById(R.id.reward_box).setVisibility(View.GONE);
                        }

                    }
                    // Title, balance and records are updated for every state.
                    titleView.setText(Strings.nullToEmpty(ret.title));
                    balanceView.setText(Strings.nullToEmpty(ret.balance));

                    // Replaces the whole list with the server's records.
                    adapter.setNewData(ret.recodes);
                }
            }
        });
    }

    public final void loadBxmAd() {
        // No ad is requested if the SDK fails to initialise or no ad code is configured.
        if (!Application.get().initBxmSdk()) {
            return;
        }

        String code = AppServer.getConfig(this).bxmBtn2;
        if (Strings.isNullOrEmpty(code)) {
            return;
        }


        ViewGroup adContainer = findViewById(R.id.bxm_ad);
        ViewGroup boxView = findViewById(R.id.bxm_box);
        // The ad renders into bxm_ad. bxm_box is passed to the listener, which makes it visible
        // only after the ad image has loaded.
        BDAdvanceNativeRenderAd renderAd = new BDAdvanceNativeRenderAd(this, adContainer, code);
        renderAd.setBdAdvanceNativeRenderListener(new RedPacketAdListener(this, code, adContainer, boxView));
        renderAd.loadAD();
    }

    /**
     * Static, unlike GoldLogActivity's adapter, because convert uses no state from the activity.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.RedPacketRecode, BaseViewHolder> {

        public QuickAdapter() {
            super(R.layout.list_item_redpacket_recode);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.RedPacketRecode item) {
            ImageView avatarView = helper.getView(R.id.avatar);
            // Clears the previous image and cancels its pending load first, so a recycled row
            // does not show another user's avatar while the new one loads or when this item has
            // none.
            if (avatarView != null) {
                avatarView.setImageDrawable(null);
                ApiClient.getImageLoader().cancelRequest(avatarView);
                if (!Strings.isNullOrEmpty(item.avatar)) {
                    ApiClient.getImageLoader().load(item.avatar).into(avatarView);
                }
            }

            // Name, time and reward are set exactly as received, with no null-to-empty conversion.
            helper.setText(R.id.name, item.name);
            helper.setText(R.id.time, item.time);
            helper.setText(R.id.amount, item.reward);
        }
    }
}
