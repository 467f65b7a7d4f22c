/*
 * Declares the chat backend's HTTP API as a Retrofit service interface, and nests the plain
 * classes used as request bodies and response shapes. Retrofit builds the implementation from the
 * annotations. GET methods send their arguments as query parameters, and POST methods send either
 * a Body object or query parameters. Each method returns a Call that does nothing until the caller
 * executes or enqueues it. Many responses extend BaseRes to carry an error code and message, and
 * the message-like types share the Content fields by inheritance. Rooms are identified throughout
 * by a roomType and roomId pair.
 */
package com.obbevel.mygold.chat.service;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path starts with "/", which Retrofit resolves from the host root, so any path part of the
 * base URL is not applied. Classes nested in an interface are implicitly public and static, so
 * callers create them without an outer instance.
 */
public interface ChatsServiceBackend {

    /**
     * 获取我的信息
     *
     * @return 返回信息
     */
    @GET("/mychat/users/my")
    Call<GetUserInfoRes> getUserInfo();

    /**
     * Unlike GetShareRes and several others, this class does not extend BaseRes, so it has no
     * error or message field.
     */
    class GetUserInfoRes {
        public int version;
        public String uid;
        public String name;
        public String avatar;
        public String money;
        public String score;
        public String url;
        public String abortText;
        public boolean showinvite;
    }

    /**
     * 获取分享信息
     *
     * @param roomType 聊天室类型
     * @param roomId   聊天室id
     * @return 返回分享信息
     */
    @GET("/mychat/rooms/share-info/public")
    Call<GetShareRes> getShareInfo(@Query("roomType") String roomType, @Query("roomId") String roomId);

    /**
     * Adds only text to the error code and message inherited from BaseRes.
     */
    class GetShareRes extends BaseRes {
        public String text;
    }

    /**
     * 获取聊天室信息
     *
     * @param roomType 聊天室类型
     * @param roomId   聊天室id
     * @param withDesc 是否获取详情
     * @return 返回聊天室信息
     */
    @GET("/mychat/rooms/info/public")
    Call<GetInfoRes> getRoomInfo(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("withDesc") boolean withDesc);

    /**
     * The reply for one roomType and roomId pair. withDesc is sent as the query text "true" or
     * "false".
     */
    class GetInfoRes {
        public String id;
        public String name;
        public String avatar;
        public String desc;
        public int status;
        public String type;
        public int maxMembers;
        public int members;
        public boolean owner;
        public boolean chatToUser;
        /**
         * Each Tool pairs an action with up to two string parameters, the same action, param0 and
         * param1 shape used by ChatEnter and Message.
         */
        public List<Tool> tools;
        public String newMembers;
        public String videoStartAd;
        public String videoStopAd;
        public String rewardCancelAd;
        public String msgFeedAd;
        public int feedAdInterval;
        public String dlgCloseAd;
        public String voiceDlgAd;
        public String todayIncome;
        public String totalIncome;
        public String shareText;
        public String tag;
        public boolean showSh;
        public String shReward;
        public String shTips;
        public boolean useV3;
    }

    class Tool {
        public String image;
        public String name;
        public String action;
        public String param0;
        public String param1;
    }

    /**
     * 获取聊天室创建信息
     *
     * @return 返回创建信息
     */
    @GET("/mychat/rooms/create-info")
    Call<CreateRoomInfo> getCreateRoomInfo();

    class CreateRoomInfo {
        public String title;
        public String desc1;
        public String desc2;
        public String name;
        public String button;
        public String avatar;
        public String readme;
    }

    /**
     * 获取签到信息
     */
    @GET("/mychat/reward/sign-in")
    Call<GetSignInInfoRes> getSignInInfo(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("key") String key);

    /**
     * getSignInInfo reads with GET on the same path that signIn posts to, so the HTTP method, not
     * the path, picks the operation. The GET sends roomType, roomId and key as query values, while
     * SignInReq carries them in the body.
     */
    class GetSignInInfoRes extends BaseRes {
        public String title;
        public String desc;
        public String button;
        public String calendar;
        public String amount;
        public boolean showAd;
    }

    /**
     * 签到
     *
     * @param req 签到请求
     */
    @POST("/mychat/reward/sign-in")
    Call<SignInRes> signIn(@Body SignInReq req);

    class SignInRes extends BaseRes {
        public String amount;
    }

    class SignInReq {
        public String roomType;
        public String roomId;
        public String key;
    }

    /**
     * 上报奖励信息
     */
    @POST("/mychat/reward/report")
    Call<ReportRewardRes> reportReward(@Body ReportRewardReq req);

    class ReportRewardRes extends BaseRes {
        public String reward;
    }

    /**
     * recodes is a list of plain strings.
     */
    class ReportRewardReq {
        public List<String> recodes;
    }

    class AdRecode {
        public String roomType;
        public String roomId;
        public String msgUid;
        public String msgId;
        public String adPos;
        public String adInfo;
    }

    /**
     * 上报闪猴奖励信息
     */
    @POST("/mychat/reward/shanhu")
    Call<ReportShanhuRes> reportShanhu(@Body ReportShanhuReq req);

    class ReportShanhuRes extends BaseRes {
        public String reward;
    }

    /**
     * Sent as the request body of reportShanhu. The reply adds only reward to BaseRes.
     */
    class ReportShanhuReq {
        public String key;
        public String info;
    }

    /**
     * 关闭闪猴奖励
     */
    @POST("/mychat/reward/close-shanhu")
    Call<Void> closeShanhu(@Query("roomType") String roomType, @Query("roomId") String roomId);

    /**
     * 提现
     */
    @POST("/mychat/users/money/withdraw")
    Call<BaseRes> withdraw(@Body WithdrawReq req);

    /**
     * 提现
     */
    @POST("/mychat/users/money/withdraw-v2")
    Call<BaseRes> withdrawV2(@Body WithdrawReq req);

    /**
     * Shared by withdraw and withdrawV2. Both send it as the request body and read back only
     * BaseRes.
     */
    class WithdrawReq {
        public String amount;
        public String privilege;
    }

    /**
     * 获取提现信息
     */
    @GET("/mychat/users/money/info")
    Call<GetMoneyInfoRes> getWithdrawInfo();


    /**
     * The info, info-v2 and info-v3 endpoints all decode into GetMoneyInfoRes, so that one class
     * must hold every field any of the three replies needs.
     */
    @GET("/mychat/users/money/info-v2")
    Call<GetMoneyInfoRes> getWithdrawInfoV2();
    @GET("/mychat/users/money/info-v3")
    Call<GetMoneyInfoRes> getWithdrawInfoV3();

    class GetMoneyInfoRes {
        public String money;
        public int amount;
        public int min;
        public int max;
        public String button;
        public List<WithdrawConfigItem> items;
        public String note;
        public String moreNote;
        public String moreNote2;
        public String name;
        public String defaultMessage;
        public boolean decrActive;
        public boolean enableWithdraw;
        public String reAskTitle;
        public String reAskOk;
        public String reAskCancel;
        public String tip;
    }

    /**
     * Declared final, so unlike the other nested classes it cannot be subclassed.
     */
    final class WithdrawConfigItem {
        public String title;
        public String rmbText;
        public String note;
        public String rmb;
        public String type;
        public String desc;
        public String privilege;
        public int progress;
        public int flag;
        public String flagText;
        public boolean enable;
        public String action;
        public String param0;
        public String mpConfig;
        public boolean requestFollowMp;
    }


    /**
     * 获取收益记录
     */
    @GET("/mychat/users/money/logs")
    Call<GetMoneyLogsRes> getMoneyLogs(@Query("start") int offset, @Query("limit") int limit);

    /**
     * getMoneyLogs above sends its offset argument under the start query key, the same start and
     * limit paging the other list calls use.
     */
    class GetMoneyLogsRes {
        public boolean v2;
        public String money;
        public boolean enableWithdraw;
        public List<MoneyLog> items;
        public String note;
        public String moreNote;
    }

    class MoneyLog {
        /**
         * The three text fields start as empty strings rather than null. time has no initializer
         * and stays null when nothing sets it.
         */
        public String title = "";
        public String desc = "";
        public String amountText = "";
        public String time;
        public int amount;
        public boolean remind;
    }

    /**
     * 更新房间信息
     */
    @POST("/mychat/rooms/update")
    Call<BaseRes> updateRoom(@Body UpdateRoomReq req);

    /**
     * Carries the roomType and roomId key plus the editable avatar, name, desc and tag.
     */
    class UpdateRoomReq {
        public String roomType;
        public String roomId;
        public String avatar;
        public String name;
        public String desc;
        public String tag;
    }

    /**
     * 获取好友信息
     */
    @GET("/mychat/friends/info")
    Call<GetFriendInfoRes> getFriendInfo(@Query("friendUid") String friendUid);

    class GetFriendInfoRes extends BaseRes {
        public String uid;
        public String name;
        public String avatar;
        public boolean isFriend;
    }

    /**
     * 删除好友
     */
    @POST("/mychat/friends/delete")
    Call<BaseRes> deleteFriend(@Query("friendUid") String friendUid);

    /**
     * 获取好友列表
     */
    @GET("/mychat/friends/")
    Call<GetFriendsRes> getFriends(@Query("name") String name, @Query("start") int start, @Query("limit") int limit);

    /**
     * Returned by getFriends, which pages with start and limit and passes the name query value as
     * a filter.
     */
    class GetFriendsRes extends BaseRes {
        public List<Friend> items;
    }

    class Friend {
        public String uid;
        public String name;
        public String avatar;
    }


    /**
     * 搜索房间信息
     *
     * @param keyword 关键词
     * @param start   开始
     * @param limit   数量
     * @return 返回房间信息
     */
    @GET("/mychat/rooms/search/public")
    Call<FindRoomsRes> findRooms(@Query("keyword") String keyword, @Query("start") int start, @Query("limit") int limit);

    /**
     * Also returned by listMyRooms and getMyRoomJbq.
     */
    class FindRoomsRes extends BaseRes {
        public List<RoomItem> items;
    }

    /**
     * members and score are strings here, not numbers.
     */
    class RoomItem {
        public String roomId;
        public String avatar;
        public String name;
        public String members;
        public String desc;
        public String score;
        public String tag1;
        public String tag2;
        public int status;
        public String roomType;
        public List<String> tags;
    }

    /**
     * 请求加入房间
     */
    @POST("/mychat/rooms/request")
    Call<JoinRoomRes> joinRoom(@Body RequestRoomReq req);

    /**
     * hasJoin comes back alongside the error and message from BaseRes.
     */
    class JoinRoomRes extends BaseRes {
        public boolean hasJoin;
    }

    class RequestRoomReq {
        public String roomType;
        public String roomId;
    }

    /**
     * 踢掉用户
     */
    @POST("/mychat/rooms/delete-member")
    Call<BaseRes> deleteMembers(@Body DeleteMembersReq req);

    /**
     * Has the same three fields as AllowMembersReq. member is a single value, not a list.
     */
    class DeleteMembersReq {
        public String roomId;
        public String roomType;
        public String member;
    }

    /**
     * 允许用户加入
     */
    @POST("/mychat/rooms/allow")
    Call<BaseRes> allowMembers(@Body AllowMembersReq req);

    class AllowMembersReq {
        public String roomId;
        public String roomType;
        public String member;
    }


    /**
     * 获取房间成员
     */
    @GET("/mychat/rooms/members/public")
    Call<GetMembersRes> getMembers(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("keyword") String keyword, @Query("start") int start, @Query("limit") int limit);

    /**
     * Returned by getMembers, which pages one room's members with start and limit and can narrow
     * them by keyword. It does not extend BaseRes.
     */
    class GetMembersRes {
        public boolean owner;
        public List<Member> items;
    }

    class Member {
        public String uid;
        public String name;
        public String avatar;
        public int status;
        public boolean self;
    }

    /**
     * 获取红包信息
     */
    @GET("/mychat/red-packet/public")
    Call<GetRedpacketRes> getRedpacket(@Query("id") String id, @Query("withDetail") boolean withDetail);

    /**
     * requireAd and its title, message and button texts come back with the packet details.
     * openRedpacket later takes the packet id together with an adCompleted query flag.
     */
    class GetRedpacketRes {
        public String title;
        public String message;
        public String desc;
        public String reward;
        public String id;
        public List<RedPacketRecode> recodes;
        public int state;
        public String balance;
        public String unit;
        public String avatar;
        public String requireAdMessage;
        public boolean requireAd;
        public String requireAdTitle;
        public String requireAdOk;
        public String requireAdCancel;
    }

    class RedPacketRecode {
        public String uid;
        public String name;
        public String avatar;
        public String reward;
        public String time;
    }

    /**
     * 删除房间
     */
    @POST("/mychat/rooms/delete")
    Call<DeleteRoomRes> deleteRoom(@Body DeleteRoomReq req);

    /**
     * Has status and message but not the error field of BaseRes, which it does not extend.
     */
    class DeleteRoomRes {
        public int status;
        public String message;
    }

    class DeleteRoomReq {
        public String roomType;
        public String roomId;
    }

    /**
     * 创建房间
     */
    @POST("/mychat/rooms/create")
    Call<CreateRoomRes> createRoom(@Body CreateRoomReq req);

    /**
     * Returns the roomType and roomId pair that the other room calls take.
     */
    class CreateRoomRes extends BaseRes {
        public String roomType;
        public String roomId;
    }

    class CreateRoomReq {
        public String type;
        public String param0;
        public String name;
        public String desc;
        public String avatar;
    }


    /**
     * 获取聊天房间列表
     *
     * @param start 分页开始
     * @param limit 分页数量
     */
    @GET("/mychat/rooms/public")
    Call<GetChatEntersRes> getChatEnters(@Query("start") int start, @Query("limit") int limit);

    class GetChatEntersRes {
        public String uid;
        public String name;
        public String abortText;
        public String avatar;
        public String money;
        public String score;
        public String action;
        public String param0;
        public String param1;
        public boolean useV3;
        public List<ChatEnter> items;
    }

    /**
     * Each entry carries an action with param0 and param1, and an id alongside its type.
     */
    class ChatEnter {
        public String type;
        public String title;
        public String desc;
        public String count;
        public String action;
        public String image;
        public String param0;
        public String param1;
        public String id;
        public boolean owner;
        public String time;
    }


    /**
     * 发送消息
     */
    @POST("/mychat/messages")
    Call<NewMessageRes> postMessages(@Body NewMessage newMessage);

    /**
     * A new message is Content plus the target room's roomType and roomId. NewComment has the same
     * shape.
     */
    class NewMessage extends Content {
        public String roomType;
        public String roomId;
    }

    /**
     * Adds nothing to BaseRes.
     */
    class NewMessageRes extends BaseRes {

    }

    /**
     * 投诉
     */
    @POST("/mychat/tip-off/send")
    Call<Void> sendTipOff(@Body SendReportReq model);

    /**
     * messages is a map keyed by Integer rather than a list, so each reported Message is stored
     * under a number.
     */
    class SendReportReq {
        public String roomType;
        public String roomId;
        public String type;
        public String desc;
        public Map<Integer, Message> messages;
    }


    /**
     * 发送红包
     */
    @POST("/mychat/red-packet/send")
    Call<SendRedpacketRes> sendRedpacket(@Body SendRedpacketReq req);

    /**
     * amount and count are sent as strings, not numbers.
     */
    class SendRedpacketReq {
        public String roomType;
        public String roomId;
        public String amount;
        public String count;
        public String orderId;
        public String message;
    }

    class SendRedpacketRes {
        public int state;
        public String id;
        public String message;
    }


    /**
     * 打开红包
     */
    @POST("/mychat/red-packet/open")
    Call<OpenRedpacketRes> openRedpacket(@Query("id") String id, @Query("adCompleted") boolean adCompleted);

    class OpenRedpacketRes {
        public int state;
        public String reward;
        public String id;
        public String desc;
        public String message;
        public String balance;
        public String unit;
        public String title;
        public String avatar;
    }

    /**
     * 获取文件上传地址
     */
    @GET("/mychat/upload-path")
    Call<GetUploadPathRes> getUploadPath(@Query("md5") String md5, @Query("mediaType") String mediaType);

    /**
     * Looked up by the file's md5 and media type. exist is an int, not a boolean.
     */
    class GetUploadPathRes {
        public String url;
        public String contentType;
        public int exist;
    }


    /**
     * 更新聊天活跃状态
     */
    @POST("/mychat/chats/active-status/public")
    Call<Void> updateActiveStatus(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("status") int status);

    /**
     * 设置房间免打扰
     */
    @POST("/mychat/rooms/keep-silent")
    Call<Void> keepSilent(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("silent") boolean silent);

    /**
     * 删除消息
     */
    @POST("/mychat/messages/del")
    Call<BaseRes> delMessage(@Body DeleteMessageReq req);

    /**
     * Identifies a message by its room and an int offset, the same type as Message.offset.
     */
    class DeleteMessageReq {
        public String roomType;
        public String roomId;
        public int offset;
    }


    /**
     * 删除聊天
     */
    @POST("/mychat/rooms/del-chat")
    Call<BaseRes> delChat(@Body DeleteChatReq req);

    class DeleteChatReq {
        public String roomType;
        public String roomId;

    }


    /**
     * 获取我的房间
     */
    @GET("/mychat/rooms/myrooms")
    Call<FindRoomsRes> listMyRooms(@Query("keyword") String keyword, @Query("start") int start, @Query("limit") int limit);


    /**
     * 获取我的房间（jbq）
     */
    @GET("/mychat/rooms/my-rooms-jbq")
    Call<FindRoomsRes> getMyRoomJbq(@Query("keyword") String keyword, @Query("start") int start, @Query("limit") int limit);


    /**
     * 获取商品列表
     */
    @GET("/mychat/reward/score-exchange-list")
    Call<List<Good>> getGoods(@Query("keyword") String keyword, @Query("start") int start, @Query("limit") int limit);
    /**
     * getGoods above returns a bare list of these with no wrapping response class. The int id is
     * the value scoreExchange takes.
     */
    class Good {
        public int id;
        public String icon;
        public String title;
        public String desc;
        public String score;
        public String date;
        public String counts;
    }


    /**
     * 积分兑换
     */
    @POST("/mychat/reward/score-exchange")
    Call<BaseRes> scoreExchange(@Query("id") int id);

    /**
     * 获取房间类型
     *
     * @return 房间类型列表
     */
    @GET("/mychat/rooms/types/public")
    Call<GetRoomTypesRes> getRoomTypes();

    class GetRoomTypesRes extends BaseRes {
        public List<RoomType> types;
    }

    class RoomType {
        public String id;
        public String group;
        public String name;
        public String icon;
    }

    /**
     * 获取消息
     */
    @GET("/mychat/messages/public")
    Call<GetMessagesRes> getMessages(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("start") int start, @Query("limit") int limit);

    /**
     * Returned by getMessages for one room, paged by start and limit. reset and delayFetch come
     * back with each page.
     */
    class GetMessagesRes {
        public List<Message> items;
        public boolean reset;
        public String roomType;
        public int delayFetch;
        public String roomId;
        public String title;
    }

    /**
     * Base for responses such as GetShareRes, SignInRes, CreateRoomRes and NewMessageRes. Calls
     * typed Call<BaseRes> read only these two fields.
     */
    class BaseRes {
        public int error;
        public String message;
    }


    /**
     * 获取评论
     */
    @GET("/mychat/comments/public")
    Call<GetCommentsRes> getComments(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("msgId") String msgId, @Query("start") int start, @Query("limit") int limit);

    /**
     * Returned by getComments for one message, selected by msgId and paged by start and limit. Its
     * items reuse Message.
     */
    class GetCommentsRes {
        public String name;
        public String avatar;
        public String likes;
        public String comments;
        public List<Message> items;
        public boolean beLiked;
    }

    /**
     * 发送评论
     */
    @POST("/mychat/comments/")
    Call<BaseRes> postComments(@Body NewComment newComment);

    class NewComment extends Content {
        public String roomType;
        public String roomId;
    }

    /**
     * Used for chat messages, comment items and reported messages. roomType, roomId and offset
     * place a message within a room.
     */
    class Message extends Content {
        public String from;
        public String id;
        public String timestamp;
        public String avatar;
        public boolean self;
        public String name;
        public String likes;
        public boolean beLiked;
        public String action;
        public String param0;
        public String param1;
        public String roomType;
        public String roomId;
        public int offset;
        public boolean showAd;
    }

    /**
     * Holds the payload fields inherited by NewMessage, NewComment and Message, so a field added
     * here appears in both requests and replies.
     */
    class Content {
        public String type;
        public String value;
        public String text;
        public String file;
        public String withMsgId;
        public int width;
        public int height;
        public int duration;
        public String desc;
    }
}
