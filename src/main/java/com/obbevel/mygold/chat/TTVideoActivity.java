/*
 * Hosts a vertical video feed widget from DPWidgetHelper and turns its playback events into
 * EventBus messages and reports. onCreate sets up the window and closes the activity if the helper
 * is not initialized. Otherwise initWidget builds the widget with its listeners and attachWidget
 * places the widget's fragment in the container. Successful feed requests add video metadata maps
 * to videolist. A play event looks up its group_id there to get the duration and record the
 * playing video. Pause and continue events for videos and ads become VideoPauseMessage and
 * VideoResumeMessage, and onDestroy destroys the widget if one was built.
 */
package com.obbevel.mygold.chat;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;

import com.google.common.base.Strings;
import app.common.core.event.VideoPauseMessage;
import app.client.core.event.VideoPlayMessage;
import app.common.core.event.VideoResumeMessage;
import app.shared.base.util.DPWidgetHelper;
import com.obbevel.mygold.utils.WindowUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TTVideoActivity extends BaseActivity {
    /**
     * Stays null when the helper is not initialized, so onDestroy and attachWidget check it before
     * use. Once it is set, initWidget returns early and never builds a second widget.
     */
    public IDPWidget widget;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds its value while the base class's
        // onCreate runs.
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ttvideo);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        WindowUtil.setMode(this, false);
        // Runs after WindowUtil.setMode, so the fullscreen flag ends up cleared whatever that call
        // left set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // No widget can be built without an initialized helper, so the activity closes before the
        // back button gets its listener. onDestroy then finds widget still null.
        if (!DPWidgetHelper.getInstance().isInited()) {
            this.finish();
            return;
        }

        initWidget();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTVideoActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (widget != null) {
            widget.destroy();
        }
    }


    public boolean m_bFlag = false;

    /**
     * A second call, or a call made before the helper is ready, returns with no effect. Otherwise
     * the method attaches both listeners to the params, builds the widget and attaches its
     * fragment, in that order.
     */
    public final void initWidget() {
        if (widget != null) {
            return;
        }

        if (!DPWidgetHelper.getInstance().isInited()) {
            return;
        }

        DPWidgetDrawParams drawParams = DPWidgetDrawParams.obtain();
        drawParams.hideClose(true, null
        ).listener(new IDPDrawListener() {
            @Override
            public void onDPRequestSuccess(List<Map<String, Object>> data) {
                // A null batch leaves videolist untouched, and it may still be null afterwards.
                if (data == null) {
                    return;
                }

                if (videolist == null) {
                    videolist = new LinkedList<>();
                }

                // The oldest entries are dropped until fewer than 100 are held. The whole new
                // batch is then appended.
                while (videolist.size() >= 100) {
                    videolist.remove(0);
                }

                // For example, with 100 entries held and a batch of 20 arriving, one entry is
                // removed and the list ends at 119, so the limit applies only to what is kept
                // before appending.
                videolist.addAll(data);
            }

            @Override
            public void onDPRequestFail(int i, String s, @Nullable Map<String, Object> map) {
            }

            @Override
            public void onDPVideoContinue(Map<String, Object> map) {
                // group_id is the key that ties each pause, resume and play message to one video.
                String groupId = map.get("group_id").toString();
                EventBus.getDefault().post(new VideoResumeMessage(groupId));
            }

            @Override
            public void onDPRequestStart(@Nullable Map<String, Object> map) {
            }

            @Override
            public void onDPClickAuthorName(Map<String, Object> map) {

            }

            @Override
            public void onDPClickAvatar(Map<String, Object> map) {

            }

            @Override
            public void onDPClickLike(boolean b, Map<String, Object> map) {

            }

            @Override
            public void onDPClickComment(Map<String, Object> map) {

            }

            @Override
            public void onDPVideoPause(Map<String, Object> map) {
                String groupId = map.get("group_id").toString();
                EventBus.getDefault().post(new VideoPauseMessage(groupId));
            }

            @Override
            public void onDPVideoPlay(Map<String, Object> map) {
                try {
                    String groupId = map.get("group_id").toString();
                    boolean bstart = false;
                    int total_duration = 0;
                    // Look up the video's duration in the loaded list and remember it as the playing one if it changed
                    for (int i = 0; i < videolist.size(); ++i) {
                        String id = videolist.get(i).get("group_id").toString();
                        if (id.equals(groupId)) {
                            // video_duration is parsed from its string form. A non-numeric value
                            // throws, and the catch below ends the callback, so no play message or
                            // report is sent.
                            Integer duration = Integer.valueOf(videolist.get(i).get("video_duration").toString());
                            total_duration = duration.intValue();
                            // Comparing with the recorded id keeps a replay of the current video
                            // from being announced again with its duration. Because of the break,
                            // the first matching entry in videolist supplies the duration.
                            if (!id.equals(TTVideoActivity.getPlayingGroupId(TTVideoActivity.this))) {
                                TTVideoActivity.setPlayingGroupId(TTVideoActivity.this, id);
                                TTVideoActivity.setPlayingDuration(TTVideoActivity.this, duration.intValue());
                                // The duration is scaled by 1000, so a video_duration of 15 gives
                                // 15000.
                                EventBus.getDefault().post(new VideoPlayMessage(TTVideoActivity.class.getName(), "ttvideo", groupId, total_duration * 1000));
                                bstart = true;
                            }
                            break;
                        }
                    }
                    // A newly recorded id was announced with its duration above; an id absent from
                    // videolist, or the recorded playing id again, gets 20 s.
                    if (!bstart) {
                        groupId = map.get("group_id").toString();
                        EventBus.getDefault().post(new VideoPlayMessage(TTVideoActivity.class.getName(), "ttvideo", groupId, 20000));
                    }

                    // For an id absent from videolist, total_duration stays 0, so the report sends
                    // "0" even though the play message used 20000.
                    report("view", "video", ImmutableMap.of(
                            "key", Strings.nullToEmpty(groupId),
                            "src", Strings.nullToEmpty(groupId),
                            "rid", Strings.nullToEmpty(""),
                            "pos", "0",
                            "duration", Long.toString(total_duration * 1000)));
                } catch (Exception e) {

                }
            }

            @Override
            public void onDPVideoOver(Map<String, Object> map) {
                try {
                    String groupId = map.get("group_id").toString();
                    int duration = Integer.valueOf(map.get("duration").toString());
                    // Integer division truncates the result: a duration of 30 with percent 33
                    // gives 30 * 33 / 100 = 9.
                    int position = duration * Integer.valueOf(map.get("percent").toString()) / 100;

                    report("stopplay", "video", ImmutableMap.of(
                            "key", Strings.nullToEmpty(groupId),
                            "src", Strings.nullToEmpty(groupId),
                            "rid", Strings.nullToEmpty(""),
                            "pos", Long.toString(position),
                            "duration", Long.toString(duration)));
                } catch (Exception e) {

                }
            }

            @Override
            public void onDPClose() {

            }

            @Override
            public void onDPRefreshFinish() {
            }

            @Override
            public void onDPPageChange(int index) {
            }

            @Override
            public void onDPReportResult(boolean b, Map<String, Object> map) {

            }

            @Override
            public void onDPReportResult(boolean b) {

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
            public void onDPAdRequestFail(int i, String s, Map<String, Object> map) {

            }

            @Override
            public void onDPAdPlayPause(Map<String, Object> m) {
                try {
                    // Ad pauses and resumes reuse the video message types but are keyed by ad_id
                    // instead of group_id.
                    String adId = m.get("ad_id").toString();

                    EventBus.getDefault().post(new VideoPauseMessage(adId));
                } catch (Exception e) {

                }
            }

            @Override
            public void onDPAdPlayStart(Map<String, Object> m) {
                try {
                    String adId = m.get("ad_id").toString();

                    // Ad views are reported under the ttad type with a fixed duration of 60000
                    // instead of a value from the map.
                    report("view", "ttad",
                            ImmutableMap.of("key", Strings.nullToEmpty(adId),
                            "src", Strings.nullToEmpty(adId),
                            "rid", Strings.nullToEmpty(""),
                            "pos", "0",
                            "duration", Long.toString(60000)));
                } catch (Exception e) {

                }
            }

            @Override
            public void onDPAdPlayContinue(Map<String, Object> m) {
                try {
                    String adId = m.get("ad_id").toString();

                    EventBus.getDefault().post(new VideoResumeMessage(adId));
                } catch (Exception e) {

                }
            }

            @Override
            public void onDPAdPlayComplete(Map<String, Object> map) {

            }

            @Override
            public void onDPAdClicked(Map<String, Object> map) {

            }

            @Override
            public void onDPAdShow(Map<String, Object> map) {

            }

            @Override
            public void onDPAdFillFail(Map<String, Object> map) {

            }
        });

        // The params reach buildDrawWidget with both listeners already attached.
        widget = DPWidgetHelper.getInstance().buildDrawWidget(drawParams);

        attachWidget();
    }

    public final void attachWidget() {
        if (widget == null) {
            return;
        }

        // replace swaps out whatever fragment is in R.id.container. commitAllowingStateLoss lets
        // the commit go through even after the activity has saved its state, but then the change
        // is not part of that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, widget.getFragment()).commitAllowingStateLoss();
    }

    /**
     * Null until the first non-null request batch arrives. onDPVideoPlay searches it by group_id.
     */
    public List<Map<String, Object>> videolist;
    /**
     * The id and duration of the last video announced with its looked-up duration. They are
     * written only through the static helpers below.
     */
    public String playingGroupId;
    public int playingDuration;


    /**
     * Each setter returns the value it has just stored.
     */
    public static String setPlayingGroupId(TTVideoActivity entity, String playingGroupId) {
        entity.playingGroupId = playingGroupId;
        return entity.playingGroupId;
    }

    public static String getPlayingGroupId(TTVideoActivity entity) {
        return entity.playingGroupId;
    }

    public static int setPlayingDuration(TTVideoActivity entity, int duration) {
        entity.playingDuration = duration;
        return entity.playingDuration;
    }
}
