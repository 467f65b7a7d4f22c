/*
 * Static, process-wide bookkeeping for ads watched on chat messages. The caller first stores the
 * current message's params through setParams, report or clearLastAd. recordAdShow and recordReward
 * then build a record from those params and the ad info, increase the per-message show and reward
 * counters, and queue the record as JSON. isShown and check read the counters. Any of the four
 * upload entry points sends the whole queue in one request and puts the records back at the front
 * of the queue if the request fails.
 */
package app.redpacket;

import android.app.Activity;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Records which chat message each ad was watched for, and reports the records to the server,
 * which pays for them. setParams names the message of the next ad.
 */
public final class AdRecordUtils {
    /**
     * Params of the message the next ad is for. record reads the keys roomType, roomId, msgId,
     * msgUid and adPos. The map is only replaced, never changed in place.
     */
    private static Map<String, String> params = new HashMap<>();
    /**
     * Show and reward counts keyed by roomType/roomId/msgId. They are kept only in memory.
     */
    private static final Map<String, Integer> shows = new HashMap<>();
    private static final Map<String, Integer> rewards = new HashMap<>();
    /**
     * Gson JSON of records not yet sent successfully, oldest first.
     */
    private static final List<String> pending = new ArrayList<>();
    /**
     * True while a report request is out, so only one request runs at a time. Records queued in
     * the meantime wait for the next upload call.
     */
    private static boolean reporting;

    public static void setParams(Map<String, String> p) {
        // Copies p, so later changes to the caller's map do not affect the stored params. A null p
        // throws here.
        params = new HashMap<>(p);
    }

    // The message an ad is about to be watched for.
    public static void report(Map<String, String> p) {
        // The same as setParams; nothing is sent here.
        setParams(p);
    }

    /**
     * Returns a copy, so callers cannot change the stored params.
     */
    public static Map<String, String> getReportParams() {
        return new HashMap<>(params);
    }

    // Forgets the message of the last ad; the next one is for p (none when null).
    public static void clearLastAd(Map<String, String> p) {
        // Unlike setParams, this accepts null and then leaves the params empty.
        params = p == null ? new HashMap<>() : new HashMap<>(p);
    }

    public static void recordAdShow(ATAdInfo info) {
        record(params, info, false);
    }

    /**
     * Uses extra instead of the stored params and leaves those params unchanged. It still counts
     * as a show.
     */
    public static void recordImpression(ATAdInfo info, Map<String, String> extra) {
        record(extra, info, false);
    }

    public static void recordReward(ATAdInfo info) {
        record(params, info, true);
    }

    /** Whether an ad has been shown count times for this message. */
    public static boolean isShown(String roomType, String roomId, String msgId, String adPos, int count) {
        // adPos is not part of the key, so all ad positions of a message share one count.
        // isShown(..., 2) becomes true after the second recorded show.
        Integer n = shows.get(key(roomType, roomId, msgId));
        return n != null && n >= count;
    }

    /** Whether a reward ad has been watched to the end count times for this message. */
    public static boolean check(String roomType, String roomId, String msgId, String adPos, int count) {
        Integer n = rewards.get(key(roomType, roomId, msgId));
        return n != null && n >= count;
    }

    /**
     * notifyReward, checkAd, checkRecord and refresh all just start an upload. The activity is
     * used only for the toast.
     */
    public static void notifyReward(Activity activity) {
        upload(activity);
    }

    public static void checkAd(Activity activity) {
        upload(activity);
    }

    public static void checkRecord(Activity activity) {
        upload(activity);
    }

    public static void refresh(Activity activity) {
        upload(activity);
    }

    private static String key(String roomType, String roomId, String msgId) {
        // Nulls become empty strings, so ("a", null, "m") and ("a", "", "m") both map to the key
        // "a//m".
        return Strings.nullToEmpty(roomType) + "/" + Strings.nullToEmpty(roomId) + "/" + Strings.nullToEmpty(msgId);
    }

    private static void record(Map<String, String> p, ATAdInfo info, boolean reward) {
        // A null map is read as empty, so every field of the record becomes "".
        Map<String, String> m = p == null ? new HashMap<>() : p;
        ChatsServiceBackend.AdRecode r = new ChatsServiceBackend.AdRecode();
        r.roomType = Strings.nullToEmpty(m.get("roomType"));
        r.roomId = Strings.nullToEmpty(m.get("roomId"));
        r.msgId = Strings.nullToEmpty(m.get("msgId"));
        r.msgUid = Strings.nullToEmpty(m.get("msgUid"));
        r.adPos = Strings.nullToEmpty(m.get("adPos"));
        r.adInfo = info == null ? "" : info.toString();
        String k = key(r.roomType, r.roomId, r.msgId);
        // Every record counts as a show, including reward records, so recordReward raises both
        // counters.
        shows.put(k, shows.containsKey(k) ? shows.get(k) + 1 : 1);
        if (reward) {
            rewards.put(k, rewards.containsKey(k) ? rewards.get(k) + 1 : 1);
        }
        pending.add(new Gson().toJson(r));
    }

    // Sends the pending records; they are kept for the next try when the request fails.
    private static void upload(Activity activity) {
        // Returns when there is nothing to send or a request is still out. pending keeps
        // collecting records meanwhile.
        if (reporting || pending.isEmpty()) {
            return;
        }
        reporting = true;
        ChatsServiceBackend.ReportRewardReq req = new ChatsServiceBackend.ReportRewardReq();
        // The records are copied and the queue is then cleared. Records added while the request is
        // out stay in pending and are not sent twice.
        req.recodes = new ArrayList<>(pending);
        pending.clear();
        ApiClient.getInstance().create(ChatsServiceBackend.class).reportReward(req).enqueue(new Callback<ChatsServiceBackend.ReportRewardRes>() {
            @Override
            public void onResponse(Call<ChatsServiceBackend.ReportRewardRes> call, Response<ChatsServiceBackend.ReportRewardRes> response) {
                reporting = false;
                ChatsServiceBackend.ReportRewardRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    // Failed records go back in front of any records added meanwhile, which keeps
                    // the queue oldest first for the next upload.
                    pending.addAll(0, req.recodes);
                    return;
                }
                // The server's message is shown as a toast only when it is non-empty and an
                // activity was given.
                if (activity != null && !Strings.isNullOrEmpty(res.message)) {
                    Toast.makeText(activity, res.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.ReportRewardRes> call, Throwable t) {
                reporting = false;
                // A network failure requeues the records the same way an unsuccessful response
                // does.
                pending.addAll(0, req.recodes);
            }
        });
    }
}
