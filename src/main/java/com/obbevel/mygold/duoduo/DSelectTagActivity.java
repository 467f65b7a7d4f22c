/*
 * Lets the user pick one tag from a server list that is searched again on each keystroke and paged
 * ten at a time. loadTags sends every request, always querying the current search box text;
 * lastKeyword is shared between the request and its callback so a reply whose query no longer
 * matches the box is dropped. A tap on a row returns the tag to the caller with result code 1002
 * and closes the screen.
 */
package com.obbevel.mygold.duoduo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.UgcVideoServiceBackend;

import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DSelectTagActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    /**
     * Last keyword passed to loadTags; a callback resets it to the box text, and a non-append call
     * with a different keyword restarts paging at offset 0.
     */
    public String lastKeyword = "";
    public EditText searchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_tag);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        searchText = findViewById(R.id.search_text);

        // The adapter starts empty; loadTags fills or extends it.
        adapter = new QuickAdapter();
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(true);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setHeaderFooterEmpty(true, true);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before closing; peekDecorView can return null before the
                // window is set up, hence the check.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getWindow().peekDecorView();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
        });

        final View clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change starts a fresh, non-append load, so typing sends one request
                // per edit.
                searchTags(DSelectTagActivity.this, searchText.getText().toString(), false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // 上拉刷新
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Reads the box text so the next page continues the same query as the list shown.
                searchTags(DSelectTagActivity.this, searchText.getText().toString(), true);
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item still closes the screen, but without setting a result.
                UgcVideoServiceBackend.TagItem item = (UgcVideoServiceBackend.TagItem) adapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("tag", item.tag);
                    // The caller reads the chosen tag from the "tag" extra under result code 1002.
                    setResult(1002, intent);
                }
                finish();
            }
        });

        // On open, lastKeyword is still "" and the list is empty, so this asks for offset 0.
        loadTags("", false);
    }

    /**
     * Static entry to loadTags on the given activity.
     */
    public static void searchTags(DSelectTagActivity dSelectTagActivity, String keyword, boolean append) {
        dSelectTagActivity.loadTags(keyword, append);
    }

    /**
     * The offset is the number of tags already shown. With 20 on screen, a load-more asks for
     * offset 20. It falls back to 0 only for a non-append call whose keyword differs from the last
     * request sent.
     */
    public final void loadTags(String keyword, boolean append) {

        int offset = adapter.getData().size();
        // 只有换了关键词的新搜索才从头开始
        if (!lastKeyword.equals(keyword) && !append) {
            offset = 0;
        }
        // Stored before the request so the next call compares against this keyword even while this
        // one is pending.
        lastKeyword = keyword;
        // Captured now so the callback can tell whether the box text changed while the request was
        // out.
        final String query = searchText.getText().toString();
        ApiClient.getInstance().create(UgcVideoServiceBackend.class)
                .getTags(query, offset, 10)
                .enqueue(new ApiCallback<List<UgcVideoServiceBackend.TagItem>>(this) {

                    @Override
                    public void onFailure(Call<List<UgcVideoServiceBackend.TagItem>> call, Throwable t) {
                        // Keeps lastKeyword in line with the box after a failure, so the next call
                        // with the same text does not restart at 0.
                        lastKeyword = searchText.getText().toString();
                        if (append) {
                            adapter.loadMoreFail();
                        }
                        ToastUtils.show(DSelectTagActivity.this, "网络异常，请稍后再试:\n" + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<List<UgcVideoServiceBackend.TagItem>> call, Response<List<UgcVideoServiceBackend.TagItem>> response) {

                        List<UgcVideoServiceBackend.TagItem> items = response.body();
                        lastKeyword = searchText.getText().toString();
                        // A reply for text that has since changed is dropped; the newer search
                        // fills the list.
                        if (!query.equals(lastKeyword)) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {

                            if (append) {
                                // Paging stops only on an empty page; any page with items, even
                                // shorter than 10, keeps load-more open.
                                if (items == null || items.isEmpty()) {
                                    adapter.loadMoreEnd();
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                } else {
                                    adapter.addData(items);
                                    adapter.loadMoreComplete();
                                }
                            } else {
                                // A new search replaces the list; a null body is already rejected
                                // above, so items here is not null.
                                adapter.setNewData(items);
                                if (items == null || items.isEmpty()) {
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                }
                            }
                        } else {
                            if (append) {
                                adapter.loadMoreFail();
                            }
                            ToastUtils.show(DSelectTagActivity.this, "网络异常，请稍后再试");
                        }
                    }
                });
    }

    public final class QuickAdapter extends BaseQuickAdapter<UgcVideoServiceBackend.TagItem, BaseViewHolder> {

        public QuickAdapter() {
            // Every row uses the single list_item_select_tag layout.
            super(R.layout.list_item_select_tag);
        }

        @Override
        public void convert(BaseViewHolder helper, UgcVideoServiceBackend.TagItem item) {
            TextView name = helper.getView(R.id.name);
            name.setText(item.tag);

            TextView txNum = helper.getView(R.id.txCount);
            txNum.setText(item.count);
        }
    }

    /**
     * Returns the given activity's adapter field, which is null until onCreate has run.
     */
    public static QuickAdapter getAdapter(DSelectTagActivity dSelectTagActivity) {
        return dSelectTagActivity.adapter;
    }
}
