/*
 * Shows the balance, a note and the income records. The first page of 20 reloads on every resume,
 * and later pages load as the list scrolls. Each response also refreshes the balance, the note and
 * whether the withdraw button is enabled. The button opens the v2 withdraw screen; coming back
 * resumes this screen and reloads its data.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.ChatDoWithdrawV2Activity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Balance and income records, page by page, with a button to withdraw at once (the v2 withdraw
 * screen).
 */
public class ImmediatelyWithdrawActivity extends BaseActivity {
    /**
     * Holds the records loaded so far; its size is the start offset of the next page.
     */
    public LogAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_info);
        ((TextView) findViewById(R.id.title)).setText("收益记录");
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        TextView button = findViewById(R.id.button);
        button.setText("立即提现");
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> startActivity(new Intent(this, ChatDoWithdrawV2Activity.class)));

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LogAdapter();
        adapter.bindToRecyclerView(list);
        adapter.setOnLoadMoreListener(() -> loadLogs(true), list);
    }

    /**
     * Loads on every resume rather than in onCreate, so the balance and records are current after
     * a withdrawal.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadLogs(false);
    }

    private void loadLogs(boolean more) {
        // Paging starts at the number of rows shown. With 40 rows, the next request asks for 20
        // records from offset 40.
        int start = more ? adapter.getData().size() : 0;
        ApiClient.getInstance().create(ChatsServiceBackend.class).getMoneyLogs(start, 20).enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyLogsRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                ChatsServiceBackend.GetMoneyLogsRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.show(ImmediatelyWithdrawActivity.this, "网络异常，请稍后再试");
                    // Only a paging request has a load-more footer to mark as failed; a failed
                    // first load just leaves the screen as it was.
                    if (more) {
                        adapter.loadMoreFail();
                    }
                    return;
                }
                ((TextView) findViewById(R.id.note)).setText(Strings.nullToEmpty(res.money));
                ((TextView) findViewById(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(res.note)));
                // The server decides whether withdrawing is allowed each time the data loads.
                findViewById(R.id.button).setEnabled(res.enableWithdraw);
                if (more) {
                    adapter.addData(res.items);
                } else {
                    // A fresh load replaces all rows, so a resume does not append duplicates.
                    adapter.setNewData(res.items);
                }
                // Fewer than 20 records means the last page; a full page keeps paging open.
                if (res.items.size() < 20) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable t) {
                ToastUtils.show(ImmediatelyWithdrawActivity.this, "网络异常，请稍后再试");
                if (more) {
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * One record per row: the title as HTML, then the time and description on the second line,
     * then the amount text.
     */
    public static final class LogAdapter extends BaseQuickAdapter<ChatsServiceBackend.MoneyLog, BaseViewHolder> {
        public LogAdapter() {
            super(R.layout.s_item_two_lines);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChatsServiceBackend.MoneyLog item) {
            // A null time shows as empty before the description.
            helper.setText(R.id.title, Html.fromHtml(item.title))
                    .setText(R.id.desc, Strings.nullToEmpty(item.time) + " " + item.desc)
                    .setText(R.id.value, item.amountText);
        }
    }
}
