/*
 * Declares the two offer-wall list queries of this provider, the task list and the attended list,
 * with identical query parameters. The caller signs each request from uid and a suffix, and both
 * calls answer GetListRes holding AdItem entries.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 鱼丸广告墙 (third-party Retrofit); sign = md5(appkey + uid + suffix), lower case.
 */
public interface YuwanServiceBackend {

    @GET("/yuwan/list")
    Call<GetListRes> getList(@Query("platform") int platform, @Query("deviceId") String deviceId, @Query("type") int type,
                             @Query("userId") Integer userId, @Query("sign") String sign);

    /**
     * 在玩列表
     */
    @GET("/yuwan/attends")
    Call<GetListRes> atends(@Query("platform") int platform, @Query("deviceId") String deviceId, @Query("type") int type,
                            @Query("userId") Integer userId, @Query("sign") String sign);

    /**
     * code 200 is success.
     */
    class GetListRes {
        public int code;
        public String msg;
        public List<AdItem> data;
    }

    /**
     * taskTotalReward and userReceivedReward are number texts in mediaCurrencyName units.
     */
    class AdItem {
        /**
         * stageId is the only numeric field, and the reward amounts are text that must be parsed.
         */
        public int stageId;
        public String adName;
        public String appIcon;
        public String taskTotalReward;
        public String mediaCurrencyName;
        public String userReceivedReward;
    }
}
