/*
 * Declares the two offer-wall list queries, quick-earn tasks and the tasks the user is already
 * playing, each sent as a GET query string. The caller must compute sign from the same appId,
 * imei, oaid, osVersion, platform and uid values it passes in, or the two will not match. Both
 * calls answer GetListRes, whose list holds AdItem entries.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 闲玩广告墙 (third-party Retrofit); sign = md5(appid + imei + oaid + osVersion + platform + uid + appkey).
 */
public interface XianwanServiceBackend {

    @GET("/xianwan/quick-earn")
    Call<GetListRes> getQuickEarnList(@Query("platform") String platform, @Query("imei") String imei, @Query("osVersion") String osVersion,
                                      @Query("oaid") String oaid, @Query("appId") String appId, @Query("uid") String uid,
                                      @Query("type") String type, @Query("sign") String sign, @Query("page") int page, @Query("size") int size);

    /**
     * 在玩列表
     */
    @GET("/xianwan/attends")
    Call<GetListRes> attends(@Query("platform") String platform, @Query("imei") String imei, @Query("osVersion") String osVersion,
                             @Query("oaid") String oaid, @Query("appId") String appId, @Query("uid") String uid,
                             @Query("type") String type, @Query("sign") String sign, @Query("status") String status,
                             @Query("page") int page, @Query("size") int size);

    /**
     * status 0 is success.
     */
    class GetListRes {
        public int status;
        public String msg;
        public List<AdItem> list;
    }

    /**
     * earnmoney is a yuan number text; regtime is "yyyy-MM-dd HH:mm:ss" (GMT+8).
     */
    class AdItem {
        public String adid;
        public String adnamecut;
        public String imgurl;
        public String earnmoney;
        /**
         * regtime carries no zone, so parse it with GMT+8 set explicitly rather than the device
         * default, or times shift on phones in other zones.
         */
        public String regtime;
    }
}
