/*
 * Shows a user's profile page: a header with avatar, nickname, bio and counts, and under it a
 * paged list of that user's posts. onEvent receives the user id (an empty one means the logged-in
 * user) and sets isSelf, which decides whether the page offers editing, deleting and posting or
 * following and messaging. The profile and the first page of posts are then fetched through
 * UgcVideoServiceBackend, and onResume fetches both again. The posts list and the adapter's data
 * are kept in step so that list positions match between them. Taps on list items and header links
 * post EventBus events that open other pages or ask for a login.
 */
package com.obbevel.mygold.duoduo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.WindowUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.EditProfileActivity;
import com.obbevel.mygold.chat.ChatRoomActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.ui.duoduo.DImageView;
import com.obbevel.mygold.utils.DeviceInfo;

import com.google.common.base.Strings;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment with two copies of the tab row and the user bars: one inside the list header that
 * scrolls away, and one in the root layout that is revealed as the list scrolls. Every handler
 * that changes one copy also changes the other.
 */
public class UserHomeFragment extends BaseFragment {
    public View rootView;
    public TextView headerAllTab;
    public TextView headerPostTab;
    public TextView headerCommentTab;

    public TextView allTab;
    public TextView postTab;
    public TextView commentTab;

    public TextView editProfileButton;
    public TextView followButton;
    public TextView messageButton;
    public ImageView createButton;

    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    public View headerView;

    /**
     * Starts empty, so onResume fetches nothing until onEvent has supplied a user.
     */
    public String uid = "";
    /**
     * Null until the first getProfile call succeeds, so the handlers that read it check it first.
     */
    public UgcVideoServiceBackend.GetProfileRes profile;
    /**
     * The adapter's convert reads it. This page's last onEvent decides whether delete buttons and
     * the edit action appear.
     */
    public boolean isSelf = false;

    /**
     * Set by loadPosts to say whether the latest request appends a page or replaces the list.
     */
    public boolean isLoadingMore = false;
    /**
     * Static, so every instance of this fragment shares it. Each image tap clears and refills it
     * before the viewer is opened.
     */
    public static List<String> imageUrls = new ArrayList<>();
    /**
     * Mirrors the adapter's rows in the same order. The offset of the next page is taken from its
     * size, and a delete removes the same index from both.
     */
    public List<FeedVideoItem> posts = new LinkedList<>();

    /**
     * Created once per view in onCreateView and reused for every image tap in the list.
     */
    public Transferee imageViewer;

    @Override
    public void onEvent(Object payload, Object extra, Object state) {
        // The payload is cast to String, and a null or empty payload falls back to the logged-in
        // user's id. Example: payload "" with logged-in uid "42" gives uid "42", so isSelf becomes
        // true.
        uid = (String) payload;
        if (Strings.isNullOrEmpty(uid)) {
            uid = AppServer.getUid();
        }
        // Self pages show the create button and hide the follow button, and other users' pages do
        // the reverse. isSelf must be set before loadProfile and the adapter read it.
        if (uid.equals(AppServer.getUid())) {
            isSelf = true;
            followButton.setVisibility(View.GONE);
            createButton.setVisibility(View.VISIBLE);
        } else {
            isSelf = false;
            createButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            posts.clear();
            isLoadingMore = false;
        }

        // Both requests are asynchronous, so the profile and the posts can arrive in either order.
        loadProfile();
        reloadPosts();
    }

    @Override
    public Params newParams() {
        Params params = new Params();
        params.payload = uid;
        return params;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set here before findViewInRoot is used, because every lookup in that
        // helper goes through it.
        rootView = inflater.inflate(R.layout.body_my_profile, container, false);

        recyclerView = findViewInRoot(R.id.postlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no data. loadPosts later fills it through setNewData or addData.
        adapter = new QuickAdapter(null);

        // The header is inflated with the RecyclerView as parent but not attached to it, then
        // added as the adapter's header row so it scrolls with the posts.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.head_my_profile, recyclerView, false);
        adapter.addHeaderView(headerView);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEnableLoadMore(true);
        // Keeps the header row visible while the empty view is showing, so a user with no posts
        // still sees the profile.
        adapter.setHeaderFooterEmpty(true, true);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setEmptyView(R.layout.list_item_empty);

        // Scroll offsets in pixels at which the second and third collapsed bars appear, converted
        // from dp so the thresholds hold across screen densities.
        float scrollDistance1 = ScreenUtils.dpToPx(getContext(), 94f);
        float scrollDistance2 = ScreenUtils.dpToPx(getContext(), 150.5f);
        // These ids exist both in the header and in the root layout, so each lookup is scoped on
        // purpose: headerView.findViewById for the scrolling copy and findViewInRoot for the
        // pinned copy.
        headerAllTab = headerView.findViewById(R.id.all);
        headerPostTab = headerView.findViewById(R.id.post);
        headerCommentTab = headerView.findViewById(R.id.comment);
        messageButton = headerView.findViewById(R.id.message);
        allTab = findViewInRoot(R.id.all);
        postTab = findViewInRoot(R.id.post);
        commentTab = findViewInRoot(R.id.comment);

        editProfileButton = headerView.findViewById(R.id.edit_profile);
        followButton = findViewInRoot(R.id.followV2);
        createButton = findViewInRoot(R.id.create);
        View headbar1 = findViewInRoot(R.id.head_bar1);
        View headbar2 = findViewInRoot(R.id.head_bar2);
        View headbar3 = findViewInRoot(R.id.head_bar3);

        // Both rows start with tab 1 selected, but only the selected state is set here. The bold
        // font, size and color are applied the first time selectTab runs.
        headerPostTab.setSelected(true);
        postTab.setSelected(true);


        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action that needs an account posts LoginRequiredEvent and stops when no
                // base login exists, and leaves it to the event's receiver to show the login.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                Intent intent = new Intent(getActivity(), DPostActivity.class);
                startActivity(intent);
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                // The chat screen gets the type and id extras, with the id being the profile's uid
                // at the moment of the tap.
                Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
                intent.putExtra("type", "user");
                intent.putExtra("id", uid);
                startActivity(intent);
            }
        });
        // The header button and the pinned follow button behave the same way: on another user's
        // page they toggle following, and on the user's own page they open the profile editor.
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSelf) {
                    toggleFollow();
                } else {
                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSelf) {
                    toggleFollow();
                } else {
                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
        headerView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // The follower and followed counts and their labels all open the same followlist page. The
        // nickname is passed as null if the profile has not loaded yet.
        headerView.findViewById(R.id.followers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("followlist", uid, profile != null ? profile.nickname : null));
            }
        });
        headerView.findViewById(R.id.txfollowers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("followlist", uid, profile != null ? profile.nickname : null));
            }
        });
        headerView.findViewById(R.id.followed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("followlist", uid, profile != null ? profile.nickname : null));
            }
        });
        headerView.findViewById(R.id.txfollowed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("followlist", uid, profile != null ? profile.nickname : null));
            }
        });


        // The pinned back button and the header back button both close this page.
        findViewInRoot(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // Tab indices are 0, 1 and 2. Each tab in either row calls selectTab with its index, which
        // restyles both rows and reloads the list.
        headerAllTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        headerPostTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        headerCommentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });

        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        postTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        commentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });

        // All child clicks in a row arrive here and are told apart by view id. Only ids registered
        // with addOnClickListener in convert reach this listener.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                FeedVideoItem item = (FeedVideoItem) adapter.getItem(position);
                // The delete button is registered only when isSelf is true, so this branch only
                // runs on the user's own page.
                if (view.getId() == R.id.delete) {
                    ApiClient.getInstance().create(UgcVideoServiceBackend.class).delPost(item.key).enqueue(new Callback<Void>() {
                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            ToastUtils.show(getContext(), "网络异常，请稍后再试");
                        }

                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {
                                // The row is removed only after the server confirms the delete.
                                // The position captured at tap time is used on both the adapter
                                // and posts, which keeps the two lists aligned.
                                UserHomeFragment.this.adapter.remove(position);
                                posts.remove(position);
                            } else {
                                ToastUtils.show(getContext(), "网络异常，请稍后再试");
                            }
                        }
                    });
                } else if (view.getId() == R.id.like) {
                    if (!AppServer.hasBaseLogged()) {
                        EventBus.getDefault().post(new LoginRequiredEvent());
                        return;
                    }
                    // The icon and item.like change before the request is sent. The failure
                    // callbacks only show a toast and leave the new state in place.
                    ImageView likeIcon = view.findViewById(R.id.like);
                    Call<Void> call;
                    // like == 0 means the post is not liked yet, so the tap sends like. Any other
                    // value sends unLike.
                    if (item.like == 0) {
                        item.like = 1;
                        likeIcon.setImageResource(R.drawable.common_ic_good_pre);
                        call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).like(item.key, "", 0L);
                    } else {
                        item.like = 0;
                        likeIcon.setImageResource(R.drawable.common_ic_good_nor);
                        call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).unLike(item.key, "", 0L);
                    }
                    call.enqueue(new Callback<Void>() {
                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            ToastUtils.show(getContext(), "网络异常，请稍候再试");
                        }

                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (!response.isSuccessful()) {
                                ToastUtils.show(getContext(), "网络异常，请稍候再试");
                            }
                        }
                    });
                } else if (view.getId() == R.id.VideoView) {
                    // The video page receives a one-item list holding only the tapped post, with
                    // pos 0 and source 4.
                    List<FeedVideoItem> arrItems = new LinkedList<>();
                    arrItems.add((FeedVideoItem) adapter.getItem(position));
                    EventBus.getDefault().post(new GotoPageEvent("duoduo_video", ImmutableMap.of("source", 4, "uid", uid, "list", arrItems, "pos", 0)));
                } else if (view.getId() == R.id.dislike) {
                    if (!AppServer.hasBaseLogged()) {
                        EventBus.getDefault().post(new LoginRequiredEvent());
                        return;
                    }
                    // Dislike only switches the icon and toggles the view tag between "1" and "2",
                    // with no network call. An untagged view is ignored.
                    ImageView imageViewDislike = view.findViewById(R.id.dislike);
                    if (imageViewDislike == null || imageViewDislike.getTag() == null) {
                        return;
                    }
                    if (imageViewDislike.getTag().equals("1")) {
                        imageViewDislike.setImageResource(R.drawable.common_ic_dis_pre);
                        imageViewDislike.setTag("2");
                    } else {
                        imageViewDislike.setImageResource(R.drawable.common_ic_dis_nor);
                        imageViewDislike.setTag("1");
                    }
                } else if (view.getId() == R.id.commentLy) {
                    if (!AppServer.hasBaseLogged()) {
                        EventBus.getDefault().post(new LoginRequiredEvent());
                        return;
                    }
                    // Opens the message page for the post, keyed by the item's key and rid.
                    EventBus.getDefault().post(new GotoPageEvent("message", item.key, item.rid));
                }
            }
        });

        // Shows the collapsed header bars once the list has scrolled past their thresholds
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Never read by onScrolled. Each bar's visibility is recomputed from the current
            // offset on every scroll.
            public boolean enabled = true;

            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // computeVerticalScrollOffset measures from the top of the content. Example: at an
                // offset equal to 120dp in pixels, bar 1 and bar 3 are shown (past 0 and 94dp) and
                // bar 2 stays hidden (not past 150.5dp).
                int scroll = recyclerView.computeVerticalScrollOffset();
                if (scroll > 0) {
                    if (headbar1.getVisibility() != View.VISIBLE) {
                        headbar1.setVisibility(View.VISIBLE);
                    }
                } else {
                    headbar1.setVisibility(View.GONE);
                }
                // Bar 3 has the lower threshold and bar 2 the higher one, so bar 3 appears first
                // as the user scrolls down.
                if (scroll > scrollDistance1) {
                    if (headbar3.getVisibility() != View.VISIBLE) {
                        headbar3.setVisibility(View.VISIBLE);
                    }
                } else {
                    headbar3.setVisibility(View.GONE);
                }
                if (scroll > scrollDistance2) {
                    if (headbar2.getVisibility() != View.VISIBLE) {
                        headbar2.setVisibility(View.VISIBLE);
                    }
                } else {
                    headbar2.setVisibility(View.GONE);
                }


                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter calls this when the list reaches its end, and the next page is appended at
        // offset posts.size().
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadPosts(0, true);
            }
        }, recyclerView);

        // The viewer is set up for each image tap by apply() in the adapter's image click
        // listener.
        imageViewer = Transferee.getDefault(getContext());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the window mode when the fragment becomes visible again, since another page
        // may have changed it while this one was hidden.
        if (!hidden) {
            refreshWindowFlags();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowFlags();

        // Reloads on every return, so profile edits and follow counts made on other screens show
        // up. This only happens once onEvent has set a uid.
        if (uid.length() > 0) {
            loadProfile();
            // and the posts, so one made with the create button shows on return
            reloadPosts();
        }
    }


    /**
     * Clears the mirror list before requesting offset 0. Without this, posts would keep old
     * entries while the adapter showed only the new page.
     */
    public final void reloadPosts() {
        posts.clear();
        isLoadingMore = false;
        loadPosts(0, false);
    }

    /**
     * The first check needs a login, and the second needs another user's page with a loaded
     * profile, because profile.state decides the direction of the toggle.
     */
    public final void toggleFollow() {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent());
            return;
        }
        if (uid == null || isSelf || profile == null) {
            return;
        }
        Call<Void> call;
        // A state of 0 is treated as not following, so the request is follow. Any other state
        // sends unFollow.
        if (profile.state == 0) {
            call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).follow(uid, "", "", 0L);
        } else {
            call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).unFollow(uid, "", "", 0L);
        }

        call.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(getContext(), "网络异常，请稍候再试");
                } else {
                    // The local state is flipped only after the server succeeds, then both follow
                    // buttons are repainted to match it.
                    profile.state = (profile.state == 0 ? 1 : 0);
                    updateFollowButtons();
                }
            }
        });
    }

    /**
     * Does nothing while the fragment is hidden. It also runs when the image viewer is dismissed,
     * so the window settings are restored after the full-screen viewer.
     */
    public void refreshWindowFlags() {
        if (isHidden()) {
            return;
        }
        WindowUtil.setMode(getActivity(), true);
        // Clearing FLAG_FULLSCREEN brings the status bar back for this page.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The fetchMore value decides both the offset and how the result is applied: false restarts
     * from 0 and replaces the adapter data, and true appends after the posts already held.
     */
    public final void loadPosts(int type, boolean fetchMore) {
        boolean replace = true;
        if (fetchMore) {
            isLoadingMore = true;
            replace = false;
        } else {
            isLoadingMore = false;
        }

        // Example: a second load-more call with 20 posts already held requests offset 20 and limit
        // 10.
        int offset = replace ? 0 : (posts == null ? 0 : posts.size());
        int limit = 10;
        // The device uuid and this page's uid are sent together with the paging values.
        Call<List<FeedVideoItem>> call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).getPostList(DeviceInfo.getUuid(getContext()), this.uid, offset, limit);
        if (call == null) {
            return;
        }

        // A local copy of the replace flag that the anonymous callback can capture.
        boolean replaceData = replace;
        call.enqueue(new ApiCallback<List<FeedVideoItem>>(getActivity()) {
            @Override
            public void onResponse(Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    if (fetchMore) {
                        adapter.loadMoreFail();
                    }
                    ToastUtils.show(getActivity(), "网络异常：" + response.message());
                    return;
                }

                // posts gets the new items before the adapter does, so both hold the same rows in
                // the same order once this callback ends.
                posts.addAll(response.body());
                if (replaceData) {
                    adapter.setNewData(response.body());
                } else {
                    adapter.addData(response.body());
                }
                if (fetchMore) {
                    // A short page ends paging. Example: limit 10 with 7 items returned calls
                    // loadMoreEnd, so no further requests are made. Exactly 10 items calls
                    // loadMoreComplete and leaves paging on.
                    if (response.body().isEmpty() || response.body().size() < limit) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
                // Swaps the generic empty layout for the user-specific one once a load comes back
                // with no posts.
                if (posts.isEmpty()) {
                    adapter.setEmptyView(R.layout.user_item_empty);
                }
            }

            @Override
            public void onFailure(Call<List<FeedVideoItem>> call, Throwable t) {
                if (fetchMore) {
                    adapter.loadMoreFail();
                }
                // A cancelled call fails with an IOException whose message is "Canceled". That
                // case still resets the load-more footer but shows no toast.
                if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                    return;
                }
                ToastUtils.show(getActivity(), "网络异常：" + t.getMessage());
            }
        });
    }

    /**
     * Fills both the header copy and the pinned-bar copy of the avatar, nickname and ID from a
     * single getProfile response.
     */
    public final void loadProfile() {
        Call<UgcVideoServiceBackend.GetProfileRes> call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).getProfile(uid);
        call.enqueue(new ApiCallback<UgcVideoServiceBackend.GetProfileRes>(getActivity()) {
            @Override
            public void onResponse(Call<UgcVideoServiceBackend.GetProfileRes> call, Response<UgcVideoServiceBackend.GetProfileRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(getActivity(), "网络异常：" + response.message());
                    return;
                }
                // profile is stored before updateFollowButtons runs, because that method reads
                // profile.state for other users.
                profile = response.body();

                // The avatar is loaded only when a URL is present. Otherwise both avatar views
                // keep what they showed before.
                if (!Strings.isNullOrEmpty(profile.avatar)) {
                    ImageView avatar = headerView.findViewById(R.id.avatar);
                    ImageView av = findViewInRoot(R.id.avatarV2);
                    ApiClient.getImageLoader().load(profile.avatar).into(avatar);
                    ApiClient.getImageLoader().load(profile.avatar).into(av);
                }

                ((TextView) headerView.findViewById(R.id.nickname)).setText(profile.nickname);
                ((TextView) findViewInRoot(R.id.nicknameV1)).setText(profile.nickname);

                ((TextView) findViewInRoot(R.id.nicknameV2)).setText(profile.nickname);
                ((TextView) findViewInRoot(R.id.userIdV1)).setText("ID " + uid);

                // Repaints the action buttons to match isSelf and the newly loaded follow state.
                updateFollowButtons();

                // An empty or missing bio is replaced by fixed placeholder text.
                TextView descView = headerView.findViewById(R.id.userdesc);
                if (!Strings.isNullOrEmpty(profile.desc)) {
                    descView.setText(profile.desc);
                } else {
                    descView.setText("还没有简介");
                }

                ((TextView) headerView.findViewById(R.id.userId)).setText("ID " + uid);

                ((TextView) headerView.findViewById(R.id.followers)).setText(profile.follower);
                ((TextView) headerView.findViewById(R.id.followed)).setText(profile.follow);
                ((TextView) headerView.findViewById(R.id.likes)).setText(profile.stars);
            }

            @Override
            public void onFailure(Call<UgcVideoServiceBackend.GetProfileRes> call, Throwable t) {
                ToastUtils.show(getActivity(), "网络异常：" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Gives tab n a bold font, 16 size and the selected color, and gives the other two tabs the
     * default font, 14 size and the unselected color. It does this in both tab rows so they always
     * match, then reloads the list from offset 0.
     */
    public final void selectTab(int n) {
        headerAllTab.setTypeface(n == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        headerPostTab.setTypeface(n == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        headerCommentTab.setTypeface(n == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        headerAllTab.setTextSize(n == 0 ? 16 : 14);
        headerPostTab.setTextSize(n == 1 ? 16 : 14);
        headerCommentTab.setTextSize(n == 2 ? 16 : 14);

        headerAllTab.setSelected(n == 0);
        headerAllTab.setTextColor(n == 0 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));

        headerPostTab.setSelected(n == 1);
        headerPostTab.setTextColor(n == 1 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));

        headerCommentTab.setSelected(n == 2);
        headerCommentTab.setTextColor(n == 2 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));


        allTab.setTypeface(n == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        postTab.setTypeface(n == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        commentTab.setTypeface(n == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        allTab.setTextSize(n == 0 ? 16 : 14);
        postTab.setTextSize(n == 1 ? 16 : 14);
        commentTab.setTextSize(n == 2 ? 16 : 14);

        allTab.setSelected(n == 0);
        allTab.setTextColor(n == 0 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));

        postTab.setSelected(n == 1);
        postTab.setTextColor(n == 1 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));

        commentTab.setSelected(n == 2);
        commentTab.setTextColor(n == 2 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));

        // Any tab change restarts paging and clears the current posts.
        reloadPosts();
    }

    /**
     * On the user's own page the header button becomes the edit button and messaging is hidden. On
     * another user's page both follow buttons show the followed or not-followed style, so profile
     * must not be null on that path.
     */
    public final void updateFollowButtons() {
        if (isSelf) {
            editProfileButton.setBackgroundResource(R.drawable.editprofile_bt_bg);
            editProfileButton.setText("编辑资料");
            messageButton.setVisibility(View.GONE);
            editProfileButton.setTextColor(Color.parseColor("#FFFF8201"));
        } else {
            // state == 0 gets the not-followed style, and every other value gets the followed
            // style, which matches the direction used by toggleFollow.
            if (profile.state == 0) {
                editProfileButton.setBackgroundResource(R.drawable.follow_bt_bg);
                followButton.setBackgroundResource(R.drawable.follow_bt_bg);
                editProfileButton.setText("关注");
                followButton.setText("关注");
                editProfileButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                followButton.setTextColor(Color.parseColor("#FFFFFFFF"));
            } else {
                editProfileButton.setBackgroundResource(R.drawable.followed_bt_bg);
                followButton.setBackgroundResource(R.drawable.followed_bt_bg);
                editProfileButton.setText("已关注");
                followButton.setText("已关注");
                editProfileButton.setTextColor(Color.parseColor("#FFBBBBBB"));
                followButton.setTextColor(Color.parseColor("#FFBBBBBB"));
            }

        }
    }

    /**
     * Inner class so that convert can read the fragment's isSelf, imageViewer and imageUrls. Every
     * row uses the list_item_post layout.
     */
    public final class QuickAdapter extends BaseQuickAdapter<FeedVideoItem, BaseViewHolder> {

        public QuickAdapter(@Nullable List<FeedVideoItem> data) {
            super(data);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Every view type, including the one used for posts, gets the same post layout.
            return createBaseViewHolder(parent, R.layout.list_item_post);
        }

        @Override
        public void convert(BaseViewHolder helper, FeedVideoItem item) {
            ((TextView) helper.getView(R.id.name)).setText(item.author);
            ((TextView) helper.getView(R.id.time)).setText(item.date);
            ImageView avatar = helper.getView(R.id.avatar);
            // avatar, title, stars, comment, video, img and duration are read with isEmpty()
            // without a null check, so these fields are expected to be non-null. tag and images
            // are the only ones checked for null.
            if (!item.avatar.isEmpty()) {
                ApiClient.getImageLoader().load(item.avatar).into(avatar);
            }
            ImageView imgdelete = helper.getView(R.id.delete);
            // Rows are recycled, so the delete button must be shown or hidden explicitly on every
            // bind. A row bound for another user must not keep a visible delete button.
            if (isSelf) {
                imgdelete.setVisibility(View.VISIBLE);
                helper.addOnClickListener(R.id.delete);
            } else {
                imgdelete.setVisibility(View.GONE);
            }

            TextView titleView = helper.getView(R.id.title);
            if (!item.title.isEmpty()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(item.title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            DImageView imageLayout = helper.getView(R.id.body);
            if (null != item.images && item.images.size() > 0) {
                imageLayout.setVisibility(View.VISIBLE);
                imageLayout.setStyle(item.images);
            } else {
                imageLayout.setVisibility(View.GONE);
            }

            TextView likeView = helper.getView(R.id.txlike);
            // A count of "0" or an empty count is replaced by the placeholder label, so only
            // positive counts are shown as numbers. The comment count below follows the same rule.
            if (!item.stars.isEmpty() && !item.stars.equals("0")) {
                likeView.setText(item.stars);
            } else {
                likeView.setText("赞");
            }


            TextView commentsView = helper.getView(R.id.txcomment);
            if (!item.comment.isEmpty() && !item.comment.equals("0")) {
                commentsView.setText(item.comment);
            } else {
                commentsView.setText("评论");
            }

            ConstraintLayout tagLayout = helper.getView(R.id.tagView);
            if (item.tag != null && !item.tag.isEmpty()) {
                tagLayout.setVisibility(View.VISIBLE);
                TextView textViewTag = helper.getView(R.id.tag);
                textViewTag.setText(item.tag);
            } else {
                tagLayout.setVisibility(View.GONE);
            }

            ImageView likeIcon = helper.getView(R.id.like);
            // The icon is set on each bind from item.like, which the like handler changes in
            // place, so a rebound row keeps the toggled state.
            if (item.like == 0) {
                likeIcon.setImageResource(R.drawable.common_ic_good_nor);
            } else {
                likeIcon.setImageResource(R.drawable.common_ic_good_pre);
            }

            ConstraintLayout videoLayout = helper.getView(R.id.VideoView);
            // The video block is shown only when item.video is non-empty. The cover image and
            // duration inside it are each optional.
            if (!item.video.isEmpty()) {
                videoLayout.setVisibility(View.VISIBLE);
                if (!item.img.isEmpty()) {
                    ImageView imageView = helper.getView(R.id.video);
                    ApiClient.getImageLoader().load(item.img).into(imageView);
                }
                if (!item.duration.isEmpty()) {
                    // duration is in milliseconds. Example: "125000" gives 125000/60000 = 2
                    // minutes and (125000%60000)/1000 = 5 seconds, shown as "02:05".
                    int minutes = Integer.valueOf(item.duration) / 60000;
                    int seconds = (Integer.valueOf(item.duration) % 60000) / 1000;
                    String timeString = String.format("%02d:%02d", minutes, seconds);
                    TextView videoTime = helper.getView(R.id.videoTime);
                    videoTime.setText(timeString);
                }
            } else {
                videoLayout.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so it sees the current row's images. The tap is
            // handled entirely here, not through onItemChildClick.
            imageLayout.setImgClickListener(new DImageView.ImageClickListener() {
                @Override
                public void onImageClick(int position, List<UgcVideoServiceBackend.ImageItem> list) {
                    // Collects the URLs from the tapped image to the end of the list. Example:
                    // with 5 images and a tap on index 2, the viewer gets images 2, 3 and 4, with
                    // the tapped one first.
                    imageUrls.clear();
                    for (int i = position; i < list.size(); i++) {
                        imageUrls.add(list.get(i).image);
                    }
                    if (imageUrls.size() > 0) {
                        imageViewer.apply(TransferConfig.build().setImageLoader(com.vansz.glideimageloader.GlideImageLoader.with(getContext())).setSourceUrlList(imageUrls).create())
                                .setOnTransfereeStateChangeListener(new Transferee.OnTransfereeStateChangeListener() {
                                    @Override
                                    public void onShow() {
                                    }

                                    @Override
                                    public void onDismiss() {
                                        refreshWindowFlags();
                                    }
                                });
                        imageViewer.show();
                    }
                }
            });
            // Registers these child ids so their clicks reach the fragment's onItemChildClick.
            // delete is added separately, and only for the user's own page.
            helper.addOnClickListener(R.id.like);
            helper.addOnClickListener(R.id.dislike);
            helper.addOnClickListener(R.id.VideoView);
            helper.addOnClickListener(R.id.commentLy);
        }
    }

    /**
     * A typed lookup in the fragment's root layout that returns null when the id is absent. It can
     * only be called after onCreateView has set rootView.
     */
    public final <T extends View> T findViewInRoot(int viewId) {
        return rootView.findViewById(viewId);
    }

}
