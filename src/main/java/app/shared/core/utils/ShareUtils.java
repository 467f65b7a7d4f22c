package app.shared.core.utils;

import android.app.Activity;
import android.content.Intent;

import com.obbevel.mygold.utils.ToastUtils;

/**
 * Shares the invite through WeChat: the text is on the clipboard already, so WeChat is opened
 * for the user to paste it.
 */
public final class ShareUtils {
    public static void share(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            ToastUtils.show(activity, "邀请内容已复制，请粘贴发送给好友");
            return;
        }
        ToastUtils.show(activity, "邀请内容已复制，请在微信中粘贴发送");
        activity.startActivity(intent);
    }
}
