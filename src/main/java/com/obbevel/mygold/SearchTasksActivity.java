/*
 * Shows the search-task summary and a two-column grid of search words, and opens the task web page
 * for a tapped word. Each reload fetches the task info and fills the reward, description and
 * progress views. It swaps in the word list only when the server sends a non-empty one. onCreate
 * and taps on the title ask the server to refresh with 1. Each onResume, including the one right
 * after onCreate and the one on return from a task page, asks with 0 so that progress made there
 * shows up.
 */
package com.obbevel.mygold;

import static com.google.common.base.Strings.nullToEmpty;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.service.SearchTaskServiceBackend;

import com.orhanobut.logger.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchTasksActivity extends BaseActivity {
    public RecyclerView wordList;
    /**
     * Starts with no data; reloadTasks fills it from the server reply.
     */
    public QuickAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tasks);

        findViewById(R.id.money_income_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close",null);
                SearchTasksActivity.this.finish();
            }
        });
        // Tapping the title forces a reload with refresh set, the same as on first creation.
        findViewById(R.id.world_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "reload",null);
                reloadTasks(true);
            }
        });

        adapter = new QuickAdapter(null);
        wordList = findViewById(R.id.logs);
        wordList.setLayoutManager(new GridLayoutManager(this, 2));
        wordList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchTaskServiceBackend.SearchWord item = (SearchTaskServiceBackend.SearchWord) adapter.getItem(position);
                // nullToEmpty is needed because ImmutableMap.of rejects null values.
                report("OnItemClick", "", ImmutableMap.of("word", Strings.nullToEmpty(item.word), "url", Strings.nullToEmpty(item.url)));

                Intent intent = new Intent(SearchTasksActivity.this, SearchTaskWebActivity.class);
                intent.putExtra("url", item.url);
                intent.putExtra("note", item.note);
                intent.putExtra("word", item.word);
                // These are the extras SearchTaskWebActivity reads: url is the page to open and
                // interval is the required viewing time in seconds.
                intent.putExtra("interval", item.interval);
                SearchTasksActivity.this.startActivity(intent);
            }
        });
        reloadTasks(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadTasks(false);
    }

    /**
     * Sends refresh as 1 or 0 and handles the reply asynchronously. The views are looked up on
     * each reply, so this relies on the layout set in onCreate.
     */
    public final void reloadTasks(boolean refresh) {
        SearchTaskServiceBackend backend = ApiClient.getInstance().create(SearchTaskServiceBackend.class);
        backend.getTaskInfo(refresh ? 1 : 0).enqueue(new ApiCallback<SearchTaskServiceBackend.TaskInfo>(SearchTasksActivity.this) {
            @Override
            public void onFailure(Call<SearchTaskServiceBackend.TaskInfo> call, Throwable t) {
                ToastUtils.show(SearchTasksActivity.this, "网络异常：" + t.getMessage());
                Logger.e("SearchTasksActivity loadData failed2,%s", t.getMessage());
            }

            @Override
            public void onResponse(Call<SearchTaskServiceBackend.TaskInfo> call, Response<SearchTaskServiceBackend.TaskInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SearchTaskServiceBackend.TaskInfo taskinfo = response.body();
                    TextView tv = findViewById(R.id.coin_note);
                    tv.setText(taskinfo.reward);

                    tv = findViewById(R.id.desc);
                    tv.setText(Html.fromHtml(nullToEmpty(taskinfo.desc)));

                    ((ProgressBar) findViewById(R.id.progress)).setProgress(taskinfo.progress);
                    tv = findViewById(R.id.progress_text);
                    tv.setText(Html.fromHtml(nullToEmpty(taskinfo.progressText)));
                    // A missing or empty list keeps the words already shown instead of clearing
                    // the grid.
                    if (taskinfo.words != null && !taskinfo.words.isEmpty()) {
                        adapter.setNewData(taskinfo.words);
                    }

                } else {
                    ToastUtils.show(getApplicationContext(), "网络异常：" + response.message());
                    Logger.e("SearchTasksActivity loadData failed1,%s", response.message());
                }
                // Runs after both good and bad responses, so the grid hides only when no words
                // have ever been loaded. A transport failure goes to onFailure and leaves
                // visibility as it was.
                wordList.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * An inner, non-static class so that convert can use the activity's resources; each row is
     * inflated from item_search_word.
     */
    public final class QuickAdapter extends BaseQuickAdapter<SearchTaskServiceBackend.SearchWord, BaseViewHolder> {


        public QuickAdapter(@Nullable List<SearchTaskServiceBackend.SearchWord> data) {
            super(R.layout.item_search_word, data);
        }

        @Override
        public void convert(BaseViewHolder helper, SearchTaskServiceBackend.SearchWord item) {
            // A flag of 1 shows the flag view and colours the text with the main colour; any other
            // value hides the flag and uses the normal text colour. Both branches set both
            // properties because rows are recycled and would otherwise keep an earlier word's
            // look.
            if (item.flag == 1) {
                helper.setVisible(R.id.flag, true);
                helper.setTextColor(R.id.text, getResources().getColor(R.color.main_color));
            } else {
                helper.setGone(R.id.flag, false);
                helper.setTextColor(R.id.text, getResources().getColor(R.color.textNormal));
            }
            helper.setText(R.id.text, item.word);
        }
    }

}
