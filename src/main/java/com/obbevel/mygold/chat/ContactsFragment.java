/*
 * Shows a two-tab list of friends or group rooms that the user can search and page through, filled
 * from the chat backend service. selectTab marks one tab as current, clears the list and calls
 * loadData. loadData picks the friends or rooms request by comparing currentTab with the tab
 * views. A fresh load replaces the adapter data starting at offset 0, while a load-more appends a
 * page starting after the rows already shown. One QuickAdapter holds both kinds of item as Object
 * and picks layout and binding by runtime type. Row taps go to room settings or a user page, and a
 * room's button either opens its chat or calls joinRoom.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;

import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.MessageDialog;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ContactsFragment extends BaseFragment implements Refreshable {

    /**
     * Holds one of the two tab views and is set only by selectTab; loadData and both response
     * handlers compare it with friendsTab to pick the request and to drop answers for the other
     * tab.
     */
    public TextView currentTab;
    /**
     * One adapter serves both tabs, so its data is cleared or replaced on every tab switch and
     * fresh load.
     */
    public QuickAdapter adapter;

    public RecyclerView recyclerView;

    public TextView friendsTab, groupsTab;


    public View rootView;
    public EditText searchText;
    // The search text of the last fresh load; load-more pages continue it.
    public String loadedName = "";

    /**
     * Index 0 selects the friends tab; any other index selects groups.
     */
    private void onFriendsTabClick(View view) {
        selectTab(0);
    }

    private void onGroupsTabClick(View view) {
        selectTab(1);
    }


    /**
     * Builds the views and wires every listener, then ends with selectTab(0). That call must stay
     * last because selectTab reads searchText and clears adapter, and both are assigned above. The
     * first load is therefore the friends tab, using whatever text the box holds.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        friendsTab = rootView.findViewById(R.id.friends);
        groupsTab = rootView.findViewById(R.id.groups);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // 竖向的list
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        friendsTab.setOnClickListener((v) -> onFriendsTabClick(v));
        groupsTab.setOnClickListener((v) -> onGroupsTabClick(v));

        adapter = new QuickAdapter();
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(true);

        // Attaching through bindToRecyclerView lets the adapter reach the RecyclerView for its
        // load-more footer and empty view; setHeaderFooterEmpty(true, true) keeps header and
        // footer shown together with the empty view.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setHeaderFooterEmpty(true, true);

        rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search button starts a fresh load at offset 0 with the box's current text,
                // which also becomes loadedName for later pages.
                loadData(searchText.getText().toString(), false);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked item's runtime type picks the target. A room opens
                // RoomSettingActivity with roomType under "type" and roomId under "id", and a
                // friend posts a "user" page event carrying the uid.
                Object o = adapter.getItem(position);
                if (o instanceof ChatsServiceBackend.RoomItem) {
                    Intent in = new Intent(getActivity(), RoomSettingActivity.class);
                    in.putExtra("type", ((ChatsServiceBackend.RoomItem) o).roomType);
                    in.putExtra("id", ((ChatsServiceBackend.RoomItem) o).roomId);
                    startActivity(in);
                } else if (o instanceof ChatsServiceBackend.Friend) {
                    EventBus.getDefault().post(new GotoPageEvent("user", ((ChatsServiceBackend.Friend) o).uid, ""));

                }
            }
        });

        searchText = rootView.findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search key starts a load, but returning true for every action consumes
                // them all, so other editor actions do nothing here.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    loadData(searchText.getText().toString(), false);
                }
                return true;
            }
        });

        View clearButton = rootView.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only empties the box and starts no reload; the watcher below then hides
                // the clear button.
                searchText.setText("");
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the box holds at least one character.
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
                // Load-more keeps the search text of the last fresh load, even if the box was
                // edited since, so later pages match the first one.
                loadData(loadedName, true);
            }
        }, recyclerView);

        selectTab(0);

        return rootView;
    }

    @Override
    public void refresh() {
        // Reloads the current tab from offset 0 with an empty search, even if the box still shows
        // text, and resets loadedName to empty.
        loadData("", false);
    }

    /**
     * Requests one page of 10 rows for the current tab. The offset is 0 for a fresh load and the
     * current row count for load-more; for example, with 20 rows shown a load-more asks for offset
     * 20, count 10. A failed call or a non-success or empty-body response shows the same network
     * toast, and loadMoreFail is called only on load-more.
     */
    public final void loadData(String name, boolean loadMore) {
        if (!loadMore) {
            loadedName = name;
        }
        if (currentTab == friendsTab) {
            ApiClient.getInstance().create(ChatsServiceBackend.class).getFriends(name, loadMore ? adapter.getData().size() : 0, 10).enqueue(new ApiCallback<ChatsServiceBackend.GetFriendsRes>(getActivity()) {
                @Override
                public void onFailure(Call<ChatsServiceBackend.GetFriendsRes> call, Throwable error) {
                    if (loadMore) {
                        adapter.loadMoreFail();
                    }
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(Call<ChatsServiceBackend.GetFriendsRes> call, Response<ChatsServiceBackend.GetFriendsRes> response) {
                    // A late answer for a tab no longer selected is dropped.
                    if (currentTab != friendsTab) return;
                    ChatsServiceBackend.GetFriendsRes res = response.body();
                    if (!response.isSuccessful() || res == null) {
                        if (loadMore) {
                            adapter.loadMoreFail();
                        }
                        ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                    } else {
                        if (loadMore) {
                            // An empty or null page during load-more calls loadMoreEnd to stop
                            // paging, and the empty view is set.
                            if (res.items == null || res.items.isEmpty()) {
                                adapter.loadMoreEnd();
                                adapter.setEmptyView(R.layout.user_item_empty);
                            } else {
                                adapter.addData(res.items);
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // Rows are copied into a new List<Object> because the adapter holds
                            // mixed types. Null items give an empty list, and the empty view is
                            // then set.
                            List<Object> newData = new LinkedList<>();
                            if (res.items != null) {
                                newData.addAll(res.items);
                            }
                            adapter.setNewData(newData);

                            if (res.items == null || res.items.isEmpty()) {
                                adapter.setEmptyView(R.layout.user_item_empty);
                            }
                        }
                    }
                }
            });
        } else {
            // Same flow as the friends branch, but it calls getMyRoomJbq with the same name,
            // offset and page size of 10, and expects FindRoomsRes.
            ApiClient.getInstance().create(ChatsServiceBackend.class).getMyRoomJbq(name, loadMore ? adapter.getData().size() : 0, 10).enqueue(new ApiCallback<ChatsServiceBackend.FindRoomsRes>(getActivity()) {
                @Override
                public void onFailure(Call<ChatsServiceBackend.FindRoomsRes> call, Throwable error) {
                    if (loadMore) {
                        adapter.loadMoreFail();
                    }
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(Call<ChatsServiceBackend.FindRoomsRes> call, Response<ChatsServiceBackend.FindRoomsRes> response) {
                    // A late room answer is dropped if the friends tab has become current.
                    if (currentTab == friendsTab) return;
                    ChatsServiceBackend.FindRoomsRes res = response.body();
                    if (!response.isSuccessful() || res == null) {
                        if (loadMore) {
                            adapter.loadMoreFail();
                        }
                        ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                    } else {
                        if (loadMore) {
                            if (res.items == null || res.items.isEmpty()) {
                                adapter.loadMoreEnd();
                                adapter.setEmptyView(R.layout.user_item_empty);
                            } else {
                                adapter.addData(res.items);
                                adapter.loadMoreComplete();
                            }
                        } else {
                            List<Object> newData = new LinkedList<>();
                            if (res.items != null) {
                                newData.addAll(res.items);
                            }
                            adapter.setNewData(newData);

                            if (res.items == null || res.items.isEmpty()) {
                                adapter.setEmptyView(R.layout.user_item_empty);
                            }
                        }
                    }
                }
            });

        }


    }

    /**
     * pos is the adapter position read when the button was tapped, and the request carries the
     * room's id and type. A non-zero error code shows the server's message in a dialog. Success
     * sets status to 2 and notifies that row, so convertRoom rebinds it with the grey, disabled
     * "applied" button. A network or HTTP failure only shows a toast and leaves the item
     * unchanged.
     */
    public final void joinRoom(int pos, ChatsServiceBackend.RoomItem item) {
        ChatsServiceBackend.RequestRoomReq req = new ChatsServiceBackend.RequestRoomReq();
        req.roomId = item.roomId;
        req.roomType = item.roomType;
        ApiClient.getInstance().create(ChatsServiceBackend.class).joinRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.JoinRoomRes>(getActivity()) {

            @Override
            public void onFailure(Call<ChatsServiceBackend.JoinRoomRes> call, Throwable error) {
                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.JoinRoomRes> call, Response<ChatsServiceBackend.JoinRoomRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                } else {
                    if (response.body().error != 0) {
                        MessageDialog.show((AppCompatActivity) getActivity(), "提示", response.body().message, "确定");
                    } else {
                        item.status = 2;
                        adapter.notifyItemChanged(pos);

                    }
                }
            }
        });
    }


    /**
     * Updates selected state and bold text on both tabs, then empties the list before loading.
     * That way the old tab's rows are not shown while the new request is pending. The new load is
     * fresh and uses the box's current text.
     */
    public final void selectTab(int tabIndex) {
        TextView unselectedTab;
        if (tabIndex == 0) {
            currentTab = friendsTab;
            unselectedTab = groupsTab;
        } else {
            currentTab = groupsTab;
            unselectedTab = friendsTab;
        }
        currentTab.setSelected(true);
        currentTab.setTypeface(null, Typeface.BOLD);
        unselectedTab.setSelected(false);
        unselectedTab.setTypeface(null, Typeface.NORMAL);
        adapter.setNewData(new LinkedList<>());
        loadData(searchText.getText().toString(), false);
    }

    /**
     * Takes Friend and RoomItem objects in one list; getDefItemViewType and convert tell them
     * apart by instanceof.
     */
    public final class QuickAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

        public QuickAdapter() {
            super(null);
        }

        /**
         * Binds avatar and name, and the name goes through Html.fromHtml so markup in it is
         * rendered. A null name shows as empty. The row button posts a "chat" event of kind "user"
         * with the friend's uid.
         */
        public void convertFriend(BaseViewHolder holder, ChatsServiceBackend.Friend friend) {
            ImageView avatar = holder.getView(R.id.image);

            // With no avatar URL the image is cleared and the loader's cancelRequest is called on
            // the view, so a recycled row does not keep a picture bound for an earlier item.
            if (Strings.isNullOrEmpty(friend.avatar)) {
                avatar.setImageDrawable(null);
                ApiClient.getImageLoader().cancelRequest(avatar);
            } else {
                ApiClient.getImageLoader().load(friend.avatar).into(avatar);
            }
            holder.setText(R.id.name, Html.fromHtml(Strings.nullToEmpty(friend.name)));

            TextView button = holder.getView(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new GotoPageEvent("chat", "user", friend.uid));
                }
            });
        }


        public void convertRoom(BaseViewHolder holder, ChatsServiceBackend.RoomItem item) {
            ImageView avatar = holder.getView(R.id.image);
            if (Strings.isNullOrEmpty(item.avatar)) {
                avatar.setImageDrawable(null);
                ApiClient.getImageLoader().cancelRequest(avatar);
            } else {
                ApiClient.getImageLoader().load(item.avatar).into(avatar);
            }
            holder.setText(R.id.name, Strings.nullToEmpty(item.name));
            holder.setText(R.id.desc, Strings.nullToEmpty(item.desc));

            // There are five fixed tag slots. For example, a tags list of size 2 shows tag0 and
            // tag1 and hides tag2 to tag4. Null tags hide all five, and tags beyond the fifth are
            // not shown.
            int[] tagIds = new int[]{R.id.tag0, R.id.tag1, R.id.tag2, R.id.tag3, R.id.tag4};
            for (int i = 0; i < 5; i++) {
                if (item.tags != null && item.tags.size() > i) {
                    holder.setVisible(tagIds[i], true);
                    holder.setText(tagIds[i], Strings.nullToEmpty(item.tags.get(i)));
                } else {
                    // setGone with false hides the view, so slots without a tag take no space.
                    holder.setGone(tagIds[i], false);
                }
            }

            TextView button = holder.getView(R.id.button);
            // Status 2 shows a grey, disabled "applied" button and status 0 shows "start chat".
            // Any other value shows "join group". Colors and enabled state are set in every branch
            // because holders are recycled.
            if (item.status == 2) {
                button.setText("已申请");
                button.setTextColor(getResources().getColor(R.color.gray));
                button.setEnabled(false);
            } else if (item.status == 0) {
                button.setText("开始聊天");
                button.setTextColor(getResources().getColor(R.color.main_color));

                button.setEnabled(true);
            } else {
                button.setTextColor(getResources().getColor(R.color.main_color));
                button.setText("加入群");
                button.setEnabled(true);
            }
            // A new listener is set on every bind, so the button always acts for the item now
            // bound to this holder.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status is read when the button is tapped, so after joinRoom sets it to 2 the
                    // disabled button is redrawn and no chat is opened. Status 0 posts a chat
                    // event with the room's type and id; any other status requests to join.
                    if (item.status == 0) {
                        EventBus.getDefault().post(new GotoPageEvent("chat", item.roomType, item.roomId));
                    } else {
                        joinRoom(holder.getPosition(), item);
                    }
                }
            });
        }

        @Override
        public void convert(BaseViewHolder helper, Object item) {
            // Dispatch by runtime type; an item of any other type is left unbound.
            if (item instanceof ChatsServiceBackend.RoomItem) {
                convertRoom(helper, (ChatsServiceBackend.RoomItem) item);
            } else if (item instanceof ChatsServiceBackend.Friend) {
                convertFriend(helper, (ChatsServiceBackend.Friend) item);
            }
        }

        /**
         * Returns 1 for Friend, 2 for RoomItem and 0 otherwise; onCreateDefViewHolder maps 1 and 2
         * to the friend and room layouts.
         */
        @Override
        public int getDefItemViewType(int position) {
            Object x = mData.get(position);
            if (x instanceof ChatsServiceBackend.Friend) {
                return 1;
            } else if (x instanceof ChatsServiceBackend.RoomItem) {
                return 2;
            }
            return 0;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            int id = 0;
            if (viewType == 1) {
                id = R.layout.list_item_friend;
            } else if (viewType == 2) {
                id = R.layout.list_item_search_room;
            }
            return createBaseViewHolder(parent, id);
        }
    }
}
