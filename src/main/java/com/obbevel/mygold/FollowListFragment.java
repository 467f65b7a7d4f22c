/*
 * Lists the authors of the follow feed as a paged list, one row per author. onEvent sets the title
 * from the nickname and starts a fresh load. Scrolling to the end asks for the next page of 10.
 * offset counts raw feed items read, and shownUids holds the authors already listed across pages.
 * A fresh load resets both, so rows stay unique per author. Tapping a row posts a GotoPageEvent to
 * that user's home.
 */
package com.obbevel.mygold;

import android.os.Bundle;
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
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The people the user follows, gathered from the authors of the follow feed (params: uid,
 * nickname, sent from a user home). A row opens that user's home.
 */
public class FollowListFragment extends BaseFragment {
    public BaseQuickAdapter<FeedVideoItem, BaseViewHolder> adapter;
    public TextView titleView;
    // Feed rows read so far, the paging offset of getMyFollowV2.
    public int offset;
    /**
     * UIDs already given a row. It is cleared only by a fresh load, so duplicates are dropped
     * across pages too.
     */
    public final Set<String> shownUids = new HashSet<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.s_fragment_list, container, false);
        root.findViewById(R.id.back_btn).setOnClickListener(v -> close());
        titleView = root.findViewById(R.id.title);
        titleView.setText("关注");
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<FeedVideoItem, BaseViewHolder>(R.layout.s_item_two_lines) {
            @Override
            protected void convert(BaseViewHolder helper, FeedVideoItem item) {
                helper.setText(R.id.title, Strings.nullToEmpty(item.author))
                        .setText(R.id.desc, "ID: " + Strings.nullToEmpty(item.uid))
                        .setText(R.id.value, "已关注")
                        .setVisible(R.id.image, true);
                if (!Strings.isNullOrEmpty(item.avatar)) {
                    ApiClient.getImageLoader().load(item.avatar).into((ImageView) helper.getView(R.id.image));
                }
            }
        };
        adapter.bindToRecyclerView(list);
        // Paging always continues from offset, not from the number of rows shown.
        adapter.setOnLoadMoreListener(() -> load(true), list);
        // Opens the tapped author's home through the event bus; the list itself does not navigate.
        adapter.setOnItemClickListener((a, view, position) -> EventBus.getDefault().post(new GotoPageEvent("user_home", adapter.getItem(position).uid)));
        return root;
    }

    /**
     * The title changes only when the nickname is a String. Loading starts only once the view
     * exists and the adapter is set, so an event before onCreateView changes nothing.
     */
    @Override
    public void onEvent(Object uid, Object nickname, Object o2) {
        if (titleView != null && nickname instanceof String) {
            titleView.setText(nickname + " 的关注");
        }
        if (adapter != null) {
            load(false);
        }
    }

    private void load(boolean more) {
        if (!more) {
            // A fresh load restarts paging and forgets the authors seen, so earlier rows can
            // reappear.
            offset = 0;
            shownUids.clear();
        }
        ApiClient.getInstance().create(UgcVideoServiceBackend.class).getMyFollowV2(offset, 10).enqueue(new ApiCallback<List<FeedVideoItem>>(getContext()) {
            @Override
            public void onResponse(Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
                List<FeedVideoItem> items = response.body();
                if (!response.isSuccessful() || items == null) {
                    ToastUtils.show(getContext(), "网络异常，请稍后再试");
                    return;
                }
                // offset advances by raw items, not by rows added. For example, 10 items from 3
                // authors move offset to 10 but add only 3 rows.
                offset += items.size();
                if (!more) {
                    // Old rows are dropped only once the fresh page has arrived, so a failed
                    // reload leaves the list as it was.
                    adapter.getData().clear();
                }
                // One row per author.
                for (FeedVideoItem item : items) {
                    // A null uid becomes "", so every item without a uid shares a single row.
                    if (shownUids.add(Strings.nullToEmpty(item.uid))) {
                        adapter.getData().add(item);
                    }
                }
                // Rows were added to the data list directly, so the adapter is told the whole list
                // changed.
                adapter.notifyDataSetChanged();
                // The end is judged by the raw page size: fewer than 10 items means no more pages,
                // even if every one was a duplicate.
                if (items.size() < 10) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<List<FeedVideoItem>> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍后再试");
            }
        });
    }
}
