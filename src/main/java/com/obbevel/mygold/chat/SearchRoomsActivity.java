/*
 * Lets the user search chat rooms by keyword, page through the results, and then open a room's
 * settings, jump into a chat, or apply to join. onCreate connects the search field's search
 * action, the search button and the load-more listener to searchRooms, which fetches ten rooms at
 * a time. The result either replaces the adapter's list or is appended to it. An empty-keyword
 * search runs once at start. Each row's button posts a chat page event when the room's status is 0
 * and otherwise calls joinRoom, which marks the room as status 2 after a successful request and
 * redraws that row.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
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
import com.obbevel.mygold.chat.service.ChatsServiceBackend.FindRoomsRes;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.JoinRoomRes;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.RequestRoomReq;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.RoomItem;
import com.obbevel.mygold.service.AppServer;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.MessageDialog;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class SearchRoomsActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public QuickAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_rooms);
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        EditText searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action starts a search, but returning true for every action
                // consumes them all, so other editor actions get no default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchRooms(searchText.getText().toString(), false);
                }
                return true;
            }
        });
        // Load-more calls searchRooms with more set to true. The header/footer flag keeps header
        // and footer views visible while the empty view is shown.
        adapter = new QuickAdapter();
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(true);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setHeaderFooterEmpty(true, true);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRooms(searchText.getText().toString(), false);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because the listener is only given this activity's adapter.
                // Tapping the row body opens the room's settings; the row's button is handled
                // separately in convert.
                RoomItem room = (RoomItem) adapter.getItem(position);
                Intent intent = new Intent(SearchRoomsActivity.this, RoomSettingActivity.class);
                intent.putExtra("type", room.roomType);
                intent.putExtra("id", room.roomId);
                startActivity(intent);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });
        View clearButton = findViewById(R.id.clear);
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
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field has text. This also runs after
                // the clear button's setText(""), which hides the button again.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more uses whatever text is in the field now, so editing the field without
                // searching changes the query for the next page.
                searchRooms(searchText.getText().toString(), true);
            }
        }, recyclerView);
        // Initial load with an empty keyword, so rooms are listed before the user types anything.
        searchRooms("", false);
    }

    /**
     * Fetches one page of ten rooms. With more false, the offset is 0 and the result replaces the
     * list. With more true, the offset is the number of rows already shown, so after 20 rows it
     * asks for rows starting at 20 and appends them.
     */
    public final void searchRooms(String text, boolean more) {
        Call<FindRoomsRes> call = ApiClient.getInstance().create(ChatsServiceBackend.class).findRooms(text, more ? adapter.getData().size() : 0, 10);
        call.enqueue(new ApiCallback<FindRoomsRes>(this) {
            @Override
            public void onFailure(Call<FindRoomsRes> call, Throwable t) {
                // Only a load-more has a footer spinner to reset; a fresh search just shows the
                // toast.
                if (more) {
                    adapter.loadMoreFail();
                }
                ToastUtils.show(SearchRoomsActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<FindRoomsRes> call, Response<FindRoomsRes> response) {
                FindRoomsRes res = response.body();
                if (response.isSuccessful() && res != null) {
                    if (more) {
                        // An empty page ends paging, so the footer stops requesting more.
                        if (res.items == null || res.items.isEmpty()) {
                            adapter.loadMoreEnd();
                            adapter.setEmptyView(R.layout.user_item_empty);
                        } else {
                            adapter.addData(res.items);
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // The empty view covers both a null and an empty result list.
                        adapter.setNewData(res.items);
                        if (res.items == null || res.items.isEmpty()) {
                            adapter.setEmptyView(R.layout.user_item_empty);
                        }
                    }
                } else {
                    if (more) {
                        adapter.loadMoreFail();
                    }
                    ToastUtils.show(SearchRoomsActivity.this, "网络异常，请稍后再试");
                }
            }
       });
    }

    /**
     * Applying needs a base login. Without one, the WeChat login flow starts and nothing is
     * requested. position is the adapter row to redraw once the server accepts.
     */
    public final void joinRoom(int position, RoomItem room) {
        if (!AppServer.hasBaseLogged()) {
            loginWithWechat();
            return;
        }
        RequestRoomReq request = new RequestRoomReq();
        request.roomId = room.roomId;
        request.roomType = room.roomType;
        Call<JoinRoomRes> call = ApiClient.getInstance().create(ChatsServiceBackend.class).joinRoom(request);
        call.enqueue(new ApiCallback<JoinRoomRes>(this) {
            @Override
            public void onFailure(Call<JoinRoomRes> call, Throwable t) {
                ToastUtils.show(SearchRoomsActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<JoinRoomRes> call, Response<JoinRoomRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A nonzero error means the server refused; its message is shown in a dialog
                    // and the row stays as it was.
                    if (response.body().error != 0) {
                        MessageDialog.show(SearchRoomsActivity.this, "提示", response.body().message, "确定");
                    } else {
                        // Mark the room as applied for
                        room.status = 2;
                        // Redraws the row so convert shows the disabled applied-for button.
                        adapter.notifyItemChanged(position);
                    }
                } else {
                    ToastUtils.show(SearchRoomsActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    public final class QuickAdapter extends BaseQuickAdapter<RoomItem, BaseViewHolder> {

        public QuickAdapter() {
            super(R.layout.list_item_search_room);
        }

        @Override
        public void convert(BaseViewHolder holder, RoomItem room) {
            ImageView image = holder.getView(R.id.image);
            // Clearing the image when there is no avatar stops a recycled row from showing the
            // previous room's picture.
            if (Strings.isNullOrEmpty(room.avatar)) {
                image.setImageDrawable(null);
            } else {
                ApiClient.getImageLoader().load(room.avatar).into(image);
            }
            holder.setText(R.id.name, Strings.nullToEmpty(room.name));
            holder.setText(R.id.desc, Strings.nullToEmpty(room.desc));
            // There are five tag slots. Slot i shows tags[i] when that index exists and is hidden
            // otherwise, so a room with two tags shows tag0 and tag1 and hides tag2 to tag4. Tags
            // beyond the fifth are not shown.
            int [] tagIds = new int[]{R.id.tag0, R.id.tag1, R.id.tag2, R.id.tag3, R.id.tag4};
            for (int i = 0; i < tagIds.length; i++) {
                if (room.tags == null || room.tags.size() <= i) {
                    holder.setGone(tagIds[i], false);
                } else {
                    holder.setVisible(tagIds[i], true);
                    holder.setText(tagIds[i], Strings.nullToEmpty(room.tags.get(i)));
                }
            }
            TextView button = holder.getView(R.id.button);
            // Status 2 means applied-for, and the button is disabled. Status 0 offers to start
            // chatting. Any other status offers to join.
            if (room.status == 2) {
                button.setText("已申请");
                button.setTextColor(getResources().getColor(R.color.gray));
                button.setEnabled(false);
            } else if (room.status == 0) {
                button.setText("开始聊天");
                button.setTextColor(getResources().getColor(R.color.main_color));
                button.setEnabled(true);
            } else {
                button.setTextColor(getResources().getColor(R.color.main_color));
                button.setText("加入群");
                button.setEnabled(true);
            }
            // A new listener is set on each bind so it captures the room now bound to this row.
            // The row position is passed so joinRoom can redraw the row after success.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room.status == 0) {
                        EventBus.getDefault().post(new GotoPageEvent("chat", room.roomType, room.roomId));
                    } else {
                        joinRoom(holder.getPosition(), room);
                    }
                }
            });
        }
    }
}
