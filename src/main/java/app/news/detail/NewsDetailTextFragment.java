/*
 * Shows one text news article as a scrolling page: a header with title and source, a web view for
 * the article body, two ad slots, a related list, a trending search words grid and a second web
 * view for comments, with like, favor and share buttons in a bottom bar. onCreate builds the
 * logger, registers for bus events and preloads three ad placements. initViews wires the views,
 * loads both URLs and tries to place the two slot ads, and the presenter later delivers related
 * items and search words through the NewsDetailView callbacks. JavaScript bridges on each web view
 * feed heights, tracking events and reply-page requests back into the fragment, and most of these
 * end by posting a delayed scroll check on the main-thread handler. Scroll and visibility
 * callbacks build up stay time and the highest read percent, which onDestroyView reports before
 * releasing bridges, web views and ad views; items marked as stick skip ads, the related view and
 * presenter loading.
 */
package app.news.detail;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPLuckListener;
import com.bytedance.sdk.dp.R;
import com.bytedance.sdk.dp.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.act.DPSearchActivity;
import com.bytedance.sdk.dp.core.bunewsdetail.DPNewsRelatedView;
import com.bytedance.sdk.dp.core.bunewsdetail.DPNewsStatusView;
import com.bytedance.sdk.dp.core.bunewsdetail.o;
import com.bytedance.sdk.dp.core.privacy.DPPrivacySettingActivity;
import com.bytedance.sdk.dp.core.view.digg.MultiDiggView;
import com.bytedance.sdk.dp.core.view.scroll.DPScrollerLayout;
import com.bytedance.sdk.dp.core.web.DPWebView;

import app.content.news.sdk.core.ad.AdManager;
import app.content.news.sdk.core.ad.AdParams;
import app.content.news.sdk.core.ad.AdView;
import app.content.news.sdk.core.ad.AdViewUtils;
import app.content.news.sdk.core.bridge.JsMessage;
import app.content.news.sdk.core.bridge.JsResponse;
import app.content.news.sdk.core.bridge.WebBridge;
import app.content.news.sdk.core.bridge.WebBridgeListener;
import app.content.news.sdk.core.bus.Event;
import app.content.news.sdk.core.bus.EventBus;
import app.content.news.sdk.core.bus.EventListener;
import app.content.news.sdk.core.callback.ActionData;
import app.content.news.sdk.core.comment.CommentBuilder;
import app.content.news.sdk.core.comment.CommentFragment;
import app.content.news.sdk.core.event.AdLoadedEvent;
import app.content.news.sdk.core.event.FavorEvent;
import app.content.news.sdk.core.event.LikeEvent;
import app.content.news.sdk.core.event.ReadEvent;
import app.content.news.sdk.core.global.AppContext;
import app.content.news.sdk.core.global.LuckManager;
import app.content.news.sdk.core.log.EventLogger;
import app.content.news.sdk.core.page.BaseFragment;
import app.content.news.sdk.core.page.BasePresenter;
import app.content.news.sdk.core.page.PageItem;
import app.content.news.sdk.core.settings.SettingsManager;
import app.content.news.sdk.core.share.ShareDialog;
import app.content.news.sdk.core.utils.ActionCache;
import app.content.news.sdk.core.utils.ClipboardUtils;
import app.content.news.sdk.core.utils.FileUtils;
import app.content.news.sdk.core.utils.JsonUtils;
import app.content.news.sdk.core.utils.LogUtils;
import app.content.news.sdk.core.utils.NetworkUtils;
import app.content.news.sdk.core.utils.SafeHandler;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.utils.ToastUtils;
import app.content.news.sdk.core.utils.ViewUtils;
import app.content.news.sdk.core.webclient.NewsWebChromeClient;
import app.content.news.sdk.core.webclient.NewsWebViewClient;
import app.content.news.sdk.core.webclient.WebLoadListener;
import app.content.news.sdk.ui.web.ExposureTracker;
import app.content.news.sdk.ui.web.WebViewInit;
import app.content.news.sdk.ui.web.WebViewRelease;
import app.content.news.sdk.ui.widget.ClickListener;
import app.content.news.sdk.ui.widget.digg.DiggTouchListener;
import app.content.news.sdk.ui.widget.digg.DiggViewFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment and view for one article: NewsDetailPresenter pushes data in through the NewsDetailView
 * callbacks, and SafeHandler.Callback lets the main-thread handler call back here, though
 * handleMsg does nothing because only posted Runnables are used. detailParams is read without a
 * null check in many paths (isStickItem, the web load listeners, onCreate), so the constructor
 * argument must be non-null and must carry a non-null newsItem.
 */
public class NewsDetailTextFragment extends BaseFragment implements NewsDetailView, SafeHandler.Callback {
    /**
     * Adapter for the trending search words grid, filled by onSearchWordsLoaded.
     */
    private o searchAdapter;

    /**
     * Ad request parameters for the first slot, the second slot and the related list, built once
     * in initAdParams; all three stay null when widgetParams is null.
     */
    private AdParams firstAdParams;
    private NewsDetailParams detailParams;
    private AdParams secondAdParams;
    private AdParams relatedAdParams;
    private AdView firstAdView;
    /**
     * Code ids of the two slots, kept so the bus listener can match an AdLoadedEvent to the slot
     * it concerns.
     */
    private String firstAdCodeId;
    private String secondAdCodeId;
    /**
     * Set once a slot has been handed an ad view; from then on loadFirstAd and loadSecondAd return
     * at once, and the bus listener may unregister when both are set and exposure was reported.
     */
    private boolean ad1Shown = false;
    private boolean ad2Shown = false;
    private AdView secondAdView;
    /**
     * Bridges on the content web view and the comment web view, created in initWebViews and
     * released in onDestroyView.
     */
    private WebBridge newsBridge;
    private WebBridge commentBridge;
    /**
     * Open reply-detail page, if any; stored by the onOpen callback, cleared by onClose and
     * checked by canBackPress.
     */
    private CommentFragment commentFragment;
    /**
     * Created on the first share click and reused afterwards.
     */
    private ShareDialog shareDialog;
    /**
     * Stays null when its constructor threw in onCreate; every use checks for null.
     */
    private NewsDetailLogger logger;

    /**
     * Created only when likes are enabled, so onDiggTouch returns false otherwise.
     */
    private MultiDiggView diggView;

    /**
     * Stay-time accounting in wall-clock milliseconds: resumeTime is the start of the current
     * visible span, or 0 when none is open, and totalStayTime sums the closed spans. startTime
     * uses elapsedRealtime and only feeds the exposure duration.
     */
    private long totalStayTime = 0;
    private long resumeTime = 0;
    private long startTime;

    /**
     * Total page height reported by the content page through syncTotalHeight, before the web
     * view's scale is applied; 0 until reported.
     */
    private int webContentHeight = 0;
    /**
     * Tallest visible slice of the content web view seen so far, in its local coordinates;
     * computeReadPercent reads its bottom while the web view's top is still on screen.
     */
    private Rect visibleRect = new Rect();
    /**
     * Highest read percent reached, from 0 to 100; it only ever grows.
     */
    private int maxReadPercent = 0;

    /**
     * Set by a load error for the page's own URL and cleared by the retry listeners before
     * reloading, so the progress and finish callbacks skip the status view while a failure is
     * recorded.
     */
    private boolean contentLoadFailed = false;
    private boolean commentLoadFailed = false;

    /**
     * Main-looper handler for all delayed work in this fragment; onStop and onDestroyView clear
     * it, which cancels a pending presenter start and pending scroll checks.
     */
    private SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);

    /**
     * Read from settings in onCreate; they decide which bottom-bar slots get real buttons and
     * whether the bar is shown.
     */
    private boolean likeEnabled;
    private boolean favorEnabled;
    private boolean shareEnabled;

    /**
     * Set only when the related view's close callback finishes the activity, and it suppresses the
     * exit-once callback in onDestroyView. The top close button does not set it.
     */
    private boolean closedByUser = false;
    /**
     * Guards reportExposure so the exposure event is tracked at most once.
     */
    private boolean reportedExposure = false;

    private DPScrollerLayout scrollerLayout;
    private TextView titleView;
    private TextView sourceView;
    private DPWebView contentWebView;
    private FrameLayout ad1Container; 
    private FrameLayout ad2Container;
    private DPNewsRelatedView relatedView;
    private DPNewsStatusView contentStatusView;
    private LinearLayout bottomLayout;
    private View bottomDivider;
    private FrameLayout commentScrollLayout;
    private ActionButton likeView;
    private ActionButton favorView;
    private ActionButton shareView;
    /**
     * Icon sizes in pixels, filled by the setup methods and reused when the like and favor toggles
     * restyle their buttons.
     */
    private int likeWidth;
    private int likeHeight;
    private int favorWidth;
    private int favorHeight;
    private int shareWidth;
    private int shareHeight;
    private TextView searchTitleView;
    private RecyclerView searchRecycler;
    private DPWebView commentWebView;
    private DPNewsStatusView commentStatusView;

    /**
     * Only stores the params; the logger, ad params and settings flags are derived from them later
     * in onCreate.
     */
    public NewsDetailTextFragment(NewsDetailParams params) {
        this.detailParams = params;
    }

    /**
     * Called through BaseFragment; buildPresenter may start loading right away.
     */
    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public Object getLayoutId() {
        return R.layout.ttdp_frag_detail_text;
    }

    /**
     * Opens a new visible span. If the previous span was never closed by onHide, its time up to
     * now is added first so it is not lost. Example: resumeTime 1000 and a second onShow at 4000
     * with no onHide in between add 3000 and restart the span at 4000.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (resumeTime > 0) {
            totalStayTime += System.currentTimeMillis() - resumeTime;
        }
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Binds every view, installs listeners, sets title and source, arranges the bottom buttons,
     * configures both web views and starts loading the content and comment URLs. initWebViews runs
     * before the two loadUrl calls because it installs the clients and bridges that react to those
     * loads. Stick items hide both ad slots and the related view instead of requesting ads.
     */
    @Override
    public void initViews(View rootView) {
        // The top close button only finishes the activity; closedByUser stays false, so the
        // exit-once callback still fires in onDestroyView.
        findView(R.id.ttdp_detail_text_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            }
        });

        scrollerLayout = findView(R.id.ttdp_detail_text_scroller_layout);
        contentStatusView = findView(R.id.ttdp_detail_text_status);
        commentStatusView = findView(R.id.ttdp_detail_text_web_comment_error);
        titleView = findView(R.id.ttdp_detail_text_title);
        sourceView = findView(R.id.ttdp_detail_text_source);
        contentWebView = findView(R.id.ttdp_detail_text_web_news);
        commentWebView = findView(R.id.ttdp_detail_text_web_comment);
        ad1Container = findView(R.id.ttdp_detail_text_ad1);
        ad2Container = findView(R.id.ttdp_detail_text_ad2);
        relatedView = findView(R.id.ttdp_detail_text_related_view);
        bottomLayout = findView(R.id.ttdp_news_bottom_layout);
        bottomDivider = findView(R.id.ttdp_news_bottom_divide_line);
        commentScrollLayout = findView(R.id.ttdp_news_comment_scroll_layout);
        searchTitleView = findView(R.id.ttdp_search_title);
        searchRecycler = findView(R.id.ttdp_search_recycler_view);
        // The action buttons are created in code rather than found in the layout;
        // arrangeActionButtons later adds them to bottomLayout.
        likeView = new ActionButton(getHostContext());
        favorView = new ActionButton(getHostContext());
        shareView = new ActionButton(getHostContext());

        // Supplies the related list with the related ad params, the detail params and two group
        // ids; resolveGroupId may differ from the news item's own id.
        relatedView.setListener(new NewsRelatedAdapter.Listener() {
            @Override
            public AdParams getAdParams() {
                return relatedAdParams;
            }

            @Override
            public NewsDetailParams getDetailParams() {
                return detailParams;
            }

            @Override
            public long getGroupId() {
                return resolveGroupId();
            }

            @Override
            public long getNewsGroupId() {
                return detailParams.newsItem.getGroupId();
            }

            // Closing from the related view marks the exit as user-driven before finishing the
            // activity.
            @Override
            public void onClose() {
                closedByUser = true;
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                relatedView.a(position);
            }
        });

        // On every vertical scroll the listener keeps the tallest valid visible slice of the
        // content web view, recomputes the read percent, then forwards the scroll to the luck
        // listener and, if present, to the params listener.
        scrollerLayout.setOnVerticalScrollChangeListener(new DPScrollerLayout.f() {
            @Override
            public void a(View child, int clampedY, int scrollY, int oldY) {
                // A fresh Rect each time, so visibleRect is only ever replaced as a whole and
                // never partly overwritten.
                Rect newVisibleRect = new Rect();
                contentWebView.getLocalVisibleRect(newVisibleRect);

                // check valid
                if (newVisibleRect.top >= 0 && (newVisibleRect.bottom - newVisibleRect.top) > (visibleRect.bottom - visibleRect.top))
                    visibleRect = newVisibleRect;

                computeReadPercent();

                // Read once into a local so the null check and the call use the same instance.
                IDPLuckListener luckListener = LuckManager.luckListener;
                if (luckListener != null) {
                    luckListener.onDPNewsDetailScrollChange(child, clampedY, scrollY, oldY);
                }

                // In the extra map, dx is always 0, dy is clampedY minus scrollY, and scroll_state
                // carries oldY as the scroller passed it.
                if(detailParams.getListener() != null) {
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("group_id", detailParams.newsItem.getGroupId());
                    extra.put("category_name", detailParams.category);
                    extra.put("dx", 0);
                    extra.put("dy", clampedY - scrollY);
                    extra.put("scroll_state", oldY);
                    detailParams.getListener().onDPNewsOtherD(extra);
                }
            }
        });

        // Tapping the title copies the content URL to the clipboard and shows a toast; a null or
        // empty URL does nothing.
        titleView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick() {
                super.onSingleClick();
                if (detailParams != null) {
                    String url = detailParams.getContentUrl();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    ClipboardUtils.copy(getHostContext(), url);
                    ToastUtils.show(getHostContext(), getRes().getString(R.string.ttdp_str_copy_success));
                }
            }
        });

        // Both status views get b() here, and each retry handler calls b() again before reloading.
        commentStatusView.b();
        // Comment retry does nothing without a network. Otherwise the failure flag is cleared
        // before loadUrl, so the new load's callbacks can reach the status view again, and both ad
        // slots are tried again.
        commentStatusView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isAvailable(getHostContext())) {
                    return;
                }

                commentLoadFailed = false;
                commentStatusView.b();
                commentWebView.loadUrl(detailParams.getCommentUrl());

                loadFirstAd();
                loadSecondAd();
            }
        });

        contentStatusView.b();
        // Content retry also reloads the comment page when that one had failed too, so one tap
        // covers both; a comment page that loaded is left as it is.
        contentStatusView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isAvailable(getHostContext())) {
                    return;
                }

                contentLoadFailed = false;
                contentStatusView.b();
                contentWebView.loadUrl(detailParams.getContentUrl());

                if (commentLoadFailed) {
                    commentLoadFailed = false;
                    commentStatusView.b();
                    commentWebView.loadUrl(detailParams.getCommentUrl());
                }

                loadFirstAd();
                loadSecondAd();
            }
        });

        // Title and source come straight from the params and are set before any web content
        // arrives.
        titleView.setText(detailParams.getTitleText());
        sourceView.setText(detailParams.getSourceText());

        // arrangeActionButtons reads the three enabled flags that onCreate set.
        arrangeActionButtons();
        initWebViews();

        contentWebView.loadUrl(detailParams.getContentUrl());
        commentWebView.loadUrl(detailParams.getCommentUrl());

        // The search section starts hidden and only appears when onSearchWordsLoaded gets a
        // non-empty list; the grid has two columns.
        searchTitleView.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.GONE);
        searchRecycler.setLayoutManager(new GridLayoutManager(getHostContext(), 2));
        searchRecycler.addItemDecoration(new com.bytedance.sdk.dp.proguard.av.a(getHostContext(), -1, 8));
        searchAdapter = new o(getHostContext());
        searchRecycler.setAdapter(searchAdapter);
        // Only taps on SearchWordItem data act: they open the search page for the word and log
        // trending_words_click with the same group, category and enter-from values, sending -1 as
        // the group id when there is no news item. end_type is outside or inside following
        // widgetParams.mIsOutside, and is only set when widgetParams exists.
        searchAdapter.i(new com.bytedance.sdk.dp.proguard.at.a.c() {
            @Override
            public void b(View v, Object data, com.bytedance.sdk.dp.proguard.au.a holder, int pos) {
                if (data instanceof SearchWordItem) {
                    if (detailParams == null) {
                        return;
                    }
                    Map<String, Object> extraPage = new HashMap<>();
                    if (detailParams.widgetParams != null) {
                        extraPage.put("end_type", detailParams.widgetParams.mIsOutside ? "outside" : "inside");
                    }
                    SearchWordItem searchWordItem = (SearchWordItem) data;
                    DPSearchActivity.a(
                            searchWordItem.searchId,
                            detailParams.category,
                            logger == null ? "" : logger.getEnterFrom(),
                            detailParams.newsItem == null ? -1 : detailParams.newsItem.getGroupId(),
                            searchWordItem.word,
                            "tuwen",
                            detailParams.getSourcePage(),
                            detailParams.category,
                            "",
                            "",
                            extraPage);
                    EventLogger.create(detailParams.category, "trending_words_click", detailParams.getSourcePage(), extraPage)
                            .putLong("group_id", detailParams.newsItem != null ? detailParams.newsItem.getGroupId() : -1)
                            .putString("category_name", detailParams.category)
                            .putString("enter_from", logger == null ? "" : logger.getEnterFrom())
                            .putString("words_content", searchWordItem.word)
                            .putString("group_type", "tuwen")
                            .putString("scene_type", "")
                            .putString("component_type", "")
                            .send();
                }

            }

            // Long presses are not consumed.
            @Override
            public boolean a(View view, Object data, com.bytedance.sdk.dp.proguard.au.a holder, int position) {
                return false;
            }
        });

        // loadFirstAd and loadSecondAd also return early for stick items, so later retries or bus
        // events cannot place ads on them either.
        if (isStickItem()) {
            ad1Container.setVisibility(View.GONE);
            ad2Container.setVisibility(View.GONE);
            relatedView.setVisibility(View.GONE);
        } else {
            loadFirstAd();
            loadSecondAd();
        }
    }

    /**
     * Closes the current visible span and sets resumeTime to 0 so onShow and onDestroyView do not
     * count it again. Example: onShow at 1000 and onHide at 4000 add 3000 to totalStayTime.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (resumeTime > 0) {
            totalStayTime += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
        }
    }

    /**
     * Back press first closes an open reply page and returns false; only when no reply page is
     * open does it return true. commentFragment is cleared by the page's onClose callback, not
     * here.
     */
    @Override
    public boolean canBackPress() {
        if (commentFragment != null) {
            commentFragment.close();
            return false;
        }

        return true;
    }

    /**
     * Results that arrive after the fragment died or while the activity is finishing are dropped.
     * After new related items, the scroller's n() is scheduled 50ms later.
     */
    @Override
    public void onRelatedDataLoaded(List list) {
        if (!isAlive() || getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }

        relatedView.c(list);
        postScrollCheck(50);
    }

    /**
     * A null or empty list leaves the search section hidden, but the 50ms scroll check is still
     * posted.
     */
    @Override
    public void onSearchWordsLoaded(List list) {
        if (!isAlive() || getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }

        if (list != null && !list.isEmpty()) {
            searchRecycler.setVisibility(View.VISIBLE);
            searchTitleView.setVisibility(View.VISIBLE);
            searchAdapter.n(list);
        }
        postScrollCheck(50);
    }

    /**
     * Non-stick items start the presenter 100ms after onStart. Each onStart posts a new start, and
     * an onStop within those 100ms cancels it through removeCallbacksAndMessages.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!isStickItem()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NewsDetailPresenter) presenter).start();
                }
            }, 100);
        }
    }

    /**
     * Drops all pending handler work, including the delayed presenter start and any scroll checks.
     */
    @Override
    public void onStop() {
        super.onStop();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Refreshes the read percent on return, using the scroll position and visible slice as they
     * now stand.
     */
    @Override
    public void onResume() {
        super.onResume();
        computeReadPercent();
    }

    /**
     * Handler work is dropped first so no delayed scroll check runs against views released further
     * down, and the open span is closed before stay time is reported. Bridges are released before
     * their web views are destroyed, and the ad views are destroyed last.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);

        if (resumeTime > 0) {
            totalStayTime += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
        }

        // The read-percent report goes only to widgetParams.mListener, and only when
        // logReadPercent returns true; stay time below follows the same pattern with logStayTime.
        if (logger != null && logger.logReadPercent(maxReadPercent)) {
            if (detailParams != null && detailParams.widgetParams != null && detailParams.widgetParams.mListener != null) {
                Map<String, Object> readPercentage = new HashMap<>();
                readPercentage.put("group_id", detailParams.newsItem.getGroupId());
                readPercentage.put("percent", maxReadPercent);
                readPercentage.put("category_name", detailParams.category);
                readPercentage.put("enter_from", logger.getEnterFrom());
                detailParams.widgetParams.mListener.onDPNewsOtherA(readPercentage);
            }
        }

        // The exit map goes to both the params listener and the luck listener; author_name is left
        // out when the item has no author.
        if (logger != null && logger.logStayTime(totalStayTime)) {
            Map<String, Object> stayPageDuration = new HashMap<>();
            stayPageDuration.put("group_id", detailParams.newsItem.getGroupId());
            stayPageDuration.put("category_name", detailParams.category);
            stayPageDuration.put("enter_from", logger.getEnterFrom());
            stayPageDuration.put("title", detailParams.newsItem.getTitle());
            stayPageDuration.put("content_type", detailParams.newsItem.getContentType());
            stayPageDuration.put("video_duration", detailParams.newsItem.getVideoDuration());
            stayPageDuration.put("video_size", detailParams.newsItem.getVideoSize());
            stayPageDuration.put("category", detailParams.newsItem.getCategory());
            if (detailParams.newsItem.getAuthor() != null) {
                stayPageDuration.put("author_name", detailParams.newsItem.getAuthor().getName());
            }
            stayPageDuration.put("is_stick", detailParams.newsItem.isStick());
            stayPageDuration.put("cover_list", detailParams.newsItem.getCoverList());
            if (detailParams != null && detailParams.widgetParams != null && detailParams.widgetParams.mListener != null) {
                detailParams.widgetParams.mListener.onDPNewsDetailExit(stayPageDuration);

            }
            if (LuckManager.luckListener != null) {
                LuckManager.luckListener.onDPNewsDetailExit(stayPageDuration);
            }
        }

        // Exit-once is skipped only when the related view's close finished the activity; otherwise
        // it is sent whenever widgetParams has a listener, whatever the logger returned above.
        if (!closedByUser) {
            if (detailParams != null && detailParams.widgetParams != null && detailParams.widgetParams.mListener != null) {
                Map<String, Object> pageActiveDuration = new HashMap<>();
                pageActiveDuration.put("group_id", detailParams.newsItem.getGroupId());
                pageActiveDuration.put("category_name", detailParams.category);
                pageActiveDuration.put("enter_from", logger == null ? "" : logger.getEnterFrom());
                detailParams.widgetParams.mListener.onDPNewsDetailExitOnce(pageActiveDuration);
            }
        }

        if (newsBridge != null) {
            newsBridge.release();
        }

        if (commentBridge != null) {
            commentBridge.release();
        }

        // The listener may already have unregistered itself once both ads were filled and the
        // exposure reported; this call covers the case where it has not.
        EventBus.getInstance().unregister(eventListener);
        // Each web view is detached from its parent before it is destroyed, then both fields are
        // nulled so later code cannot reach a destroyed view.
        WebViewRelease.detach(getHostContext(), contentWebView);
        WebViewRelease.destroy(contentWebView);
        WebViewRelease.detach(getHostContext(), commentWebView);
        WebViewRelease.destroy(commentWebView);

        contentWebView = null;
        commentWebView = null;

        // secondAdView holds the second slot's ad, so these two calls destroy both placed ad
        // views.
        if (firstAdView != null) {
            firstAdView.destroy();
            firstAdView = null;
        }
        if (secondAdView != null) {
            secondAdView.destroy();
            secondAdView = null;
        }

        // Drops the reference to the reply page without closing it.
        commentFragment = null;
    }

    /**
     * Bus listener registered in onCreate. As a field initializer it exists before that
     * registration, and the same instance is passed to unregister in onDestroyView.
     */
    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (event instanceof AdLoadedEvent) {
                AdLoadedEvent adLoadedEvent = (AdLoadedEvent) event;
                // An AdLoadedEvent carrying a slot's code id triggers another attempt to fill that
                // slot. The shown flags turn repeated events into no-ops once the slot is filled.
                if (firstAdCodeId != null && firstAdCodeId.equals(adLoadedEvent.getAdCodeId())) {
                    loadFirstAd();
                } else if (secondAdCodeId != null && secondAdCodeId.equals(adLoadedEvent.getAdCodeId())) {
                    loadSecondAd();
                }

                // The listener unregisters itself once both ad slots have been filled and the
                // exposure has been reported; until then it keeps waiting for the ReadEvent.
                if (ad1Shown & ad2Shown && reportedExposure) {
                    EventBus.getInstance().unregister(this);
                }
            } else if (event instanceof ReadEvent) {
                reportExposure();
            }
        }
    };

    /**
     * Attached to commentBridge on the comment web view, not to newsBridge. jumpToPage with
     * pageName replyDetail opens a reply page over ttdp_detail_text_container, and
     * refreshWebviewHeight posts a 50ms scroll check.
     */
    private final WebBridgeListener newsBridgeListener = new WebBridgeListener() {
        @Override
        public void onCall(String name, JsMessage message) {
            if ("jumpToPage".equals(name)) {
                String pageName = JsonUtils.getString(message.params, "pageName");
                if ("replyDetail".equals(pageName)) {
                    String url = JsonUtils.getString(message.params, "url");
                    JSONObject meta = JsonUtils.getJsonObject(message.params, "pageMeta");
                    int replyCount = JsonUtils.getInt(meta, "replyCount");
                    // The reply page gets the news item, the category, the reply URL and
                    // replyCount from pageMeta, and shows replies.
                    CommentFragment.create(getActivityRef(), detailParams.newsItem, detailParams.category, url, replyCount)
                            .setSourcePage(detailParams.getSourcePage())
                            .setReplyShow(true)
                            .setListener(new CommentBuilder.Listener() {
                                // onClose clears commentFragment so canBackPress lets back through
                                // again, and calls the activity's a(true); onOpen stores the page
                                // and calls a(false).
                                @Override
                                public void onClose(PageItem fragment) {
                                    if (fragment instanceof CommentFragment && commentFragment != null) {
                                        commentFragment = null;
                                    }
                                    if (getHostActivity() instanceof DPNewsDetailActivity) {
                                        ((DPNewsDetailActivity) getHostActivity()).a(true);
                                    }
                                }

                                @Override
                                public void onOpen(PageItem fragment) {
                                    if (fragment instanceof CommentFragment) {
                                        commentFragment = (CommentFragment) fragment;
                                    }
                                    if (getHostActivity() instanceof DPNewsDetailActivity) {
                                        ((DPNewsDetailActivity) getHostActivity()).a(false);
                                    }
                                }
                            })
                            .show(getSupportFragmentManager(), getPlatformFragmentManager(), R.id.ttdp_detail_text_container);
                }
            } else if ("refreshWebviewHeight".equals(name)) {
                postScrollCheck(50);
            }
        }

        // Results from the page are ignored.
        @Override
        public void onResult(String name, JsMessage message) {

        }
    };

    /**
     * Attached to newsBridge on the content web view, not to commentBridge, and its replies go
     * back through newsBridge, the same bridge that delivered the call. It answers fold-height and
     * theme requests, records the total page height, forwards tracking events and reacts to
     * docIsReady.
     */
    private final WebBridgeListener commentBridgeListener = new WebBridgeListener() {
        @Override
        public void onCall(String name, JsMessage message) {
            if ("getArticleFoldHeight".equals(name)) {
                // Only calls that carry a callback get a height reply; the luck listener's
                // loading-over notice is sent either way.
                boolean isVisible = message != null && message.hasCallback();
                if (isVisible) {
                    int screenHeight = ScreenUtils.getScreenHeight(getHostContext());
                    // The fold height in pixels is two screen heights minus the status bar, 48dp
                    // and 85dp, then minus each ad slot's height. Example at density 3 with a
                    // 2000px screen and a 60px status bar: 4000 - 60 - 144 - 255 = 3541; ad1
                    // measured 0 counts as 600, ad2 measured 750 counts as 750, leaving 2191px,
                    // sent as about 730dp.
                    int maxHeight = (screenHeight * 2 - ScreenUtils.getStatusBarHeight(getHostContext()) - ScreenUtils.dp2px(48) - ScreenUtils.dp2px(85));
                    int height = ScreenUtils.dp2px(200);

                    // an ad slot shorter than 30dp counts as the default 200dp
                    maxHeight = maxHeight - (ad1Container.getMeasuredHeight() > ScreenUtils.dp2px(30) ? ad1Container.getMeasuredHeight() : height);
                    maxHeight = maxHeight - (ad2Container.getMeasuredHeight() > ScreenUtils.dp2px(30) ? ad2Container.getMeasuredHeight() : height);
                    // Seeds visibleRect with the current visible slice of the content web view, so
                    // the read percent has a value before the first scroll.
                    contentWebView.getLocalVisibleRect(visibleRect);
                    postScrollCheck(50);
                    JsResponse.create()
                            .setCallbackId(message.callbackId)
                            .put("height", ScreenUtils.px2dp(maxHeight))
                            .send(newsBridge);
                }

                if (LuckManager.luckListener != null) {
                    Map<String, Object> leaveContent = new HashMap<>();
                    leaveContent.put("group_id", detailParams.newsItem.getGroupId());
                    leaveContent.put("category_name", detailParams.category);
                    leaveContent.put("enter_from", logger == null ? "" : logger.getEnterFrom());
                    LuckManager.luckListener.onDPNewsDetailLoadingOver(leaveContent);
                }
            } else if ("syncTotalHeight".endsWith(name)) {
                // If reading the height throws, webContentHeight keeps its previous value.
                try {
                    webContentHeight = JsonUtils.getIntOrDefault(message.params, "totalHeight", 0);
                } catch (Throwable ig) {
                }
            } else if ("trackEvent".equals(name)) {
                // click_detail also posts a 50ms scroll check. Any non-empty event name is logged
                // with end_type, every key of the page's params object is copied over, and for
                // click_detail the group, item, source, enter-from and, when present, category and
                // from_gid values are added after the page keys.
                if (message.params != null) {
                    String event = JsonUtils.getString(message.params, "event");
                    if ("click_detail".equals(event)) {
                        scheduleScrollCheck();
                    }
                    if (!TextUtils.isEmpty(event)) {
                        JSONObject params = JsonUtils.getJsonObject(message.params, "params");
                        Map<String, Object> page = new HashMap<>();
                        if (detailParams.widgetParams != null) {
                            page.put("end_type", detailParams.widgetParams.mIsOutside ? "outside" : "inside");
                        }
                        // This local is an EventLogger and shadows the NewsDetailLogger field,
                        // which is why the field is reached below as
                        // NewsDetailTextFragment.this.logger.
                        EventLogger logger = EventLogger.create(detailParams.category, event, detailParams.getSourcePage(), page);
                        if (params != null && params.length() > 0) {
                            Iterator<String> iterator = params.keys();
                            while (iterator.hasNext()) {
                                String tk = iterator.next();
                                logger.putValue(tk, JsonUtils.getValue(params, tk));
                            }
                        }
                        if ("click_detail".equals(event)) {
                            logger.putLong("group_id", detailParams.newsItem.getGroupId())
                                    .putLong("item_id", detailParams.newsItem.getItemId())
                                    .putInt("group_source", detailParams.newsItem.getGroupSource())
                                    .putString("enter_from", NewsDetailTextFragment.this.logger == null ? "" : NewsDetailTextFragment.this.logger.getEnterFrom());
                            if (!TextUtils.isEmpty(detailParams.category)) {
                                logger.putString("category_name", detailParams.category);
                            }
                            if (detailParams.hasFromGid) {
                                logger.putLong("from_gid", detailParams.fromGid);
                            }
                        }
                        // feed_detail_load always gets category_name, without the emptiness check
                        // used for click_detail.
                        if ("feed_detail_load".equals(event)) {
                            logger.putString("category_name", detailParams.category);
                        }
                        logger.send();
                    }
                }
            } else if ("getDynamicConfig".equals(name)) {
                // Replies with theme.expandBtn holding the background and font colors from
                // settings; if building the reply throws, it is swallowed and no reply is sent.
                try {
                    JSONObject data = JsonUtils.newObject();
                    JsonUtils.put(data, "bgColor", SettingsManager.getInstance().getExpandBgColor());
                    JsonUtils.put(data, "fontColor", SettingsManager.getInstance().getExpandFontColor());
                    JSONObject dynamic = JsonUtils.newObject();
                    JsonUtils.put(dynamic, "expandBtn", data);
                    JsResponse.create()
                            .setCallbackId(message.callbackId)
                            .put("theme", dynamic)
                            .send(newsBridge);
                } catch (Throwable ig) {
                }
            } else if ("docIsReady".equals(name)) {
                // docIsReady arrives over the content page's bridge but calls e() on
                // commentStatusView, and only while the comment load has not failed.
                if (!commentLoadFailed && commentStatusView != null) {
                    commentStatusView.e();
                }
            }
        }

        @Override
        public void onResult(String name, JsMessage message) {

        }
    };

    /**
     * Starts the exposure clock, builds the logger, fires the enter callbacks, registers the bus
     * listener, builds and preloads the ad params, then reads the three button settings that
     * arrangeActionButtons and showBottomBar depend on.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = SystemClock.elapsedRealtime();
        // If building the logger throws, logger stays null and every logging and listener call
        // that checks it is skipped; the error is only written to the log.
        try {
            logger = new NewsDetailLogger(
                    detailParams.category, detailParams.newsItem,
                    detailParams.hasFromGid, detailParams.fromGid, detailParams.getFeedId(),
                    detailParams.getSourcePage(), resolveGroupId(), detailParams.getOrigin()
            );
        } catch (Throwable ig) {
            LogUtils.error("DPNewsDetailTextFrag", "detail log error: category or feed");
        }

        // Enter callbacks fire only when logEnter returns true; the same map goes to the params
        // listener and the luck listener.
        if (logger != null && logger.logEnter()) {
            Map<String, Object> enterContent = new HashMap<>();
            enterContent.put("group_id", detailParams.newsItem.getGroupId());
            enterContent.put("category_name", detailParams.category);
            enterContent.put("enter_from", logger.getEnterFrom());
            enterContent.put("is_stick", detailParams.newsItem.isStick());
            enterContent.put("is_stick_protect", detailParams.newsItem.isStickProtect());
            enterContent.put("title", detailParams.newsItem.getTitle());
            enterContent.put("content_type", detailParams.newsItem.getContentType());
            enterContent.put("video_duration", detailParams.newsItem.getVideoDuration());
            enterContent.put("video_size", detailParams.newsItem.getVideoSize());
            enterContent.put("category", detailParams.newsItem.getCategory());
            if (detailParams.newsItem.getAuthor() != null) {
                enterContent.put("author_name", detailParams.newsItem.getAuthor().getName());
            }
            enterContent.put("is_stick", detailParams.newsItem.isStick());
            enterContent.put("cover_list", detailParams.newsItem.getCoverList());
            if (detailParams != null && detailParams.widgetParams != null && detailParams.widgetParams.mListener != null) {
                detailParams.widgetParams.mListener.onDPNewsDetailEnter(enterContent);
            }
            IDPLuckListener luckListener = LuckManager.luckListener;
            if (luckListener != null) {
                luckListener.onDPNewsDetailEnter(enterContent);
            }
        }
        // Registration comes before initAdParams starts the ad preloads.
        EventBus.getInstance().register(eventListener);

        initAdParams();

        likeEnabled = SettingsManager.getInstance().isLikeEnabled();
        favorEnabled = SettingsManager.getInstance().isFavorEnabled();
        shareEnabled = SettingsManager.getInstance().isShareEnabled();
    }

    /**
     * Hands the params and the related ad params to a new presenter and, for non-stick items,
     * calls load() at once; start() follows later from onStart. relatedAdParams is only set by
     * initAdParams, so it is null here if this runs before onCreate or when widgetParams is null.
     */
    private NewsDetailPresenter buildPresenter() {
        NewsDetailPresenter presenter = new NewsDetailPresenter();
        presenter.setParams(detailParams);
        presenter.setAdParams(relatedAdParams);

        if (!isStickItem()) {
            presenter.load();
        }

        return presenter;
    }

    /**
     * Without widgetParams no ad params are built, so all three stay null. Each placement is built
     * from its code id, registered with the widget's ad listener and preloaded, and the first and
     * second code ids are also kept for matching bus events.
     */
    private void initAdParams() {
        if (detailParams == null || detailParams.widgetParams == null) {
            return;
        }

        IDPAdListener adListener = detailParams.widgetParams.mAdListener;
        firstAdCodeId = detailParams.widgetParams.mNewsFirstAdCodeId;
        firstAdParams = buildAdParams(firstAdCodeId);
        loadAdWithListener(firstAdParams, adListener);

        secondAdCodeId = detailParams.widgetParams.mNewsSecondAdCodeId;
        secondAdParams = buildAdParams(secondAdCodeId);
        loadAdWithListener(secondAdParams, adListener);

        relatedAdParams = buildAdParams(detailParams.widgetParams.mRelatedAdCodeId);
        loadAdWithListener(relatedAdParams, adListener);
    }

    /**
     * Width is the screen width in dp minus 8, and height is 0. Example: a 1080px screen at
     * density 3 is 360dp, giving a width of 352. The hash comes from widgetParams, so this needs
     * widgetParams non-null, which initAdParams checks before calling.
     */
    private AdParams buildAdParams(String codeId) {
        return AdParams.create(detailParams.getSourcePage())
                .setCodeId(codeId)
                .setOrigin(detailParams.getOrigin())
                .setHash(detailParams.widgetParams.hashCode())
                .setCategory(detailParams.category)
                .setWidth(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(AppContext.getContext())) - 8)
                .setHeight(0);
    }

    /**
     * Registers the params and listener with AdManager and starts a preload, passing the numeric
     * arguments as they stand.
     */
    private void loadAdWithListener(AdParams adParams, IDPAdListener listener) {
        AdManager.getInstance().register(2, adParams, listener);
        AdManager.getInstance().preload(adParams, 0);
    }

    /**
     * Both web views get zoom and debugging turned off. The content view also gets an app cache of
     * 100 * 1024 * 1024 = 104857600 bytes with LOAD_CACHE_ELSE_NETWORK, and any Throwable from
     * those setters is swallowed so setup continues.
     */
    private void initWebViews() {
        WebViewInit.create(getHostActivity()).setZoomEnabled(false).setDebugEnabled(false).apply(contentWebView);

        WebSettings webSettings = contentWebView.getSettings();
        if (webSettings != null) {
            try {
                webSettings.setAppCacheEnabled(true);
                webSettings.setAppCacheMaxSize(100 * 1024 * 1024);
                webSettings.setAppCachePath(FileUtils.getWebCacheDir(AppContext.getContext()).getAbsolutePath());
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Throwable ignored) {
            }
        }
        // The content view's load state goes to newsWebClientListener, while the bridge on this
        // view uses commentBridgeListener.
        contentWebView.setWebViewClient(new NewsWebViewClient(newsWebClientListener));
        contentWebView.setWebChromeClient(new NewsWebChromeClient(newsWebClientListener));
        newsBridge = WebBridge.create(contentWebView).setListener(commentBridgeListener);

        WebViewInit.create(getHostActivity()).setZoomEnabled(false).setDebugEnabled(false).apply(commentWebView);
        // The comment view's load state goes to commentWebClientListener, while its bridge uses
        // newsBridgeListener.
        commentWebView.setWebViewClient(new NewsWebViewClient(commentWebClientListener));
        commentWebView.setWebChromeClient(new NewsWebChromeClient(commentWebClientListener));
        commentBridge = WebBridge.create(commentWebView).setListener(newsBridgeListener);
    }

    /**
     * Load callbacks for the content web view. Progress above 90 is handled like a finish: unless
     * a failure was recorded, the status view gets e(), the bottom bar is shown and a 30ms scroll
     * check is posted.
     */
    private WebLoadListener newsWebClientListener = new WebLoadListener() {
        @Override
        public void onProgressChanged(int progress) {
            super.onProgressChanged(progress);
            if (progress > 90) {
                if (!contentLoadFailed && contentStatusView != null) {
                    contentStatusView.e();
                    showBottomBar();
                    postScrollCheck(30);
                }
            }
        }

        // Errors for URLs other than the content URL are only logged. For the content URL the
        // failure flag is set, which blocks the progress and finish handling until a retry clears
        // it.
        @Override
        public void onError(String url, int code, String message) {
            super.onError(url, code, message);
            LogUtils.error("DPNewsDetailTextFrag", "news load error: " + code + ", " + message);
            if (url != null && url.equals(detailParams.getContentUrl())) {
                contentLoadFailed = true;
                if (contentStatusView != null) {
                    contentStatusView.d();
                }
                postScrollCheck(30);
            }
        }

        // The params listener's onDPNewsDetailLoad is called on every finish, whether or not a
        // failure was recorded, and the scroll check is posted in both cases.
        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            if (!contentLoadFailed && contentStatusView != null) {
                contentStatusView.e();
                showBottomBar();
            }
            postScrollCheck(30);

            if (detailParams.widgetParams != null && detailParams.widgetParams.mListener != null) {
                detailParams.widgetParams.mListener.onDPNewsDetailLoad();
            }
        }
    };

    /**
     * Same pattern for the comment web view, without showing the bottom bar and without a params
     * listener call.
     */
    private WebLoadListener commentWebClientListener = new WebLoadListener() {
        @Override
        public void onProgressChanged(int progress) {
            super.onProgressChanged(progress);
            if (progress > 90) {
                if (!commentLoadFailed && commentStatusView != null) {
                    commentStatusView.e();
                    postScrollCheck(30);
                }
            }
        }

        @Override
        public void onError(String url, int code, String message) {
            super.onError(url, code, message);
            LogUtils.error("DPNewsDetailTextFrag", "comment load error: " + code + ", " + message);
            if (url != null && url.equals(detailParams.getCommentUrl())) {
                commentLoadFailed = true;
                if (commentStatusView != null) {
                    commentStatusView.d();
                }
                postScrollCheck(30);
            }
        }

        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            if (!commentLoadFailed && commentStatusView != null) {
                commentStatusView.e();
            }

            postScrollCheck(30);
        }
    };

    /**
     * Each slot takes weight 1 with zero width, so the slots share bottomLayout's width equally,
     * and its height comes from ttdp_news_detail_like_layout_height. A null layout is ignored.
     */
    private void addActionButton(FrameLayout actionLayout) {
        if (actionLayout == null) {
            return;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, getRes().getDimensionPixelSize(R.dimen.ttdp_news_detail_like_layout_height));
        lp.weight = 1.f;
        actionLayout.setLayoutParams(lp);
        bottomLayout.addView(actionLayout);
    }

    /**
     * With likes enabled, the button shows the liked icon and text when either the item or
     * ActionCache marks the group as liked, and gets the digg touch listener. With likes disabled,
     * an empty placeholder holds the slot.
     */
    private void setupLikeButton() {
        if (likeEnabled) {
            if (diggView == null) {
                diggView = DiggViewFactory.create(getHostActivity());
            }
            likeWidth = getRes().getDimensionPixelSize(R.dimen.ttdp_news_detail_like_img_height);
            likeHeight = getRes().getDimensionPixelSize(R.dimen.ttdp_news_detail_like_img_height);
            if (detailParams.newsItem != null && (detailParams.newsItem.isLiked() || ActionCache.getInstance().isLiked(detailParams.newsItem.getGroupId()))) {
                applyActionButtonStyle(likeView, R.drawable.ttdp_news_like, R.string.ttdp_news_has_like_text, likeWidth, likeHeight);
            } else {
                applyActionButtonStyle(likeView, R.drawable.ttdp_news_unlike, R.string.ttdp_news_like_text, likeWidth, likeHeight);
            }
            addActionButton(likeView);
            likeView.setOnTouchListener(likeTouchListener);
        } else {
            addActionButton(new PlaceholderButton(getHostContext()));
        }
    }

    /**
     * Same setup for favor: an item flag or an ActionCache entry counts as favored, and a
     * placeholder holds the slot when favor is disabled.
     */
    private void setupFavorButton() {
        if (favorEnabled) {
            favorWidth = getRes().getDimensionPixelSize(R.dimen.ttdp_news_detail_favor_img_width);
            favorHeight = getRes().getDimensionPixelSize(R.dimen.ttdp_news_detail_favor_img_height);
            if (detailParams.newsItem != null && (detailParams.newsItem.isFavored() || ActionCache.getInstance().isFavored(detailParams.newsItem.getGroupId()))) {
                applyActionButtonStyle(favorView, R.drawable.ttdp_news_favor, R.string.ttdp_news_has_favor_text, favorWidth, favorHeight);
            } else {
                applyActionButtonStyle(favorView, R.drawable.ttdp_news_unfavor, R.string.ttdp_news_favor_text, favorWidth, favorHeight);
            }
            addActionButton(favorView);
            // Toggles favor to the opposite of its current state, read from the item flag or the
            // cache. Example: item not favored and gid not cached gives favorChoice true, so the
            // button turns favored, the item flag and cache are set and a success toast shows. A
            // FavorEvent follows each toggle; the params listener is called only when
            // logger.canNotifyFavor returns true, and is_favor carries the new state.
            favorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailParams.newsItem == null) {
                        return;
                    }

                    long gid = detailParams.newsItem.getGroupId();
                    boolean favorChoice = !(detailParams.newsItem.isFavored() || ActionCache.getInstance().isFavored(gid));
                    if (favorChoice) {
                        applyActionButtonStyle(favorView, R.drawable.ttdp_news_favor, R.string.ttdp_news_has_favor_text, favorWidth, favorHeight);
                        detailParams.newsItem.setFavored(true);
                        ToastUtils.show(getHostActivity(), getRes().getString(R.string.ttdp_news_favor_success_text));
                        ActionCache.getInstance().addFavor(gid);
                    } else {
                        applyActionButtonStyle(favorView, R.drawable.ttdp_news_unfavor, R.string.ttdp_news_favor_text, favorWidth, favorHeight);
                        detailParams.newsItem.setFavored(false);
                        ToastUtils.show(getHostActivity(), getRes().getString(R.string.ttdp_news_favor_cancel_text));
                        ActionCache.getInstance().removeFavor(gid);
                    }

                    new FavorEvent().setGroupId(gid).setFavor(favorChoice).send();
                    if (logger != null && logger.canNotifyFavor() && detailParams != null && detailParams.widgetParams != null && detailParams.widgetParams.mListener != null
                            && favorEnabled) {
                        Map<String, Object> favorContent = new HashMap<>();
                        favorContent.put("group_id", detailParams.newsItem.getGroupId());
                        favorContent.put("title", detailParams.newsItem.getTitle());
                        favorContent.put("content_type", detailParams.newsItem.getContentType());
                        favorContent.put("video_duration", detailParams.newsItem.getVideoDuration());
                        favorContent.put("video_size", detailParams.newsItem.getVideoSize());
                        favorContent.put("category", detailParams.newsItem.getCategory());
                        if (detailParams.newsItem.getAuthor() != null) {
                            favorContent.put("author_name", detailParams.newsItem.getAuthor().getName());
                        }
                        favorContent.put("is_stick", detailParams.newsItem.isStick());
                        favorContent.put("cover_list", detailParams.newsItem.getCoverList());
                        favorContent.put("is_favor", detailParams.newsItem.isFavored());
                        detailParams.widgetParams.mListener.onDPNewsFavor(favorContent, new ActionData(detailParams.newsItem, detailParams.category));
                    }
                }
            });
        } else {
            addActionButton(new PlaceholderButton(getHostContext()));
        }
    }

    /**
     * One dialog is built on the first click and reused; each click sets its listener and options
     * again before showing it.
     */
    private void setupShareButton() {
        if (shareEnabled) {
            shareWidth = getRes().getDimensionPixelSize(R.dimen.ttdp_news_detail_share_img_width);
            shareHeight = getRes().getDimensionPixelSize(R.dimen.ttdp_news_detail_share_img_height);
            applyActionButtonStyle(shareView, R.drawable.ttdp_news_share, R.string.ttdp_news_share_text, shareWidth, shareHeight);
            addActionButton(shareView);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareDialog == null) {
                        shareDialog = ShareDialog.create(getHostActivity());
                    }
                    shareDialog.setListener(new ShareDialog.Listener() {
                        @Override
                        public void onItemClick(String key) {
                            // copy_link copies the item's share URL and shows a toast; a null item
                            // or empty URL does nothing and any Throwable is swallowed.
                            // privacy_setting calls DPPrivacySettingActivity.b(). Other keys are
                            // ignored.
                            switch (key) {
                                case "copy_link":
                                    try {
                                        if (detailParams.newsItem == null) {
                                            return;
                                        }
                                        String url = detailParams.newsItem.getShareUrl();
                                        if (TextUtils.isEmpty(url)) {
                                            return;
                                        }
                                        ClipboardUtils.copy(AppContext.getContext(), url);
                                        Context context = AppContext.getContext();
                                        ToastUtils.show(getHostActivity(),
                                                context.getResources().getString(R.string.ttdp_str_copy_success));
                                    } catch (Throwable ignored) {
                                    }
                                    break;
                                case "privacy_setting":
                                    DPPrivacySettingActivity.b();
                                    break;
                            }
                        }
                    });
                    // Dislike and report are hidden, and copy link is only enabled when there is a
                    // news item.
                    shareDialog.setDislikeVisible(false);
                    shareDialog.setCopyLinkEnabled(detailParams.newsItem != null);
                    shareDialog.setReportVisible(false);
                    shareDialog.show();
                }
            });
        } else {
            addActionButton(new PlaceholderButton(getHostContext()));
        }
    }

    /**
     * Each branch adds three slots, ordered so that placeholders for disabled actions come first
     * and enabled buttons sit on the right. Examples: only like on gives placeholder, placeholder,
     * like; like and favor on gives placeholder, like, favor; like and share on gives placeholder,
     * like, share; all on gives like, favor, share. With all three off no branch matches and the
     * bar stays empty.
     */
    private void arrangeActionButtons() {
        if ((likeEnabled && favorEnabled && shareEnabled)
                || (!likeEnabled && !favorEnabled && shareEnabled)
                || (!likeEnabled && favorEnabled && shareEnabled)) {
            setupLikeButton();
            setupFavorButton();
            setupShareButton();
        } else if (likeEnabled && !favorEnabled && !shareEnabled) {
            setupShareButton();
            setupFavorButton();
            setupLikeButton();
        } else if ((!likeEnabled && favorEnabled && !shareEnabled)
                || (likeEnabled && favorEnabled && !shareEnabled)) {
            setupShareButton();
            setupLikeButton();
            setupFavorButton();
        } else if (likeEnabled && !favorEnabled && shareEnabled) {
            setupFavorButton();
            setupLikeButton();
            setupShareButton();
        }
    }

    /**
     * Sets the text, icon and icon size; a null button is ignored.
     */
    private void applyActionButtonStyle(ActionButton button, @DrawableRes int icon, @StringRes int text, int width, int height) {
        if (button == null) {
            return;
        }

        button.setText(getHostContext().getString(text));
        button.setIcon(icon);
        button.setIconSize(width, height);
    }

    private DiggTouchListener likeTouchListener = new DiggTouchListener() {
        // chosen is the current liked state from the item or ActionCache, and the toggle writes
        // the opposite to the button, item and cache. Example: item liked false but gid cached
        // gives chosen true, so the click unlikes. LikeEvent carries !chosen, the new state, and
        // is_like reads it back from the item.
        @Override
        public void onDiggClick(View v) {
            if (detailParams.newsItem == null) {
                return;
            }

            long gid = detailParams.newsItem.getGroupId();
            boolean chosen = detailParams.newsItem.isLiked() || ActionCache.getInstance().isLiked(gid);
            if (chosen) {
                applyActionButtonStyle(likeView, R.drawable.ttdp_news_unlike, R.string.ttdp_news_like_text, likeWidth, likeHeight);
                detailParams.newsItem.setLiked(false);
                ActionCache.getInstance().removeLike(gid);
            } else {
                applyActionButtonStyle(likeView, R.drawable.ttdp_news_like, R.string.ttdp_news_has_like_text, likeWidth, likeHeight);
                detailParams.newsItem.setLiked(true);
                ActionCache.getInstance().addLike(gid);
            }

            new LikeEvent().setGroupId(gid).setLike(!chosen).send();
            if (logger != null && logger.canNotifyLike() && detailParams != null && detailParams.widgetParams != null && detailParams.widgetParams.mListener != null
                    && likeEnabled) {
                Map<String, Object> likeContent = new HashMap<>();
                likeContent.put("group_id", detailParams.newsItem.getGroupId());
                likeContent.put("title", detailParams.newsItem.getTitle());
                likeContent.put("content_type", detailParams.newsItem.getContentType());
                likeContent.put("video_duration", detailParams.newsItem.getVideoDuration());
                likeContent.put("video_size", detailParams.newsItem.getVideoSize());
                likeContent.put("category", detailParams.newsItem.getCategory());
                if (detailParams.newsItem.getAuthor() != null) {
                    likeContent.put("author_name", detailParams.newsItem.getAuthor().getName());
                }
                likeContent.put("is_stick", detailParams.newsItem.isStick());
                likeContent.put("cover_list", detailParams.newsItem.getCoverList());
                likeContent.put("is_like", detailParams.newsItem.isLiked());
                detailParams.widgetParams.mListener.onDPNewsLike(likeContent, new ActionData(detailParams.newsItem, detailParams.category));
            }
        }

        // Passes the touch and the item's liked flag to diggView.g; returns false when diggView
        // was never created because likes are disabled.
        @Override
        public boolean onDiggTouch(View v, MotionEvent event) {
            if (diggView != null) {
                boolean digged = detailParams.newsItem != null && detailParams.newsItem.isLiked();
                return diggView.g(v, digged, event);
            }

            return false;
        }
    };

    /**
     * Fixed 50ms form of postScrollCheck, used by click_detail tracking.
     */
    private void scheduleScrollCheck() {
        postScrollCheck(50);
    }

    /**
     * Posts a delayed call of the scroller's n(). It is skipped when the fragment is no longer
     * alive and dropped when onStop or onDestroyView clears the handler. Callers use 30ms after
     * web load events and 50ms after data or height changes.
     */
    private void postScrollCheck(long duration) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) {
                    return;
                }

                if (scrollerLayout != null) {
                    scrollerLayout.n();
                }
            }
        }, duration);
    }

    /**
     * Measures progress against the larger of two scaled heights: the web view's own content
     * height and the page-reported webContentHeight. Example: content height 2000 at scale 1.5
     * gives 3000, and webContentHeight 2400 gives 3600, so 3600 is used.
     */
    private void computeReadPercent() {
        int currentScrollY = scrollerLayout.getOwnScrollY();
        int contentHeight = Math.max(Math.round(contentWebView.getContentHeight() * contentWebView.getScale()),
                Float.valueOf(webContentHeight * contentWebView.getScale()).intValue());
        // A zero or negative height becomes 1 so the ratios below stay finite.
        if (contentHeight <= 0) {
            contentHeight = 1;
        }

        int newReadPercent = 0;
        // Before the scroller passes the web view's top, the visible slice bottom gives progress,
        // e.g. 1800 of 3600 is 50. After that, with the web view scrolled inside, its height plus
        // inner scroll does, e.g. 1200 + 1500 of 3600 is 75. In any other case the value stays 0
        // and cannot lower maxReadPercent.
        if (currentScrollY >= 0 && currentScrollY <= contentWebView.getTop()) {
            newReadPercent = Math.round(visibleRect.bottom * 100f / contentHeight);
        } else if (currentScrollY > contentWebView.getTop() && contentWebView.getScrollY() > 0) {
            newReadPercent = Math.round((contentWebView.getMeasuredHeight() + contentWebView.getScrollY()) * 100f / contentHeight);
        }

        // Only an increase is stored, then clamped to at most 100; for example 130 on a short page
        // becomes 100.
        if (newReadPercent > maxReadPercent) {
            maxReadPercent = newReadPercent;
            if (maxReadPercent < 0) {
                maxReadPercent = 0;
            } else if (maxReadPercent > 100) {
                maxReadPercent = 100;
            }
        }
    }

    /**
     * Places the first slot's ad at most once, returning early for stick items and once the slot
     * was filled.
     */
    private void loadFirstAd() {
        if (isStickItem()) {
            return;
        }

        if (ad1Shown) {
            return;
        }

        // The ad view is taken from AdManager only once and cached. A null result means no ad is
        // available yet. The slot stays open for the next AdLoadedEvent or retry.
        AdView adView = firstAdView;
        if (adView == null) {
            adView = AdManager.getInstance().getAdView(firstAdParams);
            if (adView == null) {
                return;
            }
            firstAdView = adView;
        }

        // The flag is set before show() is called, so a later show error does not reopen the slot.
        // The error callback only hides the container, and the retry paths and AdLoadedEvent then
        // return early.
        ad1Shown = true;
        // A null view leaves the container untouched, but show() still runs with the same
        // listener.
        View view = adView.getView();
        if (view != null) {
            ad1Container.removeAllViews();
            ad1Container.addView(view);
            AdViewUtils.applyStyle(ad1Container);
        }
        // Only errors act, hiding the first slot's container; the show and click callbacks do
        // nothing.
        adView.show(getHostActivity(), new AdView.Listener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdError(int code, String message) {
                ad1Container.setVisibility(View.GONE);
            }

            @Override
            public void onAdClick() {
            }
        });
    }

    /**
     * Same flow as loadFirstAd, for the second slot and its container.
     */
    private void loadSecondAd() {
        if (isStickItem()) {
            return;
        }

        if (ad2Shown) {
            return;
        }

        // The second slot (ad2Container, secondAdParams) keeps its view in secondAdView and its
        // state in ad2Shown. relatedAdParams is not used here; it goes to the presenter and
        // the related list instead.
        AdView adView = secondAdView;
        if (adView == null) {
            adView = AdManager.getInstance().getAdView(secondAdParams);
            if (adView == null) {
                return;
            }
            secondAdView = adView;
        }

        ad2Shown = true;
        View view = adView.getView();
        if (view != null) {
            ad2Container.removeAllViews();
            ad2Container.addView(view);
            AdViewUtils.applyStyle(ad2Container);
        }
        adView.show(getHostActivity(), new AdView.Listener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdError(int code, String message) {
                ad2Container.setVisibility(View.GONE);
            }

            @Override
            public void onAdClick() {
            }
        });
    }

    /**
     * The bar, the divider and a 44dp bottom padding on the comment scroll layout are applied only
     * when at least one action is enabled; repeated calls from each content progress or finish
     * event set the same values again.
     */
    private void showBottomBar() {
        if (likeEnabled || favorEnabled || shareEnabled) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            commentScrollLayout.setPadding(0, 0, 0, ScreenUtils.dp2px(44));
        }
    }

    /**
     * Uses the item's own group id when the item says so; otherwise, including when there is no
     * item, the params' fallbackGroupId.
     */
    private long resolveGroupId() {
        if (detailParams.newsItem != null && detailParams.newsItem.useOwnGroupId()) {
            return detailParams.newsItem.getGroupId();
        }
        return detailParams.fallbackGroupId;
    }

    /**
     * The flag is set before the settings check, so with exposure disabled the report is still
     * used up and never retried. When enabled, it tracks a snapshot of the content web view on the
     * ttdp_white_color background, with the item, the category and the time since onCreate.
     */
    private void reportExposure() {
        if (reportedExposure) {
            return;
        }

        reportedExposure = true;

        if (SettingsManager.getInstance().isExposureEnabled()) {
            ExposureTracker.getInstance()
                    .track(ExposureTracker
                            .newEvent(detailParams.getSourcePage(), detailParams.getOrigin())
                            .setSnapshot(ViewUtils.snapshot(contentWebView))
                            .setBgColor(AppContext.getContext().getResources().getColor(R.color.ttdp_white_color))
                            .setNewsItem(detailParams.newsItem)
                            .setCategory(detailParams.category)
                            .setDuration(SystemClock.elapsedRealtime() - startTime));
        }
    }

    /**
     * Reads the stick flag straight from newsItem, so newsItem must be non-null wherever this is
     * called.
     */
    private boolean isStickItem() {
        return detailParams.newsItem.isStick();
    }

    /**
     * Does nothing: the handler is only used for posted Runnables, never for messages.
     */
    @Override
    public void handleMsg(Message message) {
    }
}
