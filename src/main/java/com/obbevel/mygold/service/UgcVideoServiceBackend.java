package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UgcVideoServiceBackend {

    /**
     * 发现页推荐，tab 1 热门 2 视频 3 图片；每次返回该设备没看过的下一批
     */
    @GET("/mychat/ugc/feed/public")
    Call<List<FeedVideoItem>> getFeedV5(@Query("uuid") String uuid, @Query("tab") int tab);

    /**
     * 我关注的人的作品
     */
    @GET("/mychat/ugc/follow-feed")
    Call<List<FeedVideoItem>> getMyFollowV2(@Query("start") int start, @Query("limit") int limit);

    /**
     * 某用户的作品，新的在前
     */
    @GET("/mychat/ugc/posts/public")
    Call<List<FeedVideoItem>> getPostList(@Query("uuid") String uuid, @Query("uid") String uid, @Query("start") int start, @Query("limit") int limit);

    @GET("/mychat/ugc/profile/public")
    Call<GetProfileRes> getProfile(@Query("uid") String uid);

    /**
     * ct is the epoch second of the item, or 0.
     */
    @POST("/mychat/ugc/follow")
    Call<Void> follow(@Query("uid") String uid, @Query("key") String key, @Query("rid") String rid, @Query("ct") long ct);

    @POST("/mychat/ugc/unfollow")
    Call<Void> unFollow(@Query("uid") String uid, @Query("key") String key, @Query("rid") String rid, @Query("ct") long ct);

    @POST("/mychat/ugc/like")
    Call<Void> like(@Query("key") String key, @Query("rid") String rid, @Query("ct") long ct);

    @POST("/mychat/ugc/unlike")
    Call<Void> unLike(@Query("key") String key, @Query("rid") String rid, @Query("ct") long ct);

    /**
     * 删除自己的作品
     */
    @POST("/mychat/ugc/posts/delete")
    Call<Void> delPost(@Query("key") String key);

    @GET("/mychat/ugc/tags/public")
    Call<List<TagItem>> getTags(@Query("keyword") String keyword, @Query("start") int start, @Query("limit") int limit);

    /**
     * extension holds one descriptor per file joined by "_": video "mp4_<durationMs>", image
     * "jpg_<width>_<height>_<isLong>". One upload path comes back per file, in the same order.
     */
    @GET("/mychat/ugc/upload-path")
    Call<List<GetUploadPathRes>> getUploadPathV2(@Query("mediaType") int mediaType, @Query("extension") String extension);

    /**
     * 发布；mediaType 0 视频 1 图片 2 纯文字，文件取自上一次 getUploadPathV2 的那一批
     */
    @FormUrlEncoded
    @POST("/mychat/ugc/posts/create")
    Call<FeedVideoItem> createVideoV2(@Field("mediaType") int mediaType, @Field("tag") String tag, @Field("content") String content, @Field("md5") String md5);

    class GetUploadPathRes {
        public String url;
        public String contentType;
    }

    /**
     * follower, follow and stars are display texts; state is 1 when I follow this user.
     */
    class GetProfileRes {
        public String avatar;
        public String nickname;
        public String desc;
        public String follower;
        public String follow;
        public String stars;
        public int state;
    }

    class ImageItem {
        public String image;
        public String simage;
        public int width;
        public int height;
        public int isLong;
    }

    /**
     * count is a text, it is shown as is.
     */
    class TagItem {
        public String tag;
        public String count;
    }
}
