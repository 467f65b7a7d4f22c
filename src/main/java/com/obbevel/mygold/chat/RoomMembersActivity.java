/*
 * Lists a chat room's members in pages of ten, filtered by the search box, and lets the owner
 * approve pending members and remove members. Every load response carries an owner flag that shows
 * or hides the delete toggle. The toggle flips deleteMode, which the adapter reads when binding
 * each row, choosing between an approve button for members with status 2 and a remove button for
 * everyone but the viewer. Row actions call the server and change the local list only on success:
 * approval sets the member's status to 0, and removal drops the row found by uid. Tapping a row
 * posts a GotoPageEvent to open that user's page.
 */
package com.obbevel.mygold.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import com.google.common.base.Strings;
import com.google.common.collect.Iterators;
import com.kongzue.dialog.v3.MessageDialog;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class RoomMembersActivity extends BaseActivity {
    private String roomType;
    private String roomId;
    private RecyclerView recyclerView;
    /**
     * Read by the adapter when binding rows, so every change must be followed by
     * notifyDataSetChanged to rebind all visible buttons.
     */
    private boolean deleteMode;
    private TextView deleteButton;
    private QuickAdapter adapter;
    private EditText searchText;
    private Map<String, ChatsServiceBackend.Member> members = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_members);
        roomId = getIntent().getStringExtra("id");
        roomType = getIntent().getStringExtra("type");

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!deleteMode) {
                    deleteMode = true;
                    // Rebinding all rows swaps every member's button between approve and remove at
                    // once; the toggle's colour marks the current mode.
                    adapter.notifyDataSetChanged();
                    deleteButton.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    deleteMode = false;
                    adapter.notifyDataSetChanged();
                    deleteButton.setTextColor(getResources().getColor(R.color.textNormal));
                }
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });
        adapter = new QuickAdapter();
        adapter.setEnableLoadMore(true);
        adapter.setUpFetchEnable(true);
        adapter.bindToRecyclerView(recyclerView);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Passing true makes loadMembers use the current row count as the offset and
                // append the result.
                loadMembers(true);
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the tapped member's user page by posting an event with their uid and an
                // empty third argument.
                ChatsServiceBackend.Member member = (ChatsServiceBackend.Member)adapter.getItem(position);
                EventBus.getDefault().post(new GotoPageEvent("user", member.uid, ""));
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMembers(false);
            }
        });

        searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action reloads, but true is returned for every action, so all
                // editor actions are consumed here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadMembers(false);

                }
                return true;
            }
        });
        View clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing does not reload; the list keeps the last results until a new search,
                // while the watcher below hides the clear button.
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
                // The clear button is shown only while there is text to clear.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

        });
        // First page on open; the search box is empty here, so no filter applies.
        loadMembers(false);
    }

    private void loadMembers(boolean more){
        String key = searchText.getText().toString();
        // The offset is the number of rows already held: after two full pages there are 20 rows,
        // so start is 20 and the request asks for rows 20 to 29.
        int start = more ? adapter.getData().size() : 0 ;
        int size = 10;

        ApiClient.getInstance().create(ChatsServiceBackend.class).getMembers(roomType, roomId, key, start, size).enqueue(new ApiCallback<ChatsServiceBackend.GetMembersRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMembersRes> call, Response<ChatsServiceBackend.GetMembersRes> response) {
                ChatsServiceBackend.GetMembersRes res = response.body();
                if (response.isSuccessful() && res != null) {
                    // The owner flag is refreshed on every response, load-more pages included.
                    if (res.owner) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }
                    if (more) {
                        // A null or empty page ends paging; a short but non-empty page is appended
                        // and leaves paging open, so the next request returns empty and ends it.
                        if (res.items != null && !res.items.isEmpty()) {
                            adapter.addData(res.items);
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    } else {
                        // A fresh load replaces the whole list, dropping any pages loaded under an
                        // earlier search.
                        adapter.setNewData(res.items);
                        adapter.loadMoreComplete();
                    }
                } else {
                    // Only a load-more request has a pending footer to mark failed; a failed first
                    // load keeps whatever list was shown.
                    if (more) {
                        adapter.loadMoreFail();
                    }
                    ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
                }
            }
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMembersRes> call, Throwable t) {

                if (more) {
                    adapter.loadMoreFail();
                }
                ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * Asks the server to admit uid; on success it changes the Member object the adapter holds, so
     * a rebind is enough to update its row.
     */
    private void allowMember(int position, ChatsServiceBackend.Member member, String uid) {
        ChatsServiceBackend.AllowMembersReq req = new ChatsServiceBackend.AllowMembersReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.member = uid;
        ApiClient.getInstance().create(ChatsServiceBackend.class).allowMembers(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error != 0) {
                        ToastUtils.show(RoomMembersActivity.this, response.body().message + "");
                    } else {
                        // convert shows the approve button only for status 2, so status 0 hides it
                        // on the next rebind.
                        member.status = 0;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
                }
            }
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * The row is removed only after the server accepts. It is looked up again by uid then, since
     * other removals may have moved it from the position passed in by the confirm handler.
     */
    private void deleteMember(int position, String uid) {
        ChatsServiceBackend.DeleteMembersReq req = new ChatsServiceBackend.DeleteMembersReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.member = uid;

        ApiClient.getInstance().create(ChatsServiceBackend.class).deleteMembers(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error != 0) {
                        ToastUtils.show(RoomMembersActivity.this, response.body().message + "");
                    } else {
                        // Finds the row by uid, treating a null uid as empty; if no row matches,
                        // for example because a new search replaced the list, idx is -1 and
                        // nothing is removed.
                        int idx = Iterators.indexOf(adapter.getData().iterator(), m -> m != null && Strings.nullToEmpty(uid).equals(m.uid));
                        if (idx >= 0) {
                            adapter.remove(idx);
                        }
                    }
                } else {
                    ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
                }
            }
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * Binds each Member to a list_item_member row and reads deleteMode from the activity to decide
     * which action button the row shows.
     */
    private final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Member, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.list_item_member);
        }

        @Override
        protected void convert(BaseViewHolder holder, ChatsServiceBackend.Member member) {
            ImageView imageView = holder.getView(R.id.image);
            // With no avatar the image is cleared and any pending load on this recycled view is
            // cancelled, so an earlier member's picture cannot arrive later.
            if (Strings.isNullOrEmpty(member.avatar)) {
                imageView.setImageDrawable(null);
                ApiClient.getImageLoader().cancelRequest(imageView);
            } else {
                ApiClient.getImageLoader().load(member.avatar).into(imageView);
            }

            // Member names are parsed as HTML before display.
            holder.setText(R.id.name, Html.fromHtml(member.name));
            TextView button = holder.getView(R.id.button);
            // The viewer's own row never shows a button in either mode.
            if (member.self) {
                button.setVisibility(View.GONE);
            } else if (!deleteMode) {
                if (member.status == 2) {
                    button.setText("允许加入");
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            } else {
                button.setText("移出");
                // In delete mode every other member gets the remove button, whatever their status.
                holder.setVisible(R.id.button, true);
            }
            // The uid is captured at bind time, while the position is read from the holder only
            // when the dialog is confirmed.
            String uid = member.uid;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // deleteMode is checked at click time; because toggling rebinds every row, it
                    // matches the label the button shows.
                    if (deleteMode) {
                        MessageDialog.show(RoomMembersActivity.this,
                                "移出用户",
                                "移出后用户将不能再收到此群的消息，也不能再发消息到群聊",
                                "确定移出",
                                "取消")
                                .setOnOkButtonClickListener((BaseDialog dialog, View v1) -> {
                                    // The removal request is sent only after the confirm button is
                                    // pressed; cancel just dismisses the dialog.
                                    deleteMember(holder.getPosition(), uid);
                                    return false;
                                }).setOnCancelButtonClickListener((BaseDialog dialog, View v1) -> {
                                    return false;
                                }).setButtonPositiveTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color))
                        )
                                .setButtonTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(Color.rgb(128,128,128)));
                    } else {

                        // Outside delete mode the button is visible only for status 2 members, so
                        // a click here always means approve.
                        allowMember(holder.getPosition(), member, uid);
                    }
                }
            });
        }


    }

}
