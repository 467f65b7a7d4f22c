/*
 * Lists chat rooms and users that match a keyword, fills them into a RecyclerView ten at a time,
 * and lets the user join a room, open a chat, follow or unfollow a user, or open a user's home
 * page. searchRooms is the one path to the server: a plain search replaces the list and records
 * searchedKeyword, and each load-more appends the next page for that recorded keyword.
 * QuickAdapter draws "user" entries with a follow button and all other entries with a join button.
 * Join and follow results are written back into the RoomItem's status field, and the row or button
 * is then redrawn from it.
 */
package com.obbevel.mygold.duoduo;

import android.graphics.Color;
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
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.FindRoomsRes;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.JoinRoomRes;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.RequestRoomReq;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.RoomItem;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UgcVideoServiceBackend;

import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.MessageDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DSearchRoomsActivity extends BaseActivity {

    public RecyclerView recyclerView;
    /**
     * Read once from the "touid" intent extra in onCreate; when true every search goes to
     * listMyRooms instead of findRooms.
     */
    public boolean toUid = false;
    public QuickAdapter adapter;
    /** The keyword of the list shown; its next pages are asked with it. */
    public String searchedKeyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        statusBarEnabled = true;

        super.onCreate(savedInstanceState);

        toUid = getIntent().getBooleanExtra("touid", false);

        setContentView(R.layout.activity_search_rooms);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        final EditText searchInput = findViewById(R.id.search_text);
        // Returns true for every editor action, so all IME actions are consumed, but only the
        // search action starts a search.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchRooms(searchInput.getText().toString(), false);
                }
                return true;
            }
        });

        // Created with null data; the first searchRooms reply supplies the list through
        // setNewData.
        adapter = new QuickAdapter(null);
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(true);
        adapter.bindToRecyclerView(recyclerView);
        // Lets header and footer stay visible while the empty view is shown.
        adapter.setHeaderFooterEmpty(true, true);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRooms(searchInput.getText().toString(), false);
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
                // Only empties the box; the watcher below then hides this button, and the list
                // keeps its last results until a new search.
                searchInput.setText("");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible exactly while the box holds text.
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
                // Pages with the keyword of the list on screen, not the box text, so edits typed
                // without searching do not mix results from two keywords.
                searchRooms(searchedKeyword, true);
            }
        }, recyclerView);

        // Taps on the child views registered in QuickAdapter.convert for user rows arrive here;
        // room join buttons use their own listeners.
        adapter.setOnItemChildClickListener(new RoomChildClickListener());

        // Fills the list on open with an empty keyword.
        searchRooms("", false);
    }

    /**
     * The offset is the current item count for a load-more and 0 for a new search; the page size
     * is 10. A new search replaces the list and records the keyword only on a successful reply, so
     * a failed search leaves the old list and old paging keyword in place.
     */
    public final void searchRooms(String keyword, boolean pagination) {
        // touid 时只列出自己的群，否则搜索全部群
        (toUid ? ApiClient.getInstance().create(ChatsServiceBackend.class)
                .listMyRooms(keyword, pagination ? adapter.getData().size() : 0, 10)
                : ApiClient.getInstance().create(ChatsServiceBackend.class)
                .findRooms(keyword, pagination ? adapter.getData().size() : 0, 10))
                .enqueue(new ApiCallback<ChatsServiceBackend.FindRoomsRes>(this) {

                    @Override
                    public void onFailure(Call<ChatsServiceBackend.FindRoomsRes> call, Throwable t) {
                        // A failed page must be reported to the adapter, or its footer stays in
                        // the loading state; a failed first search has no footer to reset.
                        if (pagination) {
                            adapter.loadMoreFail();
                        }
                        ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍后再试:\n" + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.FindRoomsRes> call, Response<ChatsServiceBackend.FindRoomsRes> response) {

                        FindRoomsRes findRoomsRes = response.body();
                        if (response.isSuccessful() && findRoomsRes != null) {

                            if (pagination) {
                                // A short page is the last one: with 20 rows shown, a reply of 7
                                // items is appended and paging stops at 27, while a reply of
                                // exactly 10 keeps load-more open for offset 30.
                                if (findRoomsRes.items == null || findRoomsRes.items.isEmpty() || findRoomsRes.items.size() < 10) {
                                    if (findRoomsRes.items != null) {
                                        adapter.addData(findRoomsRes.items);
                                    }
                                    adapter.loadMoreEnd();
                                    // The empty view only shows when the adapter holds no data, so
                                    // after appended rows it stays hidden.
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                } else {
                                    adapter.addData(findRoomsRes.items);
                                    adapter.loadMoreComplete();
                                }
                            } else {
                                // setNewData also resets the adapter's load-more state for the
                                // fresh list.
                                adapter.setNewData(findRoomsRes.items);
                                searchedKeyword = keyword;
                                if (findRoomsRes.items == null || findRoomsRes.items.isEmpty()) {
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                }
                            }
                        } else {
                            // A non-2xx reply or an empty body is handled like a network failure.
                            if (pagination) {
                                adapter.loadMoreFail();
                            }
                            ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍后再试");
                        }
                    }
                });
    }

    /**
     * Sends a join request for the room, or starts the login flow first when the user is not
     * logged in. On error code 0 the item is marked status 2 and row position is rebound, so
     * convert shows the disabled applied label; any other code shows the server's message in a
     * dialog and leaves the item unchanged.
     */
    public final void joinRoom(final int position, final RoomItem roomItem) {
        if (!AppServer.hasBaseLogged()) {
            loginWithWechat();
            return;
        }
        RequestRoomReq requestRoomReq = new RequestRoomReq();
        requestRoomReq.roomId = roomItem.roomId;
        requestRoomReq.roomType = roomItem.roomType;

        ApiClient.getInstance().create(ChatsServiceBackend.class)
                .joinRoom(requestRoomReq)
                .enqueue(new ApiCallback<JoinRoomRes>(this){

                    @Override
                    public void onFailure(Call<JoinRoomRes> call, Throwable t) {
                        ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍后再试:\n" + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<JoinRoomRes> call, Response<JoinRoomRes> response) {
                        JoinRoomRes joinRoomRes = response.body();
                        if (response.isSuccessful() && joinRoomRes != null) {
                            // A nonzero error arrives in a successful HTTP reply, so it is checked
                            // apart from transport failure.
                            if (joinRoomRes.error != 0){
                                MessageDialog.show(DSearchRoomsActivity.this,
                                        "提示",
                                                joinRoomRes.message,
                                        "确定");
                            } else {
                                roomItem.status = 2;
                                // Reruns convert for this row only; position must be the row's
                                // adapter position, as passed from the join button.
                                adapter.notifyItemChanged(position);
                            }
                        } else {
                            ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍后再试");
                        }
                    }
                });
    }

    /**
     * Status 0 shows the follow button, 1 shows the followed style, 2 hides it. Any other value
     * leaves the view as it was.
     */
    public final void setFollowState(int status, TextView followView) {
        if (status == 0) {
            followView.setVisibility(View.VISIBLE);
            followView.setBackgroundResource(R.drawable.follow_bt_bg);
            followView.setText("+ 关注");
            followView.setTextColor(Color.parseColor("#FFFFFFFF"));
        } else if (status == 1) {
            followView.setVisibility(View.VISIBLE);
            followView.setBackgroundResource(R.drawable.followed_bt_bg);
            followView.setText("已关注");
            followView.setTextColor(Color.parseColor("#FFBBBBBB"));
        }else if (status == 2) {
            followView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between two row layouts per item and binds each; its click handling covers both
     * views and fires network calls through the enclosing activity.
     */
    public final class QuickAdapter extends BaseQuickAdapter<RoomItem, BaseViewHolder> {

        public QuickAdapter(List<RoomItem> items) {
            super(items);
            setMultiTypeDelegate(new MultiTypeDelegate<RoomItem>() {
                @Override
                public int getItemType(RoomItem entity) {
                    // Only the exact roomType "user" gets type 0; null or any other value gets
                    // type 1.
                    if ("user".equals(entity.roomType)) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            getMultiTypeDelegate()
                    .registerItemType(0, R.layout.suggest_item)
                    .registerItemType(1, R.layout.ddlist_item_search_room);
        }

        @Override
        public void convert(BaseViewHolder holder, RoomItem item) {
            // The view type already chosen by the delegate decides which ids exist in this holder,
            // so each branch reads only its own layout's views.
            int itemViewType = holder.getItemViewType();
            if (itemViewType == 0) {
                CircleImageView headView = holder.getView(R.id.iv_head);
                TextView followView = holder.getView(R.id.addFollow);
                setFollowState(item.status, followView);
                // A missing or empty avatar skips the image load.
                if (!Strings.isNullOrEmpty(item.avatar)) {
                    ApiClient.getImageLoader()
                            .load(item.avatar)
                            .into(headView);
                }

                holder.setText(R.id.tv_uid, "用户ID: "+item.roomId);

                holder.setText(R.id.tv_nickname, item.name);
                holder.setText(R.id.tv_followers, "粉丝数: "+item.members);
                // These five ids route taps to RoomChildClickListener, which follows for addFollow
                // and opens the user's page for the others.
                holder.addOnClickListener(R.id.iv_head);
                holder.addOnClickListener(R.id.tv_nickname);
                holder.addOnClickListener(R.id.tv_uid);
                holder.addOnClickListener(R.id.tv_followers);
                holder.addOnClickListener(R.id.addFollow);
            } else if (itemViewType == 1) {
                ImageView logo = holder.getView(R.id.image);
                if (Strings.isNullOrEmpty(item.avatar)) {
                    // Clearing the image keeps a recycled row from showing the previous item's
                    // logo.
                    logo.setImageDrawable(null);
                } else {
                    ApiClient.getImageLoader()
                            .load(item.avatar)
                            .into(logo);
                }
                holder.setText(R.id.name, item.name);
                holder.setText(R.id.members, item.members);
                holder.setText(R.id.score, item.score);
                String tag1 = item.tag1;
                // Each tag is hidden when null or empty so a recycled row does not keep an old
                // tag.
                if (tag1 != null && !tag1.isEmpty()) {
                    holder.setVisible(R.id.tag1, true);
                    holder.setText(R.id.tag1, item.tag1);
                } else {
                    holder.setVisible(R.id.tag1, false);
                }
                String tag2 = item.tag2;
                if (tag2 != null && !tag2.isEmpty()) {
                    holder.setVisible(R.id.tag2, true);
                    holder.setText(R.id.tag2, item.tag2);
                } else {
                    holder.setVisible(R.id.tag2, false);
                }

                TextView join = holder.getView(R.id.button);
                // Status 2 disables the button; status 0 leads to chat; any other status offers to
                // join.
                if (item.status == 2) {
                    join.setText("已申请");
                    join.setEnabled(false);
                }else{
                    if (item.status == 0) {
                        join.setText("聊一聊");
                        join.setEnabled(true);
                    } else {
                        join.setText("加入群");
                        join.setEnabled(true);
                    }
                }
                join.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.status == 0) {
                            // Status 0 opens the chat through the event bus without a server call.
                            EventBus.getDefault().post(new GotoPageEvent("chat", item.roomType, item.roomId));
                        } else {
                            // Passes the holder's position at click time, which joinRoom uses to
                            // refresh the row.
                            requestJoinRoom(DSearchRoomsActivity.this, holder.getPosition(), item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles taps on the user rows' child views; the follow path updates the item before the
     * server answers and undoes that change if the call fails.
     */
    public class RoomChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {

        public RoomChildClickListener() {
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The item is read by adapter position, so it is the row that was tapped at click
            // time.
            RoomItem item = (RoomItem) adapter.getItem(position);
            if (view.getId() == R.id.addFollow) {
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }
                // view is the tapped addFollow view, so the lookup returns that same view.
                TextView followView = view.findViewById(R.id.addFollow);
                Call<Void> followApi;
                // The status is flipped and the button redrawn before the request is sent. On
                // failure a toast appears, and the status and button are flipped back.
                if (item.status == 0) {
                    item.status = 1;
                    followApi = ApiClient.getInstance().create(UgcVideoServiceBackend.class).follow(item.roomId, "", "", 0L);
                } else {
                    item.status = 0;
                    followApi = ApiClient.getInstance().create(UgcVideoServiceBackend.class).unFollow(item.roomId, "", "", 0L);
                }
                updateFollowButton(DSearchRoomsActivity.this, item.status, followView);
                followApi.enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Reverses the earlier flip: 1 goes back to 0, and 0 back to 1.
                        item.status = item.status == 0 ? 1 : 0;
                        updateFollowButton(DSearchRoomsActivity.this, item.status, followView);
                        ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍候再试");
                    }

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Only the HTTP status is checked; the Void body is not read.
                        if (!response.isSuccessful()) {
                            item.status = item.status == 0 ? 1 : 0;
                            updateFollowButton(DSearchRoomsActivity.this, item.status, followView);
                            ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍候再试");
                        }
                    }
                });

            } else if (view.getId() == R.id.iv_head ||
                    view.getId() == R.id.tv_nickname ||
                    view.getId() == R.id.tv_followers ||
                    view.getId() == R.id.tv_uid) {
                // The activity closes before the event is posted, and the receiver of
                // GotoPageEvent opens the user's home page.
                finish();
                EventBus.getDefault().post(new GotoPageEvent("user_home", item.roomId));
            }
        }
    }

    /**
     * Static entry to searchRooms on the given activity.
     */
    public static void searchRooms(DSearchRoomsActivity dSearchRoomsActivity, String keyword, boolean pagination) {
        dSearchRoomsActivity.searchRooms(keyword, pagination);
    }
    /**
     * Static entry used by the join button listener to call joinRoom on the given activity.
     */
    public static void requestJoinRoom(DSearchRoomsActivity dSearchRoomsActivity, int position, RoomItem item) {
        dSearchRoomsActivity.joinRoom(position, item);
    }

    /**
     * Static entry used by the follow handler to redraw the button through setFollowState.
     */
    public static void updateFollowButton(DSearchRoomsActivity dSearchRoomsActivity, int follow, TextView followView) {
        dSearchRoomsActivity.setFollowState(follow, followView);
    }

    /**
     * Returns the given activity's adapter field, which is null until onCreate has run.
     */
    public static QuickAdapter getAdapter(DSearchRoomsActivity dSearchRoomsActivity) {
        return dSearchRoomsActivity.adapter;
    }
}
