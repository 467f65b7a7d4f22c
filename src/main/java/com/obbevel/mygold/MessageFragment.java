/*
 * Lists the conversations, 10 per page, with the title, last message and unread count of each. The
 * first page loads when the view is created, again whenever the fragment is shown after being
 * hidden, and after a login. Further pages load as the list scrolls. Tapping a row posts a
 * GotoPageEvent with the row's action and two params, so the target page depends on the server
 * data. Failures show no message: only a paging request marks its footer as failed.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginEvent;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Refreshable;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The message list: every conversation with its last message and unread count; a row opens its
 * page (action, param0, param1).
 */
public class MessageFragment extends BaseFragment implements Refreshable {
    /**
     * Created in onCreateView; refresh checks it, so calls that come earlier do nothing.
     */
    public BaseQuickAdapter<ChatsServiceBackend.ChatEnter, BaseViewHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.s_fragment_list, container, false);
        root.findViewById(R.id.back_btn).setOnClickListener(v -> close());
        ((TextView) root.findViewById(R.id.title)).setText("消息");
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<ChatsServiceBackend.ChatEnter, BaseViewHolder>(R.layout.s_item_two_lines) {
            @Override
            protected void convert(BaseViewHolder helper, ChatsServiceBackend.ChatEnter item) {
                // The title and description are rendered as HTML; null fields show as empty.
                helper.setText(R.id.title, Html.fromHtml(Strings.nullToEmpty(item.title)))
                        .setText(R.id.desc, Html.fromHtml(Strings.nullToEmpty(item.desc)))
                        .setText(R.id.value, Strings.nullToEmpty(item.count))
                        .setVisible(R.id.image, true);
                // The avatar is loaded only when there is a URL; otherwise the view keeps its
                // current image.
                if (!Strings.isNullOrEmpty(item.image)) {
                    ApiClient.getImageLoader().load(item.image).into((ImageView) helper.getView(R.id.image));
                }
            }
        };
        adapter.bindToRecyclerView(list);
        adapter.setOnLoadMoreListener(() -> load(true), list);
        adapter.setOnItemClickListener((a, view, position) -> {
            ChatsServiceBackend.ChatEnter item = adapter.getItem(position);
            // Navigation is left to whoever handles the event; the fragment only forwards the
            // row's data.
            EventBus.getDefault().post(new GotoPageEvent(item.action, item.param0, item.param1));
        });
        // The adapter is already set here, so this first refresh does load.
        refresh();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment comes back into view, such as on a tab switch, so the
        // counts stay current.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onLogin(LoginEvent event) {
        // A login changes whose conversations these are, so the list reloads from the start.
        super.onLogin(event);
        refresh();
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            load(false);
        }
    }

    private void load(boolean more) {
        // Paging starts at the number of rows shown. With 30 rows, the next request asks for 10
        // from offset 30.
        int start = more ? adapter.getData().size() : 0;
        ApiClient.getInstance().create(ChatsServiceBackend.class).getChatEnters(start, 10).enqueue(new ApiCallback<ChatsServiceBackend.GetChatEntersRes>(getContext()) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetChatEntersRes> call, Response<ChatsServiceBackend.GetChatEntersRes> response) {
                ChatsServiceBackend.GetChatEntersRes res = response.body();
                // A missing item list counts as a failure. A fresh load that fails keeps the old
                // rows and says nothing.
                if (!response.isSuccessful() || res == null || res.items == null) {
                    if (more) {
                        adapter.loadMoreFail();
                    }
                    return;
                }
                if (more) {
                    adapter.addData(res.items);
                } else {
                    // A fresh load replaces every row, so repeated refreshes do not pile up
                    // duplicates.
                    adapter.setNewData(res.items);
                }
                // Fewer than 10 items means the last page; a full page leaves load-more on.
                if (res.items.size() < 10) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetChatEntersRes> call, Throwable t) {
                // A failed fresh load shows nothing at all; only a load-more failure is marked on
                // the list footer.
                if (more) {
                    adapter.loadMoreFail();
                }
            }
        });
    }
}
