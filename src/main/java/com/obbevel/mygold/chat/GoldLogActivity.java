/*
 * Shows the user's money log as a paged list. onCreate fetches the first page of 20 and replaces
 * the adapter's data with it. The adapter's load-more listener then requests further pages, using
 * the current item count as the offset, and appends each result until the server returns an empty
 * page. Both requests go through the shared adapter field. QuickAdapter renders each MoneyLog,
 * colouring the amount by its sign and the description by its remind flag.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GoldLogActivity extends BaseActivity {

    /**
     * Shared by the initial request and the load-more callback. Its data size is the paging
     * offset, so both must work on this one instance.
     */
    public QuickAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_log);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the close click first, then finishes the activity.
                report("click", "close", null);
                finish();
            }
        });


        // Starts with no data. The first page arrives asynchronously through setNewData further
        // down.
        adapter = new QuickAdapter(null);
        RecyclerView rv = findViewById(R.id.logs);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        // Only loading at the bottom of the list is used. Fetching at the top is switched off.
        adapter.setUpFetchEnable(false);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Offset-based paging. After a first page of 20 rows, getData().size() is 20, so
                // the next request is getMoneyLogs(20, 20) and returns rows 20 to 39.
                ApiClient.getInstance().create(ChatsServiceBackend.class).getMoneyLogs(adapter.getData().size(), 20).enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyLogsRes>(GoldLogActivity.this) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable throwable) {
                        // Marks the load as failed without ending paging, so the adapter can
                        // request the same offset again.
                        adapter.loadMoreFail();
                        ToastUtils.show(GoldLogActivity.this, "网络异常：" + throwable.getMessage());
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                        // An HTTP error is treated like a network failure: the load is marked
                        // failed and the server's message is shown and logged.
                        if (!response.isSuccessful()) {
                            adapter.loadMoreFail();
                            ToastUtils.show(getApplicationContext(), "网络异常：" + response.message());
                            Logger.e("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                        } else {
                            // A null body or an empty page ends paging through loadMoreEnd, and no
                            // further load-more requests follow. A non-empty page is appended, and
                            // loadMoreComplete re-arms the listener for the next page.
                            if (response.body() == null || response.body().items.size() == 0) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.addData(response.body().items);
                                adapter.loadMoreComplete();
                            }
                        }
                    }
                });
            }
        }, rv);


        // Initial load with a page size of 20, started right after the adapter is attached.
        // Failures only show a toast and leave the list empty.
        ApiClient.getInstance().create(ChatsServiceBackend.class).getMoneyLogs(adapter.getItemCount(), 20).enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyLogsRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable throwable) {
                ToastUtils.show(GoldLogActivity.this, "网络异常：" + throwable.getMessage());
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(GoldLogActivity.this, "网络异常：" + response.message());
                    Logger.e("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                } else {
                    // Replaces whatever data the adapter holds with this first page.
                    adapter.setNewData(response.body().items);
                }
            }
        });
    }

    /**
     * Not static, because convert reads colours through the enclosing activity's getResources().
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.MoneyLog, BaseViewHolder> {

        public QuickAdapter(List<ChatsServiceBackend.MoneyLog> items) {
            super(R.layout.chat_money_log_item, items);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.MoneyLog item) {
            // Null text fields are shown as empty strings.
            helper.setText(R.id.title, Strings.nullToEmpty(item.title));
            TextView amountTV = helper.getView(R.id.amount);
            amountTV.setText(Strings.nullToEmpty(item.amountText));
            // Only positive amounts get the main colour. Zero and negative amounts, for example 0
            // or -5, both fall through to textNormal.
            if (item.amount > 0) {
                amountTV.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                amountTV.setTextColor(getResources().getColor(R.color.textNormal));
            }
            TextView descTV = helper.getView(R.id.desc);
            descTV.setText(Strings.nullToEmpty(item.desc));
            // Entries flagged remind show their description in the error colour. All others use
            // desc_text2.
            if (item.remind) {
                descTV.setTextColor(getResources().getColor(R.color.notification_error));
            } else {
                descTV.setTextColor(getResources().getColor(R.color.desc_text2));
            }
            ((TextView) helper.getView(R.id.time)).setText(Strings.nullToEmpty(item.time));
        }
    }
}
