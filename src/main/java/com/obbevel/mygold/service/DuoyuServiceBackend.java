package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 多游广告墙 (third-party Retrofit). device_ids arrives URL-encoded already; sign is the md5 of
 * the sorted "k=v&" pairs followed by "key=<appkey>".
 */
public interface DuoyuServiceBackend {

    @GET("/duoyou/quick-earn")
    Call<GetListRes> getQuickEarnList(@Query("media_id") String mediaId, @Query("user_id") String userId,
                                      @Query(value = "device_ids", encoded = true) String deviceIds, @Query("device_type") String deviceType,
                                      @Query("page") int page, @Query("size") int size, @Query("sign") String sign);

    /**
     * 在玩列表
     */
    @GET("/duoyou/attends")
    Call<GetListRes> attends(@Query("media_id") String mediaId, @Query("user_id") String userId,
                             @Query(value = "device_ids", encoded = true) String deviceIds, @Query("device_type") String deviceType,
                             @Query("page") int page, @Query("size") int size, @Query("sign") String sign);

    /**
     * status_code 200 is success.
     */
    class GetListRes {
        public int status_code;
        public String message;
        public List<AdItem> data;
    }

    /**
     * fast_earn_price_desc and member_income are yuan number texts.
     */
    class AdItem {
        public int advert_id;
        public String title;
        public String product_icon;
        public String fast_earn_price_desc;
        public String member_income;
    }
}
