/*
 * Shows a vertical pager of videos and decides which list it holds. onEvent picks the source from
 * getType() and then either replaces the items or only resumes playback. loadMore() appends server
 * pages through addItem. VideoMainView tracks selectPosition, the page that plays. When a scroll
 * comes to rest, when setItems runs, or when the first item arrives, playSelected stops the old
 * page, starts the new one and asks for more items near the end. source and uid are shared by
 * onEvent, refresh and loadMore, so a response for a source that has since been replaced is
 * dropped. The lifecycle hooks pause the playing page and release the players.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.ui.LongVideoView;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DeviceInfo;
import com.obbevel.mygold.utils.Refreshable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The video pager shared by the feed pages. "feed" and "disableRecommendVideo" page through the
 * video feed, "userVideos" (param0 uid) through a user's posts, and "duoduo_video" shows the
 * {source, uid, list, pos} it is given. One page plays at a time.
 */
public class VideoFragment extends BaseFragment implements Refreshable {
    public VideoMainView videoMainView;
    /**
     * When true, the back action on a page closes this fragment; otherwise that action does
     * nothing.
     */
    public boolean subPage;
    // The page whose items are shown: feed, userVideos or duoduo_video.
    public String source = "";
    /**
     * The user whose posts are paged under "userVideos"; the "duoduo_video" map also sets it.
     */
    public String uid;
    /**
     * True while a loadMore request is in flight. Both callbacks clear it, so a failed request
     * lets the next call try again.
     */
    public boolean loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        videoMainView = new VideoMainView(inflater.getContext());
        // The view needs this back-reference to call loadMore() and close().
        videoMainView.fragment = this;
        return videoMainView;
    }

    public void setSubPage(boolean subPage) {
        this.subPage = subPage;
    }

    @Override
    public void onEvent(Object o0, Object o1, Object o2) {
        String type = getType();
        // An event that arrives before onCreateView is dropped, not queued.
        if (videoMainView == null) {
            return;
        }
        // A "duoduo_video" event whose o0 is not a Map goes on to the feed branch below.
        if ("duoduo_video".equals(type) && o0 instanceof Map) {
            Map<?, ?> params = (Map<?, ?>) o0;
            source = type;
            uid = (String) params.get("uid");
            List<FeedVideoItem> list = new ArrayList<>();
            // The items are copied into a new list, so the view does not share the caller's list;
            // each entry must be a FeedVideoItem.
            for (Object item : (List<?>) params.get("list")) {
                list.add((FeedVideoItem) item);
            }
            Object pos = params.get("pos");
            // A missing or non-Integer pos starts at the first page; setItems then clamps the
            // value into range.
            videoMainView.setItems(list, pos instanceof Integer ? (Integer) pos : 0);
        } else if ("userVideos".equals(type)) {
            // The list reloads only when the source or the user changed, so opening the same user
            // again keeps the items and the position. nullToEmpty lets the first comparison run
            // while uid is still null.
            if (!source.equals(type) || !Strings.nullToEmpty(uid).equals(o0)) {
                source = type;
                uid = (String) o0;
                videoMainView.setItems(new ArrayList<>(), 0);
                loadMore();
            }
        } else if (!"feed".equals(source) || videoMainView.items.isEmpty()) {
            source = "feed";
            videoMainView.setItems(new ArrayList<>(), 0);
            loadMore();
        } else {
            videoMainView.playSelected();
        }
    }

    @Override
    public void refresh() {
        // A given list cannot be fetched again, so a refresh leaves "duoduo_video" unchanged.
        if (!"duoduo_video".equals(source)) {
            videoMainView.setItems(new ArrayList<>(), 0);
            loadMore();
        }
    }

    // The feed hands out the next unseen batch; user posts page by offset.
    public void loadMore() {
        // Calls made while a request is in flight are ignored, so the repeated calls from
        // playSelected start at most one request.
        if (loading || "duoduo_video".equals(source)) {
            return;
        }
        loading = true;
        UgcVideoServiceBackend service = ApiClient.getInstance().create(UgcVideoServiceBackend.class);
        String uuid = DeviceInfo.getUuid(getContext());
        // User posts page by offset: with 20 items loaded, it asks for 10 from offset 20. The feed
        // call takes no offset.
        Call<List<FeedVideoItem>> call = "userVideos".equals(source)
                ? service.getPostList(uuid, uid, videoMainView.items.size(), 10)
                : service.getFeedV5(uuid, 2);
        // Captures the source at request time; if onEvent switches the source before the reply
        // arrives, the check below drops the reply.
        String requested = source;
        call.enqueue(new ApiCallback<List<FeedVideoItem>>(getContext()) {
            @Override
            public void onResponse(Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
                loading = false;
                if (response.isSuccessful() && response.body() != null && requested.equals(source) && videoMainView != null) {
                    for (FeedVideoItem item : response.body()) {
                        // Items with no video url are skipped, so every page in the pager has
                        // something to play.
                        if (!Strings.isNullOrEmpty(item.video)) {
                            videoMainView.addItem(item);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FeedVideoItem>> call, Throwable t) {
                loading = false;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (videoMainView != null) {
            if (hidden) {
                // A hidden tab pauses its page, and showing the tab resumes whichever page is in
                // view.
                videoMainView.pauseSelected();
            } else {
                videoMainView.playSelected();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoMainView != null) {
            videoMainView.pauseSelected();
        }
    }

    @Override
    public void onDestroyView() {
        // Only pages still attached as children are released.
        videoMainView.releaseAll();
        super.onDestroyView();
    }

    /**
     * Full-height pages snapping one at a time; the page that settles plays.
     */
    public static class VideoMainView extends RecyclerView {
        /**
         * The adapter reads this list directly, so every change must be followed by the matching
         * adapter notification, as in setItems and addItem.
         */
        public final List<FeedVideoItem> items = new ArrayList<>();
        /**
         * -1 means no page has been selected yet.
         */
        public int selectPosition = -1;
        public VideoFragment fragment;
        public final LinearLayoutManager layoutManager;

        public VideoMainView(Context context) {
            super(context);
            layoutManager = new LinearLayoutManager(context);
            setLayoutManager(layoutManager);
            // Makes each fling settle on exactly one full-height page; the idle scroll state then
            // triggers playSelected.
            new PagerSnapHelper().attachToRecyclerView(this);
            setAdapter(new Adapter<ViewHolder>() {
                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    LongVideoView view = new LongVideoView(parent.getContext(), false);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Pages shown as a sub page close the fragment on back; on a main tab this
                    // callback does nothing.
                    view.setGoBackCallback(() -> {
                        if (fragment != null && fragment.subPage) {
                            fragment.close();
                        }
                    });
                    return new ViewHolder(view) {
                    };
                }

                @Override
                public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                    LongVideoView view = (LongVideoView) holder.itemView;
                    view.bindFeedItem(items.get(position), 0);
                    view.itemPosition = position;
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }
            });
        }

        /** 1 while a video page is selected, 0 before any. */
        public int getSelectItemType() {
            return selectPosition >= 0 && selectPosition < items.size() ? 1 : 0;
        }

        public void setItems(List<FeedVideoItem> list, int pos) {
            // Pauses before the list changes, because viewAt(selectPosition) must still find the
            // old page.
            pauseSelected();
            items.clear();
            items.addAll(list);
            getAdapter().notifyDataSetChanged();
            // Reset so the next playSelected treats whatever page is in view as newly selected.
            selectPosition = -1;
            if (!items.isEmpty()) {
                // Clamps pos into range: for example, pos 7 with 5 items scrolls to 4, and a
                // negative pos scrolls to 0.
                scrollToPosition(Math.max(0, Math.min(pos, items.size() - 1)));
                // Posted so it runs after the scroll is laid out; before that, the layout manager
                // cannot report the visible page.
                post(this::playSelected);
            }
        }

        public void addItem(FeedVideoItem item) {
            items.add(item);
            getAdapter().notifyItemInserted(items.size() - 1);
            // Only the first item to arrive starts playback; later items just extend the pager.
            if (selectPosition < 0) {
                post(this::playSelected);
            }
        }

        @Override
        public void onScrollStateChanged(int state) {
            super.onScrollStateChanged(state);
            // Only a scroll at rest triggers playback, so pages that pass by during a fling do not
            // start playing.
            if (state == SCROLL_STATE_IDLE) {
                playSelected();
            }
        }

        private LongVideoView viewAt(int position) {
            View view = layoutManager.findViewByPosition(position);
            return view instanceof LongVideoView ? (LongVideoView) view : null;
        }

        public void playSelected() {
            // A fully visible page is preferred. If none is fully visible, the partly visible one
            // is used so playback still starts.
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos < 0 && !items.isEmpty()) {
                pos = layoutManager.findFirstVisibleItemPosition();
            }
            // Nothing has been laid out yet, so there is no page to play.
            if (pos < 0) {
                return;
            }
            if (pos != selectPosition) {
                LongVideoView old = viewAt(selectPosition);
                if (old != null) {
                    old.stopAndReset(true);
                }
                selectPosition = pos;
            }
            LongVideoView view = viewAt(pos);
            // Skips pages that are already playing, so repeated calls do not restart them.
            if (view != null && !view.isVideoPlaying()) {
                view.startPlayback();
            }
            // Two pages before the end the next batch is fetched.
            if (fragment != null && pos >= items.size() - 2) {
                // Reached again on every call near the end; the loading flag makes the extra calls
                // no-ops.
                fragment.loadMore();
            }
        }

        public void pauseSelected() {
            LongVideoView view = viewAt(selectPosition);
            if (view != null && view.isVideoPlaying()) {
                // Pauses without resetting, so showing the page again resumes at the same spot.
                view.pausePlayback(false);
            }
        }

        public void releaseAll() {
            // Walks the attached children only; recycled views that are not attached are not
            // released here.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof LongVideoView) {
                    ((LongVideoView) getChildAt(i)).release();
                }
            }
        }
    }
}
