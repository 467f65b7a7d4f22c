/*
 * Shows the signed-in user's chat list: it pages chat entries from ChatsServiceBackend ten at a
 * time into a RecyclerView and fills a large header and a small header with the name, avatar, uid,
 * score and money from each response. fetchChatEnters is the only path to the server for the list,
 * and the shared loading flag lets just one request run at a time. Incoming ChatMessage events are
 * throttled through the handler; they then trigger a first-page fetch that is merged into the rows
 * already shown, and a sticky ChatNoticeEvent is posted. Taps and menu choices become
 * GotoPageEvent, LoginRequiredEvent or HelpActivity launches.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.Iterators;
import com.igexin.sdk.PushManager;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import com.google.common.base.Strings;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.util.TextInfo;
import com.obbevel.mygold.event.ChatNoticeEvent;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import com.obbevel.mygold.event.LoginEvent;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.utils.WindowUtil;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import app.redpacket.AdRecordUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends BaseFragment implements Refreshable {
    public View rootView;
    public Handler handler;
    public View headerView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * True while a getChatEnters call is in flight; set in fetchChatEnters and cleared in every
     * callback path, so a second request is not started meanwhile.
     */
    public boolean loading;
    /**
     * Chooses merge instead of replace in renderChatEnters for the next first-page response; set
     * only by notifyChatMessage.
     */
    public boolean pendingRefresh;

    public QuickAdapter adapter;
    /**
     * Text from the latest successful response, shown by either button1; null or empty makes those
     * buttons do nothing.
     */
    public String abortText;
    /**
     * Guards the single scheduled notifyChatMessage run; while true, further chat messages are
     * dropped rather than queued.
     */
    public boolean messagePending;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_main, container, false);
        try {
            // Resets the push badge count to zero; any exception is swallowed so the view is still
            // built.
            PushManager.getInstance().setHwBadgeNum(getContext(), 0);
        } catch (Exception ignored) {
        }

        // Kept across view recreation and created on the main thread here, so delayed runnables
        // posted by onChatMessage run on the main thread.
        if (handler == null) {
            handler = new Handler();
        }

        final float threshold;
        final float headerHeight;
        // In the duoduo version with tabMode 1 the top header is hidden.
        if (AppServer.isDuoduoVersion() && AppServer.getConfig(getContext()).tabMode == 1) {
            rootView.<LinearLayout>findViewById(R.id.header).setVisibility(View.GONE);
        }

        swipeRefresh = rootView.findViewById(R.id.swipeLayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // Inflated with the RecyclerView for layout params but not attached; it becomes the list
        // header only outside the duoduo version, yet its listeners and renderChatEnters still
        // write to it in both versions.
        headerView = inflater.inflate(R.layout.fragment_chat_main_header, recyclerView, false);
        smallHeaderView = rootView.findViewById(R.id.small_header);

        adapter = new QuickAdapter(null);

        adapter.setEnableLoadMore(true);
        adapter.bindToRecyclerView(recyclerView);

        adapter.disableLoadMoreIfNotFullPage();
        if (!AppServer.isDuoduoVersion()) {
            adapter.addHeaderView(headerView);
        }
        // Returning true consumes the long press in every branch, so a long press never also
        // counts as a click. Only a logged-in user on a "chat" row gets the delete menu.
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (!AppServer.hasBaseLogged()) {
                    return true;
                }
                final ChatsServiceBackend.ChatEnter item = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                if (!"chat".equals(item.action)) {
                    return true;
                }

                String[] texts = new String[]{"删除对话"};
                BottomMenu.show((AppCompatActivity) getActivity(), texts, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int position) {
                        if ("删除对话".equals(text)) {
                            // param0 is passed as the room type and param1 as the room id, the
                            // same pairing that deleteChat and the merge in renderChatEnters use
                            // to find a row.
                            deleteChat(item.param0, item.param1);
                        }
                    }
                });
                return true;
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatsServiceBackend.ChatEnter item = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                // A row tap hands the row's action and both params to whatever subscribes to
                // GotoPageEvent.
                EventBus.getDefault().post(new GotoPageEvent(item.action, item.param0, item.param1));
            }
        });

        if (AppServer.isDuoduoVersion()) {

            // Child clicks come from the image_box registered in convert. On a row whose param0 is
            // "user", this opens that user's home page with param1; any other child click behaves
            // like a row tap.
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    ChatsServiceBackend.ChatEnter item = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                    if (view.getId() == R.id.image_box && "user".equals(item.param0)) {
                        EventBus.getDefault().post(new GotoPageEvent("user_home", item.param1));
                    } else {
                        EventBus.getDefault().post(new GotoPageEvent(item.action, item.param0, item.param1));
                    }
                }
            });
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more pages start at the current row count; see fetchChatEnters.
                fetchChatEnters(true);
            }
        }, recyclerView);
        // 60 dp in pixels; at a density of 3 this is 180 px, so the small header appears once the
        // list has scrolled more than 180 px.
        threshold = ScreenUtils.dpToPx(getContext(), 60.0F);
        headerHeight = ScreenUtils.dpToPx(getContext(), 170.0F);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!AppServer.isDuoduoVersion()) {
                    // Only outside the duoduo version is the small header toggled with the scroll
                    // offset.
                    if (recyclerView.computeVerticalScrollOffset() > threshold) {
                        smallHeaderView.setVisibility(View.VISIBLE);
                    } else {
                        smallHeaderView.setVisibility(View.GONE);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Both the more button and the header's go button open HelpActivity.
        rootView.findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        smallHeaderView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile editing needs a login; otherwise a LoginRequiredEvent is posted instead.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("edit_profile"));
            }
        });
        headerView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("edit_profile"));
            }
        });
        smallHeaderView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("edit_profile"));
            }
        });
        headerView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Strings.isNullOrEmpty(abortText)) {
                    return;
                }
                // Shows abortText in a dialog with 17 sp text in the main color.
                MessageDialog.show((AppCompatActivity) getActivity(), "关于活跃度", abortText).setMessageTextInfo(new TextInfo().setFontSize(17).setFontColor(getResources().getColor(R.color.main_color)));
            }
        });
        smallHeaderView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Strings.isNullOrEmpty(abortText)) {
                    return;
                }
                MessageDialog.show((AppCompatActivity) getActivity(), "关于活跃度", abortText).setMessageTextInfo(new TextInfo().setFontSize(17).setFontColor(getResources().getColor(R.color.main_color)));
            }
        });
        headerView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal needs a login, the same as the avatar buttons.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("withdraw"));
            }
        });
        smallHeaderView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("withdraw"));
            }
        });
        // The search button is in the list header outside the duoduo version and in the root
        // layout inside it, matching where the header is actually shown.
        if (!AppServer.isDuoduoVersion()) {
            headerView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new GotoPageEvent("search_rooms"));
                }
            });
        } else {
            rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new GotoPageEvent("search_rooms"));
                }
            });
        }

        // Loads the first page as soon as the view exists; onResume calls refresh again when the
        // fragment is visible.
        refresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping queued runnables cancels any pending notifyChatMessage. messagePending must be
        // reset with it, or onChatMessage would keep returning early and never schedule again.
        handler.removeCallbacksAndMessages(null);
        messagePending = false;
        super.onDestroyView();
    }

    /**
     * Fills both headers from the response, then either merges, appends or replaces rows depending
     * on pendingRefresh and loadMore. Null text fields show as empty, and a null or empty avatar
     * leaves the current image in place.
     */
    public final void renderChatEnters(ChatsServiceBackend.GetChatEntersRes r, boolean loadMore) {
        // A missing item list counts as an empty one.
        List<ChatsServiceBackend.ChatEnter> items = r.items == null ? new ArrayList<>() : r.items;
        ((TextView) headerView.findViewById(R.id.name)).setText(Strings.nullToEmpty(r.name));
        ImageView avatarView = headerView.findViewById(R.id.avatar);
        if (!Strings.isNullOrEmpty(r.avatar)) {
            ApiClient.getImageLoader().load(r.avatar).into(avatarView);
        }
        ImageView smallAvatarView = smallHeaderView.findViewById(R.id.avatar);
        if (!Strings.isNullOrEmpty(r.avatar)) {
            ApiClient.getImageLoader().load(r.avatar).into(smallAvatarView);
        }
        ((TextView) headerView.findViewById(R.id.uid)).setText(Strings.nullToEmpty(r.uid));
        ((TextView) smallHeaderView.findViewById(R.id.score)).setText(Strings.nullToEmpty(r.score));
        ((TextView) headerView.findViewById(R.id.score)).setText(Strings.nullToEmpty(r.score));
        ((TextView) smallHeaderView.findViewById(R.id.money)).setText(Strings.nullToEmpty(r.money));
        ((TextView) headerView.findViewById(R.id.money)).setText(Strings.nullToEmpty(r.money));

        // Set by notifyChatMessage: this response is merged into the current list rather than
        // replacing it, so the rows already paged in stay. The flag is cleared by whichever
        // successful first-page response renders next, even one that a different call started; a
        // load-more page is appended as usual and leaves it set.
        if (pendingRefresh && !loadMore) {
            pendingRefresh = false;
            // Merge updated chat entries into the current list instead of replacing it
            for (ChatsServiceBackend.ChatEnter ce : items) {
                // Only "chat" rows take part in the merge; other rows in the response are ignored
                // here. A row matches when both params are equal, with the response's nulls read
                // as empty strings.
                if ("chat".equals(ce.action)) {
                    boolean exists = false;
                    for (ChatsServiceBackend.ChatEnter it : adapter.getData()) {
                        if ("chat".equals(it.action)
                                && Strings.nullToEmpty(ce.param0).equals(it.param0)
                                && Strings.nullToEmpty(ce.param1).equals(it.param1)) {
                            exists = true;
                            // Updates the existing row in place, so it keeps its position and only
                            // its time, text, count and image change.
                            it.time = ce.time;
                            it.desc = ce.desc;
                            it.count = ce.count;
                            it.image = ce.image;
                            it.title = ce.title;
                            break;
                        }
                    }
                    if (!exists) {
                        // Each new room is inserted at index 0 in response order, so new rooms A
                        // then B end up with B above A at the top.
                        adapter.addData(0, ce);
                    }
                }
            }
            if (loadMore) {
                adapter.loadMoreEnd(true);
            }
            // Needed because the in-place field changes above do not notify the adapter on their
            // own.
            adapter.notifyDataSetChanged();
        } else {
            // A load-more page with no rows ends loading with loadMoreEnd(true); otherwise the
            // page is appended and the footer reset for the next page.
            if (loadMore) {
                if (items == null || items.isEmpty()) {
                    adapter.loadMoreEnd(true);
                } else {
                    adapter.addData(r.items);
                    adapter.loadMoreComplete();
                }
            } else {
                // A plain first-page response replaces all rows, so rows paged in earlier are
                // dropped.
                adapter.setNewData(r.items);
            }
        }
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    /**
     * Runs on the main thread. It ignores messages when the user is not logged in, when the room
     * is marked silent in MMKV, or while a refresh is already scheduled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(final ChatMessage m) {
        if (!AppServer.hasBaseLogged()) {
            return;
        }
        // The silence flag is read per room id from multi-process MMKV, under the key prefix
        // exactly as written.
        boolean silent = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("rooom_silent:" + m.roomId, false);
        if (silent) {
            return;
        }
        if (messagePending) {
            return;
        }
        messagePending = true;
        // Delay between 2 and 5 seconds so bursts of messages trigger a single refresh
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyChatMessage(m);
            }
        }, 2000 + SystemClock.elapsedRealtime() % 3000);
    }

    /**
     * Clears messagePending first so later messages can schedule again. If a fetch is already
     * loading, fetchChatEnters returns without a request and pendingRefresh stays set until the
     * next first-page response.
     */
    private void notifyChatMessage(ChatMessage m) {
        messagePending = false;
        pendingRefresh = true;
        fetchChatEnters(false);
        ChatNoticeEvent ce = new ChatNoticeEvent();
        ce.icon = m.icon;
        ce.title = m.title;
        ce.desc = m.desc;
        ce.page = "chat";
        ce.param0 = m.roomType;
        ce.param1 = m.roomId;
        // Posted sticky so a subscriber that registers later still receives the latest notice.
        EventBus.getDefault().postSticky(ce);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again restores the status bar and reloads the first page.
        if (!hidden) {
            showStatusBar();
            fetchChatEnters(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Work is skipped while hidden; onHiddenChanged covers the moment the fragment becomes
        // visible.
        if (!isHidden()) {
            showStatusBar();
            refresh();
            if (AppServer.isDuoduoVersion() && AppServer.hasBaseLogged()) {
                AdRecordUtils.checkRecord(getActivity());
            }
        }
    }

    public View smallHeaderView;

    /**
     * Returns early when hidden. Clearing FLAG_FULLSCREEN brings the status bar back on the host
     * activity's window.
     */
    public void showStatusBar() {
        if (isHidden()) {
            return;
        }
        WindowUtil.setMode(getActivity(), true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Asks the server to delete the room. Only a response with error 0 removes the row locally,
     * and then only the first matching row. A non-empty server message is shown as a toast whether
     * or not the call succeeded.
     */
    public final void deleteChat(final String roomType, final String roomId) {
        ChatsServiceBackend.DeleteChatReq r = new ChatsServiceBackend.DeleteChatReq();
        r.roomId = roomId;
        r.roomType = roomType;
        ApiClient.getInstance().create(ChatsServiceBackend.class).delChat(r).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> res) {
                if (res.isSuccessful() && res.body() != null) {
                    if (!Strings.isNullOrEmpty(res.body().message)) {
                        ToastUtils.show(getActivity(), res.body().message);
                    }
                    if (res.body().error == 0) {
                        // A null roomType or roomId matches rows whose param is an empty string.
                        // indexOf gives -1 when the row is gone, for example after a refresh
                        // replaced the list.
                        int idx = Iterators.indexOf(adapter.getData().iterator(), input -> input != null
                                && "chat".equals(input.action)
                                && Strings.nullToEmpty(roomType).equals(input.param0)
                                && Strings.nullToEmpty(roomId).equals(input.param1));
                        if (idx >= 0) {
                            adapter.remove(idx);
                        }
                    }
                } else {
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }
            }
        });
    }

    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        fetchChatEnters(false);
    }

    @Override
    public void refresh() {
        fetchChatEnters(false);
    }

    /**
     * The first request argument is the number of rows already shown for load-more and 0
     * otherwise, and the second is always 10. For example, 23 shown rows request from 23. A
     * load-more request made while another call is in flight ends the load-more footer instead of
     * starting a second request.
     */
    public final void fetchChatEnters(final boolean loadMore) {
        if (loading) {
            if (loadMore) {
                adapter.loadMoreEnd(true);
            }
            return;
        }
        loading = true;
        ApiClient.getInstance().create(ChatsServiceBackend.class).getChatEnters(loadMore ? adapter.getData().size() : 0, 10)
                .enqueue(new ApiCallback<ChatsServiceBackend.GetChatEntersRes>(getActivity()) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetChatEntersRes> call, Throwable t) {
                        if (loadMore) {
                            // Only load-more requests have a footer to mark as failed; a
                            // first-page failure just stops the swipe spinner.
                            adapter.loadMoreFail();
                        }
                        swipeRefresh.setRefreshing(false);
                        ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                        loading = false;
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetChatEntersRes> call, Response<ChatsServiceBackend.GetChatEntersRes> res) {
                        ChatsServiceBackend.GetChatEntersRes r = res.body();
                        swipeRefresh.setRefreshing(false);
                        // An unsuccessful status or an empty body counts as failure. A 401 status
                        // skips the network toast.
                        if (!res.isSuccessful() || r == null) {
                            if (loadMore) {
                                adapter.loadMoreFail();
                            }
                            if (res.code() != 401) {
                                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                            }
                            loading = false;
                            return;
                        }
                        // abortText and the useWithdrawV3 flag are stored before rendering, so
                        // both buttons and other readers of MMKV see the new values.
                        abortText = r.abortText;
                        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("useWithdrawV3", r.useV3).commit();
                        renderChatEnters(r, loadMore);
                        // A non-empty action in the response makes the fragment navigate right
                        // after rendering.
                        if (!Strings.isNullOrEmpty(r.action)) {
                            EventBus.getDefault().post(new GotoPageEvent(r.action, r.param0, r.param1));
                        }
                        // Cleared only after rendering, so a refresh triggered during rendering is
                        // ignored.
                        loading = false;
                    }
                });
    }

    /**
     * Binds each ChatEnter to a list_item_chat_enter row.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.ChatEnter, BaseViewHolder> {
        public QuickAdapter(List<ChatsServiceBackend.ChatEnter> data) {
            super(data);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.ChatEnter item) {
            ImageView imageView = helper.getView(R.id.image);
            // Row views are recycled, so the old image is cleared and its pending load cancelled;
            // otherwise a late load could show another row's picture.
            imageView.setImageDrawable(null);
            ApiClient.getImageLoader().cancelRequest(imageView);
            if (!Strings.isNullOrEmpty(item.image)) {
                ApiClient.getImageLoader().load(item.image).into(imageView);
            }
            // The king badge is shown only for rows where owner is true.
            if (item.owner) {
                helper.setVisible(R.id.king, true);
            } else {
                helper.setVisible(R.id.king, false);
            }
            // The count badge is hidden and emptied when count is null or empty.
            if (Strings.isNullOrEmpty(item.count)) {
                helper.setVisible(R.id.count, false);
                helper.setText(R.id.count, "");
            } else {
                helper.setVisible(R.id.count, true);
                helper.setText(R.id.count, item.count);
            }
            ((TextView) helper.getView(R.id.title)).setText(Html.fromHtml(Strings.nullToEmpty(item.title)));
            ((TextView) helper.getView(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(item.desc)));
            helper.setText(R.id.time, item.time);
            // Registers image_box for child clicks, which only the duoduo version listens for.
            helper.addOnClickListener(R.id.image_box);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.list_item_chat_enter);
        }
    }
}
