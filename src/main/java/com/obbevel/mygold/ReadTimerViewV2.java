/*
 * Shows a floating reading timer over whichever activity is showing content, and syncs each timing
 * round with a backend that decides the cycle length, the amount earned and when a reward is
 * pending. Activity lifecycle callbacks record the resumed activity and pause the timer when the
 * host activity pauses or stops. EventBus video events drive onPageChanged, which moves the view
 * onto the right activity and asks the backend for the starting state. Each completed round is
 * reported and its response goes through applyTimerState. Claiming a pending reward plays a reward
 * video and then reports completion in grantAdReward. The last server state is kept in timerState
 * and sent back with the next request.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.service.ReadTimerState;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mmkv.MMKV;

import app.common.core.AppSwitches;
import app.common.core.SampleTaskDialog;
import ad.feed.AdLoader;
import ad.feed.RewardVideoManager;
import app.common.core.event.EggEvent;
import com.obbevel.mygold.event.GotoPageEvent;
import app.common.core.event.HideEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import app.common.core.event.RewardAdEvent;
import app.common.core.event.RewardEvent;
import app.common.core.event.VideoPauseMessage;
import app.client.core.event.VideoPlayMessage;
import app.common.core.event.VideoResumeMessage;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import app.common.core.util.EventBusRegistrar;
import app.common.core.util.ReadTimerHost;
import com.obbevel.mygold.utils.ToastUtils;
import app.common.core.widget.ToastView;

import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

@SuppressWarnings({"EmptyMethod", "FieldCanBeLocal"})
public class ReadTimerViewV2 extends MoveableTimerView implements ReadTimerHost {
    // Id of the content being timed; it is updated in onPageChanged only after the disabled and
    // no-activity checks pass.
    String contentId = "";
    String pageType = "";
    Application application;
    // Last activity seen in onActivityResumed, which may differ from the activity the view is
    // attached to.
    Activity resumedActivity;
    // Activity whose decor view currently holds this view; it is set only in attachTo and returned
    // by getActivity.
    Activity foregroundActivity;
    // True while the server reports status 2 (a reward waiting to be claimed). It limits vibration
    // and showTimer to the first status-2 response and sends onTimerStart into the reward path.
    boolean rewardPending = false;
    ToastView toastView = null;
    // Last state from the server, sent with each request. It is set to null after a failed
    // request, so the next request carries no prior state.
    ReadTimerState timerState;
    // Class name of an activity the view should move to once it resumes; it is cleared when that
    // happens.
    String pageName;
    // Rounds counted since the last onTimerStart or reward dialog; used to show a reward dialog
    // after 25 rounds.
    int roundCount = 0;
    // Pending delayed post of an EggEvent; it is kept so a later response can cancel or replace
    // it.
    Runnable eggRunnable;

    public ReadTimerViewV2(Application application) {
        super(application);
        registerLifecycleCallbacks(application);
    }

    private Activity getActivity() {
        return foregroundActivity;
    }

    // Reads a multi-process MMKV flag on each call, so a change made in another process applies at
    // the next check.
    private boolean isRecommendDisabled() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("disable_recommend", false);
    }

    // Applies a server state in a fixed order: add the earned amount, start or stop the cycle, set
    // the note text, then handle status 1 (reset and clear the pending reward) or status 2 (mark
    // the reward pending), and finally show any message. A null state skips all of this but still
    // clears timerState.
    private void applyTimerState(ReadTimerState state) {
        if (state != null) {
            if (state.amount != 0) {
                addAmount(state.amount);
            }

            if (state.status == 0) {
                stopTimer();
                setProcess(0);
            } else {
                // Status 2 with ver 2 stops the timer and skips the cycle restart, so the round
                // waits for the reward to be claimed.
                if (state.status == 2 && state.ver == 2) {
                    stopTimer();
                } else {
                    if (state.cycle != 0) {
                        // A negative pos restarts the cycle from its beginning, while pos 0 or
                        // above resumes at that position inside the cycle.
                        if (state.pos < 0) {
                            startCycle(state.cycle);
                        } else {
                            startCyclePos(state.cycle, state.pos);
                        }
                        startTimer();
                    }
                }
            }

            setText(state.note);

            if (state.status == 1) {
                resetTimer();
                rewardPending = false;
            } else if (state.status == 2) {
                setVersion(state.ver);
                showTimer();
                // Vibrates only when the reward first becomes pending, not on every later status-2
                // response. The pattern waits 0 ms, vibrates 200 ms, pauses 100 ms and vibrates
                // 200 ms, and -1 means it does not repeat.
                if (!rewardPending) {
                    if (AppServer.getConfig(getContext()).vibrate) {
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
                        long[] pattern = {0, 200, 100, 200};
                        vibrator.vibrate(pattern, -1);
                    }
                }
                setProcess(0);
                rewardPending = true;
            }

            if (!Strings.isNullOrEmpty(state.message)) {
                showToast(state.message);
            }
        }
        // Stored even when null, so a null body also clears the state sent with the next request.
        timerState = state;
    }

    @Override
    public void onRoundComplete() {
        // Users who are not logged in get a login prompt toast; the round is not counted or
        // reported.
        if (!AppServer.hasBaseLogged()) {
            showToast("登录领现金红包");
            return;
        }

        roundCount += 1;
        Logger.d("roundComplete");

        ApiClient.getInstance().create(ReadTimerBackend.class).report(ReadTimerBackend.ReadRequest.create(pageType, contentId, (int) getCurrentProgressTime(), timerState)).enqueue(new ApiCallback<ReadTimerState>(getActivity()) {
            @Override
            public void onResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    ReadTimerState state = response.body();
                    applyTimerState(state);
                    // Once 25 or more rounds have passed, the next response with a non-zero amount
                    // shows a reward dialog and resets the count. If the amount is 0, the count
                    // keeps growing until one is non-zero.
                    if (roundCount >= 25) {
                        if (state != null) {
                            if (state.amount != 0) {
                                roundCount = 0;
                                RewardGotDialogV2.showRewardGot(ReadTimerViewV2.this.getActivity(), "watchdog", state.amount, state.balance, 0, "").show();
                            }
                        }
                    }
                } else {
                    timerState = null;
                    Logger.e("request %s failed with %s", call.request().url(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ReadTimerState> call, Throwable t) {
                timerState = null;
                Logger.e(t, "request %s failed", call.request().url());
            }
        });
    }

    // Called once from the constructor. It registers for EventBus events, keeps the application
    // and installs lifecycle callbacks before handing this object to attachTimer.
    private void registerLifecycleCallbacks(@NonNull Application application) {
        EventBusRegistrar.register(this);

        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Recorded before the recommend check, so resumedActivity stays current even while
                // the timer feature is switched off.
                resumedActivity = activity;

                if (isRecommendDisabled()) {
                    return;
                }

                // Completes a move that onPageChanged deferred because the target activity was not
                // yet in front. The view is removed from its old parent first, because a view can
                // have only one parent.
                if (pageName != null && activity.getClass().getName().equals(pageName)) {
                    pageName = null;
                    ViewGroup viewGroup = (ViewGroup) getParent();
                    if (viewGroup != null) {
                        viewGroup.removeView(ReadTimerViewV2.this);
                    }
                    attachTo(activity, (ViewGroup) activity.getWindow().getDecorView());
                }

                // The timer resumes only in the activity hosting the view and only while the view
                // is visible, so it stays stopped while hidden by HideEvent or during reward
                // handling.
                if (foregroundActivity == activity) {
                    if (getVisibility() == View.VISIBLE) {
                        resumeTimer();
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (foregroundActivity == activity) {
                    stopTimer();
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (foregroundActivity == activity) {
                    stopTimer();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
        attachTimer(this);
    }

    @Override
    public void onTimerStart() {
        roundCount = 0;
        if (!AppServer.hasBaseLogged()) {
            if (AppServer.getConfig(getContext()).showSampleTasks && !AppSwitches.disabled && !AppServer.isDuoduoVersion()) {
                if (getActivity() instanceof AppCompatActivity) {
                    SampleTaskDialog.show((AppCompatActivity) getActivity());
                }
            } else {
                EventBus.getDefault().post(new LoginRequiredEvent(false));
            }
            return;
        }
        if (rewardPending) {
            // Hidden while the reward is claimed; grantAdReward's dialog callback makes it visible
            // again.
            setVisibility(View.INVISIBLE);

            if (getVersion() == 2) {
                grantAdReward();
            } else {
                ToastUtils.showToast(getContext(), "广告播完后发放金币", Toast.LENGTH_SHORT);

                RewardVideoManager.show(getActivity(), "YOUR_REWARD_AD_PLACEMENT_ID", new AdLoader.AdListener() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onError() {
                        // An ad error still grants the reward; only a skipped ad loses it.
                        rewardPending = false;
                        grantAdReward();
                    }

                    @Override
                    public void onClosed(boolean isSkipped) {
                        rewardPending = false;
                        if (isSkipped) {
                            ToastUtils.show(getActivity(), "跳过广告无法获得奖励");
                        } else {
                            grantAdReward();
                        }
                    }
                });
            }
        } else {
            if (!AppServer.isDuoduoVersion()) {
                if (AppServer.getConfig(getContext()).showSampleTasks && !AppSwitches.disabled) {
                    if (getActivity() instanceof AppCompatActivity) {
                        SampleTaskDialog.show((AppCompatActivity) getActivity());
                    }
                } else {
                    EventBus.getDefault().post(new GotoPageEvent("my"));
                }
            }
        }
    }

    @Override
    public void onTimerStop() {
    }

    // Clamps pausePos to 60000; for example 90000 becomes 60000. If the named class is already
    // resumed but not hosting the view, the view moves there now; otherwise pageName defers the
    // move to onActivityResumed. Logged-out users get a local 20000 ms cycle with no server call.
    public void onPageChanged(String className, String type, String contentId, int pausePos) {
        Logger.d("onNewPage %s, %s, %d", className, contentId, pausePos);
        if (pausePos > 60000) {
            pausePos = 60000;
        }

        setType(type);

        if (resumedActivity != null && resumedActivity.getClass().getName().equals(className) && !resumedActivity.isDestroyed() && !resumedActivity.isFinishing()) {
            if (foregroundActivity != resumedActivity) {
                ViewGroup viewGroup = (ViewGroup) getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(this);
                }
                attachTo(resumedActivity, (ViewGroup) resumedActivity.getWindow().getDecorView());
            }
        }

        // If the class does not match the host activity, the view is left as it is until the
        // deferred attach happens.
        if (foregroundActivity == null || !foregroundActivity.getClass().getName().equals(className)) {
            pageName = className;
        } else {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
        }

        if (AppSwitches.disabled) {
            return;
        }

        if (foregroundActivity == null) {
            return;
        }

        this.contentId = contentId;
        setPausePos(pausePos);

        if (!AppServer.hasBaseLogged()) {
            startCycle(20000);
            startTimer();
            return;
        }

        setVisibility(View.VISIBLE);
        // Handles the read response as applyTimerState does, with some differences. It starts a
        // cycle only when the timer is not already running, so switching content does not restart
        // a running round. It never vibrates or resets. It skips all UI work when the host
        // activity is gone, but still stores the state.
        ApiClient.getInstance().create(ReadTimerBackend.class).read(ReadTimerBackend.ReadRequest.create(pageType, contentId, (int) getCurrentProgressTime(), timerState)).enqueue(new ApiCallback<ReadTimerState>(getActivity()) {
            @Override
            public void onResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    setVisibility(View.VISIBLE);
                    ReadTimerState state = response.body();

                    if (state != null) {
                        Activity activity = ReadTimerViewV2.this.getActivity();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            // do nothing
                        } else {
                            if (state.amount != 0) {
                                addAmount(state.amount);
                            }

                            setText(state.note);

                            if (state.status == 0) {
                                stopTimer();
                            } else {
                                if (state.cycle != 0) {
                                    if (!isTimerRunning()) {
                                        if (state.pos < 0) {
                                            startCycle(state.cycle);
                                        } else {
                                            startCyclePos(state.cycle, state.pos);
                                        }
                                        startTimer();
                                    }
                                }
                            }

                            if (state.status == 2 && state.ver == 2) {
                                stopTimer();
                            }

                            if (state.status == 2 && !rewardPending) {
                                setVersion(state.ver);
                                showTimer();
                                rewardPending = true;
                            }

                            if (!Strings.isNullOrEmpty(state.message)) {
                                showToast(state.message);
                            } else {
                                // Marks the one-time timer tip as done the first time a response
                                // has no message.
                                if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("first_tip_for_timer", 0) == 0) {
                                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("first_tip_for_timer", 1).commit();
                                }
                            }

                            // Each response replaces any scheduled egg. For example, eggDelay 5000
                            // and eggDur 10 post an EggEvent carrying 10 after 5 seconds, unless a
                            // later response without showEgg cancels it first.
                            if (!state.showEgg) {
                                if (eggRunnable != null) {
                                    removeCallbacks(eggRunnable);
                                    eggRunnable = null;
                                }
                            } else {
                                if (eggRunnable != null) {
                                    removeCallbacks(eggRunnable);
                                }
                                eggRunnable = () -> {
                                    EventBus.getDefault().post(new EggEvent(state.eggDur));
                                };
                                postDelayed(eggRunnable, state.eggDelay);
                            }
                        }
                    }

                    timerState = state;
                } else {
                    try {
                        Logger.e("request %s failed with %s,%s", call.request().url(), response.message(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ReadTimerState> call, Throwable t) {
                Logger.e(t, "request %s failed", call.request().url());
            }
        });
    }

    // Resets the timer and clears the pending flag before the request, so a failed request leaves
    // the reward unclaimed locally. The response amount is zeroed before applyTimerState, so it is
    // not added to the running total there. It is shown in the reward dialog, and the dialog
    // callback shows the view again and restarts the cycle from the returned cycle and pos.
    public void grantAdReward() {
        resetTimer();
        rewardPending = false;
        ApiClient.getInstance().create(ReadTimerBackend.class).reportRewardAdComplete(ReadTimerBackend.ReadRequest.create(pageType, contentId, (int) getCurrentProgressTime(), timerState)).enqueue(new ApiCallback<ReadTimerState>(getActivity()) {
            @Override
            public void onResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    ReadTimerState state = response.body();
                    if (state != null) {
                        int amount = state.amount;
                        state.amount = 0;
                        // The message is cleared unless status is 0, so the reward dialog is not
                        // paired with a toast in the usual case.
                        if (state.status != 0) {
                            state.message = "";
                        }
                        applyTimerState(state);
                        if (amount != 0) {
                            if (state.ver == 2) {
                                stopTimer();
                            }

                            EventBus.getDefault().post(new RewardEvent());
                            RewardGotDialogV2.showRewardGotWithCallback(ReadTimerViewV2.this.getActivity(), "readtimer", amount, state.balance, state.adMode, state.adCode, () -> {
                                setVisibility(VISIBLE);
                                EventBus.getDefault().post(new RewardAdEvent());

                                if (state != null) {
                                    if (state.pos < 0) {
                                        startCycle(state.cycle);
                                    } else {
                                        startCyclePos(state.cycle, state.pos);
                                    }
                                    startTimer();
                                }
                            }).show();
                        }
                    }
                } else {
                    timerState = null;
                    Logger.e("request %s failed with %s", call.request().url(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ReadTimerState> call, Throwable t) {
                timerState = null;
                Logger.e(t, "request %s failed", call.request().url());
            }
        });
    }

    // Logs every pause. A logged-in user sees the pause hint toast only once, because the MMKV
    // flag is set before it is shown.
    @Override
    public void onTimerPause() {
        Reporter.addLog("", "", 0, 0, "timer", "pause", null);
        if (AppServer.hasBaseLogged()) {
            if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("first_tip_for_pause", 0) == 0) {
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("first_tip_for_pause", 1).commit();
                showToast("转圈暂停了，需要换一条内容才会继续转");
            }
        }
    }

    // Dismisses the previous toast first, so this view shows at most one ToastView at a time.
    public void showToast(String message) {
        if (toastView != null) {
            toastView.dismiss();
        }
        toastView = ToastView.show(getActivity(), this, message, 0, 2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHide(HideEvent event) {
        setVisibility(INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPauseMessage(VideoPauseMessage event) {
        stopTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(VideoPlayMessage event) {
        if (isRecommendDisabled()) {
            return;
        }

        // A pausePos of 0 is replaced by 21000 before onPageChanged runs its 60000 clamp.
        onPageChanged(event.className, event.type, event.contentId, event.pausePos == 0 ? 21000 : event.pausePos);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoResumeMessage(VideoResumeMessage event) {
        if (isRecommendDisabled()) {
            return;
        }

        // Made visible only when the host activity is also the resumed one, but the timer resumes
        // in either case.
        if (foregroundActivity == resumedActivity) {
            setVisibility(View.VISIBLE);
        }

        resumeTimer();
    }

    @Override
    public void attachTo(Activity activity, ViewGroup container) {
        foregroundActivity = activity;
        super.attachTo(activity, container);
    }

    public void setType(String pageType) {
        this.pageType = pageType;
    }
}
