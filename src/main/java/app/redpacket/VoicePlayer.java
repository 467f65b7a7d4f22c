/*
 * Shows a voice message in a custom dialog and plays its audio with a MediaPlayer tied to that
 * dialog. The bind lambda fills in the sender, the duration and the action buttons. A button click
 * stores its action number in a shared one-element array and dismisses the dialog. The dismiss
 * listener then releases the player and passes that number to the callback. Playback starts
 * asynchronously once the player is prepared.
 */
package app.redpacket;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.CustomDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ApiClient;

/**
 * Plays a voice message in a small dialog with the sender. With actions the dialog also offers
 * reply (1), thumbs up (2) and thumbs down (3); the callback gets the chosen action, or 0, once
 * the dialog is gone.
 */
public final class VoicePlayer {

    public interface ActionCallback {
        void onAction(int action);
    }

    private VoicePlayer() {
    }

    // adId is the room's voice-dialog ad; this dialog shows none.
    public static void show(AppCompatActivity activity, ChatsServiceBackend.Message message, String adId, ActionCallback callback, boolean withActions) {
        MediaPlayer player = new MediaPlayer();
        // A one-element array, so the click lambdas can write the action that the dismiss listener
        // reads. It stays 0 when the dialog is dismissed without an action button.
        int[] action = {0};
        CustomDialog dialog = CustomDialog.build(activity, R.layout.s_dialog_voice, (d, v) -> {
            ImageView avatar = v.findViewById(R.id.avatar);
            if (!Strings.isNullOrEmpty(message.avatar)) {
                ApiClient.getImageLoader().load(message.avatar).into(avatar);
            }
            ((TextView) v.findViewById(R.id.name)).setText(Strings.nullToEmpty(message.name));
            ((TextView) v.findViewById(R.id.duration)).setText(message.duration > 0 ? message.duration + "\"" : "");
            v.findViewById(R.id.actions).setVisibility(withActions ? View.VISIBLE : View.GONE);
            // The order of these ids fixes the action numbers: each button reports its index plus
            // one.
            int[] ids = {R.id.reply, R.id.like, R.id.dislike};
            for (int i = 0; i < ids.length; i++) {
                // a copies i + 1 on each pass because a lambda can capture only an effectively
                // final local.
                int a = i + 1;
                v.findViewById(ids[i]).setOnClickListener(b -> {
                    action[0] = a;
                    d.doDismiss();
                });
            }
            v.findViewById(R.id.close).setOnClickListener(b -> d.doDismiss());
        });
        // The player is released whenever the dialog is dismissed, close button included, before
        // the callback runs.
        dialog.setOnDismissListener(() -> {
            player.release();
            if (callback != null) {
                callback.onAction(action[0]);
            }
        });
        dialog.show();
        // A non-empty file field is preferred; otherwise value is used as the audio source.
        String src = !Strings.isNullOrEmpty(message.file) ? message.file : message.value;
        try {
            // A null source becomes an empty string. Errors from the setup calls are caught and
            // printed, and the dialog stays open without playing.
            player.setDataSource(Strings.nullToEmpty(src));
            // start is called from the prepared listener because prepareAsync returns before the
            // audio is ready.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void play(AppCompatActivity activity, ChatsServiceBackend.Message message, String adId, ActionCallback callback, boolean withActions) {
        show(activity, message, adId, callback, withActions);
    }
}
