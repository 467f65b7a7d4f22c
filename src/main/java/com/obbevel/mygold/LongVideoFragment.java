/*
 * Shows a pageable list of long videos in a RecyclerView, mixing video rows with native-ad slots
 * under a header that selects the feed kind. Feeds come through one Retrofit call held in
 * feedsCall. refreshFeeds cancels that call, marks the fragment as refreshing and starts a new
 * one. The callback posts the result to the main handler, where handleFeeds clears the list on a
 * refresh and appendItems adds videos with an ad slot after every longVideoInterval videos.
 * Playback is coordinated through the shared fields videoView, player and playState: VideoListener
 * records the view that started, and the adapter forgets the native ad once its row leaves the
 * window. Nested helpers reach the fragment only through weak references.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.FeedsServiceBackend;
import com.obbevel.mygold.service.FeedsServiceBackend.FeedKind;
import com.obbevel.mygold.service.FeedsServiceBackend.GetFeedsWithKindRes;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.ui.LongVideoListHeader;
import com.obbevel.mygold.ui.LongVideoView;
import com.obbevel.mygold.utils.DeviceInfo;
import com.obbevel.mygold.utils.Reporter;

import ad.feed.FeedAdLoader;
import app.common.core.ads.PreAdLoader;
import app.common.core.cache.CacheManager;
import app.common.core.event.RewardAdEvent;
import app.common.core.event.RewardEvent;
import com.obbevel.mygold.utils.ApiClient;
import ad.util.CachedAd;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.WindowUtil;
import com.anythink.nativead.api.NativeAd;
import ad.feed.AdLoader;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Callbacks from PreAdLoader are acted on only when they come from this fragment's own preAd. A
 * FeedAdLoader callback inserts a row only when it comes from this fragment's own feedAd.
 */
public class LongVideoFragment extends BaseFragment implements Refreshable, PreAdLoader.PreAdListener, FeedAdLoader.LoadListener {
    private static final String TAG = "LongVideoFragment";

    private LinearLayout rootView;
    private RecyclerView recyclerView;
    private int pageIndex = 0;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    private FeedAdapter adapter;
    /**
     * Set by the first refreshFeeds, so onStart loads the feed only once and afterwards just
     * resumes the native ad.
     */
    private boolean loaded = false;
    /**
     * True from refreshFeeds until a non-empty response arrives; while set, handleFeeds replaces
     * the list instead of appending and onAdLoaded holds back the leading ad.
     */
    private boolean refreshing = false;
    private LinearLayoutManager layoutManager;
    private LongVideoListHeader header;
    /**
     * Kind id sent with each request; it stays null or empty until the first response supplies the
     * first kind, or until the header selects one.
     */
    private String currentKind;
    /**
     * Video row that last reported onStarted; it is the target of pause, resume, pre-ad progress
     * and the position returned in onActivityResult.
     */
    private LongVideoView videoView;
    private LongVideoView.VideoListener videoListener;
    private PreAdLoader preAd;
    private int playState = 0; // 0 即没有播放过，也没有展示过 1 视频在内存中 即视频已经展示过 2 原生广告在内存中
    private NativeAd player;
    private boolean resetDone = false;
    /**
     * Number of videos added since the last refresh; refreshFeeds and handleFeeds both reset it to
     * 0.
     */
    private int loadedCount = 0;
    private FeedAdLoader feedAd;
    private int loadCount = 0;
    private int defaultMode = 2;
    /**
     * Whether the leading ad row at position 1 has been inserted since the last refresh;
     * refreshFeeds clears it.
     */
    private boolean preAdShown = false;

    /**
     * Wraps each video as a type-1 row. When the interval is nonzero, every adInterval-th video in
     * the whole list is followed by a type-2 slot, and all rows go in with one addData call. With
     * an interval of 0, no slots are added.
     */
    private void appendItems(List<FeedVideoItem> items) {
        if (items == null) {
            return;
        }
        List<ListItem> listItems = new LinkedList<>();
        int adInterval = AppServer.getConfig(getContext()).longVideoInterval;
        int count = 0;
        // Counts the videos already in the list by removing the ad slots from the item total, so
        // slots keep their spacing across pages. Each slot closes a group of adInterval videos and
        // itself: with interval 4 and 10 items, 10 - 10/5 = 8 videos. The next slot then comes
        // after the 12th video.
        if (adInterval != 0) {
            count = (adapter.getItemCount() - adapter.getItemCount() / (adInterval + 1));
        }

        for(FeedVideoItem item: items) {
            ListItem listItem = new ListItem(1, item);
            listItems.add(listItem);
            if (adInterval != 0) {
                ++count;
                if (count % adInterval == 0) { // 每隔 adInterval 个视频插入一个广告位
                    ListItem ad = new ListItem(2, null);
                    listItems.add(ad);
                }
            }
        }
        // Only videos are counted here, not the ad slots.
        loadedCount += items.size();
        adapter.addData(listItems);
    }

    /**
     * Returns early while the fragment is hidden, so a hidden tab does not change the window mode
     * set by the visible one.
     */
    void applyStatusBar() {
        if (isHidden()) {
            return;
        }
        WindowUtil.setMode(getActivity(), true);
    }

    /**
     * Runs on the main thread. feedsCall is cleared first so that requestFeeds can start the next
     * page; a null body or null item list is logged and leaves the list as it is.
     */
    private void handleFeeds(GetFeedsWithKindRes res) {
        feedsCall = null;
        if (res == null || res.items == null) {
            Reporter.addLog("LongVideoMainView", "", 0, 0, "EmptyFeeds", "handleResponse", null);
            return;
        }
        if (refreshing) {
            resetDone = true;
            refreshing = false;
            pageIndex = 0;
            // The header's first kind becomes the selection only when Strings.isNullOrEmpty holds for currentKind. A
            // kind picked in the header is kept.
            if (Strings.isNullOrEmpty(currentKind)) {
                if (res.kinds != null && res.kinds.size() != 0) {
                    currentKind = res.kinds.get(0).id;
                }
            }
            header.setKinds(res.kinds, currentKind);
            List<ListItem> list = new LinkedList<>();
            // Replaces the placeholders or the previous feed with an empty list, so the slot count
            // in appendItems starts from 0 for the new data.
            adapter.setNewData(list);
            loadedCount = 0;
        }
        appendItems(res.items);
        // An ad that arrived while refreshing was held back by onAdLoaded; replaying the callback
        // now inserts the leading ad row, because the list is no longer empty.
        if (feedAd != null && feedAd.hasAd()) {
            onAdLoaded(feedAd);
        }
    }

    private void initViews(View view) {
        // Created before the adapter's data is set, because holders built for the placeholder rows
        // read fragment.videoListener.
        videoListener = new VideoListener(this);
        String feedAdId = AppServer.getConfig(getContext()).longVideoFeedAd;
        // Each ad loader exists only when the config gives it an id; otherwise feedAd or preAd
        // stays null, and every use checks for that.
        if (!Strings.isNullOrEmpty(feedAdId)) {
            feedAd = new FeedAdLoader(getContext(), this, feedAdId, R.layout.view_long_video_ad);
        }
        String preAdId = AppServer.getConfig(getContext()).ttPreAd;
        if (!Strings.isNullOrEmpty(preAdId)) {
            preAd = new PreAdLoader(getContext(), this, preAdId, R.layout.view_long_video_pre_ad);
            preAd.setInterval(AppServer.getConfig(getContext()).ttPreAdInterval);
        }
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeeds();
            }
        });
        // Handler() binds to the looper of the creating thread, the main thread here;
        // FeedsCallback posts responses through it.
        handler = new Handler();
        adapter = new FeedAdapter(this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter.bindToRecyclerView(recyclerView);
        header = view.findViewById(R.id.header);
        recyclerView.addOnScrollListener(new ScrollListener(this));
        header.setOnItemClickListener(new LongVideoListHeader.OnItemClickListener() {
            @Override
            public void onItemClick(FeedKind kind) {
                currentKind = kind.id;
                refreshFeeds();
            }
        });

        // Three video rows with empty items are shown until the first response, which replaces
        // them in the refresh branch of handleFeeds.
        List<ListItem> list = new LinkedList<>();
        // 先放入三个空条目占位
        list.add(new ListItem(1, new FeedVideoItem() ));
        list.add(new ListItem(1, new FeedVideoItem() ));
        list.add(new ListItem(1, new FeedVideoItem() ));
        adapter.setNewData(list);
    }

    /**
     * The native ad player is paused whatever the flag; only the video view receives the flag.
     */
    void setPaused(boolean paused) {
        if (videoView != null) {
            videoView.pausePlayback(paused);
        }
        if (player != null) {
            player.onPause();
        }
    }

    /**
     * Cancels any pending request first, because requestFeeds ignores calls while feedsCall is
     * set. The cancelled call's late response is dropped because feedsCall no longer matches it,
     * and its failure is ignored as "Canceled".
     */
    void refreshFeeds() {
        if (feedsCall != null) {
            feedsCall.cancel();
            feedsCall = null;
        }
        loaded = true;
        refreshing = true;
        loadedCount = 0;
        preAdShown = false;
        requestFeeds();
        if (feedAd != null) {
            feedAd.load(getContext());
        }
        if (preAd != null) {
            preAd.load(getContext());
        }
    }

    /**
     * Clears the row first, since a recycled holder may still contain an earlier ad. If no ad is
     * cached, the slot stays empty.
     */
    private void attachAd(BaseViewHolder viewHolder) {
        ((ViewGroup)viewHolder.itemView).removeAllViews();
        if (feedAd == null) {
            return;
        }
        CachedAd cachedAd =  feedAd.pollAd();
        if (cachedAd == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((ViewGroup) viewHolder.itemView).addView(cachedAd.adView, params);
        // Keeping the CachedAd on the holder lets onViewRecycled destroy it and
        // onViewDetachedFromWindow compare it with player.
        viewHolder.setAssociatedObject(cachedAd);
        // Starts loading a replacement for the ad just taken from the cache.
        feedAd.load(getContext());
    }

    private Call<GetFeedsWithKindRes> feedsCall;
    /**
     * Allows at most one request in flight, so repeated scroll triggers merge into one. The
     * request carries the device uuid and currentKind, which is still empty on the first refresh.
     */
    private void requestFeeds() {
        if (feedsCall != null) {
            return;
        }
        Logger.d("DetailRequest tryLoadFeedFromFeeds");
        feedsCall = ApiClient.getInstance().
                create(FeedsServiceBackend.class).
                getFeedsWithKind(DeviceInfo.getUuid(getContext()), currentKind);
        feedsCall.enqueue(new FeedsCallback(this));
    }

    @Override
    public void onPreAdReady(PreAdLoader adLoader) {
        // Ignores callbacks from any loader other than this fragment's own preAd, then lets the
        // current video start once its pre-roll ad is ready.
        if (adLoader != preAd) {
            return;
        }
        if (videoView != null) {
            videoView.startPlayback();
        }
    }

    @Override
    public void onPreAdClosed(PreAdLoader adLoader) {

    }

    @Override
    public void onPreAdProgress(PreAdLoader adLoader, long currentPosition, long countDownMs) {
        if (adLoader != preAd) {
            return;
        }
        // Forwards the ad's position and countdown to the video view.
        if (videoView != null) {
            videoView.onAdProgress(adLoader, currentPosition, countDownMs);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && data != null) {
            // A missing extra gives -1 and is ignored; the position is stored only while a video,
            // not a native ad, is the active item (playState 1).
            int pos = data.getIntExtra("pos", -1);
            if (pos > -1 && videoView != null && playState == 1) {
               videoView.itemPosition = pos;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_long_video, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops any response runnable still queued, so handleFeeds never runs against a destroyed
        // view.
        handler.removeCallbacksAndMessages(null);
        CacheManager.getInstance(getContext()).clear();
        // The cancellation reaches onFailure as "Canceled" and is ignored there.
        if (feedsCall != null) {
            feedsCall.cancel();
            feedsCall = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses both players. Showing again re-applies the status bar and resumes only the
        // native ad, and only when playState is 2.
        if (hidden) {
            setPaused(true);
        } else {
            applyStatusBar();
            if (player != null && playState == 2) {
                player.onResume();
            }
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread, so the view can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(RewardEvent event) {
        if (videoView != null) {
            videoView.pausePlayback(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBar();
        // A hidden fragment is not resumed here; onHiddenChanged handles the moment it becomes
        // visible.
        if (!isHidden()) {
            if (player != null && playState == 2) {
                player.onResume();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(RewardAdEvent event) {
        // Only the shown list plays on; a hidden one stays paused as onHiddenChanged left it.
        if (videoView != null && !isHidden()) {
            videoView.startPlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first visible start triggers the initial load. Later starts only resume a native ad
        // that is the active item. A fragment hidden at start does nothing here.
        if (!isHidden()) {
            if (!loaded) {
                refreshFeeds();
            } else {
                if (player != null && playState == 2) {
                    player.onResume();
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Pauses before super.onStop so playback stops while the views still exist.
        setPaused(true);
        super.onStop();
    }

    @Override
    public void refresh() {
        refreshFeeds();
    }

    @Override
    public void onAdLoaded(FeedAdLoader feedAdLoader) {
        // Only the first ad loaded after each refresh is inserted, at position 1. Later loads fill
        // slots through attachAd. While the refresh is pending, or while the list is empty and has
        // no position 1, the ad waits in the cache; handleFeeds inserts it once videos come.
        if (preAdShown || refreshing || adapter.getData().isEmpty()) {
            return;
        }
        if (feedAdLoader == feedAd) {
            preAdShown = true;
            ListItem listItem = new ListItem(2, null);
            adapter.addData(1, listItem);
        }
    }

    @Override
    public void onAdVideoEnd(FeedAdLoader feedAdLoader) {

    }

    /**
     * type 1 is a video row whose data is a FeedVideoItem (empty for the placeholders); type 2 is
     * an ad slot with null data. The type also serves as the RecyclerView view type.
     */
    static class ListItem {
        public int type;
        public Object data;
        public ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Holds the fragment weakly, and each callback returns early if the fragment is gone.
     */
    static class FeedAdapter extends BaseQuickAdapter<ListItem, BaseViewHolder> {
        private WeakReference<LongVideoFragment> fragmentRef;

        FeedAdapter(LongVideoFragment fragment) {
            super(null);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onViewAttachedToWindow(BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            LongVideoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, ListItem item) {
            LongVideoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (item.type == 1) {
                FeedVideoItem feedVideoItem = (FeedVideoItem) item.data;
                LongVideoView videoView = (LongVideoView)baseViewHolder.itemView;
                videoView.bindFeedItem(feedVideoItem, baseViewHolder.getAdapterPosition());
            } else if (item.type == 2) {
                fragment.attachAd(baseViewHolder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            Log.d(TAG, "onViewDetachedFromWindow:" + Integer.toString(holder.getItemViewType()));
            LongVideoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Object data = holder.getAssociatedObject();
            if (data instanceof CachedAd && ((CachedAd) data).nativeAd == fragment.player) {
                fragment.player = null;
                fragment.playState = 1;
            }
        }

        @Override
        public void onViewRecycled(@NonNull BaseViewHolder holder) {
            Object data = holder.getAssociatedObject();
            if (data instanceof CachedAd) {
                ((ViewGroup)holder.itemView).removeAllViews();
                CachedAd cachedAd = (CachedAd)data;
                cachedAd.nativeAd.destory();
                cachedAd.adView.recycle();
                holder.setAssociatedObject(null);
            }
            super.onViewRecycled(holder);
        }

        @Override
        protected int getDefItemViewType(int position) {
            return mData.get(position).type;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            LongVideoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            BaseViewHolder holder = null;
            if (viewType == 1) {
                LongVideoView view = new LongVideoView(parent.getContext(), false);
                view.setVideoListener(fragment.videoListener);
                view.setOnFullScreenListener(new LongVideoView.FullScreenListener() {});
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                holder = createBaseViewHolder(view);
            } else if (viewType == 2) {
                holder = createBaseViewHolder(parent,  R.layout.view_long_video_ad);
            }
            return holder;
        }
    }

    /**
     * Acts only when scrolling stops. Besides asking for the next page near the end, it tops up
     * both ad loaders each time.
     */
    static class ScrollListener extends RecyclerView.OnScrollListener {
        private WeakReference<LongVideoFragment> fragmentRef;
        ScrollListener(LongVideoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            LongVideoFragment fragment = fragmentRef.get();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = fragment.layoutManager.findLastVisibleItemPosition();
                // Triggers once the last visible row is within the final two: with 20 rows,
                // position 17 gives 20 > 20, which is false, while position 18 gives 21 > 20 and
                // requests.
                if (lastVisibleItemPosition + 3 > fragment.adapter.getItemCount()) {
                    fragment.requestFeeds();
                }
                if (fragment.feedAd != null) {
                    fragment.feedAd.load(fragment.getContext());
                }
                if (fragment.preAd != null) {
                    fragment.preAd.load(fragment.getContext());
                }
            }
            super.onScrollStateChanged(recyclerView, newState);
        }
    }

    static class FeedsCallback implements Callback<GetFeedsWithKindRes> {
        private WeakReference<LongVideoFragment> fragmentRef;
        FeedsCallback(LongVideoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void onFailure(Call<GetFeedsWithKindRes> call, Throwable t) {
            LongVideoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Cancellation from refreshFeeds or onDestroyView arrives as an IOException with the
            // message "Canceled". It is handled silently, with no toast, and leaves the call that
            // replaced it, and its spinner, alone.
            if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                return;
            }
            // Any other failure clears feedsCall so that a later scroll or refresh can retry, then
            // stops the spinner and shows a toast.
            fragment.feedsCall = null;
            fragment.refreshLayout.setRefreshing(false);
            ToastUtils.show(fragment.getContext(), "网络异常：" + t.getMessage());
            Logger.e("FeedsCallback failed,%s", t.getMessage());
        }

        @Override
        public void onResponse(Call<GetFeedsWithKindRes> call, Response<GetFeedsWithKindRes> response) {
            LongVideoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // The result is handled through the fragment's handler, created in initViews. So
            // onDestroyView's removeCallbacksAndMessages can discard it, and a call that a refresh
            // replaced meanwhile is dropped.
            fragment.handler.post(()-> {
                if (fragment.feedsCall != call) {
                    return;
                }
                fragment.feedsCall = null;
                fragment.refreshLayout.setRefreshing(false);
                // Retrofit gives a null body for a non-success response, which handleFeeds logs as
                // EmptyFeeds.
                fragment.handleFeeds(response.body());
            });
        }
    }

    /**
     * Keeps a single active video: when a row starts, the previous one is stopped and reset and
     * the native ad is paused.
     */
    static class VideoListener implements LongVideoView.VideoListener {
        private WeakReference<LongVideoFragment> fragmentRef;

        public VideoListener(LongVideoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void onStopped(LongVideoView longVideoView) {

        }

        @Override
        public void onStarted(LongVideoView longVideoView) {
            LongVideoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // A video becoming active always sets playState to 1, even when the same view
            // restarts.
            fragment.playState = 1;
            if (fragment.videoView != longVideoView) {
                 if (fragment.videoView != null) { // 如果没有为空并且不是当前对象的话，就释放前一个对象
                     fragment.videoView.stopAndReset(true);
                 }
            }
            if (fragment.player != null) {
                fragment.player.onPause();
            }
            fragment.videoView = longVideoView;
        }

        @Override
        public void onPaused(LongVideoView longVideoView) {

        }

        @Override
        public void onCloseRequested(LongVideoView longVideoView) {
            LongVideoFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.preAd != null) {
               fragment.recyclerView.smoothScrollBy(0, longVideoView.getHeight());
            }
        }

        @Override
        public AdLoader.AdView createAdView() {
           LongVideoFragment fragment = fragmentRef.get();
           if (fragment != null && fragment.preAd != null) {
               return fragment.preAd.getAdView();
           }
           return null;
        }
    };
}
