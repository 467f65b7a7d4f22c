package app.common.core;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.MessageDialog;
import com.obbevel.mygold.event.LoginRequiredEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown to a logged-out user who taps the read timer: what the tasks pay, and a way to log in.
 */
public final class SampleTaskDialog {
    private SampleTaskDialog() {
    }

    public static void show(AppCompatActivity activity) {
        MessageDialog.show(activity, "做任务赚金币", "1. 看视频、读资讯，计时满一圈得金币\n2. 每日签到领活跃度\n3. 邀请好友得奖励\n\n登录后即可开始赚金币", "立即登录", "稍后再说")
                .setOnOkButtonClickListener((dialog, v) -> {
                    EventBus.getDefault().post(new LoginRequiredEvent(false));
                    return false;
                });
    }
}
