package com.obbevel.mygold;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Searches rooms and users by keyword. A room the user is in opens its chat, another room is asked
 * to join, a user opens the user's home.
 */
public class SearchFragment extends BaseFragment {
    public EditText searchText;
    public BaseQuickAdapter<ChatsServiceBackend.RoomItem, BaseViewHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.s_fragment_list, container, false);
        root.findViewById(R.id.back_btn).setOnClickListener(v -> close());
        root.findViewById(R.id.title).setVisibility(View.GONE);
        searchText = root.findViewById(R.id.search_text);
        searchText.setVisibility(View.VISIBLE);
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(false);
            }
            return true;
        });
        root.findViewById(R.id.search).setVisibility(View.VISIBLE);
        root.findViewById(R.id.search).setOnClickListener(v -> search(false));

        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<ChatsServiceBackend.RoomItem, BaseViewHolder>(R.layout.s_item_two_lines) {
            @Override
            protected void convert(BaseViewHolder helper, ChatsServiceBackend.RoomItem item) {
                boolean user = "user".equals(item.roomType);
                helper.setText(R.id.title, Html.fromHtml(Strings.nullToEmpty(item.name)))
                        .setText(R.id.desc, Html.fromHtml(Strings.nullToEmpty(item.desc)))
                        .setText(R.id.value, Strings.nullToEmpty(item.members) + (user ? "粉丝" : "人"))
                        .setVisible(R.id.image, true);
                if (!Strings.isNullOrEmpty(item.avatar)) {
                    ApiClient.getImageLoader().load(item.avatar).into((ImageView) helper.getView(R.id.image));
                }
            }
        };
        adapter.bindToRecyclerView(list);
        adapter.setOnLoadMoreListener(() -> search(true), list);
        adapter.setOnItemClickListener((a, view, position) -> open(adapter.getItem(position)));
        return root;
    }

    private void open(ChatsServiceBackend.RoomItem item) {
        if ("user".equals(item.roomType)) {
            EventBus.getDefault().post(new GotoPageEvent("user_home", item.roomId));
        } else if (item.status == 0) {
            EventBus.getDefault().post(new GotoPageEvent("chat", item.roomType, item.roomId));
        } else if (item.status != 2) {
            ChatsServiceBackend.RequestRoomReq req = new ChatsServiceBackend.RequestRoomReq();
            req.roomType = item.roomType;
            req.roomId = item.roomId;
            ApiClient.getInstance().create(ChatsServiceBackend.class).joinRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.JoinRoomRes>(getContext()) {
                @Override
                public void onResponse(Call<ChatsServiceBackend.JoinRoomRes> call, Response<ChatsServiceBackend.JoinRoomRes> response) {
                    ChatsServiceBackend.JoinRoomRes res = response.body();
                    if (!response.isSuccessful() || res == null) {
                        ToastUtils.show(getContext(), "网络异常，请稍后再试");
                        return;
                    }
                    ToastUtils.show(getContext(), res.message);
                    if (res.hasJoin) {
                        item.status = 0;
                        EventBus.getDefault().post(new GotoPageEvent("chat", item.roomType, item.roomId));
                    } else if (res.error == 0) {
                        item.status = 2;
                    }
                }

                @Override
                public void onFailure(Call<ChatsServiceBackend.JoinRoomRes> call, Throwable t) {
                    ToastUtils.show(getContext(), "网络异常，请稍后再试");
                }
            });
        }
    }

    private void search(boolean more) {
        int start = more ? adapter.getData().size() : 0;
        ApiClient.getInstance().create(ChatsServiceBackend.class).findRooms(searchText.getText().toString(), start, 10).enqueue(new ApiCallback<ChatsServiceBackend.FindRoomsRes>(getContext()) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.FindRoomsRes> call, Response<ChatsServiceBackend.FindRoomsRes> response) {
                ChatsServiceBackend.FindRoomsRes res = response.body();
                if (!response.isSuccessful() || res == null || res.items == null) {
                    ToastUtils.show(getContext(), "网络异常，请稍后再试");
                    return;
                }
                if (more) {
                    adapter.addData(res.items);
                } else {
                    adapter.setNewData(res.items);
                }
                if (res.items.size() < 10) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.FindRoomsRes> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍后再试");
            }
        });
    }
}
