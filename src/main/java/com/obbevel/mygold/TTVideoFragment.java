/*
 * Hosts a vertical short-video feed widget in this fragment and turns its playback callbacks into
 * EventBus messages and log reports. loadDrawWidget builds the widget at most once, and only after
 * DPHolder reports it is initialized, so it is retried from onCreateView and from both init
 * events. Once built, the widget's fragment is placed into the container. Video and ad play, pause
 * and resume callbacks become VideoPlayMessage, VideoPauseMessage and VideoResumeMessage posts.
 * Play durations come from videoList, a rolling cache that the request callbacks fill. A report
 * fragment is shown on a RewardEvent and removed on a RewardAdEvent or on resume, and
 * reportRemoved records which of these states holds.
 */
package com.obbevel.mygold;

import com.google.common.base.Strings;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Reporter;

import app.common.core.event.RewardAdEvent;
import app.common.core.event.RewardEvent;
import app.common.core.event.EggEvent;
import base.shared.app.message.InitedEvent;
import base.shared.app.message.InitFinishedEvent;
import app.common.core.event.VideoPauseMessage;
import app.client.core.event.VideoPlayMessage;
import app.common.core.event.VideoResumeMessage;
import com.obbevel.mygold.event.LoginEvent;
import base.shared.app.util.DPHolder;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.WindowUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTVideoFragment extends BaseFragment implements Refreshable {

    public View rootView;

    /**
     * Cache of feed entries from onDPRequestSuccess; onDPVideoPlay reads each entry's "group_id"
     * and "video_duration". It is null until the first successful request, and is trimmed to 100
     * entries unless one batch alone is larger.
     */
    public List<Map<String, Object>> videoList;

    /**
     * Built at most once per fragment instance by loadDrawWidget; refresh, attachWidgetFragment
     * and both report-fragment methods do nothing while it is null.
     */
    public IDPWidget drawWidget;
    public Fragment reportFragment;
    /**
     * True when no report fragment is attached. showReportFragment acts only when it is true and
     * removeReportFragment only when it is false, so repeated events neither add nor remove twice.
     */
    public boolean reportRemoved = false;

    /**
     * Its queued callbacks are all cleared in onDestroyView.
     */
    public DelayHandler handler;
    public Runnable pendingTask;
    /**
     * Group id and duration of the video last matched in videoList. Each VideoPlayMessage carries
     * the duration times 1000, so 15 is sent as 15000.
     */
    public String currentGroupId;
    public int videoDuration;

    @Override
    public Params newParams() {
        return new Params();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ttvideo, container, false);

        handler = new DelayHandler();

        // This does nothing if DPHolder is not yet initialized; the init event handlers below call
        // it again later.
        loadDrawWidget();
        // Marks the report slot as empty, so the first RewardEvent is able to show the report
        // fragment.
        reportRemoved = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the task reference and every queued message, so nothing posted earlier runs after
        // the view is gone.
        pendingTask = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the activity window is taken out of
        // fullscreen.
        if(!hidden){
            exitFullscreen();
        }
    }

    /**
     * Both init events retry the build. loadDrawWidget returns at once when the widget already
     * exists, so receiving both events is harmless.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitedEvent event) {
        loadDrawWidget();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitFinishedEvent event) {
        loadDrawWidget();
    }

    @Override
    public void onEvent(Object o0, Object o1, Object o2){
    }

    /**
     * Re-announces the current video after login, using the same times-1000 scaling of
     * videoDuration as onDPVideoPlay.
     */
    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        EventBus.getDefault().post(new VideoPlayMessage(
                getActivity().getClass().getName(), "ttvideo", currentGroupId, videoDuration * 1000));
    }

    /**
     * Successful logins call onWidgetEvent, which is empty here; failed logins are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (event.isSuccess()) {
            onWidgetEvent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(VideoPlayMessage event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEggMessage(EggEvent event) {
    }

    public void onWidgetEvent() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A RewardEvent puts the widget's report fragment into its frame.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(RewardEvent event) {
        showReportFragment();
    }

    @Override
    public void onResume() {
        // Only while the fragment is visible: the report fragment is removed and, if a video has
        // been matched, its play message is posted again.
        if (!isHidden()) {
            removeReportFragment();
            if(!Strings.isNullOrEmpty(currentGroupId)){
                EventBus.getDefault().post(new
                        VideoPlayMessage(getActivity().getClass().getName(), "ttvideo", currentGroupId, videoDuration * 1000));
            }
        }
        super.onResume();
        // Runs after super.onResume; exitFullscreen itself returns early while the fragment is
        // hidden.
        exitFullscreen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(RewardAdEvent event) {
        removeReportFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void exitFullscreen(){
        // While hidden, the activity window is left alone. Otherwise fullscreen is turned off
        // through WindowUtil and FLAG_FULLSCREEN is cleared as well.
        if(isHidden())return;
        WindowUtil.setFullScreen(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after state has been saved.
     * Clearing the reference and setting the flag make a second call a no-op.
     */
    public void removeReportFragment() {
        if (drawWidget == null) {
            return;
        }
        if (drawWidget != null && reportFragment != null && !reportRemoved) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(reportFragment)
                    .commitAllowingStateLoss();
            reportFragment = null;
            reportRemoved = true;
        }
    }

    @Override
    public void refresh() {
        if (drawWidget == null) {
            return;
        }
        drawWidget.refresh();
    }

    /**
     * Returns early if the widget is already built or DPHolder is not initialized, so callers may
     * call it repeatedly. The params set an ad offset of 55, hide the close button and attach the
     * draw and ad listeners below. After building, the widget's fragment is attached.
     */
    public final void loadDrawWidget() {
        if (drawWidget != null) {
            return;
        }
        boolean inited = DPHolder.getInstance().isInited();
        if (!inited) {
            return;
        }
        drawWidget = DPHolder.getInstance().buildDrawWidget(DPWidgetDrawParams.obtain()
                .adOffset(55)
                .hideClose(true, null)
                .listener(new IDPDrawListener() {
                    @Override
                    public void onDPClose() {
                    }

                    @Override
                    public void onDPVideoOver(Map<String, Object> map) {
                        try {
                            String key = map.get("group_id").toString();
                            int duration = Integer.valueOf(map.get("duration").toString());
                            int percent = Integer.valueOf(map.get("percent").toString());
                            // Watched position uses integer arithmetic: duration 30 and percent 40
                            // give 1200 / 100 = 12. A missing key or an unparsable number throws
                            // into the empty catch, and then no stopplay report is sent.
                            int pos = duration * percent / 100;
                            reportVideoEvent("stopplay", "video",
                                    ImmutableMap.of("key", Strings.nullToEmpty(key),
                                            "src", Strings.nullToEmpty(key),
                                            "rid", Strings.nullToEmpty(""),
                                            "pos", Long.toString(pos),
                                            "duration", Long.toString(duration)));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDPPageChange(int position) {
                    }

                    @Override
                    public void onDPVideoPlay(Map<String, Object> map) {
                        try {
                            String key = map.get("group_id").toString();
                            boolean match = false;
                            int duration = 0;
                            // The first videoList entry whose group_id matches supplies
                            // video_duration. If videoList is still null, size() throws and the
                            // catch skips both the message and the report.
                            for (int i = 0; i < videoList.size(); i++) {
                                String tmpKey = videoList.get(i).get("group_id").toString();
                                if (tmpKey.equals(key)) {
                                    duration = Integer.valueOf(videoList.get(i).get("video_duration").toString());
                                    // The current group changes only to a new video. A replay
                                    // of the current video is announced again with its known
                                    // duration.
                                    if (!tmpKey.equals(currentGroupId)) {
                                        currentGroupId = tmpKey;
                                        videoDuration = duration;
                                    }
                                    EventBus.getDefault().post(new
                                            VideoPlayMessage(getActivity().getClass().getName(), "ttvideo", currentGroupId, videoDuration * 1000));
                                    match = true;
                                    break;
                                }
                            }
                            // 未发出播放消息时，按 20 秒时长发出
                            if(!match){
                                key = map.get("group_id").toString();
                                EventBus.getDefault().post(new
                                        VideoPlayMessage(getActivity().getClass().getName(), "ttvideo", key, 20 * 1000));
                            }
                            // duration * 1000 is computed as an int before it becomes a string, so
                            // 15 is reported as "15000".
                            reportVideoEvent("view", "video",
                                        ImmutableMap.of("key", Strings.nullToEmpty(key),
                                                "src", Strings.nullToEmpty(key),
                                                "rid", Strings.nullToEmpty(""),
                                                "pos", "0",
                                                "duration", Long.toString(duration * 1000)));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDPVideoPause(Map<String, Object> map) {
                        // This callback has no try/catch, so a null group_id throws a
                        // NullPointerException out of the callback.
                        Object groupId = map.get("group_id");
                        EventBus.getDefault().post(new
                                VideoPauseMessage(groupId.toString()));
                    }

                    @Override
                    public void onDPVideoContinue(Map<String, Object> map) {
                        Object groupId = map.get("group_id");
                        EventBus.getDefault().post(new
                                VideoResumeMessage(groupId.toString()));
                    }

                    @Override
                    public void onDPClickLike(boolean b, Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClickComment(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClickAuthorName(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClickAvatar(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPRequestStart(@Nullable Map<String, Object> map) {
                    }

                    @Override
                    public void onDPRequestSuccess(List<Map<String, Object>> v) {
                        // A null batch leaves the cache as it is.
                        if (v == null) {
                            return;
                        }
                        if(videoList == null){
                            videoList = new LinkedList<>();
                        }
                        // The oldest entries are dropped until the whole batch fits in 100.
                        // LinkedList keeps remove(0) cheap.
                        while(!videoList.isEmpty() && videoList.size() + v.size() > 100){
                            videoList.remove(0);
                        }
                        // Example: with 95 cached and 10 new entries, five of the oldest are
                        // removed, leaving 90 + 10 = 100. A batch of 120 empties the cache and is
                        // stored whole, because the isEmpty check ends the loop.
                        videoList.addAll(v);
                    }

                    @Override
                    public void onDPRequestFail(int code, String message, @Nullable Map<String, Object> extraInfo) {
                    }

                    @Override
                    public void onDPReportResult(boolean success) {
                    }

                    @Override
                    public void onDPReportResult(boolean success, Map<String, Object> extraInfo) {
                    }

                    @Override
                    public void onDPRefreshFinish() {
                    }

                    @Override
                    public void onDPVideoCompletion(Map<String, Object> map) {

                    }
                }).adListener(new IDPAdListener() {
                    @Override
                    public void onDPAdRequest(Map<String, Object> map) {

                    }

                    @Override
                    public void onDPAdRequestSuccess(Map<String, Object> map) {

                    }

                    @Override
                    public void onDPAdRequestFail(int code, String message, Map<String, Object> map) {

                    }

                    @Override
                    public void onDPAdShow(Map<String, Object> map) {

                    }

                    @Override
                    public void onDPAdClicked(Map<String, Object> map) {

                    }

                    @Override
                    public void onDPAdPlayStart(Map<String, Object> map) {
                        try {
                            // Ads use ad_id in place of a group id and a fixed 60 * 1000 for both
                            // the message and the "ttad" view report. A missing ad_id is swallowed
                            // by the catch.
                            String key = map.get("ad_id").toString();
                            EventBus.getDefault().post(new
                                    VideoPlayMessage(getActivity().getClass().getName(), "ttvideo", key, 60 * 1000));
                            reportVideoEvent("view", "ttad",
                                    ImmutableMap.of("key", Strings.nullToEmpty(key),
                                            "src", Strings.nullToEmpty(key),
                                            "rid", Strings.nullToEmpty(""),
                                            "pos", "0",
                                            "duration", Long.toString(60 * 1000)));
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onDPAdPlayComplete(Map<String, Object> map) {

                    }

                    @Override
                    public void onDPAdPlayContinue(Map<String, Object> map) {
                        try {
                            // Ad continue and pause reuse the video resume and pause message
                            // types, keyed by ad_id.
                            String key = map.get("ad_id").toString();
                            EventBus.getDefault().post(new
                                    VideoResumeMessage(key));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDPAdPlayPause(Map<String, Object> map) {
                        try {
                            String key = map.get("ad_id").toString();
                            EventBus.getDefault().post(new
                                    VideoPauseMessage(key));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDPAdFillFail(Map<String, Object> map) {
                    }

                })

        );
        attachWidgetFragment();
    }

    public void showReportFragment() {
        if (drawWidget == null) {
            return;
        }
        // Acts only when the slot is empty. The widget's report fragment replaces whatever
        // occupies draw_style1_frame2, and clearing the flag keeps a second RewardEvent from
        // adding it again.
        if (drawWidget != null && reportRemoved) {
            reportFragment = drawWidget.getReportFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.draw_style1_frame2, reportFragment)
                    .commitAllowingStateLoss();
            reportRemoved = false;
        }
    }

    public final void reportVideoEvent(String type, String subType, Map<String, String> otherParameters) {
        // Every report uses the fixed tag "TTVideoView" and fixed remaining arguments, and varies
        // only type, subtype and the parameter map.
        Reporter.addLog("TTVideoView", "", 0L, 0L, type, subType, otherParameters);
    }

    public final void attachWidgetFragment(){
        if(drawWidget == null){
            return;
        }
        // 获取 Fragment
        Fragment drawFragment = drawWidget.getFragment();
        // replace, rather than add, means a repeat call swaps the fragment instead of stacking it.
        // commitAllowingStateLoss lets an init event trigger this after state has been saved.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, drawFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Adds no behavior to Handler. Its no-argument constructor binds it to the looper of the
     * creating thread, which is the main thread in onCreateView.
     */
    public static class DelayHandler extends Handler{
    }
}
