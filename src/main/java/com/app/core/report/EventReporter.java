package com.app.core.report;

import com.obbevel.mygold.common.TimeUtils;
import com.obbevel.mygold.utils.Reporter;

import java.util.Map;

/**
 * Reports that the user chose to watch the sign-in reward ad in a chat room.
 */
public final class EventReporter {
    public static void report(Map<String, String> params) {
        Reporter.addLog("ChatRoomActivity", "", 0L, TimeUtils.now(), "signInAd", "click", params);
    }
}
