/*
 * Retrofit calls that report push identifiers to the server and record that a push was opened.
 * Each returns Call<Void>, so only the response status carries a result.
 */
package com.obbevel.mygold.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushServiceBackend {

    /**
     * 上报个推 uid
     */
    @POST("/auth/push-token")
    Call<Void> updatePushToken(@Body UpdatePushTokenRequest req);

    /**
     * 上报推送 cid
     */
    @POST("/mychat/push/cid")
    Call<Void> updateCid(@Body UpdateCidReq req);

    /**
     * 用户点开了推送
     */
    @POST("/mychat/push/open")
    Call<Void> openpush();

    class UpdatePushTokenRequest {
        public String gtuid;

        public UpdatePushTokenRequest(String gtuid) {
            this.gtuid = gtuid;
        }
    }

    class UpdateCidReq {
        public String cid;
    }
}
