/*
 * Retrofit calls that drive the server-side read timer: read when new content starts, report when
 * a round completes and reportRewardAdComplete to claim a pending reward. Each sends a ReadRequest
 * and gets back a fresh ReadTimerState, which the client echoes in its next request.
 */
package com.obbevel.mygold.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReadTimerBackend {

    /**
     * 开始看新内容
     */
    @POST("/mychat/read-timer/read")
    Call<ReadTimerState> read(@Body ReadRequest req);

    /**
     * 一轮计时完成
     */
    @POST("/mychat/read-timer/report")
    Call<ReadTimerState> report(@Body ReadRequest req);

    /**
     * 领取待领的奖励
     */
    @POST("/mychat/read-timer/reward-ad")
    Call<ReadTimerState> reportRewardAdComplete(@Body ReadRequest req);

    /**
     * progress is in ms into the current round; state echoes the last state the server sent.
     */
    class ReadRequest {
        public String type;
        public String contentId;
        public int progress;
        public ReadTimerState state;

        /**
         * Fills all four fields in one step; state may be the last ReadTimerState the server
         * returned.
         */
        public static ReadRequest create(String type, String contentId, int progress, ReadTimerState state) {
            ReadRequest req = new ReadRequest();
            req.type = type;
            req.contentId = contentId;
            req.progress = progress;
            req.state = state;
            return req;
        }
    }
}
