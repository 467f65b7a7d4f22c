/*
 * Shows a searchable list of goods from the chat backend, ten rows at a time, and lets a logged-in
 * user exchange one for score. onCreate wires the search field, the search button and the
 * adapter's load-more hook, and each of them ends in loadGoods. A new search asks for the first
 * page and replaces the list. Load-more asks from an offset equal to the rows already shown and
 * appends. Tapping a row's button stores the good's id and opens a confirm dialog, whose confirm
 * action posts the exchange for that id.
 */
package com.obbevel.mygold.duoduo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;

import com.google.common.base.Strings;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoreExchangeActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    /** The keyword of the list shown; its next pages are asked with it. */
    public String searchedKeyword = "";
    /**
     * Id of the good whose button was last tapped. It is read later by the dialog's confirm
     * handler, and stays 0 until a row is tapped.
     */
    public int selectedGoodId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate already sees it as true.
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_exchange);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        final EditText searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query, and it always asks for the first page.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchGoods(ScoreExchangeActivity.this, searchText.getText().toString(), false);
                }

                // True is returned for every action, so the field consumes all editor actions, not
                // only search.
                return true;
            }
        });

        adapter = new QuickAdapter();
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(true);
        adapter.bindToRecyclerView(recyclerView);
        // Lets the header and footer stay visible while the empty view is shown.
        adapter.setHeaderFooterEmpty(true, true);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchGoods(ScoreExchangeActivity.this, searchText.getText().toString(), false);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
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

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the field holds text.
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each next page uses the keyword of the list shown, with an offset based on the
                // rows already loaded.
                searchGoods(ScoreExchangeActivity.this, searchedKeyword, true);
            }
        }, recyclerView);

        adapter.setOnItemChildClickListener(new GoodClickListener());

        // The first page is loaded with an empty keyword when the screen opens.
        loadGoods("", false);
    }

    /**
     * Forwards to the instance method; no other logic.
     */
    public static void searchGoods(ScoreExchangeActivity activity, String keyword, boolean loadMore) {
        activity.loadGoods(keyword, loadMore);
    }

    public static QuickAdapter getAdapter(ScoreExchangeActivity activity) {
        return activity.adapter;
    }

    /**
     * Binds each good to one list_item_good row.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Good, BaseViewHolder> {

        public QuickAdapter() {
            super(R.layout.list_item_good);
        }

        @Override
        public void convert(BaseViewHolder viewHolder, ChatsServiceBackend.Good item) {
            ImageView imageView = viewHolder.getView(R.id.image);
            // A missing icon clears the image, so a recycled row does not keep the previous good's
            // picture.
            if (Strings.isNullOrEmpty(item.icon)) {
                imageView.setImageDrawable(null);
            } else {
                ApiClient.getImageLoader().load(item.icon).into(imageView);
            }

            ((TextView) viewHolder.getView(R.id.name)).setText(item.title);
            ((TextView) viewHolder.getView(R.id.desc)).setText(item.desc);
            ((TextView) viewHolder.getView(R.id.counts)).setText(item.counts);
            ((TextView) viewHolder.getView(R.id.date)).setText(item.date);

            // Routes taps on the row's button to the adapter's child-click listener, which is set
            // to GoodClickListener in onCreate.
            viewHolder.addOnClickListener(R.id.button);
        }
    }

    public final void loadGoods(String keyword, final boolean loadMore) {
        ChatsServiceBackend service = ApiClient.getInstance().create(ChatsServiceBackend.class);

        // Paging offset is the number of rows already in the adapter. With 30 rows shown, the
        // request is offset 30, limit 10. A new search starts at 0.
        int offset = loadMore ? adapter.getData().size() : 0;

        // The page size of 10 is also the threshold used below to decide whether more pages exist.
        Call<List<ChatsServiceBackend.Good>> call = service.getGoods(keyword, offset, 10);
        call.enqueue(new ApiCallback<List<ChatsServiceBackend.Good>>(this) {
            @Override
            public void onFailure(Call<List<ChatsServiceBackend.Good>> apiCall, Throwable throwable) {
                // loadMoreFail only applies to a paging call, letting the footer offer a retry. A
                // failed first page only toasts and leaves the current list untouched.
                if (loadMore) {
                    getAdapter(ScoreExchangeActivity.this).loadMoreFail();
                }
                ToastUtils.show(ScoreExchangeActivity.this, "网络异常，请稍后再试:\n" + throwable.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<List<ChatsServiceBackend.Good>> apiCall, Response<List<ChatsServiceBackend.Good>> apiResponse) {

                List<ChatsServiceBackend.Good> goods = apiResponse.body();

                if (apiResponse.isSuccessful() && goods != null) {
                    if (loadMore) {
                        // A short page means the end. For example, 7 rows are appended and
                        // loadMoreEnd stops further requests. A full page of 10 calls
                        // loadMoreComplete, so the next scroll asks again, and that request may
                        // come back empty.
                        if (goods.isEmpty() || goods.size() < 10) {
                            getAdapter(ScoreExchangeActivity.this).addData(goods);
                            getAdapter(ScoreExchangeActivity.this).loadMoreEnd();
                            getAdapter(ScoreExchangeActivity.this).setEmptyView(R.layout.user_item_empty);
                        } else {
                            getAdapter(ScoreExchangeActivity.this).addData(goods);
                            getAdapter(ScoreExchangeActivity.this).loadMoreComplete();
                        }

                    } else {
                        // The list is replaced and the keyword recorded only when a first page
                        // succeeds. After a failed search, paging still uses the keyword of the
                        // list on screen.
                        getAdapter(ScoreExchangeActivity.this).setNewData(goods);
                        searchedKeyword = keyword;

                        // The empty view is set only when the first page has no rows.
                        if (goods.isEmpty()) {
                            getAdapter(ScoreExchangeActivity.this).setEmptyView(R.layout.user_item_empty);
                        }
                    }

                } else {
                    // An error status or a null body is handled the same way as a network failure.
                    if (loadMore) {
                        getAdapter(ScoreExchangeActivity.this).loadMoreFail();
                    }
                    ToastUtils.show(ScoreExchangeActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    public class GoodClickListener implements BaseQuickAdapter.OnItemChildClickListener {

        public GoodClickListener() {
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            // The cast row is used only in the button branch below.
            ChatsServiceBackend.Good entity = (ChatsServiceBackend.Good) adapter.getItem(position);

            if (view.getId() == R.id.button) {
                // Without a base login, WeChat login starts and no dialog opens.
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }
                // Kept in a field because the dialog's confirm handler reads it later. Another tap
                // before confirming overwrites it.
                selectedGoodId = entity.id;
                com.kongzue.dialog.v3.CustomDialog.show(ScoreExchangeActivity.this, R.layout.dialog_score_exchange, new com.kongzue.dialog.v3.CustomDialog.OnBindView() {
                    @Override
                    public void onBind(final com.kongzue.dialog.v3.CustomDialog dialog, View view) {
                        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.doDismiss();
                            }
                        });

                        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog closes before the request is sent. Nothing retries a
                                // failed exchange.
                                dialog.doDismiss();

                                ChatsServiceBackend service = ApiClient.getInstance().create(ChatsServiceBackend.class);
                                service.scoreExchange(selectedGoodId).enqueue(new Callback<ChatsServiceBackend.BaseRes>() {

                                    @Override
                                    public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                                        ToastUtils.show(ScoreExchangeActivity.this, "网络异常，请稍候再试");
                                    }

                                    @Override
                                    public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                                        // An error status or a null body gets the same network
                                        // message as onFailure.
                                        if (response.isSuccessful() && response.body() != null) {
                                            ChatsServiceBackend.BaseRes res = response.body();
                                            // Error 0 is success. Any nonzero code shows the same
                                            // insufficient-activity message, whatever the code.
                                            if (res.error == 0) {
                                                ToastUtils.show(ScoreExchangeActivity.this, "兑换成功，已存入您的钱包");
                                            } else {
                                                ToastUtils.show(ScoreExchangeActivity.this, "活跃度不足");
                                            }
                                        } else {
                                            ToastUtils.show(ScoreExchangeActivity.this, "网络异常，请稍候再试");
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).show();
            }
        }
    }
}
