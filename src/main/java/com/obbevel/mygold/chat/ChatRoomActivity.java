/*
 * Runs the chat room screen for the room named by the intent's "type" and "id" extras: it fetches
 * room info and pages of messages, shows them in a multi-type list, and sends text, emoji, voice,
 * image and video messages. A one-second timer in timerHandler polls for new messages, throttled
 * by lastFetchTime, and chat push events for this room schedule a short delayed reload. Taps on
 * messages or their links go through handleChatRoomAction and handleAction, which open red
 * packets, voice playback, video or image previews, sign-in, sharing, reporting, or post a
 * GotoPageEvent. Reward and feed ads are tied to message offsets and recorded through
 * AdRecordUtils so each message shows its ad once. The messages field and the adapter's data are
 * separate lists kept in the same order, and each insert or removal is applied to both. Read
 * marks, last-seen offsets and mute flags live in multi-process MMKV under keys built from room
 * type, room id and message offset.
 */
package com.obbevel.mygold.chat;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anythink.nativead.api.ATNativeAdView;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.gson.Gson;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.Notification;
import com.kongzue.dialog.v3.TipDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.LongVideoFullscreenActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.permission.RequestPermissionModel;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.tencent.mmkv.MMKV;

import com.google.common.base.Strings;
import app.common.core.ResultCallback;
import com.obbevel.mygold.event.CalendarUpdatedEvent;
import com.obbevel.mygold.event.ChatNoticeEvent;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import com.obbevel.mygold.utils.WindowUtil;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import ad.util.CachedAd;
import app.shared.core.util.EmojiUtils;
import com.obbevel.mygold.utils.ImageEngines;
import com.obbevel.mygold.utils.NotifyUtils;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.common.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.CalendarEvent;
import com.obbevel.mygold.utils.CalendarReminderUtils;
import com.obbevel.mygold.glide.GlideApp;
import ad.feed.DialogUtils;
import ad.feed.FeedAdLoader;
import app.redpacket.AdRecordUtils;
import app.redpacket.FileUploader;
import app.redpacket.RedPacketDialogUtil;
import app.redpacket.SoundPlayer;
import app.redpacket.VoicePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.ThreadMode;

public class ChatRoomActivity extends BaseActivity implements FeedAdLoader.LoadListener {

    /**
     * Holds a calendar reminder parsed by Gson from the sign-in response's calendar JSON. start
     * and end are in seconds and are converted to milliseconds in addCalendarReminder; rule is
     * passed through unchanged.
     */
    public static class CalendarInfo {
        public String title;
        public String desc;
        public String local;
        public int start;
        public int end;
        public String rule;
    }

    /**
     * Set by calendarDialog and kept after use so the retry that follows a permission grant can
     * build the same event again.
     */
    private CalendarInfo calendarInfo = null;
    /**
     * Adds the reminder held in calendarInfo. With requestPermission true on Android M and later,
     * a missing WRITE_CALENDAR permission triggers a request with code 2 and returns;
     * onRequestPermissionsResult then calls back through retryCalendarReminder with false, so a
     * second refusal ends the flow instead of asking in a loop.
     */
    private void addCalendarReminder(boolean requestPermission) {
        if (calendarInfo == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestPermission
                && checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 2);
            return;
        }
        // The casts to long come before the multiply because int seconds times 1000 overflows:
        // 1,700,000,000 seconds is within int range, but 1,700,000,000,000 ms is far above
        // 2,147,483,647.
        CalendarEvent info = new CalendarEvent(
                Strings.nullToEmpty(calendarInfo.title),
                Strings.nullToEmpty(calendarInfo.desc),
                Strings.nullToEmpty(calendarInfo.local),
                ((long)calendarInfo.start) * 1000l,
                ((long)calendarInfo.end) * 1000l,
                0,
                calendarInfo.rule);

        try {
            // A return value of 0 from addEvent counts as success; any other value takes the
            // failure toast. On success the backend is told through updateCalendar, and
            // CalendarUpdatedEvent is posted once that call gets any HTTP response, since
            // onResponse does not check the status.
            if (CalendarReminderUtils.addEvent(this, info) == 0) {
                report("OK", "WRITE_CALENDAR",null);
                ToastUtils.show(this, "已为你添加提醒");
                ApiClient.getInstance().create(TasksServiceBackend.class).updateCalendar().enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        EventBus.getDefault().post(new CalendarUpdatedEvent());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
            } else {
                report("fail", "WRITE_CALENDAR",null);
                ToastUtils.show(this, "添加提醒失败");
            }
        } catch (Exception e) {
            // Exceptions from writing the event are reported with their message and shown as the
            // same failure toast as a non-zero result.
            report("Exception", "WRITE_CALENDAR",ImmutableMap.of("msg", e.getMessage()));
            ToastUtils.show(this, "添加提醒失败");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the calendar request from addCalendarReminder. The permission is read again
        // with checkSelfPermission rather than taken from grantResults, and before Android M it
        // counts as granted.
        if(requestCode == 2){
            int permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? checkSelfPermission(Manifest.permission.WRITE_CALENDAR) : PackageManager.PERMISSION_GRANTED;
            if(permission != PackageManager.PERMISSION_GRANTED){
                report("refuse", "WRITE_CALENDAR",null);
            } else {
                report("GRANTED", "WRITE_CALENDAR",null);
                // Posting with zero delay runs the retry after this callback returns instead of
                // inside it.
                handler.postDelayed(() -> retryCalendarReminder(),0);
            }
            return;
        }
    }

    /**
     * Passes false so that, if the permission is still missing, addCalendarReminder goes straight
     * to CalendarReminderUtils and the request is not shown again.
     */
    private void retryCalendarReminder(){
        addCalendarReminder(false);
    }

    /**
     * Each return to the screen marks the user active in the room (status 1, the counterpart of
     * the 0 sent in onStop), reloads room info and messages unless a login started by
     * loginWithWechat is returning, restarts the one-second poll, and then handles any ad that was
     * deferred while the screen was covered.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The notification-permission banner is checked only when AppServer.isDuoduoVersion() is
        // false.
        if (!AppServer.isDuoduoVersion()) {
            updateNoteBox();
        }
        ApiClient.getInstance().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
        // When loginWithWechat set this flag, the reload is left to onLoginFlowFinished, which
        // sets pendingRefresh and calls loadRoomInfo; the flag is cleared so the next resume
        // reloads normally.
        if (wechatLoginPending) {
            wechatLoginPending = false;
        } else {
            loadRoomInfo();
            loadMessagesPage();
        }
        // Clearing first ensures only one onTimer chain runs, even if an earlier chain was not
        // stopped by onPause.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.postDelayed(() -> onTimer(),1000);
        // Three exclusive cases: an ad deferred by the red-packet flow is shown now;
        // skipResumePrompt, set by onActivityResult or setAdShown, is consumed once and skips the
        // check; otherwise AdRecordUtils.checkAd runs after one second through uiHandler, which
        // onPause and onStop cancel.
        if (pendingAdShow  && pendingAdMessage != null) {
            pendingAdShow = false;
            showRedPacketAd(pendingAdMessage);
        } else if (skipResumePrompt) {
            skipResumePrompt = false;
        } else {
            uiHandler.postDelayed(()-> resetAdState(), 1000);
        }
    }

    /**
     * Handles the return from the fullscreen video started with request code 7001 in
     * handleChatRoomAction.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The video-stop reward ad is shown only when the returned data says no ad was shown
        // there, the room has a videoStopAd id, and AdRecordUtils has no record for this room,
        // message and ad position. The position used here is "1", taken from the "adPos" extra.
        if (requestCode == 7001 && roomInfo != null && data != null && !data.getBooleanExtra("isAdShow", false)
                && !Strings.isNullOrEmpty(roomInfo.videoStopAd)
                && !AdRecordUtils.isShown(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), data.getStringExtra("msgId"), data.getStringExtra("adPos"), 1)) {
            // Set because onResume runs right after this result; it makes that onResume skip its
            // delayed checkAd, and pending uiHandler callbacks are dropped for the same reason.
            skipResumePrompt = true;
            uiHandler.removeCallbacksAndMessages(null);
            AdRecordUtils.setParams(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType),
                    "roomId", Strings.nullToEmpty(roomId),
                    "msgId", Strings.nullToEmpty(data.getStringExtra("msgId")),
                    "msgUid", Strings.nullToEmpty(data.getStringExtra("msgUid")),
                    "adPos", "1"));
            hideNotification();
            // hideNotification has set notificationSuppressed so floating notices stay hidden
            // during the ad; the close callback onVideoStopAdClosed lifts it again.
            DialogUtils.showRewardAd(this, "", roomInfo.videoStopAd, () -> onVideoStopAdClosed(), () -> {});
        }
    }

    /**
     * Close callback of the video-stop ad: runs the ad record check and lets floating
     * notifications show again.
     */
    private void onVideoStopAdClosed() {
        AdRecordUtils.checkAd(this);
        notificationSuppressed = false;
    }

    /**
     * Callback from the VoicePlayer dialog opened by playVoice. unsilence restores the app sounds
     * that playVoice muted. Action 1 opens the reply box for the message; actions 2 and 3 set
     * replyTarget and send a one-emoji text, so postMessage attaches the voice message's offset as
     * withMsgId.
     */
    private void handleVoiceAction(ChatsServiceBackend.Message message, int action) {
        SoundPlayer.unsilence();
        AdRecordUtils.checkAd(this);
        if (action == 1) {
            setReferenceMessage(message);
        } else if (action == 2) {
            replyTarget = message;
            sendText("\uD83D\uDC4D");
        } else if (action == 3) {
            replyTarget = message;
            sendText("\uD83D\uDC4E");
        }
    }

    /**
     * Runs AdRecordUtils.checkAd; onResume schedules it one second after the screen returns when
     * no other ad handling applies.
     */
    private void resetAdState(){
        AdRecordUtils.checkAd(this);
    }

    /**
     * Stops voice playback and both timers, then tells the backend the user left the room (status
     * 0); the reply is ignored either way.
     */
    @Override
    public void onStop() {
        com.lqr.audio.AudioPlayManager.getInstance().stopPlay();
        timerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        ApiClient.getInstance().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 0).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
        super.onStop();
    }

    /**
     * Releases the view and native ad of each cached feed ad, cancels any delayed message reload
     * and clears the cache before the activity goes away.
     */
    @Override
    public void onDestroy() {
        for (CachedAd holder : feedAdHolders) {
            releaseFeedAd(holder);
        }
        // Clearing messagePending alongside the handler keeps the flag from staying true with no
        // reload queued.
        messageHandler.removeCallbacksAndMessages(null);
        messagePending = false;
        feedAdHolders.clear();
        super.onDestroy();
    }

    /**
     * Shows the notification-settings banner only to logged-in users whose notifications are off
     * and who have not closed it within 48 hours. checkNotifyTime2 is written by the close buttons
     * of the dialog opened from note_close; a stored 0 means it was never closed, so the banner
     * appears at once.
     */
    private void updateNoteBox() {
        if (!AppServer.hasBaseLogged()) return;
        if (NotifyUtils.isEnabled(this)) {
            findViewById(R.id.note_box).setVisibility(View.GONE);
            return;
        }
        // Multi-process mode lets other processes of the app read and write the same store.
        long lastCheck = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getLong("checkNotifyTime2", 0);
        long currentTime = System.currentTimeMillis();
        // ask again 48 hours after the box was last closed
        if (currentTime > lastCheck + 48L * 3600 * 1000)
            findViewById(R.id.note_box).setVisibility(View.VISIBLE);
    }

    /**
     * Stops the poll timer and the delayed ad check while the screen is not in front; onResume
     * restarts the timer.
     */
    @Override
    public void onPause() {
        timerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * One-second tick that decides whether to fetch newer messages. It reschedules itself first,
     * so an early return below still keeps the chain alive until the activity is destroyed or
     * finishing.
     */
    private void onTimer(){
        if (isDestroyed() || isFinishing()) {
            return;
        }
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.postDelayed(() -> onTimer(),1000);
        boolean fetchDelay = false;
        // delayedFetchTime comes from the server's delayFetch in loadMessagesPage. Once it has
        // passed it is cleared and forces one fetch regardless of the throttle below.
        if (delayedFetchTime > 0 && SystemClock.elapsedRealtime() > delayedFetchTime) {
            delayedFetchTime = 0;
            fetchDelay = true;
        }
        // autoScroll, turned off when the user drags the list, is turned back on once
        // lastTouchTime is more than 60 s in the past.
        if (!autoScroll && TimeUtils.now() > lastTouchTime + 60000) {
            autoScroll = true;
            com.orhanobut.logger.Logger.d("autoScroll on");
        }
        // Throttle: normally at most one fetch per 60 s of elapsed time; when the screen was
        // touched within the last minute and no "pushcid" is stored, the gap becomes 100 s.
        // Example: lastFetchTime 10,000 ms with a 60,000 ms gap skips every tick up to 70,000 ms
        // and fetches on the first tick after it. Any loadMessagesPage call resets lastFetchTime,
        // so sends and resumes also push the next poll back.
        if (!fetchDelay) {
            String pushCid = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("pushcid", "");
            long fetchInterval = 60000;
            if (lastTouchTime + 60000> TimeUtils.now() && Strings.isNullOrEmpty(pushCid)) {
                fetchInterval = 100000;
            }
            if (lastFetchTime + fetchInterval > SystemClock.elapsedRealtime()) {
                return;
            }
        }
        // A fetch triggered by the timer scrolls to the newest message only while the user has not
        // scrolled away.
        if (autoScroll) {
            needsScrollToBottom = true;
        } else {
            needsScrollToBottom = false;
        }
        loadMessagesPage();
    }

    /**
     * Fetches room info and applies it: stores useV3 under "useWithdrawV3", adopts the server's
     * room type and id, sets up or refreshes the feed ad loader, fills the tools grid, runs an
     * action queued before login and, after a login, reloads the message list from scratch. Any
     * failure shows a network toast and leaves the earlier state in place.
     */
    private void loadRoomInfo() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getRoomInfo(roomType, roomId, false).enqueue(new ApiCallback<ChatsServiceBackend.GetInfoRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetInfoRes> call, Response<ChatsServiceBackend.GetInfoRes> response) {
                if (!response.isSuccessful() || response.body() == null){
                    ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
                    return;
                }
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("useWithdrawV3", response.body().useV3).commit();
                roomInfo = response.body();
                // The server's room type and id replace the intent values when present, and later
                // requests use them.
                if (!Strings.isNullOrEmpty(roomInfo.type)) {
                    roomType = roomInfo.type;
                }
                // A different room id drops the cached share text, which belonged to the old id,
                // and reports activity for the new id.
                if (!Strings.isNullOrEmpty(roomInfo.id) && !roomInfo.id.equals(roomId)) {
                    roomId = roomInfo.id;
                    shareText = null;
                    // 更新活跃度
                    ApiClient.getInstance().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                        }
                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {

                        }
                    });
                }
                // A loader is kept only while its placement id matches the room's msgFeedAd; a
                // missing msgFeedAd compares as "" and also drops the loader.
                if (feedAdManager != null) {
                    if (!Strings.nullToEmpty(response.body().msgFeedAd).equals(feedAdManager.getPlacementId())) {
                        feedAdManager = null;
                    }
                }
                // A false showSh hides the floating box; a true value does not make it visible
                // again.
                if (!response.body().showSh) {
                    findViewById(R.id.float_box).setVisibility(View.GONE);
                }
                // Ad views are sized to the screen width minus 27 dp, with height width / 1.78.
                // Example: a 1080 px screen at density 3 gives 1080 - 81 = 999 px wide and
                // (int)(999 / 1.78) = 561 px high.
                if (feedAdManager == null && !Strings.isNullOrEmpty(response.body().msgFeedAd)) {
                    feedAdManager = new FeedAdLoader(ChatRoomActivity.this, ChatRoomActivity.this, response.body().msgFeedAd, R.layout.chat_message_ad2);
                    feedAdManager.setExtraInfo(ImmutableMap.of("roomType", roomType, "roomId", roomId));
                    int width = ScreenUtils.getScreenWidth(ChatRoomActivity.this) - ScreenUtils.dp2px(ChatRoomActivity.this, 27.0F);
                    feedAdManager.setSize(width, (int)(width / 1.78));
                    feedAdManager.setPreload(true);
                }
                // The refresh interval and a load are applied on every room info response, whether
                // the loader is new or kept.
                if (feedAdManager != null) {
                    feedAdManager.setRefreshInterval(response.body().feedAdInterval);
                    feedAdManager.load(ChatRoomActivity.this);
                }
                if (response.body().tools != null) {
                    toolsAdapter.setNewData(response.body().tools);
                }
                // An action queued by handleAction before login runs once, and only after
                // AppServer.hasBaseLogged() is true; until then it stays queued for the next room
                // info response.
                if (AppServer.hasBaseLogged() && pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
                // Set by onLoginFlowFinished: the list is cleared in both places so
                // loadMessagesPage requests the first page (offset -1) with content for the now
                // logged-in user.
                if (pendingRefresh) {
                    pendingRefresh = false;
                    messages.clear();
                    messageAdapter.setNewData(null);
                    loadMessagesPage();
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetInfoRes> call, Throwable t) {
                ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
            }
        });

    }

    /**
     * Share text for the current roomId, fetched once by shareWechat and cleared when loadRoomInfo
     * switches to another room id.
     */
    private String shareText;

    /**
     * Picks the text to share: the argument, otherwise the cached shareText, otherwise a
     * getShareInfo request behind a loading popup that cannot be dismissed by touch or back. The
     * fetched text is cached before the dialog opens, so later shares skip the request.
     */
    private void shareWechat(String text) {
        if (Strings.isNullOrEmpty(text)) {
            text = shareText;
        }

        if (Strings.isNullOrEmpty(text)){
            BasePopupView loadingPopup = new com.lxj.xpopup.XPopup.Builder(this)
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .dismissOnTouchOutside(false)
                    .hasShadowBg(true)
                    .dismissOnBackPressed(false)
                    .asLoading(null, R.layout.loading)
                    .show();
            ApiClient.getInstance().create(ChatsServiceBackend.class).getShareInfo(roomType, roomId).enqueue(new ApiCallback<ChatsServiceBackend.GetShareRes>(this) {
                @Override
                public void onFailure(Call<ChatsServiceBackend.GetShareRes> call, Throwable t) {
                    loadingPopup.dismiss();
                    ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(Call<ChatsServiceBackend.GetShareRes> call, Response<ChatsServiceBackend.GetShareRes> response) {
                    loadingPopup.dismiss();
                    if (!response.isSuccessful() || response.body() == null) {
                        ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
                        return;
                    }
                    // A non-zero error in a successful response is shown as the same network toast
                    // as a transport failure.
                    if (response.body().error != 0) {
                        ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
                        return;
                    }

                    shareText = response.body().text;
                    showShareDialog(shareText);
                }
            });
            return;
        }

        showShareDialog(text);
    }

    /**
     * Shows the share dialog; the main button dismisses it and posts a GotoPageEvent "share_wx"
     * with the text, leaving the actual share to whichever subscriber handles that page.
     */
    private void showShareDialog(String shareText) {
        com.kongzue.dialog.v3.CustomDialog.build(this, R.layout.share_withwechat_dlg, new com.kongzue.dialog.v3.CustomDialog.OnBindView() {
            @Override
            public void onBind(com.kongzue.dialog.v3.CustomDialog dialog, View view) {
                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                    }
                });
                view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                        // The parameter shadows the shareText field, so the text passed in is what
                        // gets posted.
                        GotoPageEvent gotoPage = new GotoPageEvent("share_wx", shareText);
                        EventBus.getDefault().post(gotoPage);
                    }
                });
            }
        }).show();
    }

    /**
     * Set by onLoginFlowFinished and consumed by the next loadRoomInfo response, which clears and
     * reloads the message list.
     */
    private boolean pendingRefresh = false;
    /**
     * Work that needs a login, queued by handleAction and run by loadRoomInfo once
     * AppServer.hasBaseLogged() is true.
     */
    private Runnable pendingAction;
    /**
     * Dispatches a tap on a message or on a link that carries a message. The sign-in and voice
     * branches test message.action, while the others test the action argument; for a link these
     * can differ. Every branch except sign-in, voice and video plays the button sound, and every
     * action other than "redpacket" also reaches handleAction at the end.
     */
    private void handleChatRoomAction(ChatsServiceBackend.Message message, View itemView, String action, String param0, String param1) {
        report(action, "handleChatRoomAction", ImmutableMap.of("param0", Strings.nullToEmpty(param0), "param1", Strings.nullToEmpty(param1)));
        if ("sign-in".equals(message.action)) {
            signIn(message);
        } else if ("voice".equals(message.action)) {
            playVoice(message, itemView);
        } else if ("video".equals(action)) {
            // Builds the fullscreen video payload from the link parameters: param0 is the video,
            // param1 the cover image. Ad ids go along only when message.showAd is set, and the
            // room info is passed as JSON when present.
            FeedVideoItem feedVideoItem = new FeedVideoItem();
            feedVideoItem.img = param1;
            feedVideoItem.video = param0;
            Intent intent = new Intent(ChatRoomActivity.this, LongVideoFullscreenActivity.class);
            intent.putExtra("info", new Gson().toJson(feedVideoItem));
            intent.putExtra("pos", 0);
            if (roomInfo != null && message.showAd) {
                intent.putExtra("videoStartAd", roomInfo.videoStartAd);
                intent.putExtra("videoStopAd", roomInfo.videoStopAd);
            }
            if (roomInfo != null) {
                String json = new Gson().toJson(roomInfo);
                intent.putExtra("roomInfo", json);
            }
            intent.putExtra("roomType", roomType);
            intent.putExtra("roomId", roomId);
            intent.putExtra("msgId", message.offset);
            intent.putExtra("msgUid", message.from);
            // Request code 7001 is what onActivityResult uses to offer the video-stop ad on
            // return.
            startActivityForResult(intent, 7001);
        } else {
            SoundPlayer.playButtonSound(this);
            if ("redpacket".equals(action)) {
                // The red-packet ad is recorded under ad position "1", the same position
                // showRedPacketAd uses for red packets, so a message shows that ad once across
                // both paths.
                if (message.showAd && roomInfo != null && !Strings.isNullOrEmpty(roomInfo.rewardCancelAd)) {
                    AdRecordUtils.setParams(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType),
                            "roomId", Strings.nullToEmpty(roomId),
                            "msgId", "" + message.offset,
                            "msgUid", Strings.nullToEmpty(message.from)));
                    if (!AdRecordUtils.isShown(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + message.offset, "1",1)) {
                        DialogUtils.showAd(this, roomInfo.rewardCancelAd);
                    }
                }
                // Floating notifications are suppressed while the red packet flow runs;
                // onCompleted lifts the suppression.
                hideNotification();
                RedPacketDialogUtil.fetchRedpacket(this, message, new RedPacketDialogUtil.RedPacketListener() {
                    private boolean handled = false;
                    @Override
                    public void onStateChanged(int state, String tips) {
                        handled = true;
                        // States 0, 1 and 2 mark the packet read, which makes getDefItemViewType
                        // return 7 and swaps in the opened layout when the list is redrawn below.
                        if (state == 0 || state == 1 || state == 2) {
                            markMessageRead(message);
                        }
                        messageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted(int state, String tips, boolean lucy) {
                        notificationSuppressed = false;
                        // With isTopShowing() true and lucy false the reward ad is shown now;
                        // otherwise it is deferred, and onResume shows it through pendingAdMessage
                        // and pendingAdShow.
                        if (isTopShowing() && !lucy) {
                            showRedPacketAd(message);
                        } else {
                            pendingAdMessage = message;
                            pendingAdShow = true;
                        }
                    }

                    @Override
                    public void onAdShow() { }
                });
            } else {
                if ("image".equals(action)) {
                    // The image dialog ad is recorded with an empty position, matching
                    // showRedPacketAd for non-red-packet messages. pendingAdShow is also set, so
                    // the onResume after the preview calls showRedPacketAd, whose isShown check
                    // skips the ad if it was already recorded here.
                    if (message.showAd && roomInfo != null && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                        AdRecordUtils.setParams(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType),
                                "roomId", Strings.nullToEmpty(roomId),
                                "msgId", "" + message.offset,
                                "msgUid", Strings.nullToEmpty(message.from)));
                        if (!AdRecordUtils.isShown(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + message.offset, "",1)) {
                            DialogUtils.showAd(this, roomInfo.dlgCloseAd);
                        }
                        pendingAdShow = true;
                        pendingAdMessage = message;
                    }
                    ArrayList<LocalMedia> selectList = new ArrayList<LocalMedia>();
                    // Wraps the image URL from param0 in a one-item list, which
                    // ChatImagePreviewActivity receives as "previewSelectList" starting at
                    // position 0.
                    LocalMedia localMedia = new LocalMedia(param0, 0, false, 0, 0, 0);
                    selectList.add(localMedia);

                    PictureSelector.create(this).themeStyle(R.style.picture_WeChat_style).isGif(true).isNotPreviewDownload(true).imageEngine(ImageEngines.get());
                    Intent intent = new Intent(ChatRoomActivity.this, ChatImagePreviewActivity.class);
                    intent.putExtra("pos", 0);
                    if (roomInfo != null) {
                        String json = new Gson().toJson(roomInfo);
                        intent.putExtra("roomInfo", json);
                    }
                    intent.putExtra("roomType", roomType);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("msgId", message.offset);
                    intent.putExtra("msgUid", message.from);
                    intent.putParcelableArrayListExtra("previewSelectList", selectList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }

                // Also runs for "image" after the preview opens; since handleAction has no "image"
                // branch, that ends in a GotoPageEvent.
                handleAction(action, param0, param1);
            }
        }
    }

    /**
     * Marks the voice message read, hides its unread dot on the tapped row at once (itemView is
     * null when called from a link), mutes app sounds and opens the VoicePlayer dialog. Dialog
     * actions come back through handleVoiceAction, which unsilences.
     */
    private void playVoice(ChatsServiceBackend.Message message, View itemView) {
        markMessageRead(message);
        if (itemView != null) {
            itemView.findViewById(R.id.unread_flag).setVisibility(View.GONE);
        }
        SoundPlayer.silence();
        // The voice dialog ad id is passed only for messages with showAd and when room info is
        // loaded; otherwise null.
        VoicePlayer.show(ChatRoomActivity.this, message, message.showAd && roomInfo != null ? roomInfo.voiceDlgAd : null, (action) -> handleVoiceAction(message, action), true);
    }

    // 即刻签到
    private void signIn(ChatsServiceBackend.Message message) {
        // The wait dialog is dismissed by SignInCallback in both response and failure; on error 0
        // that callback goes on to submitSignIn with the fetched info.
        TipDialog loadingDlg = com.kongzue.dialog.v3.WaitDialog.show(ChatRoomActivity.this, "");
        ApiClient.getInstance().create(ChatsServiceBackend.class).getSignInInfo(roomType, roomId, message.param0).enqueue(new com.obbevel.mygold.chat.SignInCallback(this, this, loadingDlg, message));
    }

    /**
     * Sends the sign-in with the message's param0 as key. Success stores read status 1 and shows
     * the reward dialog, adding a reminder button that runs calendarDialog when the info carries
     * calendar JSON. A server error stores its code as the read status, so a positive code dims
     * the item just like a success, while 0 or negative leaves it active.
     */
    private void submitSignIn(ChatsServiceBackend.Message message, ChatsServiceBackend.GetSignInInfoRes res) {
        ChatsServiceBackend.SignInReq req = new ChatsServiceBackend.SignInReq();
        req.roomId = roomId;
        req.roomType = roomType;
        req.key = message.param0;
        ApiClient.getInstance().create(ChatsServiceBackend.class).signIn(req).enqueue(new ApiCallback<ChatsServiceBackend.SignInRes>(this) {

            @Override
            public void onFailure(Call<ChatsServiceBackend.SignInRes> call, Throwable t) {
                ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.SignInRes> call, Response<ChatsServiceBackend.SignInRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
                    return;
                }
                if (response.body().error == 0) {
                    markMessageReadWithStatus(message,1);
                    if (!Strings.isNullOrEmpty(res.calendar)) {
                        com.kongzue.dialog.v3.MessageDialog.show(ChatRoomActivity.this, "签到成功", "获得" + response.body().amount + "活跃度", "明天提醒我", "关闭")
                                .setOnOkButtonClickListener((dialog, v) -> calendarDialog(res, dialog, v))
                                .setOnCancelButtonClickListener((dialog, v) -> false)
                                .setMessageTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontSize(17).setFontColor(getResources().getColor(R.color.main_color)))
                                .setButtonPositiveTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                                .setButtonTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                    } else {
                        com.kongzue.dialog.v3.MessageDialog.show(ChatRoomActivity.this, "签到成功", "获得" + response.body().amount + "活跃度", "关闭")
                                .setOnOkButtonClickListener((dialog, v) -> {
                                    return false;
                                })
                                .setMessageTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontSize(17).setFontColor(getResources().getColor(R.color.main_color)))
                                .setButtonPositiveTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                    }
                } else {
                    markMessageReadWithStatus(message,response.body().error);
                    if (!Strings.isNullOrEmpty(response.body().message)) {
                        ToastUtils.show(ChatRoomActivity.this, response.body().message);
                    }
                }
                // Redraws the list so bindSignInMessage picks up the new status from MMKV.
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    // Entry points for the sign-in dialog's listeners (SignInCallback, ActionClickListener, AdShowCallback).
    public static void handleSignInResult(ChatRoomActivity activity, ChatsServiceBackend.Message message, ChatsServiceBackend.GetSignInInfoRes res) {
        activity.submitSignIn(message, res);
    }

    /**
     * Stores the error code as the message's read status; bindSignInMessage dims the item for any
     * positive value.
     */
    public static void applySignInError(ChatsServiceBackend.Message message, int error) {
        markMessageReadWithStatus(message, error);
    }

    public static QuickAdapter getMessageAdapter(ChatRoomActivity activity) {
        return activity.messageAdapter;
    }

    public static String getRoomType(ChatRoomActivity activity) {
        return activity.roomType;
    }

    public static String getRoomId(ChatRoomActivity activity) {
        return activity.roomId;
    }

    // An ad shown over the room: the next onResume skips its delayed ad check.
    public static void setAdShown(ChatRoomActivity activity, boolean shown) {
        activity.skipResumePrompt = shown;
    }

    /**
     * Parses the calendar JSON into calendarInfo and starts the reminder flow with a permission
     * request allowed. Returns false to the dialog's button listener.
     */
    private boolean calendarDialog(ChatsServiceBackend.GetSignInInfoRes res, BaseDialog dialog, View v) {
        calendarInfo = new Gson().fromJson(res.calendar, CalendarInfo.class);
        addCalendarReminder(true);
        return false;
    }

    /**
     * Read state lives in multi-process MMKV, not on the message object, so it outlasts reloads
     * and is shared between processes. Status 1 means read; sign-in flows also store their error
     * codes here.
     */
    private static void markMessageRead(ChatsServiceBackend.Message message) {
        markMessageReadWithStatus(message, 1);
    }
    private static void markMessageReadWithStatus(ChatsServiceBackend.Message message, int status) {
        // Key format "read:<roomType>:<roomId>:<offset>", built from the message's own room
        // fields; commit writes it before returning.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("read:" + message.roomType + ":" + message.roomId + ":" + message.offset, status).commit();
    }
    /**
     * True for any positive stored status, including sign-in error codes; missing keys read as 0.
     */
    private static boolean isMessageRead(ChatsServiceBackend.Message message) {
        return getReadCount(message) > 0;
    }

    private static int getReadCount(ChatsServiceBackend.Message message) {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("read:" + message.roomType + ":" + message.roomId + ":" + message.offset, 0);
    }

    /**
     * Message whose reward ad could not be shown when its flow ended; onResume shows it when
     * pendingAdShow is true, then clears the flag.
     */
    private ChatsServiceBackend.Message pendingAdMessage;
    private boolean pendingAdShow = false;
    /**
     * True while an ad or red packet flow is on screen; floating notices and new-message sounds
     * are skipped until it is cleared.
     */
    private boolean notificationSuppressed;
    /**
     * One-shot flag: the next onResume skips its delayed ad check and clears it.
     */
    private boolean skipResumePrompt;
    /**
     * Shows the message's reward ad if it has one and AdRecordUtils has no record yet. Red packets
     * use rewardCancelAd with position "1" and other types dlgCloseAd with an empty position, the
     * same pairs handleChatRoomAction records, so each message shows its ad once. The first
     * callback lifts the notification suppression and runs checkAd; the second hides notifications
     * again.
     */
    private void showRedPacketAd(ChatsServiceBackend.Message message) {
        if (roomInfo == null) return;
        String adId;
        String params;
        if ("redpacket".equals(message.type)) {
            adId = roomInfo.rewardCancelAd;
            params = "1";
        } else {
            adId = roomInfo.dlgCloseAd;
            params = "";
        }
        if (!message.showAd || Strings.isNullOrEmpty(adId)) {
            return;
        }
        AdRecordUtils.setParams(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType),
                "roomId", Strings.nullToEmpty(roomId),
                "msgId", "" + message.offset,
                "msgUid", "" + Strings.nullToEmpty(message.from)));
        if (AdRecordUtils.isShown(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + message.offset, params,1)) {
            return;
        }
        hideNotification();
        String tips = "";
        DialogUtils.showRewardAd(this, tips, adId, () -> hideNotificationAdDone(), () -> hideNotificationAfterAd());
    }
    /**
     * First callback given to DialogUtils.showRewardAd: lifts notification suppression and runs
     * the ad record check.
     */
    private void hideNotificationAdDone() {
        notificationSuppressed = false;
        AdRecordUtils.checkAd(this);
    }
    /**
     * Second callback given to DialogUtils.showRewardAd: hides any floating notification and keeps
     * new ones suppressed.
     */
    private void hideNotificationAfterAd() {
        hideNotification();
    }
    /**
     * Turns on suppression and dismisses the floating notification being shown, if any.
     */
    private void hideNotification() {
        notificationSuppressed = true;
        if (this.floatingNotification!=null) {
            this.floatingNotification.dismiss();
            this.floatingNotification = null;
        }
    }
    /**
     * True while a delayed reload for this room is queued, so a burst of push events leads to one
     * reload.
     */
    private boolean messagePending = false;
    /**
     * Runs the delayed reloads queued by onChatMessage; onDestroy cancels them.
     */
    private Handler messageHandler;

    /**
     * Clears the flag before reloading so the next push for this room can queue a reload again.
     */
    private void onDelayedChatMessage(ChatMessage message) {
        messagePending = false;
        handleDelayedChatMessage(message);
    }

    /**
     * Scrolls to the newest message after the reload only while autoScroll is on.
     */
    private void handleDelayedChatMessage(ChatMessage message) {
        if (autoScroll) {
            needsScrollToBottom = true;
        } else {
            needsScrollToBottom = false;
        }
        loadMessagesPage();
    }

    /**
     * Target of the action queued by handleAction before login; it runs after loadRoomInfo sees
     * the login.
     */
    private void shareWechatAfterLogin(String text) {
        shareWechat(text);
    }

    /**
     * Enters report mode: convert shows a checkbox on each row, and the tools panel and input bar
     * are hidden behind the report form.
     */
    private void showReportBox() {
        reportMode = true;
        messageAdapter.notifyDataSetChanged();
        reportBox.setVisibility(View.VISIBLE);
        toolsBox.setVisibility(View.GONE);
        bottomBox.setVisibility(View.GONE);
    }

    /**
     * Leaves report mode, dropping the selection, hiding the keyboard through the decor view's
     * window token and turning autoScroll back on.
     */
    private void hideReportBox() {
        selectedMessages.clear();
        reportBox.setVisibility(View.GONE);
        bottomBox.setVisibility(View.VISIBLE);
        reportMode = false;
        messageAdapter.notifyDataSetChanged();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().peekDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        autoScroll = true;
        com.orhanobut.logger.Logger.d("autoScroll on");
    }

    /**
     * Sends the report. A report type must be chosen; the checked radio's label text is sent as
     * the type, along with the free text and the selected messages keyed by offset. The form
     * closes and selections are cleared only when the response is successful.
     */
    private void submitReport() {
        RadioGroup radios = findViewById(R.id.radios);
        // With nothing checked, getCheckedRadioButtonId returns -1, findViewById finds no view and
        // the null check stops the submit.
        RadioButton selected = radios.findViewById(radios.getCheckedRadioButtonId());
        if (selected == null) {
            ToastUtils.show(this, "请选择投诉内容的类型");
            return;
        }
        ChatsServiceBackend.SendReportReq req = new ChatsServiceBackend.SendReportReq();
        EditText reportDesc = findViewById(R.id.report_text_input);
        req.roomId = roomId;
        req.roomType = roomType;
        req.desc = reportDesc.getText().toString();
        req.type = selected.getText().toString();
        req.messages = selectedMessages;
        ApiClient.getInstance().create(ChatsServiceBackend.class).sendTipOff(req).enqueue(new ApiCallback<Void>(this) {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.show(ChatRoomActivity.this, "网络异常请稍后再试");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    ChatRoomActivity.this.hideReportBox();
                    ToastUtils.show(ChatRoomActivity.this, "我们已收到你的投诉，感谢你的支持");
                } else {
                    ToastUtils.show(ChatRoomActivity.this, "网络异常请稍后再试");
                }
            }
        });
    }

    /**
     * Sticky, so a login request posted before this screen registered still arrives. Removing it
     * right away keeps it from being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void requireLogin(LoginRequiredEvent event) {
        // event.silent picks the silent login flow; otherwise loginWithWechat runs, which also
        // sets wechatLoginPending.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.silent) {
            this.loginWithWechatSilent();
        } else {
            this.loginWithWechat();
        }
    }

    /**
     * A sticky "chat" page event closes this screen. The event is not removed here, so other
     * subscribers still receive it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void gotoPage(GotoPageEvent event) {
        String page = event.getPage();
        if ("chat".equals(page)) {
            finish();
        }
    }

    /**
     * For a push for another room, a notice is posted as a sticky ChatNoticeEvent (page "chat"
     * plus that room's type and id) unless the room is muted or a notice went out in the last 3 s.
     * For this room a reload is queued after 2,000 to 2,999 ms, taken from the clock: elapsed
     * 12,345 ms gives 345 + 2,000 = 2,345 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessage message) {
        if (!Strings.nullToEmpty(message.roomId).equals(roomId)) {
            // The mute flag is stored under "rooom_silent:" plus the room id; true becomes "1" and
            // drops the push.
            String voiceBlack = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("rooom_silent:" + message.roomId, false) ? "1" : "";
            if (!Strings.isNullOrEmpty(voiceBlack)) {
                return;
            }
            if (lastNotifyTime + 3000> SystemClock.elapsedRealtime()) {
                return;
            }

            lastNotifyTime = SystemClock.elapsedRealtime();
            ChatNoticeEvent chatNotice = new ChatNoticeEvent();
            chatNotice.icon = message.icon;
            chatNotice.title = message.title;
            chatNotice.desc = message.desc;
            chatNotice.page = "chat";
            chatNotice.param0 = message.roomType;
            chatNotice.param1 = message.roomId;
            EventBus.getDefault().postSticky(chatNotice);
            return;
        }

        // One reload is queued at a time; pushes arriving before it runs are covered by that
        // reload.
        if (messagePending) {
            return;
        }
        messagePending = true;
        messageHandler.postDelayed(() -> onDelayedChatMessage(message), SystemClock.elapsedRealtime() % 1000 + 2000);
    }

    /**
     * Sticky, so a notice posted while no screen was subscribed is shown when this one registers,
     * and it is removed so it shows once. A delay of 0 shows it now; otherwise it is shown after
     * event.delay milliseconds.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onClientMessage(ChatNoticeEvent event){
        EventBus.getDefault().removeStickyEvent(event);
        if (event.delay == 0) {
            showClientNotification(event);
        } else {
            handler.postDelayed(() -> handleClientMessage(event),event.delay);
        }
    }

    private Notification floatingNotification;
    /**
     * Shows one floating notification at a time, replacing the previous one. Icon 0 uses the coin
     * picture and sound, 1 the red packet picture and sound, 2 the message picture and sound; any
     * other value uses the message picture with no sound.
     */
    private void showClientNotification(ChatNoticeEvent event) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (notificationSuppressed) {
            return;
        }

        int icon = R.mipmap.msg_icon;
        if (event.icon == 0) {
            SoundPlayer.playGoldSound(this);
            icon = R.mipmap.common_ic_coin_popup;
        } else if (event.icon == 1) {
            SoundPlayer.playRedpacketSound(this);
            icon = R.mipmap.red_packet_small;
        } else {
            if (event.icon == 2) {
                SoundPlayer.playMessage(this);
            }

            icon = R.mipmap.msg_icon;
        }

        // Sets the dialog library's mode before each show, so this notice uses a floating window.
        Notification.mode = Notification.Mode.FLOATING_WINDOW;

        if (this.floatingNotification!=null) {
            this.floatingNotification.dismiss();
            this.floatingNotification = null;
        }
        // Tapping the notice posts a GotoPageEvent with the notice's page and parameters.
        this.floatingNotification = Notification.show(this, event.title, event.desc, icon, DialogSettings.STYLE.STYLE_IOS, Notification.DURATION_TIME.SHORT)
        .setOnNotificationClickListener(new com.kongzue.dialog.interfaces.OnNotificationClickListener() {
            @Override
            public void onClick() {
                EventBus.getDefault().post(new GotoPageEvent(event.page, event.param0, event.param1));
            }
        })
        .setOnDismissListener(new com.kongzue.dialog.interfaces.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void handleClientMessage(ChatNoticeEvent event) {
        showClientNotification(event);
    }

    /**
     * Loads up to ten messages older than the first loaded one when the list is pulled past its
     * top. Each exit resets setUpFetching so the adapter can trigger the next page.
     */
    private void fetchOlderMessages() {
        // upFetching guards against a second request while one is in flight; the repeated trigger
        // is answered by resetting the adapter state.
        if (upFetching) {
            messageAdapter.setUpFetching(false);
            return;
        }
        if (messages.isEmpty()) {
            messageAdapter.setUpFetching(false);
            return;
        }
        int offset = messages.get(0).offset;
        com.orhanobut.logger.Logger.i("upFetch start " + offset);
        upFetching = true;
        // Requests from the oldest loaded offset with count -10, the same negative count the first
        // page uses, while newer pages in loadMessagesPage use +10.
        ApiClient.getInstance().create(ChatsServiceBackend.class).getMessages(roomType, roomId, offset, -10).enqueue(new ApiCallback<ChatsServiceBackend.GetMessagesRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMessagesRes> call, Throwable t) {
                messageAdapter.setUpFetching(false);
                upFetching = false;
                ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMessagesRes> call, Response<ChatsServiceBackend.GetMessagesRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    messageAdapter.setUpFetching(false);
                    upFetching = false;
                    ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
                    return;
                }
                List<ChatsServiceBackend.Message> items = response.body().items;
                // An empty page means nothing older is left; the list is unchanged and the adapter
                // is reset for a later pull.
                if (items == null || items.isEmpty()) {
                    messageAdapter.setUpFetching(false);
                } else {
                    prependMessages(response.body().items);
                    com.orhanobut.logger.Logger.i("upFetch end " + response.body().items.size());
                    messageAdapter.setUpFetching(false);
                }

                upFetching = false;
            }
        });
    }

    /**
     * Drops "modify" entries, which are applied only to newer pages in applyModifiedMessages, and
     * inserts the rest at index 0 of both lists so positions stay aligned.
     */
    private void prependMessages(List<ChatsServiceBackend.Message> items) {
        List<ChatsServiceBackend.Message> validItems = new LinkedList<>();
        for (ChatsServiceBackend.Message msg : items) {
            if ("modify".equals(msg.type)) {
                continue;
            }
            validItems.add(msg);
        }
        messages.addAll(0, validItems);
        messageAdapter.addData(0, validItems);
    }

    /**
     * Stores the newest offset seen for this room and plays one sound for the batch. Example: last
     * stored offset 40 and a page of 39, 41 (text), 42 (red packet): 41 sets voiceType 2, 42
     * raises it to 1, so the red packet sound wins. On a room's first load the stored offset is -1
     * and every item counts as new.
     */
    private void notifyNewMessages(final List<ChatsServiceBackend.Message> items) {
        if (items.size() == 0) return;
        ChatsServiceBackend.Message last = items.get(items.size() -1);
        String name = "lastmsg:" + roomType + ":" + roomId;
        int lastOffset = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt(name, -1);
        int voiceType = 0;
        for (ChatsServiceBackend.Message item: items) {
            if (item.offset > lastOffset) {
                if ("redpacket".equals(item.type)) {
                    voiceType = 1;
                } else {
                    if (voiceType != 1) {
                        voiceType = 2;
                    }
                }
            }
        }
        // The offset is saved before the mute and suppression checks, so muted or suppressed
        // batches still count as seen.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt(name, last.offset).commit();
        String voiceBlack = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("rooom_silent:" + roomId, false) ? "1" : "";
        if (!Strings.isNullOrEmpty(voiceBlack)) {
            return;
        }
        if (notificationSuppressed) {
            return;
        }
        // Someone else's newest message plays the red packet or the message sound; the user's own
        // newest message plays the ship sound for any new batch. The message and ship sounds play
        // only when AppServer.isDuoduoVersion() is false.
        if (!items.get(items.size() - 1).self) {
            if (voiceType == 1) {
                SoundPlayer.playRedpacketSound(this);
            } else if (voiceType == 2 && !AppServer.isDuoduoVersion()) {
                SoundPlayer.playMessage(this);
            }
        } else {
            if (voiceType != 0 && !AppServer.isDuoduoVersion()) {
                SoundPlayer.playShipSound(this);
            }
        }
    }

    // Applies "modify" messages to the loaded list and appends the others
    private void applyModifiedMessages(final List<ChatsServiceBackend.Message> items) {
        // A "modify" entry carries, in value, JSON for a partial message with the target offset.
        // Fields that are non-null (or non-zero for the numbers) overwrite the loaded message in
        // place, and the row is redrawn. A modify for a message not loaded is ignored.
        List<ChatsServiceBackend.Message> validItems = new LinkedList<>();
        for (ChatsServiceBackend.Message msg : items) {
            if ("modify".equals(msg.type)) {
                String json = msg.value;
                if (!Strings.isNullOrEmpty(json)) {
                    Gson gson = new Gson();
                    ChatsServiceBackend.Message m2 = gson.fromJson(json, ChatsServiceBackend.Message.class);
                    if (m2 != null) {
                        for (int i=0;i<messages.size();i++) {
                            ChatsServiceBackend.Message m3 = messages.get(i);
                            if (m2.offset == m3.offset) {
                                if (m2.type != null) m3.type = m2.type;
                                if (m2.text != null) m3.text = m2.text;
                                if (m2.desc != null) m3.desc = m2.desc;
                                if (m2.value != null) m3.value = m2.value;
                                if (m2.action != null) m3.action = m2.action;
                                if (m2.param0 != null) m3.param0 = m2.param0;
                                if (m2.param1 != null) m3.param1 = m2.param1;
                                if (m2.file != null) m3.file = m2.file;
                                if (m2.width != 0) m3.width = m2.width;
                                if (m2.height != 0) m3.height = m2.height;
                                if (m2.duration != 0) m3.duration = m2.duration;
                                // Adapter positions include header rows, so the header count is
                                // added to the index in messages.
                                messageAdapter.notifyItemChanged(i + messageAdapter.getHeaderLayoutCount());
                            }
                        }
                    }
                }
                continue;
            }
            validItems.add(msg);
        }
        // Non-modify messages are appended to the end of both lists.
        messages.addAll(validItems);
        messageAdapter.addData(validItems);
    }

    /**
     * Drives onTimer once per second; emptied in onPause, onStop and at the start of onResume.
     */
    private Handler timerHandler;
    /**
     * Holds the one-second delayed ad check scheduled by onResume; emptied when an ad takes over
     * or the screen leaves the front.
     */
    private Handler uiHandler;
    /**
     * True while fetchOlderMessages has a request in flight.
     */
    private boolean upFetching;
    private QuickAdapter messageAdapter;
    private EmojisQuickAdapter emojisAdapter;
    private ToolsQuickAdapter toolsAdapter;
    /**
     * While true, each row shows a selection checkbox bound to selectedMessages.
     */
    private boolean reportMode = false;
    /**
     * May be replaced by loadRoomInfo or by a reset page in loadMessagesPage, so requests read it
     * each time.
     */
    private String roomType;
    private String roomId;
    private View sendButton;
    private RecyclerView emojisRecycler;
    private RecyclerView toolsRecycler;
    /**
     * Same messages, in the same order, as the adapter's data; inserts and removals are applied to
     * both so indices match.
     */
    private List<ChatsServiceBackend.Message> messages = new LinkedList<ChatsServiceBackend.Message>();

    private View bottomBox;
    private View toolsBox;
    private View emojiBox;
    private View reportBox;
    private View referenceBox;
    private TextView referenceText;

    /**
     * Message being replied to. postMessage sends its offset as withMsgId and clears it once the
     * server answers.
     */
    private ChatsServiceBackend.Message replyTarget = null;
    private TextView titleView;
    private EditText inputEditText;
    /**
     * Kept in a field so voice rows can route their own click through it.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener;
    private boolean voiceInputMode = false;
    private boolean voiceReady = false;
    /**
     * Asks the next loadMessagesPage response that has items to scroll to the last row; it is
     * cleared when used.
     */
    private boolean needsScrollToBottom = true;
    /**
     * Off while the user has scrolled away from the bottom; turned back on by scrolling to the
     * end, by the 60 s idle check in onTimer, by input focus loss, or by leaving report mode.
     */
    private boolean autoScroll = true;
    /**
     * Feed ads currently cached, looked up by message offset in obtainFeedAd and released in
     * onDestroy.
     */
    private List<CachedAd> feedAdHolders = new LinkedList<>();
    private RecyclerView messageList;
    /**
     * Messages chosen for a report, keyed by offset so toggling a row's checkbox adds or removes
     * one entry.
     */
    private Map<Integer, ChatsServiceBackend.Message> selectedMessages = new HashMap<>();
    private FileUploader messageSender;
    private ChatsServiceBackend.GetInfoRes roomInfo;
    /**
     * Allows one loadMessagesPage request at a time; extra calls while it is in flight are
     * dropped.
     */
    private boolean loadingMessages = false;
    private FeedAdLoader feedAdManager;
    /**
     * Elapsed-realtime time of the last message fetch start, used by onTimer's throttle.
     */
    private long lastFetchTime;
    /**
     * Elapsed-realtime time after which onTimer forces one fetch; 0 when none is scheduled.
     */
    private long delayedFetchTime;

    /**
     * Set when the message menu opens and closes, so a link tap within 500 ms of either is
     * ignored.
     */
    private long lastClickTime;
    private boolean menuShowing;
    /**
     * Elapsed-realtime time of the last notice posted for another room, for the 3 s throttle in
     * onChatMessage.
     */
    private long lastNotifyTime;
    /**
     * Set by loginWithWechat so the onResume after the login screen skips its own reload.
     */
    private boolean wechatLoginPending;
    private boolean messageShowAdPending = false;

    @Override
    public void onCreate(Bundle bundle) {
        statusBarEnabled = true;
        super.onCreate(bundle);

        setContentView(R.layout.activity_chat_room);
        WindowUtil.prepareWindow(this);
        messageSender = new FileUploader();
        timerHandler = new Handler();
        uiHandler = new Handler();
        messageHandler = new Handler();
        // The room comes from the "type" and "id" extras; loadRoomInfo and loadMessagesPage may
        // replace both with server values.
        roomType = getIntent().getStringExtra("type");
        roomId = getIntent().getStringExtra("id");

        inputEditText = findViewById(R.id.text_input);
        titleView = findViewById(R.id.title);

        messageList = findViewById(R.id.recycler_view);
        toolsRecycler = findViewById(R.id.tools);
        emojisRecycler = findViewById(R.id.emojis);
        toolsBox = findViewById(R.id.tools_box);
        emojiBox = findViewById(R.id.emoji_box);
        reportBox = findViewById(R.id.report_box);
        bottomBox = findViewById(R.id.bottom);
        referenceBox = findViewById(R.id.reference_box);
        referenceText = findViewById(R.id.reference_text);
        // Adapters start with no data; rows arrive through loadMessagesPage, and the tools list
        // through loadRoomInfo.
        messageAdapter = new QuickAdapter(null);
        toolsAdapter = new ToolsQuickAdapter(null);
        emojisAdapter = new EmojisQuickAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        messageList.setLayoutManager(layoutManager);

        // Closing the reply bar drops replyTarget, so the next message is sent without withMsgId.
        findViewById(R.id.reference_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyTarget = null;
                referenceBox.setVisibility(View.GONE);
            }
        });

        // Dragging the list turns autoScroll off. Once scrolling stops with the last item fully
        // visible, or the list empty, it turns back on, so new messages follow the bottom again.
        this.messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    if (autoScroll) {
                        autoScroll = false;
                        com.orhanobut.logger.Logger.d("autoScroll off");
                    }
                }

                if (!autoScroll) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (messageAdapter.getItemCount() == 0 || pos == messageAdapter.getItemCount() - 1) {
                            autoScroll = true;
                            com.orhanobut.logger.Logger.d("autoScroll on");
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // A touch on the list clears focus from the input or panels, which makes their focus
        // listeners hide the keyboard and panels. Returning false lets the list still scroll.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getCurrentFocus();
                if (view != null && view != v) {
                    view.clearFocus();
                }
                return false;
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.report("back", "ButtonClick",  null);
                finish();
            }
        });


        // Opening the emoji panel gives it focus, so its focus listener hides it again once focus
        // moves elsewhere; the tools panel works the same way.
        findViewById(R.id.emoji_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.report("emoji", "ButtonClick",  null);
                if (emojiBox.getVisibility() == View.VISIBLE) {
                    emojiBox.setVisibility(View.GONE);
                } else {
                    emojiBox.setVisibility(View.VISIBLE);
                    emojiBox.requestFocus();
                }
            }
        });

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.report("more", "ButtonClick",  null);
                if (toolsBox.getVisibility() == View.VISIBLE) {
                    toolsBox.setVisibility(View.GONE);
                } else {
                    toolsBox.setVisibility(View.VISIBLE);
                    toolsBox.requestFocus();
                }
            }
        });

        // Losing focus hides the keyboard, then after 500 ms scrolls to the end and turns
        // autoScroll on; the delay lets the list settle first. Gaining focus scrolls to the end
        // after 100 ms and leaves autoScroll as it is.
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            private void scrollToEnd() {
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                autoScroll = true;
                com.orhanobut.logger.Logger.d("autoScroll on");
            }

            private void scrollToEndQuiet() {
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) ChatRoomActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    v.postDelayed(()-> scrollToEnd(),500);
                } else {
                    v.postDelayed(()-> scrollToEndQuiet(),100);
                }
            }
        });

        // Hides the emoji panel once it loses focus, such as after a touch on the message list.
        emojiBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    emojiBox.setVisibility(View.GONE);
                }
            }
        });

        toolsBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    toolsBox.setVisibility(View.GONE);
                }
            }
        });

        // Requires login. Entering voice mode calls tryStartRecording early, so permission is
        // asked and the recorder prepared before the first press. The mode swaps the text box for
        // the hold-to-talk button.
        findViewById(R.id.microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.report("microphone", "ButtonClick",  null);
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }

                voiceInputMode = !voiceInputMode;
                if (voiceInputMode) {
                    tryStartRecording();
                }
                findViewById(R.id.microphone_img).setSelected(voiceInputMode);
                findViewById(R.id.voice_input).setVisibility(voiceInputMode ?View.VISIBLE : View.GONE);
                findViewById(R.id.text_input).setVisibility(voiceInputMode ? View.GONE : View.VISIBLE);
            }
        });

        // An empty input shows the more button; any text shows the send button in its place.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Strings.isNullOrEmpty(s.toString())) {
                    findViewById(R.id.send).setVisibility(View.GONE);
                    findViewById(R.id.more).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.send).setVisibility(View.VISIBLE);
                    findViewById(R.id.more).setVisibility(View.GONE);
                }
            }
        });

        // Requires login and ignores empty input; sendTextMessage disables the input until the
        // server answers.
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.report("send", "ButtonClick",  null);
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }
                String text = inputEditText.getText().toString();
                if (!Strings.isNullOrEmpty(text)) {
                    InputMethodManager imm = (InputMethodManager) ChatRoomActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    sendTextMessage(text);
                    return;
                }
            }
        });

        findViewById(R.id.send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
        findViewById(R.id.cancle_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReportBox();
            }
        });
        // A group room opens its settings page; a one-to-one room opens the other user's page with
        // "1" as the second parameter.
        findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }
                if ("room".equals(roomType)) {
                    EventBus.getDefault().post(new GotoPageEvent("room_setting", roomType, roomId));
                } else if ("user".equals(roomType)) {
                    EventBus.getDefault().post(new GotoPageEvent("user", roomId, "1"));
                }
            }
        });

        Button voiceInputButton = findViewById(R.id.voice_input);
        // Hold-to-talk: press starts recording when tryStartRecording succeeds, and mutes app
        // sounds; moving outside the button arms cancel, moving back resumes; lifting stops and
        // sends through onFinish, then frees the recorder. Returning false leaves the button's own
        // touch handling in place.
        voiceInputButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Without permission the press does not record; tryStartRecording shows the
                    // permission request instead.
                    case MotionEvent.ACTION_DOWN: {
                        if (tryStartRecording()) {
                            SoundPlayer.silence();
                            com.lqr.audio.AudioRecordManager.getInstance(ChatRoomActivity.this).startRecord();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                        if (isOutsideView(v, event)) {
                            com.lqr.audio.AudioRecordManager.getInstance(ChatRoomActivity.this).willCancelRecord();
                        } else {
                            com.lqr.audio.AudioRecordManager.getInstance(ChatRoomActivity.this).continueRecord();
                        }

                        break;
                    // stopRecord runs before destroyRecord so the recording is finished and
                    // reported before the recorder is freed.
                    case MotionEvent.ACTION_UP:
                        SoundPlayer.unsilence();
                        com.lqr.audio.AudioRecordManager.getInstance(ChatRoomActivity.this).stopRecord();
                        com.lqr.audio.AudioRecordManager.getInstance(ChatRoomActivity.this).destroyRecord();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A parent took the gesture over: the recording is dropped, not sent.
                        SoundPlayer.unsilence();
                        com.lqr.audio.AudioRecordManager.getInstance(ChatRoomActivity.this).destroyRecord();
                        break;

                }
                return false;
            }
        });

        // Emojis sit in seven columns and tools in four. Up-fetch is enabled on all three
        // adapters, but only the message adapter gets an up-fetch listener.
        emojisRecycler.setLayoutManager(new GridLayoutManager(this, 7));
        emojisAdapter.setEnableLoadMore(false);
        emojisAdapter.setUpFetchEnable(true);
        emojisAdapter.bindToRecyclerView(emojisRecycler);
        toolsRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        toolsAdapter.setEnableLoadMore(false);
        toolsAdapter.setUpFetchEnable(true);
        toolsAdapter.bindToRecyclerView(toolsRecycler);
        messageAdapter.setEnableLoadMore(false);
        messageAdapter.setUpFetchEnable(true);
        messageAdapter.bindToRecyclerView(messageList);

        // Clears focus from the input or either panel before handling the tap, so the keyboard and
        // panels close, then dispatches by the message's own action and parameters.
        itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus == inputEditText || currentFocus == toolsBox || currentFocus == emojiBox) {
                        currentFocus.clearFocus();
                    }
                }
                ChatsServiceBackend.Message msg = (ChatsServiceBackend.Message) adapter.getItem(position);
                ChatRoomActivity.this.report("" + msg.action, "onItemClickMessage",  ImmutableMap.of("action", "" + msg.action,"param0", "" + msg.param0,"param1", "" + msg.param1));
                ChatRoomActivity.this.handleChatRoomAction(msg, view,msg.action, msg.param0, msg.param1);
            }
        };

        messageAdapter.setOnItemClickListener(itemClickListener);

        // Long-pressing a row opens the message menu; returning true stops a click from following.
        messageAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                ChatsServiceBackend.Message msg = (ChatsServiceBackend.Message) adapter.getItem(position);
                showMessageMenu(view, msg);
                return true;
            }
        });

        // Closes the tools panel, then runs the tool's action if logged in, or starts login
        // instead.
        toolsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                toolsBox.setVisibility(View.GONE);
                ChatsServiceBackend.Tool item = (ChatsServiceBackend.Tool) adapter.getItem(position);
                ChatRoomActivity.this.report("" + item.action, "onItemClickTool",  ImmutableMap.of("action", "" + item.action,"param0", "" + item.param0,"param1", "" + item.param1));
                if (!AppServer.hasBaseLogged()) {
                    ChatRoomActivity.this.loginWithWechat();
                } else {

                    ChatRoomActivity.this.handleAction(item.action, item.param0, item.param1);
                }
            }
        });


        // Each emoji is sent at once as its own text message and the panel closes; the input box
        // is not used.
        emojisAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }

                String emoji = (String) adapter.getItem(position);
                ChatRoomActivity.this.report("" + emoji, "onItemClickEmoji", null);
                sendText(emoji);
                emojiBox.setVisibility(View.GONE);
            }
        });

        // Fired when the list is pulled past its top; loads older messages.
        messageAdapter.setUpFetchListener(new BaseQuickAdapter.UpFetchListener() {
            @Override
            public void onUpFetch() {
                fetchOlderMessages();
            }
        });

        // The banner opens the notification settings. Closing it opens a dialog whose two dismiss
        // buttons store the time in checkNotifyTime2 and hide the banner, which updateNoteBox then
        // keeps hidden for 48 hours.
        findViewById(R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyUtils.openSettings(ChatRoomActivity.this);
            }
        });

        findViewById(R.id.note_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.kongzue.dialog.v3.CustomDialog.show(ChatRoomActivity.this, R.layout.dialog_require_notify, new com.kongzue.dialog.v3.CustomDialog.OnBindView() {
                    @Override
                    public void onBind(com.kongzue.dialog.v3.CustomDialog dialog, View view) {
                        view.findViewById(R.id.second_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.doDismiss();
                                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putLong("checkNotifyTime2", System.currentTimeMillis()).commit();
                                findViewById(R.id.note_box).setVisibility(View.GONE);
                            }
                        });
                        view.findViewById(R.id.default_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.doDismiss();
                                NotifyUtils.openSettings(ChatRoomActivity.this);
                            }
                        });
                        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putLong("checkNotifyTime2", System.currentTimeMillis()).commit();
                                findViewById(R.id.note_box).setVisibility(View.GONE);
                                dialog.doDismiss();
                            }
                        });
                    }
                });
            }
        });

        View floatBoxClose = findViewById(R.id.float_close);
        floatBoxClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        View floatBoxTop = findViewById(R.id.float_top);
        floatBoxTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * After login, pendingRefresh makes the next room info response clear and reload the messages
     * so they match the logged-in user.
     */
    @Override
    public void onLoginFlowFinished() {
        super.onLoginFlowFinished();
        pendingRefresh = true;
        loadRoomInfo();
    }

    /**
     * Sets wechatLoginPending before the login flow starts, so the onResume that follows does not
     * reload; onLoginFlowFinished does that.
     */
    @Override
    public void loginWithWechat() {
        wechatLoginPending = true;
        SoundPlayer.playGoldSound(this);
        super.loginWithWechat();
    }

    // True when the finger has left the button sideways or moved more than 40px above it
    private boolean isOutsideView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Below the button does not count as outside, and above counts only past a 40 px margin.
        // Example: button top at y = 1,800 px; a finger at 1,770 stays inside, one at 1,750 is
        // below 1,760 and arms cancel.
        return event.getRawX() < x || event.getRawX() > x + view.getWidth() || event.getRawY() < y - 40;
    }

    /**
     * Prepares a recording and reports whether one may start now. Each call sets a 120 limit and a
     * save folder under the app's external files; setup exceptions toast and return false. Without
     * RECORD_AUDIO on Android M and later it asks through requestOnePermission and returns false,
     * so the user presses again after granting. The recorder listener is installed only on the
     * first successful call.
     */
    private boolean tryStartRecording() {
        try {
            com.lqr.audio.AudioRecordManager.getInstance(this).setMaxVoiceDuration(120);
            File audioFolder = new File(ChatRoomActivity.this.getExternalFilesDir(null), "MYCHAT_AUDIO");
            if (!audioFolder.exists()) {
                audioFolder.mkdirs();
            }
            com.lqr.audio.AudioRecordManager.getInstance(this).setAudioSavePath(audioFolder.getAbsolutePath());
        } catch (Exception e) {
            ToastUtils.show(this, "启动录音失败");
            return false;
        }

        // The inner version check repeats the outer one, so within this block permission is read
        // from checkSelfPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? checkSelfPermission(Manifest.permission.RECORD_AUDIO) : PackageManager.PERMISSION_GRANTED;
            if (permission != PackageManager.PERMISSION_GRANTED) {
                RequestPermissionModel model = new RequestPermissionModel(Manifest.permission.RECORD_AUDIO,"录音权限使用说明", "用于录制语音输入", R.drawable.microphone2);
                ChatRoomActivity.this.requestOnePermission(model, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean data) {
                        if (!data) {
                            ToastUtils.show(ChatRoomActivity.this, "没有获得录音权限");
                        }
                    }
                });
                return false;
            }
        }

        if (voiceReady) {
            return true;
        }

        voiceReady = true;

        // Listener that shows recording state in a full-screen popup and sends the finished file.
        // The popup is not touchable, so the finger keeps driving the talk button underneath.
        com.lqr.audio.AudioRecordManager.getInstance(this).setAudioRecordListener(new com.lqr.audio.IAudioRecordListener() {
            PopupWindow mPop;
            ImageView mImageView;
            TextView mTextView;
            TextView mTimerTV;

            @Override
            public void setRecordingTipView() {
                if (null != mImageView) {
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageResource(R.mipmap.ic_volume_1);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.setText("手指上滑，取消发送");
                    mTextView.setBackgroundResource(R.drawable.bg_voice_popup);
                }
                if (null != mTimerTV) {
                    mTimerTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void initTipView() {
                View view = View.inflate(ChatRoomActivity.this, R.layout.popup_audio_wi_vo, null);
                mImageView = view.findViewById(R.id.rc_audio_state_image);
                mTextView = view.findViewById(R.id.rc_audio_state_text);
                mTimerTV = view.findViewById(R.id.rc_audio_timer);
                // The popup covers the screen, centred on the root view.
                mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPop.showAtLocation((View) ChatRoomActivity.this.findViewById(R.id.root), Gravity.CENTER, 0, 0);
                mPop.setFocusable(true);
                mPop.setOutsideTouchable(false);
                mPop.setTouchable(false);
            }

            // Dismisses the popup and drops its views, so the update methods skip their work until
            // initTipView runs again.
            @Override
            public void destroyTipView() {
                if (mPop != null) {
                    mPop.dismiss();
                    mPop = null;
                    mImageView = null;
                    mTextView = null;
                    mTimerTV = null;
                }
            }

            @Override
            public void setAudioShortTipView() {
                if (null != mImageView) {
                    mImageView.setImageResource(R.mipmap.ic_volume_wraning);
                    mTextView.setText("录音时间太短");
                }
            }

            @Override
            public void setTooQuietTipView() {
                if (null != mImageView) {
                    mImageView.setImageResource(R.mipmap.ic_volume_wraning);
                    mTextView.setText("声音太轻了");
                }
            }

            @Override
            public void setCancelTipView() {
                if (null != mTimerTV) {
                    mTimerTV.setVisibility(View.GONE);
                }
                if (null != mImageView) {
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageResource(R.mipmap.ic_volume_cancel);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.setText("松开手指，取消发送");
                    mTextView.setBackgroundResource(R.drawable.corner_voice_style);
                }
            }

            @Override
            public void onStartRecord() {
                ChatRoomActivity.this.report("onStartRecord", "AudioRecord",  null);
            }

            // The recorder hands back the file and its length; sendVoiceMessage uploads and posts
            // it.
            @Override
            public void onFinish(Uri uri, int time) {
                ChatRoomActivity.this.report("onFinish", "AudioRecord", ImmutableMap.of("uri", uri.toString(),"duration", ""+time));
                sendVoiceMessage(uri, time);
            }

            // Maps the level reported by the recorder to one of eight volume pictures in steps of
            // five: 0 to 4 picks the first, 12 the third (12 / 5 = 2), and 35 or more the last.
            @Override
            public void onAudioDBChanged(int i) {
                if (null == mImageView) {
                    return;
                }
                switch (i / 5) {
                    case 0:
                        mImageView.setImageResource(R.mipmap.ic_volume_1);
                        break;
                    case 1:
                        mImageView.setImageResource(R.mipmap.ic_volume_2);
                        break;
                    case 2:
                        mImageView.setImageResource(R.mipmap.ic_volume_3);
                        break;
                    case 3:
                        mImageView.setImageResource(R.mipmap.ic_volume_4);
                        break;
                    case 4:
                        mImageView.setImageResource(R.mipmap.ic_volume_5);
                        break;
                    case 5:
                        mImageView.setImageResource(R.mipmap.ic_volume_6);
                        break;
                    case 6:
                        mImageView.setImageResource(R.mipmap.ic_volume_7);
                        break;
                    default:
                        mImageView.setImageResource(R.mipmap.ic_volume_8);
                        break;
                }
            }

            // Shows the count passed in as the remaining-time number, with the volume picture
            // hidden.
            @Override
            public void setTimeoutTipView(int i) {
                if (null != mPop) {
                    mImageView.setVisibility(View.GONE);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.setText("手指上滑，取消发送");
                    mTextView.setBackgroundResource(R.drawable.bg_voice_popup);
                    mTimerTV.setText(String.format("%s", i));
                    mTimerTV.setVisibility(View.VISIBLE);
                }
            }
        });
        return true;
    }

    /**
     * Sends a recorded voice clip: checks the file, uploads it as audio/amr, then posts a "voice"
     * message with the clip's length and the uploaded path. Success reloads and scrolls to the
     * bottom; failure shows the server or upload message if there is one.
     */
    private void sendVoiceMessage(Uri uri, int time) {
        File file = new File(uri.getPath());
        if (!file.exists()) {
            ToastUtils.show(ChatRoomActivity.this, "语音录制失败");
            report("fileNotExit", "AudioRecord", null);
            return;
        }
        ChatsServiceBackend.NewMessage msg = new ChatsServiceBackend.NewMessage();
        msg.type = "voice";
        msg.roomId = roomId;
        msg.roomType = roomType;
        msg.duration = time;

        uploadAndSend(msg, uri.getPath(), "audio/amr", new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String path) {
                // The upload may finish after the screen is gone; nothing is touched then.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (success) {
                    needsScrollToBottom = true;
                    loadMessagesPage();
                } else {
                    if (!Strings.isNullOrEmpty(message)) {
                        ToastUtils.show(ChatRoomActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Fetches newer messages, one request at a time. An empty list asks for the first page (offset
     * -1, count -10); otherwise ten messages after the last loaded offset. Network failures only
     * clear the guard, and polling retries later.
     */
    private void loadMessagesPage() {
        if (loadingMessages) {
            return;
        }
        loadingMessages = true;

        int lastMsgId = -1;
        int requestCount = -10;
        if (!messages.isEmpty()) {
            requestCount = 10;
            lastMsgId = messages.get(messages.size() -1 ).offset;
        }
        // Recorded at request start, so onTimer's throttle counts from when the fetch began.
        lastFetchTime = SystemClock.elapsedRealtime();
        ApiClient.getInstance().create(ChatsServiceBackend.class).getMessages(roomType, roomId, lastMsgId, requestCount).enqueue(new ApiCallback<ChatsServiceBackend.GetMessagesRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMessagesRes> call, Throwable t) {
                loadingMessages = false;
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMessagesRes> call, Response<ChatsServiceBackend.GetMessagesRes> response) {
                loadingMessages = false;
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // Each response sets the title, including an empty one when the server sends none.
                titleView.setText(Strings.nullToEmpty(response.body().title));
                List<ChatsServiceBackend.Message> items = response.body().items;
                // A reset page replaces the room identity if given and empties both lists before
                // this page's items are added.
                if (response.body().reset) {
                    if (!Strings.isNullOrEmpty(response.body().roomId)) {
                        roomId = response.body().roomId;
                    }
                    if (!Strings.isNullOrEmpty(response.body().roomType)) {
                        roomType = response.body().roomType;
                    }
                    messages.clear();
                    messageAdapter.setNewData(null);
                }
                // delayFetch is in seconds: 5 at elapsed 100,000 ms sets 105,000, and onTimer
                // forces a fetch after that.
                if (response.body().delayFetch > 0) {
                    delayedFetchTime = SystemClock.elapsedRealtime() + response.body().delayFetch * 1000;
                }
                // An empty page leaves needsScrollToBottom as it is, so the next page with items
                // still scrolls.
                if (items == null || items.isEmpty()) {
                    return;
                }
                // Sounds are decided before the items are applied; applyModifiedMessages then
                // updates changed rows and appends the rest.
                notifyNewMessages(response.body().items);
                applyModifiedMessages(response.body().items);
                if (needsScrollToBottom) {
                    needsScrollToBottom = false;
                    messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            }
        });
    }

    /**
     * Grid of room tools from loadRoomInfo, each with a name and an optional picture.
     */
    public static final class ToolsQuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Tool, BaseViewHolder> {

        public ToolsQuickAdapter(List<ChatsServiceBackend.Tool> data) {
            super(R.layout.list_item_chat_room_tool, data);
        }

        @Override
        protected void convert(BaseViewHolder vh, ChatsServiceBackend.Tool item) {
            vh.setText(R.id.title, item.name);
            final ImageView imageView = vh.getView(R.id.image);
            if (imageView != null) {
                // The picture is cleared before loading, so a reused cell never shows the previous
                // tool's image.
                imageView.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(item.image)) {
                    ApiClient.getImageLoader().load(item.image).into(imageView);
                }
            }
        }
    }

    /**
     * Fixed emoji grid; each cell shows its emoji as text, and a tap sends it.
     */
    public static final class EmojisQuickAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public EmojisQuickAdapter() {
            super(R.layout.list_item_chat_emoji_item, buildEmojiList());
        }

        /**
         * Builds the emoji list in grid order from a fixed array.
         */
        public static List<String> buildEmojiList() {
            String[] emojiArray = {
                    "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE01", "\uD83D\uDE06", "\uD83D\uDE05",
                    "\uD83D\uDE02", "\uD83D\uDE42", "\uD83D\uDE43", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE07",
                    "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE17", "\u263A\uFE0F", "\uD83D\uDE1A", "\uD83D\uDE19",
                    "\uD83D\uDE0B", "\uD83D\uDE1B", "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83E\uDD11", "\uD83E\uDD17",
                    "\uD83E\uDD14", "\uD83E\uDD10", "\uD83D\uDE10", "\uD83D\uDE11", "\uD83D\uDE36", "\uD83D\uDE0F",
                    "\uD83D\uDE12", "\uD83D\uDE44", "\uD83D\uDE2C", "\uD83D\uDE0C", "\uD83D\uDE14", "\uD83D\uDE2A",
                    "\uD83D\uDE34", "\uD83D\uDE37", "\uD83E\uDD12", "\uD83E\uDD15", "\uD83D\uDE35", "\uD83D\uDE0E",
                    "\uD83E\uDD13", "\uD83D\uDE15", "\uD83D\uDE1F", "\uD83D\uDE41", "\u2639\uFE0F", "\uD83D\uDE2E",
                    "\uD83D\uDE2F", "\uD83D\uDE32", "\uD83D\uDE33", "\uD83D\uDE26", "\uD83D\uDE27", "\uD83D\uDE28",
                    "\uD83D\uDE30", "\uD83D\uDE25", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31", "\uD83D\uDE16",
                    "\uD83D\uDE23", "\uD83D\uDE1E", "\uD83D\uDE13", "\uD83D\uDE29", "\uD83D\uDE2B", "\uD83D\uDE24",
                    "\uD83D\uDE21", "\uD83D\uDE20", "\uD83D\uDE08", "\u2620\uFE0F", "\uD83D\uDCA9", "\uD83D\uDC8B",
                    "\uD83D\uDC94", "\u2764\uFE0F", "\uD83D\uDCAF", "\uD83D\uDCA3", "\uD83D\uDC4C", "\u270C\uFE0F",
                    "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDC35", "\uD83D\uDC36",
                    "\uD83D\uDC37"};
            List<String> emojis = new LinkedList<>();
            for (int i=0;i<emojiArray.length;i++) {
                emojis.add(emojiArray[i]);
            }
            return emojis;
        }

        @Override
        protected void convert(BaseViewHolder vh, String item) {
            vh.setText(R.id.title, item);
        }
    }

    /**
     * Message list adapter, an inner class because rows read report mode, selections, ad state and
     * click handling from the activity. Each message type has its own layout and bind method.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Message, BaseViewHolder> {

        public QuickAdapter(List<ChatsServiceBackend.Message> data) {
            super(data);
        }

        /**
         * Maps message types to view types. A red packet gets 7 once marked read in MMKV and 6
         * before, so marking it read and redrawing swaps the layout. Unknown types fall through to
         * the base adapter's type.
         */
        @Override
        public int getDefItemViewType(int position) {
            ChatsServiceBackend.Message message = mData.get(position);
            if ("text".equals(message.type)) {
                return 1;
            } else if ("voice".equals(message.type)) {
                return 3;
            } else if ("image".equals(message.type)) {
                return 4;
            } else if ("video".equals(message.type)) {
                return 5;
            } else if ("redpacket".equals(message.type)) {
                if (isMessageRead(message)) {
                    return 7;
                }

                return 6;
            } else if ("sign-in".equals(message.type)) {
                return 8;
            }
            else if ("action".equals(message.type)) {
                return 9;
            }
            else if ("ad".equals(message.type)) {
                return 100;
            }
            else if ("notify".equals(message.type)) {
                return 101;
            }
            // The base type is not one of the numbers above, so onCreateDefViewHolder gives it the
            // normal text layout and convert shows the unsupported-message text.
            return super.getDefItemViewType(position);
        }

        /**
         * Picks the layout for each view type; unknown types get the normal text layout.
         */
        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_normal);
            } else if (viewType == 3) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_voice);
            } else if (viewType == 4) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_image);
            } else if (viewType == 5) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_video);
            } else if (viewType == 6) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_redpacket);
            } else if (viewType == 7) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_redpacket_opened);
            } else if (viewType == 8) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_sign);
            } else if (viewType == 9) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_action);
            }
            else if(viewType == 100){
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_ad);
            }
            else if (viewType == 101) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_notify);
            }
            return createBaseViewHolder(parent, R.layout.list_item_chat_message_normal);
        }

        /**
         * Binds parts common to every type, then the type-specific parts. Views are looked up with
         * null checks because not every layout has an avatar, name or checkbox.
         */
        @Override
        protected void convert(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            // Tapping someone else's avatar opens their profile; tapping your own opens profile
            // editing.
            View avatarBox = vh.getView(R.id.image_box);
            if (avatarBox != null) {
                avatarBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.self) {
                            openUserProfile(item.from);
                        } else {
                            EventBus.getDefault().post(new GotoPageEvent("edit_profile"));
                        }
                    }
                });
            }
            ImageView avatar = vh.getView(R.id.image);
            if (avatar != null) {
                // The old picture is cleared and its pending load cancelled, so a reused row does
                // not show another sender's avatar.
                avatar.setImageDrawable(null);
                ApiClient.getImageLoader().cancelRequest(avatar);
                if (!Strings.isNullOrEmpty(item.avatar)) {
                    ApiClient.getImageLoader().load(item.avatar).into(avatar);
                }
            }
            TextView tvName = vh.getView(R.id.name);
            if (tvName != null) {
                tvName.setText(EmojiUtils.parse(Strings.nullToEmpty(item.name), tvName));
            }
            CheckBox selectedBox = vh.getView(R.id.selected);
            if (selectedBox != null) {
                int offset = item.offset;
                // The listener is replaced before setChecked runs below. Otherwise the listener
                // left from the row's previous message would fire and add or remove that message's
                // offset instead of this one.
                selectedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            selectedMessages.remove(Integer.valueOf(offset));
                        } else {
                            selectedMessages.put(offset, item);
                        }
                    }
                });
                if (reportMode) {
                    selectedBox.setVisibility(View.VISIBLE);
                    if (selectedMessages.get(item.offset) != null) {
                        selectedBox.setChecked(true);
                    } else {
                        selectedBox.setChecked(false);
                    }
                } else {
                    selectedBox.setVisibility(View.GONE);
                }
            }
            // Dispatches to the bind method for the message type; other types show the
            // unsupported-message text.
            if ("text".equals(item.type)) {
                bindTextMessage(vh, item);
            } else if ("notify".equals(item.type)) {
                bindLinkMessage(vh, item);
            } else if ("redpacket".equals(item.type)) {
                bindRedPacketMessage(vh, item);
            } else if ("voice".equals(item.type)) {
                bindVoiceMessage(vh, item);
            } else if ("image".equals(item.type)) {
                bindImageMessage(vh, item);
            } else if ("video".equals(item.type)) {
                bindVideoMessage(vh, item);
            }
            else if("ad".equals(item.type)){
                bindAdMessage(vh, item);
            }
            else if ("sign-in".equals(item.type)) {
                bindSignInMessage(vh, item);
            }
            else if ("action".equals(item.type)) {
                bindActionMessage(vh, item);
            }
            else {
                vh.setText(R.id.text, "[当前版本不支持此消息]");
            }
        }

        /**
         * For ad rows, when the view returns to screen: an ad already tied to this message's
         * offset counts a new show; otherwise the stale association is dropped and bindFeedAd
         * finds one for this message, counting a show if it finds one.
         */
        @Override
        public void onViewAttachedToWindow(BaseViewHolder holder) {
            int type = holder.getItemViewType();
            if (type ==100) {
                Object obj = holder.getAssociatedObject();
                ChatsServiceBackend.Message message = messageAdapter.getItem(holder.getPosition());
                // A cached ad's msgOffset changes when obtainFeedAd gives it to another message,
                // which is why the offset is compared and not just the object.
                if (message != null && obj instanceof CachedAd && ((CachedAd) obj).msgOffset == message.offset) {
                    showFeedAd((CachedAd) obj);
                } else if (message != null) {
                    if (obj instanceof CachedAd) {
                        com.orhanobut.logger.Logger.d("feedAdEvent conflict");
                    }

                    holder.setAssociatedObject(null);
                    CachedAd cachedAd = bindFeedAd(holder, message);
                    if (cachedAd != null) {
                        showFeedAd(cachedAd);
                    }
                }
            }

            super.onViewAttachedToWindow(holder);
        }

        /**
         * The associated ad is read before the base call, then onFeedAdHidden decides whether its
         * time on screen counts as a view.
         */
        @Override
        public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
            Object obj = holder.getAssociatedObject();
            super.onViewDetachedFromWindow(holder);
            if (obj instanceof CachedAd) {
                onFeedAdHidden((CachedAd) obj);
            }
        }

        /**
         * Sizes the cover from the stored video size, kept between 84×150 and 267×313 dp with no
         * stretch; with no size it wraps the loaded image.
         */
        public void bindVideoMessage(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            final ImageView imageView = vh.getView(R.id.content_image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
                if (item.width != 0 && item.height != 0) {
                    Size size = computeMediaSize(item.width, item.height, 84, 150, 267, 313, false);
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = size.getHeight();
                    params.width = size.getWidth();
                    imageView.setAdjustViewBounds(false);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(params);
                } else {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setAdjustViewBounds(true);
                    imageView.setLayoutParams(params);
                }

                if (!Strings.isNullOrEmpty(item.file)) {
                    // Loads at original size; the fixed view size and CENTER_CROP then decide what
                    // is shown.
                    GlideApp.with(imageView.getContext()).load(item.file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imageView);
                }
            }
        }

        /**
         * Red packet rows show the text and description; whether the packet looks opened comes
         * from the layout picked in getDefItemViewType.
         */
        public void bindRedPacketMessage(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            vh.setText(R.id.text, item.text);
            vh.setText(R.id.desc, item.desc);
        }

        /**
         * Empties the ad slot before binding, so a reused row cannot keep another message's ad.
         * With no ad available the slot stays empty.
         */
        public void bindAdMessage(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            vh.setAssociatedObject(null);
            FrameLayout adContainer = vh.getView(R.id.ad_container);
            adContainer.removeAllViews();
            bindFeedAd(vh, item);
        }


        /**
         * Like bindVideoMessage, but bounds are 84×84 to 267×180 dp and very tall pictures are
         * widened.
         */
        public void bindImageMessage(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            final ImageView imageView = vh.getView(R.id.content_image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
                if (item.width == 0 || item.height == 0) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setAdjustViewBounds(true);
                    imageView.setLayoutParams(params);
                } else {
                    Size size = computeMediaSize(item.width, item.height, 84, 84, 267, 180, true);
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = size.getHeight();
                    params.width = size.getWidth();
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAdjustViewBounds(false);
                    imageView.setLayoutParams(params);
                }

                if (!Strings.isNullOrEmpty(item.file)) {
                    GlideApp.with(imageView.getContext()).load(item.file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imageView);
                }
            }
        }

        /**
         * Text and description are rendered as HTML; with no file the picture is cleared so a
         * reused row does not keep an old one.
         */
        public void bindActionMessage(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            vh.setText(R.id.text, Html.fromHtml(item.text));
            vh.setText(R.id.desc, Html.fromHtml(item.desc));
            final ImageView imageView = vh.getView(R.id.content_image);
            if (!Strings.isNullOrEmpty(item.file)) {
                GlideApp.with(imageView.getContext()).load(item.file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imageView);
            } else {
                imageView.setImageDrawable(null);
            }
        }
        /**
         * A positive read status, from a success or a stored error code, dims the card to 30% and
         * hides the unread dot; otherwise the card is fully opaque with the dot shown.
         */
        public void bindSignInMessage(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            vh.setText(R.id.text, item.text);
            vh.setText(R.id.desc, item.desc);
            View unreadFlag = vh.getView(R.id.unread_flag);
            int readCount = getReadCount(item);
            if ( readCount > 0) {
                vh.getView(R.id.msg_triangle).setAlpha(0.3f);
                vh.getView(R.id.content_box).setAlpha(0.3f);
                unreadFlag.setVisibility(View.GONE);
            } else {
                vh.getView(R.id.msg_triangle).setAlpha(1f);
                vh.getView(R.id.content_box).setAlpha(1f);
                unreadFlag.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Shows the playing indicator for messages whose action is "voice", renders emoji and
         * tappable links, and styles the bubble by sender.
         */
        public final void bindTextMessage(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            if ("voice".equals(item.action)) {
                vh.setVisible(R.id.voice_playing, true);
            } else {
                vh.setVisible(R.id.voice_playing, false);
            }
            TextView tvText = vh.getView(R.id.text);
            // LinkMovementMethod is needed for the ClickableSpans from buildLinkedText to receive
            // taps.
            tvText.setText(buildLinkedText(item.text, tvText));
            tvText.setMovementMethod(LinkMovementMethod.getInstance());
            tvText.setLongClickable(false);
            // The text view has its own long-press listener so a long press on the text opens the
            // same menu as one on the row.
            tvText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(vh.itemView, item);
                    return true;
                }
            });
            View contentView = vh.getView(R.id.content_box);
            ImageView triangle = vh.getView(R.id.msg_triangle);
            // Own messages use the self colour for the bubble and its pointer; others use white
            // and the default bubble.
            if (item.self) {
                if (triangle != null)
                    triangle.setImageTintList(ColorStateList.valueOf(triangle.getResources().getColor(R.color.self_chat_background)));
                tvText.setBackground(contentView.getResources().getDrawable(R.drawable.chat_message_background_self));
            } else {
                if (triangle != null)
                    triangle.setImageTintList(ColorStateList.valueOf(triangle.getResources().getColor(R.color.white)));
                tvText.setBackground(contentView.getResources().getDrawable(R.drawable.chat_message_background_v2));
            }
        }

        /**
         * Notify rows: linked text with the same long-press menu as text rows.
         */
        public final void bindLinkMessage(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            TextView tvText = vh.getView(R.id.text);
            tvText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(vh.itemView, item);
                    return true;
                }
            });
            tvText.setText(buildLinkedText(item.text, tvText));
            tvText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Voice rows: a tap on the bubble goes through the shared item click listener, a long
         * press opens the menu, and the unread dot shows for others' unplayed clips.
         */
        public void bindVoiceMessage(BaseViewHolder vh, ChatsServiceBackend.Message item) {
            TextView tvText = vh.getView(R.id.text);
            vh.getView(R.id.convert).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(vh.itemView, item);
                    return true;
                }
            });
            vh.getView(R.id.convert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is leaving the list, so the tap is dropped.
                    int pos = vh.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The listener expects an index into the data, so header rows are subtracted
                    // from the adapter position.
                    int adapterPos = pos - messageAdapter.getHeaderLayoutCount();

                    itemClickListener.onItemClick(QuickAdapter.this, vh.itemView, adapterPos);
                }
            });
            // A transcript is shown when the message has text; otherwise the length, e.g. duration
            // 7 shows "7 秒".
            if (!Strings.isNullOrEmpty(item.text)) {
                tvText.setText(buildLinkedText(item.text, tvText));
                tvText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                vh.setText(R.id.text, "" + item.duration + " 秒");
            }
            View contentView = vh.getView(R.id.content_box);
            View unreadFlag = vh.getView(R.id.unread_flag);
            if (item.self || isMessageRead(item)) {
                unreadFlag.setVisibility(View.GONE);
            } else {
                unreadFlag.setVisibility(View.VISIBLE);
            }
            ImageView triangle = vh.getView(R.id.msg_triangle);
            if (item.self) {
                if (triangle != null)
                    triangle.setImageTintList(ColorStateList.valueOf(triangle.getResources().getColor(R.color.self_chat_background)));
            } else {
                if (triangle != null)
                    triangle.setImageTintList(ColorStateList.valueOf(triangle.getResources().getColor(R.color.white)));
            }
            if (item.self) {
                contentView.setBackground(contentView.getResources().getDrawable(R.drawable.chat_message_background_self));
            } else {
                contentView.setBackground(contentView.getResources().getDrawable(R.drawable.chat_message_background_v2));
            }
        }


    }

    /**
     * Handles the sign-in info request from signIn: dismisses the wait dialog, shows any server
     * message, then submits on error 0 or stores the error code as the message's read status.
     */
    private static class SignInCallback extends ApiCallback<ChatsServiceBackend.GetSignInInfoRes> {

        private final ChatRoomActivity chatRoomActivity;
        private final TipDialog loadingDlg;
        private final ChatsServiceBackend.Message item;

        public SignInCallback(ChatRoomActivity baseActivity, ChatRoomActivity chatRoomActivity,
                              TipDialog loadingDlg, ChatsServiceBackend.Message item) {
            super(baseActivity);
            this.chatRoomActivity = chatRoomActivity;
            this.loadingDlg = loadingDlg;
            this.item = item;
        }

        @Override
        public void onResponse(Call<ChatsServiceBackend.GetSignInInfoRes> call, Response<ChatsServiceBackend.GetSignInInfoRes> response) {
            loadingDlg.doDismiss();
            if (!response.isSuccessful() || response.body() == null) {
                ToastUtils.show(chatRoomActivity, "网络异常，请稍后再试");
                return;
            }
            if (!Strings.isNullOrEmpty(response.body().message)) {
                ToastUtils.show(chatRoomActivity, response.body().message);
            }
            if (response.body().error == 0) {
                chatRoomActivity.submitSignIn(item, response.body());
            } else {
                markMessageReadWithStatus(item, response.body().error);
                chatRoomActivity.messageAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onFailure(Call<ChatsServiceBackend.GetSignInInfoRes> call, Throwable t) {
            loadingDlg.doDismiss();
            ToastUtils.show(chatRoomActivity, "\"网络异常，请稍后再试");
        }
    }

    // Scales the media size (dp bounds) keeping the aspect ratio and returns it in px
    private Size computeMediaSize(int rawWidth, int rawHeight, int minWidth, int minHeight, int maxWidth, int maxHeight, final boolean stretch) {
        // Incoming sizes are converted to dp so the bounds below compare in dp. Example for an
        // image: 400×300 dp gives w = 400, capped to 267, so h = 200.25; that exceeds 180, so w =
        // 400 × 180 / 300 = 240 and h = 180, giving 240×180 dp.
        int widthDp = ScreenUtils.px2dp(this, rawWidth);
        int heightDp = ScreenUtils.px2dp(this, rawHeight);
        float width = widthDp;
        float height = heightDp;
        // Widens to the minimum width, then widens more if that still leaves the height under the
        // minimum.
        float w = minWidth;
        if (!(width < w)) {
            w = width;
        }
        float limitHeight = minHeight;
        if (height * w / width < limitHeight) {
            w = limitHeight * width / height;
        }
        float limitWidth = maxWidth;
        if (w > limitWidth) {
            w = limitWidth;
        }
        float h = height * w / width;
        float maxH = maxHeight;
        // The height cap can bring the width back under the minimum: a 100×400 dp video ends at
        // 78.25×313.
        if (h > maxH) {
            w = width * maxH / height;
            h = maxH;
        }
        // Keeps pictures at most 1.337 times taller than wide by widening them; CENTER_CROP then
        // crops the rest. Example: 100×400 dp capped to 45×180 becomes about 134.6×180.
        if (stretch) {
            double tall = h;
            if (tall > w * 1.337) {
                w = (float) (tall / 1.337);
            }
        }
        float widthPx = ScreenUtils.dp2px(this, w);
        float heightPx = ScreenUtils.dp2px(this, h);
        return new Size((int) widthPx, (int) heightPx);
    }

    /**
     * In group rooms, when AppServer.isDuoduoVersion() is true this screen closes and the user's
     * home page opens; otherwise the user page opens. In one-to-one rooms the user page gets "1"
     * as the second parameter.
     */
    private void openUserProfile(String from) {
        report("openChat", "", ImmutableMap.of("uid", from, "roomType", roomType, "roomId", roomId));
        if ("room".equals(roomType)) {
            if (AppServer.isDuoduoVersion()) {
                finish();
                EventBus.getDefault().post(new GotoPageEvent("user_home", from));
            } else {
                EventBus.getDefault().post(new GotoPageEvent("user", from));
            }
        } else if ("user".equals(roomType)) {
            EventBus.getDefault().post(new GotoPageEvent("user", from, "1"));
        }
    }

    /**
     * Builds the long-press menu from the message type, ownership and room ownership. Copy is
     * offered for text and notify; reply, recall, report and remove-member for all but notify and
     * ad; recall for your own; member recall and removal only when roomInfo.owner is true.
     */
    private void showMessageMenu(View itemView, ChatsServiceBackend.Message message) {
        // Set on open and again on dismiss; bindUrlSpan ignores link taps within 500 ms of either,
        // so the long press itself does not also fire a link.
        lastClickTime = SystemClock.elapsedRealtime();
        ArrayList<String> items = new ArrayList<String>();
        if ("text".equals(message.type) || "notify".equals(message.type)) {
            items.add("复制");
        }
        if ("notify".equals(message.type) ||"ad".equals(message.type)) {

        } else {
            items.add("回复");
            if (message.self) {
                items.add("撤回");
            } else {
                if (roomInfo != null && roomInfo.owner) {
                    items.add("撤回成员信息");
                }
            }

            if (!message.self) {
                items.add("举报");
            }

            if (roomInfo != null && roomInfo.owner && !message.self) {
                items.add("移出群聊");
            }
        }
        menuShowing = true;
        com.kongzue.dialog.v3.BottomMenu.show(this, items.toArray(new String[]{}), new com.kongzue.dialog.interfaces.OnMenuItemClickListener() {
            @Override
            public void onClick(String tip, int index) {
                if ("回复".equals(tip)) {
                    setReferenceMessage(message);
                } else if ("复制".equals(tip)) {
                    try {
                        // Copy takes the row's displayed text, so emoji and link text are copied
                        // as rendered; rows without a text view copy nothing.
                        TextView tv = itemView.findViewById(R.id.text);
                        if (tv == null) return;
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(tv.getText(), tv.getText());
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.show(ChatRoomActivity.this, "已复制");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if ("举报".equals(tip)) {
                    // Reporting starts with the long-pressed message already selected.
                    selectedMessages.put(message.offset, message);
                    showReportBox();
                } else if ("移出群聊".equals(tip)) {
                    com.kongzue.dialog.v3.MessageDialog.show(ChatRoomActivity.this,"移出用户", Html.fromHtml("是否确认将用户\"" + message.name +"\"移出群聊"), "确定移出", "取消").setOnOkButtonClickListener( (dialog, v) -> removeMemberDialog(tip, message, dialog, v)).setOnCancelButtonClickListener((dialog, v) -> false)
                            .setMessageTextInfo(new com.kongzue.dialog.util.TextInfo().setFontSize(17)).setButtonPositiveTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                            .setButtonTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));

                } else if ("撤回".equals(tip) || "撤回成员信息".equals(tip)) {
                    com.kongzue.dialog.v3.MessageDialog.show(ChatRoomActivity.this,"是否撤回消息", "", "确定", "取消").setOnOkButtonClickListener((dialog, v) -> recallDialog(tip, message, dialog, v)).setOnCancelButtonClickListener((dialog, v) -> false)
                            .setButtonPositiveTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                            .setButtonTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                }
            }
        }).setOnDismissListener(new com.kongzue.dialog.interfaces.OnDismissListener() {
            @Override
            public void onDismiss() {
                lastClickTime = SystemClock.elapsedRealtime();
                menuShowing = false;
            }
        });
    }

    /**
     * Recalls the message once confirmed; returning false is passed back to the dialog library.
     */
    private boolean recallDialog(String tip, ChatsServiceBackend.Message message, BaseDialog dialog, View v) {
        deleteMessage(message);
        return false;
    }

    /**
     * Removes the message's sender from the room once confirmed.
     */
    private boolean removeMemberDialog(String tip, ChatsServiceBackend.Message message, BaseDialog dialog, View v) {
        deleteMember(message.from);
        return false;
    }

    /**
     * Asks the server to remove a member; on error 0 it reloads the latest messages, and the
     * server's message is shown in both cases.
     */
    private void deleteMember(String from) {
        ChatsServiceBackend.DeleteMembersReq req = new ChatsServiceBackend.DeleteMembersReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.member = from;
        ApiClient.getInstance().create(ChatsServiceBackend.class).deleteMembers(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
                    return;
                }
                if (response.body().error ==0) {
                    loadMessagesPage();
                }
                ToastUtils.show(ChatRoomActivity.this, "" + response.body().message);
            }
        });
    }

    /**
     * Asks the server to delete the message at this offset; on success it reloads without
     * scrolling so the view stays where it is.
     */
    private void deleteMessage(ChatsServiceBackend.Message item) {
        ChatsServiceBackend.DeleteMessageReq req = new ChatsServiceBackend.DeleteMessageReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.offset = item.offset;
        ApiClient.getInstance().create(ChatsServiceBackend.class).delMessage(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
                    return;
                }
                if (response.body().error == 0) {
                    needsScrollToBottom = false;
                    loadMessagesPage();
                }
                if (!Strings.isNullOrEmpty(response.body().message)) {
                    ToastUtils.show(ChatRoomActivity.this, "" + response.body().message);
                }
            }
        });
    }

    /**
     * Sends a short text such as an emoji without touching the input box; on failure it shows the
     * server message, and reloads in both cases.
     */
    private void sendText(String text) {
        ChatsServiceBackend.NewMessage message = new ChatsServiceBackend.NewMessage();
        message.roomId = roomId;
        message.roomType = roomType;
        message.text = text;
        message.type = "text";

        postMessage(message, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String path) {
                if (!success) {
                    ToastUtils.show(ChatRoomActivity.this, message);
                }
                needsScrollToBottom = true;
                loadMessagesPage();
            }
        });
    }

    /**
     * Sends a "reply" message with the target id in value; the input is cleared and enabled
     * whatever the result.
     */
    private void sendReply(String text, String msgId) {
        ChatsServiceBackend.NewMessage message = new ChatsServiceBackend.NewMessage();
        message.roomId = roomId;
        message.roomType = roomType;
        message.type = "reply";
        message.text = text;
        message.value = msgId;

        postMessage(message, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String path) {
                inputEditText.getText().clear();
                inputEditText.setEnabled(true);
                needsScrollToBottom = true;
                loadMessagesPage();
            }
        });
    }

    /**
     * Sends the typed text with the input and send button disabled against double sends.
     * postMessage calls back on every path, so both are enabled again after the server answers or
     * the request fails.
     */
    private void sendTextMessage(String text) {
        sendButton.setEnabled(false);
        inputEditText.setEnabled(false);
        ChatsServiceBackend.NewMessage message = new ChatsServiceBackend.NewMessage();
        message.roomId = roomId;
        message.roomType = roomType;
        message.text = text;
        message.type = "text";

        postMessage(message, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String path) {
                if (!success) {
                    ToastUtils.show(ChatRoomActivity.this, message);
                }
                sendButton.setEnabled(true);
                inputEditText.getText().clear();
                inputEditText.setEnabled(true);
                needsScrollToBottom = true;
                loadMessagesPage();
            }
        });
    }

    /**
     * Posts a message and reports through the callback. A successful HTTP response with a body
     * clears the reply state even when its error is non-zero; failures keep it so a retry still
     * replies.
     */
    private void postMessage(ChatsServiceBackend.NewMessage message, FileUploader.UploadCallback callback) {
        if (replyTarget != null) {
            message.withMsgId = "" + replyTarget.offset;
        }

        ApiClient.getInstance().create(ChatsServiceBackend.class).postMessages(message).enqueue(new ApiCallback<ChatsServiceBackend.NewMessageRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.NewMessageRes> call, Response<ChatsServiceBackend.NewMessageRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    if (callback!=null)
                        callback.onResult(false, "网络异常，请稍后再试", "");
                    return;
                }
                replyTarget = null;
                referenceBox.setVisibility(View.GONE);
                if (callback!=null)
                    callback.onResult(response.body().error == 0, response.body().message, "");
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.NewMessageRes> call, Throwable t) {
                // Transport failures pass an empty message and show their own toast, so callers
                // that toast the message do not repeat it.
                if (callback!=null)
                    callback.onResult(false, "", "");
                ToastUtils.show(ChatRoomActivity.this, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * Uploads the file first; only on success is message.file set to the uploaded path and the
     * message posted. Upload failures go straight to the callback with the uploader's tips.
     */
    private void uploadAndSend(ChatsServiceBackend.NewMessage message, String file, String mime, FileUploader.UploadCallback callback) {
        messageSender.upload(ChatRoomActivity.this, file, mime, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String tips, String uploadedPath) {
                if (success) {
                    message.file = uploadedPath;
                    postMessage(message, callback);
                    return;
                }

                if (callback!= null) {
                    callback.onResult(success, tips, uploadedPath);
                }
            }
        });
    }

    /**
     * Sets the reply target and shows "name: " plus the text, or a bracketed tag for voice, red
     * packet, image and video; other types show just the name. The text is rendered as HTML.
     */
    private void setReferenceMessage(ChatsServiceBackend.Message message) {
        replyTarget = message;
        String text = Strings.nullToEmpty(message.name) + ": ";
        if ("text".equals(message.type)) {
            text += message.text;
        } else if ("voice".equals(message.type)) {
            text += "[语音]";
        } else if ("redpacket".equals(message.type)) {
            text += "[红包]";
        } else if ("image".equals(message.type)) {
            text += "[图片]";
        } else if ("video".equals(message.type)) {
            text += "[视频]";
        }

        referenceText.setText(Html.fromHtml(text));
        referenceBox.setVisibility(View.VISIBLE);

        // The keyboard is opened 100 ms later, after the input has taken focus.
        inputEditText.requestFocus();
        inputEditText.postDelayed(()-> {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEditText, 0);
        },100);
    }

    /**
     * Puts a cached or new feed ad into the row for this message and returns it, or null when
     * there is no loader or no ad ready. The closing of an ad removes its row from both lists and
     * drops it from the cache.
     */
    private CachedAd bindFeedAd(BaseViewHolder vh, ChatsServiceBackend.Message item) {
        if (vh == null) {
            return null;
        }
        FrameLayout adContainer = vh.getView(R.id.ad_container);
        if (feedAdManager == null) {
            return null;
        }

        CachedAd holder = obtainFeedAd(item.offset);
        if (holder == null) {
            return null;
        }

        com.orhanobut.logger.Logger.d("feedAdEvent show " + item.offset);
        vh.setAssociatedObject(holder);
        adContainer.removeAllViews();
        // A view can have only one parent, so the ad view is taken out of any earlier row before
        // being added here.
        ViewGroup owner = (ViewGroup) holder.adView.getParent();
        if (owner != null) {
            owner.removeAllViews();
        }
        adContainer.addView(holder.adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.nativeAd.setDislikeCallbackListener(new com.anythink.nativead.api.ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, com.anythink.core.api.ATAdInfo info) {
                // The row is found by offset rather than by the bound position, because rows may
                // have moved since binding.
                int index = Iterators.indexOf(messageAdapter.getData().iterator(), element -> item.offset == element.offset);
                if (index >= 0) {
                    messages.remove(index);
                    messageAdapter.remove(index);
                }
                feedAdHolders.remove(holder);
                ChatRoomActivity.this.report("onAdCloseButtonClick", "ChatFeedAd", ImmutableMap.of("info", info.toString()));
            }
        });
        return holder;
    }

    /**
     * Detaches and frees the ad view and native ad and nulls both fields, so a repeated call has
     * nothing left to free.
     */
    private void releaseFeedAd(CachedAd holder) {
        if (holder == null) return;
        if (holder.adView != null) {
            ViewGroup parent = (ViewGroup) holder.adView.getParent();
            if (parent !=null) {
                parent.removeView(holder.adView);
            }
            holder.adView.recycle();
            holder.adView = null;
        }

        if (holder.nativeAd != null) {
            holder.nativeAd.destory();
            holder.nativeAd = null;
        }
    }

    /**
     * An ad on screen for more than 1.5 s counts as viewed and is not given to another message.
     * Shown at 10,000 ms and hidden at 11,200 ms it stays reusable; hidden at 12,000 ms it is
     * marked shown.
     */
    private void onFeedAdHidden(CachedAd holder) {
        if (holder == null) return;
        if (SystemClock.elapsedRealtime() - holder.showTime > 1500) {
            holder.shown = true;
            com.orhanobut.logger.Logger.d("feedAdEvent hide hasShow");
        } else {
            com.orhanobut.logger.Logger.d("feedAdEvent hide");
        }
    }

    /**
     * Records when the ad last appeared, for onFeedAdHidden and for eviction, and how often it
     * appeared, for the reuse limit.
     */
    private void showFeedAd(CachedAd holder) {
        com.orhanobut.logger.Logger.d("feedAdEvent show:" + holder.showCount);
        holder.showTime = SystemClock.elapsedRealtime();
        holder.showCount ++;
    }

    // Returns the ad bound to this message offset, or reuses / loads one (keeps at most 6 cached)
    private CachedAd obtainFeedAd(int offset) {
        // With six or more cached ads the one with the oldest showTime is released first, so
        // adding one afterwards leaves at most six.
        if (feedAdHolders.size() > 5) {
            CachedAd oldest = null;
            for (CachedAd item : feedAdHolders) {
                if (oldest == null || oldest.showTime > item.showTime) {
                    oldest = item;
                }
            }
            if (oldest != null) {
                feedAdHolders.remove(oldest);
                releaseFeedAd(oldest);
            }
        }

        // An ad already tied to this offset is returned as is, so a message keeps its own ad.
        for (int i=0;i<feedAdHolders.size();i++) {
            CachedAd item = feedAdHolders.get(i);
            if (item.msgOffset == offset) {
                return item;
            }
        }

        CachedAd holder = null;
        // An ad can move to another message only if it is off screen, under 600 s old, shown at
        // most 10 times and not yet marked viewed.
        for (int i=0;i<feedAdHolders.size();i++) {
            CachedAd item = feedAdHolders.get(i);
            if (!item.adView.isAttachedToWindow()
                    && SystemClock.elapsedRealtime() < item.createTime + 600 * 1000
                    && item.showCount <= 10 && !item.shown
            ) {
                holder = item;
                break;
            }
        }
        // When nothing is reusable and the loader has no ad, a load starts and null is returned;
        // the row stays empty until it is bound again.
        if (holder == null) {
            if (!feedAdManager.hasAd()) {
                feedAdManager.load(this);
                return null;
            }

            holder = feedAdManager.pollAd();
            if (holder != null) {
                com.orhanobut.logger.Logger.d("feedAdEvent new");
                feedAdHolders.add(holder);
            }
        }

        if (holder == null) {
            return null;
        }

        // Ties the ad to this message; a row still holding it for another offset sees the mismatch
        // in onViewAttachedToWindow.
        holder.msgOffset = offset;
        return holder;
    }

    /**
     * Renders emoji, then makes the links in the text tappable through bindUrlSpan.
     */
    private CharSequence buildLinkedText(String text, View view) {
        Spanned spanned = EmojiUtils.parse(text, view);
        SpannableString str = new SpannableString(spanned);
        URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : spans) {
            bindUrlSpan(str, span);
        }
        return str;
    }

    /**
     * Adds a click handler over a link span for mychat, http and https URLs; empty spans, empty
     * URLs and other schemes are left as they are.
     */
    private void bindUrlSpan(SpannableString str, URLSpan span) {
        int start = str.getSpanStart(span);
        int end = str.getSpanEnd(span);
        if (start == end) return;
        int flags = str.getSpanFlags(span);
        String url = span.getURL();
        if (Strings.isNullOrEmpty(url)) return;

        Uri uri = Uri.parse(url);
        if (!"mychat".equals(uri.getScheme()) && !"http".equals(uri.getScheme())
                && !"https".equals(uri.getScheme()) ) {
            return;
        }

        // The new span covers the same range with the same flags as the link it handles.
        str.setSpan(new ClickableSpan() {
            private long lastTap = 0;

            @Override
            public void onClick(@NonNull View widget) {
                // Taps are ignored while the menu is open, within 500 ms of it opening or closing,
                // and within 500 ms of this link's previous tap.
                if (menuShowing) return;
                if (lastClickTime + 500 >= SystemClock.elapsedRealtime()) return;
                if (lastTap + 500 >= SystemClock.elapsedRealtime()) return;
                lastTap = SystemClock.elapsedRealtime();
                report("onClick", "ATagOfText", ImmutableMap.of("url", Strings.nullToEmpty(url)));
                if (Strings.isNullOrEmpty(url)) return;

                Uri uri = Uri.parse(url);
                // Web links open through the "web" action.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    ChatRoomActivity.this.handleAction("web", url, "");
                    return;
                }

                if (!"mychat".equals(uri.getScheme()) ) {
                    return;
                }

                // For mychat links the host is the action and param0 and param1 come from the
                // query. A "withMsg" JSON message routes through handleChatRoomAction with no row
                // view; otherwise through handleAction.
                String messageJson = uri.getQueryParameter("withMsg");
                ChatsServiceBackend.Message msg = null;
                if (!Strings.isNullOrEmpty(messageJson)) {
                    Gson gson = new Gson();
                    msg = gson.fromJson(messageJson, ChatsServiceBackend.Message.class);
                }
                if (msg != null) {
                    ChatRoomActivity.this.handleChatRoomAction(msg,null, uri.getHost(), uri.getQueryParameter("param0"), uri.getQueryParameter("param1"));
                } else {
                    ChatRoomActivity.this.handleAction(uri.getHost(), uri.getQueryParameter("param0"), uri.getQueryParameter("param1"));
                }
            }
        }, start, end, flags);
    }

    /**
     * Runs named chat actions: share (after login, queueing it when needed), reply, report, send
     * red packet and send media. Any other action is posted as a GotoPageEvent with both
     * parameters.
     */
    private void handleAction(String action, String param0, String param1) {
        report(action, "handleChatRoomAction2", ImmutableMap.of("param0", Strings.nullToEmpty(param0), "param1", Strings.nullToEmpty(param1)));
        if ("share_wx".equals(action)) {
            if (!AppServer.hasBaseLogged()) {
                // Queued, not dropped: loadRoomInfo runs it once the login completes.
                pendingAction = () -> shareWechatAfterLogin(param0);
                loginWithWechat();
                return;
            }

            shareWechat(param0);
        } else if ("reply".equals(action)) {
            sendReply(param0, param1);
        } else if ("report".equals(action)) {
            showReportBox();
        } else if ("send_redpack".equals(action)) {
            Intent intent = new Intent(ChatRoomActivity.this, SendRedpacketActivity.class);
            intent.putExtra("roomType", roomType);
            intent.putExtra("roomId", roomId);
            startActivity(intent);
        } else if ("send_media".equals(action)) {
            selectMediaToUpload();
        } else {
            EventBus.getDefault().post(new GotoPageEvent(action, param0, param1));
        }
    }

    /**
     * Lets the user pick one image or video (GIFs included, camera allowed, compressed), then
     * uploads it and posts it as a "file" message with its duration and size, behind a loading
     * popup.
     */
    public void selectMediaToUpload() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(ImageEngines.get())
                .isWithVideoImage(true)
                .isPreviewVideo(true)
                .isGif(true)
                .isUseCustomCamera(false)
                .isWeChatStyle(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .queryMaxFileSize(100)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .isCamera(true)
                .isCompress(true)
                .cutOutQuality(90)
                .minimumCompressSize(500)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result.isEmpty()) {
                            return;
                        }
                        LocalMedia file = result.get(0);
                        String path = "";

                        // GIFs send the original file; other picks prefer the cropped file, then
                        // the compressed one, then the original.
                        if (Strings.nullToEmpty(file.getMimeType()).contains("gif")) {
                            path = file.getPath();
                        } else if (file.isCut()) {
                            path = file.getCutPath();
                        } else if (file.isCompressed()) {
                            path = file.getCompressPath();
                        } else {
                            path = file.getPath();
                        }

                        ChatsServiceBackend.NewMessage message = new ChatsServiceBackend.NewMessage();
                        message.type = "file";
                        message.roomId = ChatRoomActivity.this.roomId;
                        message.roomType = ChatRoomActivity.this.roomType;
                        message.duration = (int)file.getDuration();
                        message.width = file.getWidth();
                        message.height = file.getHeight();

                        BasePopupView loadingPopup = new com.lxj.xpopup.XPopup.Builder(ChatRoomActivity.this)
                                .popupAnimation(PopupAnimation.NoAnimation)
                                .dismissOnTouchOutside(false)
                                .hasShadowBg(true)
                                .dismissOnBackPressed(false)
                                .asLoading(null, R.layout.loading)
                                .show();
                        uploadAndSend(message, path, file.getMimeType(), new FileUploader.UploadCallback() {
                            @Override
                            public void onResult(boolean success, String message, String path) {
                                // If the screen is gone when the upload ends, nothing is touched,
                                // including the popup.
                                if (isDestroyed() || isFinishing()) {
                                    return;
                                }
                                loadingPopup.dismiss();
                                if (success) {
                                    needsScrollToBottom = true;
                                    loadMessagesPage();
                                } else {
                                    if (!Strings.isNullOrEmpty(message)) {
                                        ToastUtils.show(ChatRoomActivity.this, "" + message);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Required by FeedAdLoader.LoadListener; ads are taken from the loader when rows need them, in
     * obtainFeedAd.
     */
    @Override
    public void onAdLoaded(FeedAdLoader loader) {

    }

    @Override
    public void onAdVideoEnd(FeedAdLoader loader) {

    }

}
