/*
 * Process-wide sound and vibration helper built on one shared SoundPool. Each play method first
 * loads the pool lazily, then stays quiet if the in-memory silenced flag is set or the MMKV
 * "keepsilent" preference is true. Only after those checks does it play its preloaded sound or
 * vibrate.
 */
package app.redpacket;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.obbevel.duoduo.R;
import com.tencent.mmkv.MMKV;

public class SoundPlayer {
    /**
     * Created once by loadSounds; null until the first play or vibrate call.
     */
    public static SoundPool soundPool;
    /**
     * In-memory switch, separate from the persisted "keepsilent" preference; both must allow
     * sound.
     */
    public static boolean silenced;
    public static int buttonSoundId;
    public static int messageSoundId;
    public static int goldSoundId;
    public static int redpacketSoundId;
    public static int shipSoundId;

    /**
     * Idempotent: the null check means sounds load only on the first call, and later calls return
     * at once.
     */
    public static void loadSounds(Context context) {
        if (soundPool == null) {
            // Allows up to five sounds to play at once on the music stream.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            buttonSoundId = soundPool.load(context, R.raw.button, 1);
            messageSoundId = soundPool.load(context, R.raw.message, 1);
            goldSoundId = soundPool.load(context, R.raw.gold, 1);
            redpacketSoundId = soundPool.load(context, R.raw.redpacket, 1);
            shipSoundId = soundPool.load(context, R.raw.ship, 1);
        }

    }

    public static void silence() {
        silenced = true;
    }

    public static void unsilence() {
        silenced = false;
    }


    public static void playButtonSound(Context context) {
        loadSounds(context);
        if (silenced) return;
        // The preference is read on every call, so a change takes effect on the next sound without
        // reloading.
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null);
        if(mmkv.getBoolean("keepsilent",false))return;
        // Full volume on both channels, priority 0, no looping, normal playback rate.
        soundPool.play(buttonSoundId, 1.0f, 1.0f, 0, 0, 1);
    }

    public static void playGoldSound(Context context) {
        loadSounds(context);
        if (silenced) return;
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null);
        if(mmkv.getBoolean("keepsilent",false))return;
        soundPool.play(goldSoundId, 1.0f, 1.0f, 0, 0, 1);
    }

    /**
     * Goes through loadSounds and both silence checks like the sound methods, even though it plays
     * no sound.
     */
    public static void vibrate(Context context) {
        loadSounds(context);
        if (silenced) return;
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null);
        if(mmkv.getBoolean("keepsilent",false))return;
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Pattern {0, 200}: no initial delay, one 200 ms vibration, and -1 means no
                // repeat.
                vibrator.vibrate(new long[]{0, 200}, -1);
            }
        } catch (Exception exception) {
            // Any failure while vibrating is printed and swallowed, so callers never see an
            // exception.
            exception.printStackTrace();
        }
    }

    /**
     * Same guard sequence as playButtonSound, using the red packet sound.
     */
    public static void playRedpacketSound(Context context) {
        loadSounds(context);
        if (silenced) return;
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null);
        if(mmkv.getBoolean("keepsilent",false))return;
        soundPool.play(redpacketSoundId, 1.0f, 1.0f, 0, 0, 1);
    }

    /**
     * Same guard sequence as playButtonSound, using the message sound.
     */
    public static void playMessage(Context context) {
        loadSounds(context);
        if (silenced) return;
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null);
        if(mmkv.getBoolean("keepsilent",false))return;
        soundPool.play(messageSoundId, 1.0f, 1.0f, 0, 0, 1);
    }

    /**
     * Same guard sequence as playButtonSound, using the ship sound.
     */
    public static void playShipSound(Context context) {
        loadSounds(context);
        if (silenced) return;
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null);
        if(mmkv.getBoolean("keepsilent",false))return;
        soundPool.play(shipSoundId, 1.0f, 1.0f, 0, 0, 1);
    }

}
