/*
 * Shows the server's room types grouped under headers, two choices per row, and returns the chosen
 * type to the caller. loadData shows a wait dialog, fetches the types and flattens them into a
 * list of GroupHeader and RoomTypePair objects. The adapter maps these objects to two view types.
 * A network failure or an error reply shows a toast and closes the screen. Tapping either half of
 * a row sets result code 1 with that type's typeId and typeName extras and finishes.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.dialog.v3.TipDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.GetRoomTypesRes;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.RoomType;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.WaitDialog;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SelectRoomTypeActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public QuickAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_typies);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts with no data; loadData fills the rows.
        adapter = new QuickAdapter(null);
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // All types arrive in one response, so paging is turned off.
        adapter.setEnableLoadMore(false);
        adapter.setUpFetchEnable(true);
        adapter.bindToRecyclerView(recyclerView);
        loadData();
    }

    public final void loadData() {
        TipDialog dialog = WaitDialog.show(this, "");
        Call<GetRoomTypesRes> call = ApiClient.getInstance().create(ChatsServiceBackend.class).getRoomTypes();
        call.enqueue(new ApiCallback<GetRoomTypesRes>(this) {
            @Override
            public void onFailure(Call<GetRoomTypesRes> call, Throwable t) {
                // The wait dialog is dismissed first in both callbacks so it never outlives the
                // request.
                dialog.doDismiss();
                ToastUtils.show(SelectRoomTypeActivity.this, "网络异常, 请稍后再试");
                finish();
            }

            @Override
            public void onResponse(Call<GetRoomTypesRes> call, Response<GetRoomTypesRes> response) {
                dialog.doDismiss();
                // Anything other than an HTTP success with error 0 and a non-null types list
                // counts as failure and closes the screen.
                if (response.isSuccessful() && response.body() != null && response.body().error == 0 && response.body().types != null) {
                    // Build rows: a header for each group, then the group's types two per row
                    String currGroup = "";
                    List<Object> items = new LinkedList<>();
                    RoomTypePair roomTypes = new RoomTypePair();
                    for (RoomType type : response.body().types) {
                        // A header is inserted whenever a type's group differs from the previous
                        // type's group, so types in one group must be adjacent to share a single
                        // header.
                        if (!currGroup.equals(type.group)) {
                            // The group is stored null-safe, so a null group gets an empty header
                            // label.
                            currGroup = Strings.nullToEmpty(type.group);
                            GroupHeader header = new GroupHeader();
                            header.group = currGroup;
                            // A full pair was already added when its second slot was filled, so
                            // only a half pair from the previous group is flushed here. This keeps
                            // the half pair from being lost or mixed into the next group.
                            if (roomTypes.first != null && roomTypes.second == null) {
                                items.add(roomTypes);
                            }
                            items.add(header);
                            roomTypes = new RoomTypePair();
                        }
                        RoomTypeInfo info = new RoomTypeInfo();
                        info.icon = type.icon;
                        info.name = type.name;
                        info.id = type.id;
                        // Slots fill in order: first, then second (the pair is added to items at
                        // that moment), then a new pair for the next type. For example, types A, B
                        // and C in one group give rows [A|B] and [C|], and the last row is added
                        // after the loop.
                        if (roomTypes.first == null) {
                            roomTypes.first = info;
                        } else if (roomTypes.second == null){
                            roomTypes.second = info;
                            items.add(roomTypes);
                        } else {
                            roomTypes = new RoomTypePair();
                            roomTypes.first = info;
                        }
                    }
                    // Flushes the trailing half pair; a full pair is already in items.
                    if (roomTypes.first != null && roomTypes.second == null) {
                        items.add(roomTypes);
                    }
                    adapter.setNewData(items);
                } else {
                    ToastUtils.show(SelectRoomTypeActivity.this, "网络异常, 请稍后再试");
                    finish();
                }
            }
        });
    }

    /**
     * One row of up to two types. second is null when a group has an odd number of types.
     */
    public static class RoomTypePair {
        public RoomTypeInfo first;
        public RoomTypeInfo second;
    }

    public static class GroupHeader {
        public String group;
    }

    public static class RoomTypeInfo {
        public String icon;
        public String name;
        public String id;
    }

    public final class QuickAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

        public QuickAdapter(List<Object> items) {
            super(items);
        }

        /**
         * Headers use view type 1 and pairs use type 2; onCreateDefViewHolder inflates the
         * matching layout for each.
         */
        @Override
        public int getDefItemViewType(int position) {
            Object item = mData.get(position);
            if (item instanceof GroupHeader) {
                return 1;
            } else if (item instanceof RoomTypePair) {
                return 2;
            }
            return super.getDefItemViewType(position);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return createBaseViewHolder(parent, R.layout.list_item_room_types_header);
            } else if (viewType == 2) {
                return createBaseViewHolder(parent, R.layout.list_item_room_types);
            }
            return null;
        }

        @Override
        public void convert(BaseViewHolder holder, Object item) {
            if (item instanceof GroupHeader) {
                holder.setText(R.id.name, Strings.nullToEmpty(((GroupHeader) item).group));
            } else if (item instanceof RoomTypePair) {
                RoomTypePair pair = (RoomTypePair) item;
                // An empty slot is made invisible, not gone, so it keeps its layout space and the
                // other card stays in place.
                if (pair.first != null) {
                    holder.setVisible(R.id.select1, true);
                    holder.setText(R.id.select1_icon, Strings.nullToEmpty(pair.first.icon));
                    holder.setText(R.id.select1_name, Strings.nullToEmpty(pair.first.name));
                } else {
                    holder.setVisible(R.id.select1, false);
                }
                if (pair.second != null) {
                    holder.setVisible(R.id.select2, true);
                    holder.setText(R.id.select2_icon, Strings.nullToEmpty(pair.second.icon));
                    holder.setText(R.id.select2_name, Strings.nullToEmpty(pair.second.name));
                } else {
                    holder.setVisible(R.id.select2, false);
                }
                // Each half returns result code 1 with its type's id and name to the calling
                // activity and closes this screen.
                holder.getView(R.id.select1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("typeId", ((RoomTypePair) item).first.id);
                        intent.putExtra("typeName", ((RoomTypePair) item).first.name);
                        setResult(1, intent);
                        finish();
                    }
                });
                holder.getView(R.id.select2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("typeId", ((RoomTypePair) item).second.id);
                        intent.putExtra("typeName", ((RoomTypePair) item).second.name);
                        setResult(1, intent);
                        finish();
                    }
                });
            }
        }
    }
}
