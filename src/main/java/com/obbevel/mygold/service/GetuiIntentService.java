/*
 * Handles callbacks from the Getui push SDK's intent service. When a client id arrives, it is
 * cached in MMKV under "pushcid" and uploaded to the backend. A successful alias binding triggers
 * an openpush request, and the outcome of that request sets AppServer's push flag. Pass-through
 * JSON payloads become EventBus events: chat messages are posted as they are, and every other type
 * is posted as a ChatNoticeEvent. Notification arrival and clicks, online state, the service pid
 * and feedback command results are only logged.
 */
package com.obbevel.mygold.service;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.obbevel.mygold.chat.ChatMessage;
import com.tencent.mmkv.MMKV;

import com.obbevel.mygold.event.ChatNoticeEvent;

import com.obbevel.mygold.utils.ApiClient;



public class GetuiIntentService extends GTIntentService {

    /**
     * Log tag used by every Log call in this service.
     */
    private static final String TAG = "GetuiSdkDemo";
    private static int cnt;
    public boolean cidSend = false;

    public GetuiIntentService() {

    }

    private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();
        // Only a result code of "0" starts the openpush request; any other code leaves the push
        // flag as it was.
        if (code.equals("0")) {
            {
                // The local flag is set before the request and is reset if openpush fails.
                AppServer.setPush(true);
                ApiClient.getInstance().create(PushServiceBackend.class).openpush().enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        AppServer.setPush(false);
                    }
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Retrofit treats non-2xx statuses as unsuccessful, so an HTTP error
                        // reverts the flag just as a network failure in onFailure does.
                        if (!response.isSuccessful()) {
                            AppServer.setPush(false);
                        }
                    }
                });
            }
        }
    }

    private void feedbackResult(FeedbackCmdMessage feedbackCmdMessage) {
        String appid = feedbackCmdMessage.getAppid();
        String taskid = feedbackCmdMessage.getTaskId();
        String actionid = feedbackCmdMessage.getActionId();
        String result = feedbackCmdMessage.getResult();
        long timestamp = feedbackCmdMessage.getTimeStamp();
        String cid = feedbackCmdMessage.getClientId();

        // Each field goes on its own line of a single debug log entry; nothing else is done with
        // feedback results.
        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = "
                + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    private void sendMessage(String msg, int what) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = msg;
    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();
    }

    private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();
    }

    /**
     * 通知到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        String appid = gtNotificationMessage.getAppid();
        String taskid = gtNotificationMessage.getTaskId();
        String messageid = gtNotificationMessage.getMessageId();
        String pkg = gtNotificationMessage.getPkgName();
        String cid = gtNotificationMessage.getClientId();
        String title = gtNotificationMessage.getTitle();
        String content = gtNotificationMessage.getContent();

        Log.d(TAG, "onNotificationMessageArrived -> appid = " + appid
                 + "\ntaskid = " + taskid
                 + "\nmessageid = " + messageid
                 + "\npkg = " + pkg
                 + "\ncid = " + cid
                 + "\ntitle = " + title
                 + "\ncontent = " + content);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        String appid = gtNotificationMessage.getAppid();
        String taskid = gtNotificationMessage.getTaskId();
        String messageid = gtNotificationMessage.getMessageId();
        String pkg = gtNotificationMessage.getPkgName();
        String cid = gtNotificationMessage.getClientId();
        String title = gtNotificationMessage.getTitle();
        String content = gtNotificationMessage.getContent();

        Log.d(TAG, "onNotificationMessageClicked -> appid = " + appid
                + "\ntaskid = " + taskid
                 + "\nmessageid = " + messageid
                 + "\npkg = " + pkg
                 + "\ncid = " + cid
                 + "\ntitle = " + title
                 + "\ncontent = " + content);
    }

    /**
     * 个推cid回调
     */
    @Override
    public void onReceiveClientId(Context context, String s) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + s);
        // Request body for the backend; it carries only the new client id.
        PushServiceBackend.UpdateCidReq req= new PushServiceBackend.UpdateCidReq();
        req.cid = s;
        {
            // multi-process mode, no encryption key
            MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
            // Concatenating with "" stores the text "null" if the SDK ever passes null, so the key
            // never holds a null value.
            kv.putString("pushcid", s + "");
            kv.commit();
        }
        // Neither callback acts, so a failed upload is neither retried nor reported here, though
        // the id stays cached in MMKV.
        ApiClient.getInstance().create(PushServiceBackend.class).updateCid(req).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }
        });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Log.d(TAG, "onReceiveOnlineState -> " + (b ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + gtCmdMessage);

        // The action code picks the handler, and the message is cast to that handler's subtype;
        // this relies on the SDK pairing each code with that subtype, otherwise the cast throws
        // ClassCastException.
        int action = gtCmdMessage.getAction();

        if (action == 10009) {
            setTagResult((SetTagCmdMessage) gtCmdMessage);
        } else if (action == 10010) {
            bindAliasResult((BindAliasCmdMessage) gtCmdMessage);
        } else if (action == 10011) {
            unbindAliasResult((UnBindAliasCmdMessage) gtCmdMessage);
        } else if ((action == 10006)) {
            // Action codes other than the four listed fall through and are only logged above.
            feedbackResult((FeedbackCmdMessage) gtCmdMessage);
        }
    }

    /**
     * 透传消息到达
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
        String payload = new String(gtTransmitMessage.getPayload());
        // Gson returns null for an empty payload, which the check below skips. Malformed JSON is
        // ignored too.
        ChatMessage chatMessage;
        try {
            chatMessage = new Gson().fromJson(payload, ChatMessage.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (chatMessage != null) {
            // Calling equals on the literal tolerates a null msgType; such payloads, like every
            // type other than "message", are posted as a notice instead.
            if ("message".equals(chatMessage.msgType)) {
                EventBus.getDefault().post(chatMessage);
            } else {
                ChatNoticeEvent event = new ChatNoticeEvent();
                event.icon = chatMessage.icon;
                event.title = chatMessage.title;
                event.desc = chatMessage.desc;
                // The chat message's action field becomes the event's page; the other fields are
                // copied under the same names.
                event.page = chatMessage.action;
                event.param0 = chatMessage.param0;
                event.param1 = chatMessage.param1;
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {
        Log.d(TAG, "onReceiveServicePid -> " + i);
    }
}
