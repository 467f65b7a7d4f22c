/*
 * Buffers analytics events in memory and posts them in batches, as a JSON array, to reports/v2.
 * addLog appends to a synchronized list and calls upload once ten or more events are waiting.
 * upload drains the list into a single body held in pendingBody. The uploading flag lets only one
 * request run at a time. pendingBody is cleared only when a response arrives, so after a failure
 * the next upload sends the same batch again while new events keep queuing.
 */
package com.obbevel.mygold.utils;

import com.google.gson.Gson;

import com.obbevel.mygold.common.TimeUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Reporter {
    public static class LogItem {
        public String page;
        public String refer;
        public long pageSession;
        public long pageTime;
        public String action;
        public long clock;
        public long localtime;
        public String event;
        public Map<String, String> context;
    }

    public static volatile RequestBody pendingBody;
    public static List<LogItem> pendingLogs = Collections.synchronizedList(new LinkedList<>());
    public static volatile boolean uploading = false;

    public static void addLog(String page, String refer, long pageSession, long pageTime, String event, String action, Map<String, String> context) {
        // Logs before the null check, so a null context prints as null.
        Logger.d("%s, %s, %s: %s",page, event, action, new Gson().toJson(context));
        if (context == null) {
            context = new HashMap<>();
        }
        LogItem logItem = new LogItem();
        logItem.page = page;
        logItem.refer = refer;
        logItem.pageSession = pageSession;
        logItem.pageTime = pageTime;
        logItem.event = event;
        logItem.action = action;
        logItem.context = context;
        logItem.clock = TimeUtils.getClock();
        logItem.localtime = System.currentTimeMillis() / 1000;
        pendingLogs.add(logItem);
        // Only the count triggers a send; fewer than 10 events stay queued until upload is called
        // directly.
        if (pendingLogs.size() >= 10) {
            upload();
        }
    }

    public synchronized static void upload() {
        // A call made during a request returns at once, and its events wait in pendingLogs for a
        // later batch.
        if (uploading) {
            return;
        }

        uploading = true;

        if (pendingBody == null) {
            List<LogItem> logs;
            // Copies and clears under the list's own lock, so no add can land between the two
            // steps and be lost.
            synchronized (pendingLogs) {
                logs = new LinkedList<>(pendingLogs);
                pendingLogs.clear();
            }
            pendingBody = RequestBody.create(MediaType.parse("application/octet-stream"), new Gson().toJson(logs));
        }

        try {
            Request request = new Request.Builder().url(ApiClient.getInstance().baseUrl().resolve("reports/v2")).method("POST", ApiClient.toRequestBody(ApiClient.readBody(pendingBody))).build();
            ApiClient.httpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    uploading = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any response, even an error status, clears the batch.
                    pendingBody = null;
                    uploading = false;
                    response.close();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
