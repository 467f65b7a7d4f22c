/*
 * Retrofit interface for the long-video feed. A single call returns both the category list and the
 * next batch of items for a device uuid and a category id.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FeedsServiceBackend {

    /**
     * 长视频列表；kind 为空时取第一个分类，每次返回该设备在该分类下没看过的下一批
     */
    @GET("/mychat/feeds/kind/public")
    Call<GetFeedsWithKindRes> getFeedsWithKind(@Query("uuid") String uuid, @Query("kind") String kind);

    class GetFeedsWithKindRes {
        public List<FeedKind> kinds;
        public List<FeedVideoItem> items;
    }

    class FeedKind {
        public String id;
        public String name;
    }
}
