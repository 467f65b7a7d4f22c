/*
 * Shows a four-tab feed of posts (follow, hot, video, image), each tab with its own
 * pull-to-refresh layout, RecyclerView, QuickAdapter and backing list, and mixes native ads into
 * the rows. onCreateView wires the views and listeners and loads the hot tab, and selectTab loads
 * any other tab the first time it is opened. Each load method fetches a page from
 * UgcVideoServiceBackend, wraps the posts as viewType 10 rows and puts them into both the backing
 * list and the adapter. A page of five or more posts calls showNativeAd, whose loader callback
 * renders the ad and, through FeedAdRenderer, appends it as a viewType 11 row to the tab active at
 * that moment. Row taps go to ChildClickListener, which changes follow and like state
 * optimistically, removes rows, or posts EventBus navigation events.
 */
package com.obbevel.mygold.duoduo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anythink.nativead.api.ATNativeAdView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.ui.duoduo.DImageView;
import com.obbevel.mygold.utils.DeviceInfo;
import com.obbevel.mygold.utils.Reporter;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.google.common.base.Strings;
import com.hitomi.tilibrary.transfer.Transferee;
import app.shared.core.ad.AdSizeUtil;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import ad.feed.FeedAdRenderer;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.WindowUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class FindFragment extends BaseFragment {
    /**
     * Holds the inflated layout; findView searches inside it, so it must be assigned before the
     * first findView call in onCreateView.
     */
    public View rootView;
    /**
     * Each tab has one of these refresh layouts, one RecyclerView, one QuickAdapter and one
     * backing list. selectTab makes only the active tab's refresh layout visible and hides the
     * other three.
     */
    public SwipeRefreshLayout hotSwipeLayout;
    public SwipeRefreshLayout videoSwipeLayout;
    public SwipeRefreshLayout followSwipeLayout;
    public SwipeRefreshLayout imageSwipeLayout;
    public RecyclerView hotRecycler;
    public RecyclerView videoRecycler;
    public RecyclerView followRecycler;
    public RecyclerView imageRecycler;
    /**
     * Created in onCreateView and reused by every post row's image click handler to show a
     * full-screen gallery.
     */
    public Transferee imageViewer;
    public QuickAdapter hotAdapter;
    public QuickAdapter videoAdapter;
    public QuickAdapter followAdapter;
    public QuickAdapter imageAdapter;
    /**
     * Compared with each post's uid so the follow button is hidden on the viewer's own posts, and
     * sent as "uid" in the video page event; onEvent sets it.
     */
    public String currentUid = "";
    public TextView followedTab;
    public TextView hotTab;
    public TextView videoTab;
    public TextView imageTab;
    /**
     * Each loader sets its flag to true when called for load-more and to false when called for
     * refresh.
     */
    public boolean followLoading = false;
    public boolean hotLoading = false;
    public boolean videoLoading = false;
    public boolean imageLoading = false;
    // Tab indices: 0 follow, 1 hot, 2 video, 3 image
    public int tabIndex = 1;
    /**
     * Each backing list receives every loaded page, ad rows and prepended items for its tab. The
     * tab's swipe refresh listener clears it before reloading, and selectTab fetches a first page
     * only while it is empty.
     */
    public List<ListItem> followItems = new LinkedList<>();
    public List<ListItem> videoItems = new LinkedList<>();
    public List<ListItem> hotItems = new LinkedList<>();
    public List<ListItem> imageItems = new LinkedList<>();
    /**
     * Static, so it is shared by every instance of this fragment; each image tap clears and
     * refills it before the gallery opens.
     */
    public static List<String> imageUrls = new ArrayList<>();

    /**
     * Stays null until initNativeAd finds a placement id. adRequested is true from makeAdRequest
     * until the load or fail callback runs, and showNativeAd does nothing in that window.
     */
    public ATNative nativeAdLoader;
    public boolean adRequested = false;
    /**
     * The last ad and view pair that bindAdView placed in a row, kept so clear() can be called on
     * it when the next ad is bound.
     */
    public NativeAd currentNativeAd;
    public ATNativeAdView currentAdView;

    public int pageCounter = 0;
    public ArrayList<ListItem> cachedItems = new ArrayList<>();

    /**
     * viewType 11 marks an ad row, where payload is the ATNativeAdView and extra is the NativeAd ad.
     * Every other viewType renders as a post row whose payload is a FeedVideoItem.
     */
    public static class ListItem {
        public Object payload;
        public Object extra;
        public int viewType;

        public ListItem(int viewType, Object payload, Object extra) {
            this.viewType = viewType;
            this.payload = payload;
            this.extra = extra;
        }
    }

    /**
     * Android throws IllegalStateException when a view that already has a parent is added to
     * another, so bindAdView detaches the ad view first. A null view, a view without a parent, or
     * a parent that is not a ViewGroup is left as it is.
     */
    public static void removeFromParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (parent == null) return;
        if (!(parent instanceof ViewGroup)) return;
        ViewGroup viewGroup = (ViewGroup) parent;
        viewGroup.removeView(view);
    }

    /**
     * target is the ad row's item view, cast to ViewGroup. removeAllViews runs first so a recycled
     * holder never keeps the previous ad inside it. A null adView leaves the row empty and keeps
     * the current pair.
     */
    public final void bindAdView(View target, NativeAd nativeAd, ATNativeAdView adView) {
        ViewGroup parent = (ViewGroup) target;
        parent.removeAllViews();
        if (adView != null) {
            // The outgoing ad is handed to clear() with its view before the fields are overwritten.
            // After the assignment below, the old pair can no longer be reached.
            if (currentNativeAd != null && currentAdView != null) {
                currentNativeAd.clear(currentAdView);
            }
            currentNativeAd = nativeAd;
            currentAdView = adView;
            adView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            // The same ad view may still sit in an earlier holder's item view, so it is detached
            // before the addView below.
            removeFromParent(adView);
            // The ad fills the row's width, and its height follows its content.
            parent.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * One adapter class serves all four tabs. The multi-type delegate picks the layout per row,
     * and convert fills post rows field by field or places an ad view into ad rows.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ListItem, BaseViewHolder> {
        public QuickAdapter(List<ListItem> data) {
            super(data);
            setMultiTypeDelegate(new MultiTypeDelegate<ListItem>() {
                @Override
                public int getItemType(ListItem listItem) {
                    // Only 11 maps to the ad layout. Every other value, including the 10 the
                    // loaders and prependIntentItem use, maps to the post layout, so a row built
                    // with viewType 5 would also render as a post.
                    if (listItem.viewType == 11) {
                        return 11;
                    } else {
                        return 10;
                    }
                }
            });
            getMultiTypeDelegate()
                    .registerItemType(10, R.layout.list_item_post)
                    .registerItemType(11, R.layout.view_post_list_ad)
            ;
        }

        @Override
        public void convert(BaseViewHolder helper, ListItem listItem) {
            switch (helper.getItemViewType()) {
                case 10: {
                    // The cast holds because every row in this file with a viewType other than 11
                    // is built with a FeedVideoItem payload.
                    FeedVideoItem item = (FeedVideoItem) listItem.payload;
                    TextView postnick = helper.getView(R.id.name);
                    postnick.setText(item.author);
                    TextView timeTxt = helper.getView(R.id.time);
                    // A null or empty date hides the time label instead of showing a blank one.
                    if (item.date == null || item.date.isEmpty()) {
                        timeTxt.setVisibility(View.GONE);
                    } else {
                        timeTxt.setText(item.date);
                        timeTxt.setVisibility(View.VISIBLE);
                    }
                    ImageView close = helper.getView(R.id.close);
                    // The close icon is shown on every post; its click goes to ChildClickListener,
                    // which removes the row.
                    close.setVisibility(View.VISIBLE);
                    ImageView avatarImg = helper.getView(R.id.avatar);
                    if (!item.avatar.isEmpty()) {
                        ApiClient.getImageLoader().load(item.avatar).into(avatarImg);
                    }
                    TextView titleTxt = helper.getView(R.id.title);
                    if (!item.title.isEmpty()) {
                        titleTxt.setVisibility(View.VISIBLE);
                        titleTxt.setText(item.title);
                    } else {
                        titleTxt.setVisibility(View.GONE);
                    }
                    DImageView bodyImgs = helper.getView(R.id.body);
                    List<UgcVideoServiceBackend.ImageItem> imgs = item.images;
                    // DImageView receives the whole image list through setStyle. A null or empty
                    // list hides the image area.
                    if (imgs != null && imgs.size() > 0) {
                        bodyImgs.setVisibility(View.VISIBLE);
                        bodyImgs.setStyle(item.images);
                    } else {
                        bodyImgs.setVisibility(View.GONE);
                    }
                    TextView followTxt = helper.getView(R.id.follow);
                    // String.equals returns false for a null uid, so a post without a uid still
                    // shows the follow button.
                    if (currentUid.equals(item.uid)) {
                        followTxt.setVisibility(View.GONE);
                    } else {
                        followTxt.setVisibility(View.VISIBLE);
                        // The button's look comes from item.follow, the same field
                        // ChildClickListener flips on a follow tap, so a rebound row matches the
                        // last tap.
                        updateFollowButton(item.follow, followTxt);
                    }

                    TextView likeTxt = helper.getView(R.id.txlike);

                    // An empty count or "0" shows the fixed placeholder label, and any other value
                    // is shown as given. Unlike comment below, stars gets no null check here.
                    if (item.stars.isEmpty() || item.stars.equals("0")) {
                        likeTxt.setText("赞");
                    } else {
                        likeTxt.setText(item.stars);
                    }

                    TextView commentTxt = helper.getView(R.id.txcomment);
                    // The comment count follows the same rule as stars, with an extra null check.
                    if (item.comment == null || item.comment.isEmpty() || item.comment.equals("0")) {
                        commentTxt.setText("评论");
                    } else {
                        commentTxt.setText(item.comment);
                    }
                    ConstraintLayout tagView = helper.getView(R.id.tagView);
                    // Posts without a tag hide the whole tag container, not just the text.
                    if (item.tag == null || item.tag.isEmpty()) {
                        tagView.setVisibility(View.GONE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                        TextView tagTxt = helper.getView(R.id.tag);
                        tagTxt.setText(item.tag);
                    }
                    ImageView like = helper.getView(R.id.like);
                    // A like value of 0 shows the normal icon and any other value the pressed one;
                    // the like click handler swaps the same two drawables.
                    if (item.like == 0) {
                        like.setImageResource(R.drawable.common_ic_good_nor);
                    } else {
                        like.setImageResource(R.drawable.common_ic_good_pre);
                    }
                    ConstraintLayout videoView = helper.getView(R.id.VideoView);
                    // An empty video hides the video block. The cover image and duration are set
                    // only when their own strings are non-empty.
                    if (item.video.isEmpty()) {
                        videoView.setVisibility(View.GONE);
                    } else {
                        videoView.setVisibility(View.VISIBLE);
                        if (!item.img.isEmpty()) {
                            ImageView videoBg = helper.getView(R.id.video);
                            ApiClient.getImageLoader().load(item.img).into(videoBg);
                        }
                        if (!item.duration.isEmpty()) {
                            // duration is in milliseconds
                            int minutes = Integer.valueOf(item.duration) / (60 * 1000);
                            int seconds = (Integer.valueOf(item.duration) % (60 * 1000)) / 1000;
                            // The string must parse as an int. For "125000": minutes = 125000 /
                            // 60000 = 2, seconds = (125000 % 60000) / 1000 = 5, giving "02:05".
                            // "%02d" only pads, so 6000000 gives "100:00".
                            String time = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                            TextView videoTimeTxt = helper.getView(R.id.videoTime);
                            videoTimeTxt.setText(time);
                        }
                    }

                    // Set again on every bind, so a recycled holder's DImageView always opens the
                    // images of the post it now shows.
                    bodyImgs.setImgClickListener(new DImageView.ImageClickListener() {
                        @Override
                        public void onImageClick(int index, List<UgcVideoServiceBackend.ImageItem> imgs) {
                            // The list runs from the tapped image to the end, so the gallery opens
                            // on the tapped image. Tapping index 2 of five images gives three
                            // URLs, and the first two are not in the gallery.
                            imageUrls.clear();
                            for (int i = index; i < imgs.size(); i++) {
                                imageUrls.add(imgs.get(i).image);
                            }
                            if (imageUrls.size() > 0) {
                                // A new config is built for each tap with a Glide image loader.
                                // applyStatusBar runs when the gallery is dismissed; nothing runs
                                // on show.
                                imageViewer.apply(com.hitomi.tilibrary.transfer.TransferConfig.build()
                                        .setImageLoader(com.vansz.glideimageloader.GlideImageLoader.with(FindFragment.this.getContext()))
                                        .setSourceUrlList(imageUrls)
                                        .create()).setOnTransfereeStateChangeListener(new Transferee.OnTransfereeStateChangeListener() {
                                    @Override
                                    public void onDismiss() {
                                        applyStatusBar();
                                    }

                                    @Override
                                    public void onShow() {

                                    }
                                });
                                imageViewer.show();
                            }
                        }
                    });

                    // Registering these ids sends their clicks to the adapter's item-child
                    // listener, the ChildClickListener set in onCreateView. Ad rows register none.
                    helper.addOnClickListener(R.id.like);
                    helper.addOnClickListener(R.id.dislike);
                    helper.addOnClickListener(R.id.VideoView);
                    helper.addOnClickListener(R.id.avatar);
                    helper.addOnClickListener(R.id.close);
                    helper.addOnClickListener(R.id.follow);
                    helper.addOnClickListener(R.id.name);
                    helper.addOnClickListener(R.id.commentLy);
                    break;
                }
                case 11: {
                    ATNativeAdView adView = (ATNativeAdView) listItem.payload;
                    NativeAd nativeAd = (NativeAd) listItem.extra;
                    // payload and extra follow the ad-row layout of ListItem. bindAdView clears
                    // the holder's item view and inserts this row's ad view.
                    bindAdView(helper.itemView, nativeAd, adView);
                    break;
                }
            }
        }
    }

    /**
     * Returns early while the fragment is hidden, so only a visible fragment changes the window.
     * Clearing FLAG_FULLSCREEN brings the status bar back. Called from onResume, from
     * onHiddenChanged when shown, and on gallery dismiss.
     */
    public void applyStatusBar() {
        if (isHidden()) {
            return;
        }
        WindowUtil.setMode(getActivity(), true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The return type is inferred from the assignment target, so a view id whose view has another
     * type fails with ClassCastException at the caller's assignment.
     */
    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Only the active tab scrolls. A null recycler, before onCreateView has run, or an empty
     * backing list skips the scroll.
     */
    public void scrollCurrentToTop() {
        if (tabIndex == 0) {
            if (followRecycler != null && followItems.size() > 0) {
                followRecycler.scrollToPosition(0);
            }
        } else if (tabIndex == 2) {
            if (videoRecycler != null && videoItems.size() > 0) {
                videoRecycler.scrollToPosition(0);
            }
        } else if (tabIndex == 1) {
            if (hotRecycler != null && hotItems.size() > 0) {
                hotRecycler.scrollToPosition(0);
            }
        } else if (tabIndex == 3) {
            if (imageRecycler != null && imageItems.size() > 0) {
                imageRecycler.scrollToPosition(0);
            }
        }
    }

    /**
     * Called from the ad renderer callback. The ad goes to the tab active at call time, not at
     * request time, and a tabIndex outside 0 to 3 drops it. Two separate ListItem objects are
     * built, one for the backing list and one for the adapter.
     */
    public final void addNativeAd(NativeAd nativeAd, ATNativeAdView nativeAdView) {
        if (nativeAd == null) return;
        if (tabIndex == 0) {
            followItems.add(new ListItem(11, nativeAdView, nativeAd));
            followAdapter.addData(new ListItem(11, nativeAdView, nativeAd));
        } else if (tabIndex == 2) {
            videoItems.add(new ListItem(11, nativeAdView, nativeAd));
            videoAdapter.addData(new ListItem(11, nativeAdView, nativeAd));
        } else if (tabIndex == 1) {
            hotItems.add(new ListItem(11, nativeAdView, nativeAd));
            hotAdapter.addData(new ListItem(11, nativeAdView, nativeAd));
        } else if (tabIndex == 3) {
            imageItems.add(new ListItem(11, nativeAdView, nativeAd));
            imageAdapter.addData(new ListItem(11, nativeAdView, nativeAd));
        }
    }

    /**
     * Called once from onCreateView. The placement id comes from AppServer's config, and the
     * loader's listener handles every later result of showNativeAd's requests.
     */
    public void initNativeAd() {
        {
            String placementId = AppServer.getConfig(getContext()).toponFeedV2AdCode;
            // When Strings.isNullOrEmpty(placementId) holds, nativeAdLoader stays null, and showNativeAd then
            // returns without requesting anything.
            if (Strings.isNullOrEmpty(placementId)) {
                return;
            }

            nativeAdLoader = new ATNative(this.getContext(), placementId, new ATNativeNetworkListener() {

                @Override
                public void onNativeAdLoaded() {
                    Reporter.addLog("ContentValues", "", 0L, 0L, "onNativeAdLoaded", "toponAdNative", null);
                    // The flag is cleared before anything else, so the next qualifying page can
                    // request again even when getNativeAd returns null below.
                    adRequested = false;
                    NativeAd nativeAd = nativeAdLoader.getNativeAd();
                    // A null ad is skipped, and no row is added for it.
                    if (nativeAd != null) {
                        // Each loaded ad gets its own new view, which later becomes the payload of
                        // its ad row.
                        ATNativeAdView nativeAdView = new ATNativeAdView(getContext());
                        // The listener only writes log entries through Reporter for video start
                        // and end, clicks and impressions; video progress is ignored.
                        nativeAd.setNativeEventListener(new ATNativeEventListener() {

                            @Override
                            public void onAdVideoProgress(ATNativeAdView view, int id) {
                            }

                            @Override
                            public void onAdVideoEnd(@NonNull ATNativeAdView nativeAdView) {
                                Reporter.addLog("ContentValues", "", 0L, 0L, "onAdVideoEnd", "toponAdNative", null);
                            }

                            @Override
                            public void onAdClicked(@NonNull ATNativeAdView nativeAdView, @NonNull com.anythink.core.api.ATAdInfo adInfo) {
                                Reporter.addLog("ContentValues", "", 0L, 0L, "onAdClicked", "toponAdNative", ImmutableMap.of("info", adInfo.toString()));

                            }

                            @Override
                            public void onAdVideoStart(@NonNull ATNativeAdView nativeAdView) {
                                Reporter.addLog("ContentValues", "", 0L, 0L, "onAdVideoStart", "toponAdNative", null);
                            }

                            @Override
                            public void onAdImpressed(@NonNull ATNativeAdView nativeAdView, @NonNull com.anythink.core.api.ATAdInfo adInfo) {

                                Reporter.addLog("ContentValues", "", 0L, 0L, "onAdImpressed", "toponAdNative", ImmutableMap.of("info", adInfo.toString()));
                            }
                        });
                        // The close button detaches the ad view from its row and removes its
                        // children, if it is still attached.
                        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                            @Override
                            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, com.anythink.core.api.ATAdInfo adInfo) {
                                if (atNativeAdView.getParent() != null) {
                                    ((ViewGroup) atNativeAdView.getParent()).removeView(atNativeAdView);
                                    atNativeAdView.removeAllViews();
                                }
                            }
                        });
                        // The ad becomes a list row only when FeedAdRenderer invokes this
                        // callback, not at load time. It is appended to whichever tab is active at
                        // that moment.
                        FeedAdRenderer renderer = new FeedAdRenderer(getContext(), ()->{addNativeAd(nativeAd, nativeAdView);});
                        // renderAdView draws the ad into the view with the renderer, and prepare
                        // then registers the view with an empty list of click views and a null
                        // third argument.
                        nativeAd.renderAdView(nativeAdView, renderer);
                        nativeAd.prepare(nativeAdView, new LinkedList<View>(), null);
                    }
                }

                @Override
                public void onNativeAdLoadFail(@NonNull AdError adError) {
                    // Clearing the flag lets the next page of five or more posts retry, and the
                    // error description is logged, with an empty string when it is null.
                    adRequested = false;
                    Reporter.addLog("ContentValues", "", 0L, 0L, "onNativeAdLoadFail", "toponAdNative", ImmutableMap.of("error", Strings.nullToEmpty(adError.getDesc())));
                }
            });
        }
    }

    /**
     * doLoadMore false means refresh: the first page at offset 0 replaces the adapter data.
     * doLoadMore true appends the next page at the offset counted below. Both the success and
     * failure paths end the tab's refresh spinner.
     */
    public final void loadFollowFeed(int itemPos, boolean doLoadMore) {
        boolean needToClear = true;
        if (doLoadMore && !followLoading) {
            followLoading = true;
        }
        if (!doLoadMore) {
            followLoading = false;
        } else {
            needToClear = false;
        }
        int offset = 0;
        if (!needToClear) {
            // In append mode the offset is the number of post rows in the adapter; ad rows are
            // not counted. For example, 20 posts plus 1 ad gives offset 20. The page size is fixed
            // at 10.
            for (ListItem listItem : followAdapter.getData()) {
                if (listItem.viewType != 11) {
                    offset++;
                }
            }
        }
        // The page size is fixed at 10, which the end-of-list check below relies on.
        retrofit2.Call<List<FeedVideoItem>> apiCall = ApiClient.getInstance().create(UgcVideoServiceBackend.class).getMyFollowV2(offset, 10);
        if (apiCall != null) {
            // Copied into a final local so the anonymous callback can read the mode chosen at call
            // time.
            final boolean clearData = needToClear;
            apiCall.enqueue(new ApiCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void onResponse(@NonNull retrofit2.Call<List<FeedVideoItem>> call, @NonNull Response<List<FeedVideoItem>> response) {
                    followSwipeLayout.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null) {
                        List<ListItem> follows = new LinkedList<>();
                        for (FeedVideoItem item : response.body()) {
                            follows.add(new ListItem(10, item, null));
                        }
                        // The new rows go into the backing list in both modes. On refresh the
                        // swipe listener has already cleared it, so the list ends up with just
                        // this page.
                        getFollowItems().addAll(follows);
                        if (clearData) {
                            // setNewData replaces everything in the adapter, including any ad
                            // rows, with this page. addData appends after the current rows.
                            followAdapter.setNewData(follows);
                        } else {
                            followAdapter.addData(follows);
                        }
                        if (doLoadMore) {
                            // A short page ends paging. With 7 posts loadMoreEnd stops further
                            // load-more requests; with exactly 10 loadMoreComplete lets the next
                            // scroll request offset + 10.
                            if (response.body().isEmpty() || response.body().size() < 10) {
                                followAdapter.loadMoreEnd();
                            } else {
                                followAdapter.loadMoreComplete();
                            }
                        }
                        // The empty layout is installed only when the backing list is still empty
                        // after this page.
                        if (getFollowItems().isEmpty()) {
                            followAdapter.setEmptyView(R.layout.user_item_empty);
                        }
                        // Five or more posts trigger an ad request; showNativeAd itself returns
                        // when there is no loader or a request is still pending.
                        if (response.body() != null && response.body().size() > 4) {
                            showNativeAd();
                        }
                    } else {
                        if (doLoadMore) {
                            followAdapter.loadMoreFail();
                        }
                        ToastUtils.show(FindFragment.this.getActivity(), "网络异常：" + response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<List<FeedVideoItem>> call, @NonNull Throwable t) {
                    followSwipeLayout.setRefreshing(false);
                    if (doLoadMore) {
                        followAdapter.loadMoreFail();
                    }

                    // A call cancelled with an IOException whose message is "Canceled" skips the
                    // toast, while the spinner and load-more state are still reset above.
                    if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                        return;
                    }
                    ToastUtils.show(FindFragment.this.getActivity(), "网络异常：" + t.getMessage());
                }
            });
        }
    }

    /**
     * Same flow as loadFollowFeed, but the request takes the device uuid and the current tabIndex
     * instead of an offset, so an appended page is whatever the server returns for that pair.
     * Load-more always completes and is never marked ended.
     */
    public final void loadHotFeed(int itemPos, boolean doLoadMore) {
        boolean needToClear = true;
        if (doLoadMore && !hotLoading) {
            hotLoading = true;
        }
        if (!doLoadMore) {
            hotLoading = false;
        } else {
            needToClear = false;
        }
        // tabIndex is read when the request is built; selectTab assigns it before calling, and the
        // first load from onCreateView uses the default 1.
        retrofit2.Call<List<FeedVideoItem>> apiCall = ApiClient.getInstance().create(UgcVideoServiceBackend.class).getFeedV5(DeviceInfo.getUuid(getContext()), tabIndex);
        if (apiCall != null) {
            final boolean clearData = needToClear;
            apiCall.enqueue(new ApiCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void onResponse(@NonNull retrofit2.Call<List<FeedVideoItem>> call, @NonNull Response<List<FeedVideoItem>> response) {
                    hotSwipeLayout.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null) {
                        List<ListItem> hots = new LinkedList<>();
                        for (FeedVideoItem item : response.body()) {
                            hots.add(new ListItem(10, item, null));
                        }
                        getHotItems().addAll(hots);
                        if (clearData) {
                            hotAdapter.setNewData(hots);
                        } else {
                            hotAdapter.addData(hots);
                        }
                        if (doLoadMore) {
                            // Unlike the follow tab, page size is not checked, so loadMoreComplete
                            // runs even for an empty page.
                            hotAdapter.loadMoreComplete();
                        }
                        if (getHotItems().isEmpty()) {
                            hotAdapter.setEmptyView(R.layout.user_item_empty);
                        }
                        if (response.body() != null && response.body().size() > 4) {
                            showNativeAd();
                        }
                    } else {
                        if (doLoadMore) {
                            hotAdapter.loadMoreFail();
                        }
                        ToastUtils.show(FindFragment.this.getActivity(), "网络异常：" + response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<List<FeedVideoItem>> call, @NonNull Throwable t) {
                    hotSwipeLayout.setRefreshing(false);
                    if (doLoadMore) {
                        hotAdapter.loadMoreFail();
                    }

                    if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                        return;
                    }
                    ToastUtils.show(FindFragment.this.getActivity(), "网络异常：" + t.getMessage());
                }
            });
        }
    }

    /**
     * Follows loadHotFeed's flow with the image tab's views, list and adapter. The request differs
     * only through tabIndex, which is 3 when this runs from selectTab or the image tab's refresh.
     */
    public final void loadImageFeed(int itemPos, boolean doLoadMore) {
        boolean needToClear = true;
        if (doLoadMore && !imageLoading) {
            imageLoading = true;
        }
        if (!doLoadMore) {
            imageLoading = false;
        } else {
            needToClear = false;
        }
        // Same endpoint and arguments as the hot and video loaders; the current tabIndex is the
        // only input that tells the feeds apart.
        retrofit2.Call<List<FeedVideoItem>> apiCall = ApiClient.getInstance().create(UgcVideoServiceBackend.class).getFeedV5(DeviceInfo.getUuid(getContext()), tabIndex);
        if (apiCall != null) {
            final boolean clearData = needToClear;
            apiCall.enqueue(new ApiCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void onResponse(@NonNull retrofit2.Call<List<FeedVideoItem>> call, @NonNull Response<List<FeedVideoItem>> response) {
                    imageSwipeLayout.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null) {
                        List<ListItem> imgs = new LinkedList<>();
                        for (FeedVideoItem item : response.body()) {
                            imgs.add(new ListItem(10, item, null));
                        }
                        getImageItems().addAll(imgs);
                        if (clearData) {
                            imageAdapter.setNewData(imgs);
                        } else {
                            imageAdapter.addData(imgs);
                        }
                        if (doLoadMore) {
                            imageAdapter.loadMoreComplete();
                        }
                        if (getImageItems().isEmpty()) {
                            imageAdapter.setEmptyView(R.layout.user_item_empty);
                        }
                        if (response.body() != null && response.body().size() > 4) {
                            showNativeAd();
                        }
                    } else {
                        if (doLoadMore) {
                            imageAdapter.loadMoreFail();
                        }
                        ToastUtils.show(FindFragment.this.getActivity(), "网络异常：" + response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<List<FeedVideoItem>> call, @NonNull Throwable t) {
                    imageSwipeLayout.setRefreshing(false);
                    if (doLoadMore) {
                        imageAdapter.loadMoreFail();
                    }

                    if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                        return;
                    }
                    ToastUtils.show(FindFragment.this.getActivity(), "网络异常：" + t.getMessage());
                }
            });
        }
    }

    /**
     * Follows loadHotFeed's flow with the video tab's views, list and adapter. tabIndex is 2 when
     * this runs from selectTab or the video tab's refresh.
     */
    public final void loadVideoFeed(int itemPos, boolean doLoadMore) {
        boolean needToClear = true;
        if (doLoadMore && !videoLoading) {
            videoLoading = true;
        }
        if (!doLoadMore) {
            videoLoading = false;
        } else {
            needToClear = false;
        }
        retrofit2.Call<List<FeedVideoItem>> apiCall = ApiClient.getInstance().create(UgcVideoServiceBackend.class).getFeedV5(DeviceInfo.getUuid(getContext()), tabIndex);
        if (apiCall != null) {
            final boolean clearData = needToClear;
            apiCall.enqueue(new ApiCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void onResponse(@NonNull retrofit2.Call<List<FeedVideoItem>> call, @NonNull Response<List<FeedVideoItem>> response) {
                    videoSwipeLayout.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null) {
                        List<ListItem> videos = new LinkedList<>();
                        for (FeedVideoItem item : response.body()) {
                            videos.add(new ListItem(10, item, null));
                        }
                        getVideoItems().addAll(videos);
                        if (clearData) {
                            videoAdapter.setNewData(videos);
                        } else {
                            videoAdapter.addData(videos);
                        }
                        if (doLoadMore) {
                            videoAdapter.loadMoreComplete();
                        }
                        if (getVideoItems().isEmpty()) {
                            videoAdapter.setEmptyView(R.layout.user_item_empty);
                        }

                        // As in the other loaders, five or more posts in this page trigger
                        // showNativeAd.
                        if (response.body() != null && response.body().size() > 4) {
                            showNativeAd();
                        }
                    } else {
                        if (doLoadMore) {
                            videoAdapter.loadMoreFail();
                        }
                        ToastUtils.show(FindFragment.this.getActivity(), "网络异常：" + response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<List<FeedVideoItem>> call, @NonNull Throwable t) {
                    videoSwipeLayout.setRefreshing(false);
                    if (doLoadMore) {
                        videoAdapter.loadMoreFail();
                    }

                    if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                        return;
                    }
                    ToastUtils.show(FindFragment.this.getActivity(), "网络异常：" + t.getMessage());
                }
            });
        }
    }

    /**
     * The parameter shadows the field, and the field is assigned first so the loaders send the new
     * index. Only one branch can run, and only for a tab whose list is empty, so going back to a
     * loaded tab keeps its rows and scroll position.
     */
    public final void selectTab(int tabIndex) {
        this.tabIndex = tabIndex;
        if (followItems.isEmpty() && tabIndex == 0) {
            loadFollowFeed(0, false);
        } else if (videoItems.isEmpty() && tabIndex == 2) {
            loadVideoFeed(0, false);
        } else if (hotItems.isEmpty() && tabIndex == 1) {
            loadHotFeed(0, false);
        } else if (imageItems.isEmpty() && tabIndex == 3) {
            loadImageFeed(0, false);
        }

        // Only the chosen tab's refresh layout stays visible, so only its RecyclerView can be
        // seen.
        followSwipeLayout.setVisibility(tabIndex == 0 ? View.VISIBLE : View.GONE);
        hotSwipeLayout.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);
        videoSwipeLayout.setVisibility(tabIndex == 2 ? View.VISIBLE : View.GONE);
        imageSwipeLayout.setVisibility(tabIndex == 3 ? View.VISIBLE : View.GONE);

        // The active tab label is drawn at 18 and the others at 14, and the same comparison drives
        // the selected state and text color below.
        followedTab.setTextSize(tabIndex == 0 ? 18 : 14);
        hotTab.setTextSize(tabIndex == 1 ? 18 : 14);
        videoTab.setTextSize(tabIndex == 2 ? 18 : 14);
        imageTab.setTextSize(tabIndex == 3 ? 18 : 14);

        followedTab.setSelected(tabIndex == 0);
        hotTab.setSelected(tabIndex == 1);
        videoTab.setSelected(tabIndex == 2);
        imageTab.setSelected(tabIndex == 3);

        followedTab.setTextColor(tabIndex == 0 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));
        hotTab.setTextColor(tabIndex == 1 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));
        videoTab.setTextColor(tabIndex == 2 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));
        imageTab.setTextColor(tabIndex == 3 ? Color.parseColor("#FFFF8201") : Color.parseColor("#FF333333"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager attaches the returned view to the container.
        rootView = inflater.inflate(R.layout.find_fragment, container, false);
        // Runs before the first feed load at the end, so a first page of five or more posts can
        // already request an ad.
        initNativeAd();

        hotSwipeLayout = findView(R.id.HotSwipeLayout);
        videoSwipeLayout = findView(R.id.VideoSwipeLayout);
        followSwipeLayout = findView(R.id.FollowSwipeLayout);
        imageSwipeLayout = findView(R.id.ImgSwipeLayout);
        followedTab = findView(R.id.followedView);
        hotTab = findView(R.id.hotView);
        videoTab = findView(R.id.videoView);
        imageTab = findView(R.id.imageView);

        // Matches the default tabIndex of 1; the other labels keep the state set in the layout.
        hotTab.setSelected(true);

        hotRecycler = findView(R.id.recHot);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        hotRecycler.setLayoutManager(layoutManager);
        // The four adapters are set up the same way: bound to their recycler, load-more enabled,
        // header and footer shown with the empty view, and load-more turned off while the list
        // does not fill the screen.
        hotAdapter = new QuickAdapter(null);
        hotAdapter.bindToRecyclerView(hotRecycler);
        hotAdapter.setEnableLoadMore(true);
        hotAdapter.setHeaderFooterEmpty(true, true);
        hotAdapter.disableLoadMoreIfNotFullPage();

        followRecycler = findView(R.id.recFollow);
        LinearLayoutManager followLayoutManager = new LinearLayoutManager(getContext());
        followRecycler.setLayoutManager(followLayoutManager);
        followAdapter = new QuickAdapter(null);
        followAdapter.bindToRecyclerView(followRecycler);
        followAdapter.setEnableLoadMore(true);
        followAdapter.setHeaderFooterEmpty(true, true);
        followAdapter.disableLoadMoreIfNotFullPage();

        videoRecycler = findView(R.id.recVideo);
        LinearLayoutManager layoutVideoManager = new LinearLayoutManager(getContext());
        videoRecycler.setLayoutManager(layoutVideoManager);
        videoAdapter = new QuickAdapter(null);
        videoAdapter.bindToRecyclerView(videoRecycler);
        videoAdapter.setEnableLoadMore(true);
        videoAdapter.setHeaderFooterEmpty(true, true);
        videoAdapter.disableLoadMoreIfNotFullPage();

        imageRecycler = findView(R.id.recImage);
        LinearLayoutManager layoutImageManager = new LinearLayoutManager(getContext());
        imageRecycler.setLayoutManager(layoutImageManager);
        imageAdapter = new QuickAdapter(null);
        imageAdapter.bindToRecyclerView(imageRecycler);
        imageAdapter.setEnableLoadMore(true);
        imageAdapter.setHeaderFooterEmpty(true, true);
        imageAdapter.disableLoadMoreIfNotFullPage();

        // The post button asks for login when there is no base login; otherwise it posts a
        // GotoPageEvent to the "post" page.
        findView(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                EventBus.getDefault().post(new GotoPageEvent("post"));
            }
        });

        followSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh clears the backing list before reloading, and the refresh load then
                // replaces the adapter data with setNewData, so the list and adapter start again
                // from the new first page.
                getFollowItems().clear();
                loadFollowFeed(0, false);
            }
        });

        hotSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHotItems().clear();
                loadHotFeed(0, false);
            }
        });
        videoSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVideoItems().clear();
                loadVideoFeed(0, false);
            }
        });

        imageSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getImageItems().clear();
                loadImageFeed(0, false);
            }
        });

        followAdapter.setOnItemChildClickListener(new ChildClickListener());
        hotAdapter.setOnItemChildClickListener(new ChildClickListener());
        videoAdapter.setOnItemChildClickListener(new ChildClickListener());
        imageAdapter.setOnItemChildClickListener(new ChildClickListener());

        // Each load-more listener calls its loader in append mode; the recycler argument ties the
        // listener to that list's scrolling.
        followAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadFollowFeed(0, true);
            }
        }, followRecycler);
        hotAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadHotFeed(0, true);
                // Besides appending, a hot-tab load-more also posts a "goto_top" page event.
                EventBus.getDefault().post(new GotoPageEvent("goto_top"));

            }
        }, hotRecycler);
        videoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadVideoFeed(0, true);
            }
        }, videoRecycler);
        imageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadImageFeed(0, true);
            }
        }, imageRecycler);

        followedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Of the four tabs, only the follow tab needs a base login; without it a
                // LoginRequiredEvent is posted and the tab stays unchanged.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                selectTab(0);
            }
        });

        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });

        imageViewer = Transferee.getDefault(getContext());

        // Only the hot feed is fetched at creation; the other tabs fetch their first page the
        // first time selectTab opens them.
        loadHotFeed(0, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again restores the status bar.
        if (!hidden) {
            applyStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBar();
    }

    @Override
    public void onEvent(Object payload, Object extra, Object state) {
        // payload must be a String or null, because of the cast. When Strings.isNullOrEmpty holds for it,
        // AppServer.getUid() is used instead.
        currentUid = (String) payload;
        if (Strings.isNullOrEmpty(currentUid)) {
            currentUid = AppServer.getUid();
        }
    }

    @Override
    public Params newParams() {
        // The returned params carry currentUid as payload.
        Params params = new Params();
        params.payload = currentUid;
        return params;
    }

    /**
     * One instance is set on each adapter. It keeps no state and acts on the active tab's list
     * through getTabIndex.
     */
    public class ChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
        public ChildClickListener() {
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Only post rows register child click ids in convert, so the payload here is a
            // FeedVideoItem.
            @SuppressWarnings("ConstantConditions") FeedVideoItem item = (FeedVideoItem) ((ListItem) adapter.getItem(position)).payload;
            if (view.getId() == R.id.close) {
                // The row is removed at the same position from the active tab's backing list and
                // from the adapter that sent the click. When the list holds no more than position
                // entries, neither is changed.
                if (getTabIndex() == 0) {
                    if (getFollowItems().size() > position) {
                        getFollowItems().remove(position);
                        adapter.remove(position);
                    }
                } else if (getTabIndex() == 1) {
                    if (getHotItems().size() > position) {
                        getHotItems().remove(position);
                        adapter.remove(position);
                    }
                } else if (getTabIndex() == 2) {
                    if (getVideoItems().size() > position) {
                        getVideoItems().remove(position);
                        adapter.remove(position);
                    }
                } else if (getTabIndex() == 3) {
                    if (getImageItems().size() > position) {
                        getImageItems().remove(position);
                        adapter.remove(position);
                    }
                }
            } else if (view.getId() == R.id.follow) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                final TextView followBtn = view.findViewById(R.id.follow);
                retrofit2.Call<Void> call;
                // The toggle is applied to the item and the button before the request is sent. A
                // failed request only shows a toast, and item.follow keeps its new value.
                if (item.follow == 0) {
                    item.follow = 1;
                    call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).follow(item.uid, "", "", 0L);
                } else {
                    item.follow = 0;
                    call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).unFollow(item.uid, "", "", 0L);
                }
                updateFollowButton(item.follow, followBtn);
                call.enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                        ToastUtils.show(getContext(), "网络异常，请稍候再试");
                    }

                    @Override
                    public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) {
                            ToastUtils.show(getContext(), "网络异常，请稍候再试");
                        }
                    }
                });
            } else if (view.getId() == R.id.like) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                final ImageView likeView = view.findViewById(R.id.like);
                retrofit2.Call<Void> call;
                // Same pattern as follow: item.like and the icon change at once, the like or
                // unlike request goes out keyed by item.key, and a failure only toasts.
                if (item.like == 0) {
                    item.like = 1;
                    likeView.setImageResource(R.drawable.common_ic_good_pre);
                    call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).like(item.key, "", 0L);
                } else {
                    item.like = 0;
                    likeView.setImageResource(R.drawable.common_ic_good_nor);
                    call = ApiClient.getInstance().create(UgcVideoServiceBackend.class).unLike(item.key, "", 0L);
                }
                call.enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                        ToastUtils.show(getContext(), "网络异常，请稍候再试");
                    }

                    @Override
                    public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) {
                            ToastUtils.show(getContext(), "网络异常，请稍候再试");
                        }
                    }
                });
            } else if (view.getId() == R.id.VideoView) {
                // The video page gets a one-post list with position 0, source 4 and currentUid, so
                // it opens just this post.
                List<FeedVideoItem> dataList = new LinkedList<>();
                dataList.add(item);
                EventBus.getDefault().post(new GotoPageEvent("duoduo_video", ImmutableMap.of("source", 4, "uid", currentUid, "list", dataList, "pos", 0)));
            } else if (view.getId() == R.id.dislike) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                final ImageView dislikeView = view.findViewById(R.id.dislike);
                if (dislikeView != null) {
                    // Switches the tag between "1" and "2" and swaps the icon to match, but only
                    // when the view already has a tag; no request is made.
                    if (dislikeView.getTag() != null) {
                        if (dislikeView.getTag().equals("1")) {
                            dislikeView.setImageResource(R.drawable.common_ic_dis_pre);
                            dislikeView.setTag("2");
                        } else {
                            dislikeView.setImageResource(R.drawable.common_ic_dis_nor);
                            dislikeView.setTag("1");
                        }
                    }
                }
            } else if (view.getId() == R.id.avatar || view.getId() == R.id.name) {
                // Avatar and name lead to the same user home page for item.uid, with no login
                // check.
                EventBus.getDefault().post(new GotoPageEvent("user_home", item.uid));
            } else if (view.getId() == R.id.commentLy) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                    return;
                }
                // Comments need a base login and open the message page with the post's key and
                // rid.
                EventBus.getDefault().post(new GotoPageEvent("message", item.key, item.rid));
            }
        }
    }

    /**
     * Builds a post from the intent's string extras and inserts it at the top of the active tab; a
     * null intent is ignored, and a missing extra leaves that field null.
     */
    public void prependIntentItem(Intent intent) {
        if (intent == null) return;
        FeedVideoItem item = new FeedVideoItem();
        item.key = intent.getStringExtra("key");
        item.img = intent.getStringExtra("img");
        item.sImg = intent.getStringExtra("sImg");
        item.title = intent.getStringExtra("title");
        item.avatar = intent.getStringExtra("avatar");
        item.author = intent.getStringExtra("author");
        item.video = intent.getStringExtra("video");
        item.stars = intent.getStringExtra("stars");
        item.duration = intent.getStringExtra("duration");
        item.uid = intent.getStringExtra("uid");
        item.rid = intent.getStringExtra("rid");
        item.tag = intent.getStringExtra("tag");

        // Images come flattened in groups of five: image, small image, width, height, isLong
        List<String> imgs = intent.getStringArrayListExtra("images");
        List<UgcVideoServiceBackend.ImageItem> imageItems = new LinkedList<>();
        if (imgs != null) {
            int length = imgs.size();
            // Each step reads one group of five. With 7 strings the loop runs at i = 0 and i = 5:
            // the second item gets image = imgs[5], simage = imgs[6], and width, height and isLong
            // of 0. Numeric entries must parse as ints.
            for (int i = 0; i < length; i += 5) {
                UgcVideoServiceBackend.ImageItem imageItem = new UgcVideoServiceBackend.ImageItem();
                imageItem.image = imgs.get(i);
                if (i + 1 < length) {
                    imageItem.simage = imgs.get(i + 1);
                } else {
                    imageItem.simage = "";
                }
                if (i + 2 < length) {
                    imageItem.width = Integer.valueOf(imgs.get(i + 2));
                } else {
                    imageItem.width = 0;
                }
                if (i + 3 < length) {
                    imageItem.height = Integer.valueOf(imgs.get(i + 3));
                } else {
                    imageItem.height = 0;
                }
                if (i + 4 < length) {
                    imageItem.isLong = Integer.valueOf(imgs.get(i + 4));
                } else {
                    imageItem.isLong = 0;
                }
                imageItems.add(imageItem);
            }
        }
        // The inserted post starts unliked, unfollowed and with an empty date, which hides the
        // time label.
        item.like = 0;
        item.follow = 0;
        item.date = "";
        item.images = imageItems;

        // Here one ListItem object goes into both the backing list and the adapter.
        final ListItem listItem = new ListItem(10, item, null);
        // The item goes to position 0 of the active tab and that list scrolls to the top; a
        // tabIndex outside 0 to 3 shows nothing.
        if (getTabIndex() == 0) {
            getFollowItems().add(0, listItem);
            followAdapter.addData(0, listItem);
            followRecycler.scrollToPosition(0);
        } else if (getTabIndex() == 1) {
            getHotItems().add(0, listItem);
            hotAdapter.addData(0, listItem);
            hotRecycler.scrollToPosition(0);
        } else if (getTabIndex() == 2) {
            getVideoItems().add(0, listItem);
            videoAdapter.addData(0, listItem);
            videoRecycler.scrollToPosition(0);
        } else if (getTabIndex() == 3) {
            getImageItems().add(0, listItem);
            imageAdapter.addData(0, listItem);
            imageRecycler.scrollToPosition(0);
        }
    }

    /**
     * These private getters let the inner listener classes read the tab index and lists.
     */
    private int getTabIndex() {
        return tabIndex;
    }

    private List<ListItem> getFollowItems() {
        return followItems;
    }

    private List<ListItem> getHotItems() {
        return hotItems;
    }

    private List<ListItem> getVideoItems() {
        return videoItems;
    }

    private List<ListItem> getImageItems() {
        return imageItems;
    }

    /**
     * A follow value of 0 draws the not-followed style with the "+ 关注" label; any other value
     * draws the followed style with white text.
     */
    public final void updateFollowButton(int follow, TextView btn) {
        if (follow == 0) {
            btn.setBackgroundResource(R.drawable.list_item_task_normal_button_enable2);
            btn.setText("+ 关注");
            btn.setTextColor(Color.parseColor("#FFFF8201"));
        } else {
            btn.setBackgroundResource(R.drawable.followed_bt_bg);
            btn.setText("已关注");
            btn.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    /**
     * Returns at once when there is no loader or a request is still pending; otherwise it sets the
     * local extras and sends one request.
     */
    public void showNativeAd() {
        if (nativeAdLoader == null) return;
        if (adRequested) {
            return;
        }
        // The screen width in pixels is turned into dp and given to AdSizeUtil.compute with the
        // screen height in dp and 1080 by 1920 as the reference size.
        int size = (int) ScreenUtils.pxToDp(getContext(), ScreenUtils.getScreenWidth(getContext()));
        AdSizeUtil.Size adSize = AdSizeUtil.compute(size,
                (int) ScreenUtils.pxToDp(getContext(), ScreenUtils.getScreenHeight(getContext())), 1080, 1920);
        // Turns the dp width back into pixels; this pixel width is what goes into the local
        // extras.
        int width = ScreenUtils.dpToPx(getContext(), size);
        if (adSize.mode == 0) {
            // For mode 0 the computed height is lowered by 55.
            adSize.height -= 55;
        }
        ScreenUtils.dpToPx(getContext(), 324.0F);
        Map<String, Object> localParams = new HashMap<>();
        // The local extras carry the pixel width as "key_width" and 0 as "key_height", and are set
        // on the loader before each request.
        localParams.put("key_width", width);
        localParams.put("key_height", 0);
        nativeAdLoader.setLocalExtra(localParams);
        // The flag is set before makeAdRequest() so that any showNativeAd call arriving before a callback
        // returns early. Only one request is in flight at a time.
        adRequested = true;
        nativeAdLoader.makeAdRequest();
    }
}
