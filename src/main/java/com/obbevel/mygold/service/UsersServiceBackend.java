/*
 * Declares the Retrofit calls for account actions on the app's own backend: WeChat and device
 * login, a device-token update, account deletion, profile edits, sending a phone code and the
 * real-name check. Each method returns an unexecuted Call, and the nested classes are plain
 * public-field bodies whose field names serve as the JSON keys when Gson converts them, so
 * renaming a field changes the wire format. Calls with a Void type carry no body, and only the
 * HTTP status tells whether they succeeded.
 */
package com.obbevel.mygold.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UsersServiceBackend {

    /**
     * 微信登录；code 是微信授权码，force 为 true 时顶掉设备上已绑定的其他帐号
     */
    @POST("/auth/wechat/public")
    Call<LoginResponse> loginWithWechat(@Body LoginRequest req);

    /**
     * 设备登录，设备由请求头 uuid 识别
     */
    @POST("/auth/device/public")
    Call<LoginResponse> loginWithDevice();

    /**
     * The body is a single deviceToken field, and the Void result means success is judged only by
     * the HTTP status.
     */
    @POST("/auth/aliyunceng")
    Call<Void> updateAliYunceng(@Body UpdateAliYuncengRequest req);

    /**
     * 注销帐号
     */
    @POST("/mychat/users/delete")
    Call<Void> deleteUser();

    /**
     * 修改昵称和头像
     */
    @POST("/mychat/users/update")
    Call<Void> updateProfile(@Body UpdateProfileRequest req);

    /**
     * 发送手机验证码
     */
    @POST("/mychat/users/mobile/send-code")
    Call<BindMobileResponse> sendCode(@Body SendCodeRequest req);

    /**
     * 实名认证
     */
    @POST("/mychat/users/real-name")
    Call<RealNameResponse> realNameRequest(@Body RealNameRequest req);

    class UpdateProfileRequest {
        public String name;
        public String avatar;

        public UpdateProfileRequest(String name, String avatar) {
            this.name = name;
            this.avatar = avatar;
        }
    }

    class LoginRequest {
        public String code;
        public String goldVer;
        public boolean force;
        public String appId;

        /**
         * The constructor takes its arguments in declaration order (code, goldVer, force, appId).
         * force defaults to nothing, so every caller must choose it explicitly.
         */
        public LoginRequest(String code, String goldVer, boolean force, String appId) {
            this.code = code;
            this.goldVer = goldVer;
            this.force = force;
            this.appId = appId;
        }
    }

    /**
     * success false with error "conflict" means the device is bound to another account.
     */
    class LoginResponse {
        public boolean success;
        public String uid;
        public String token;
        public boolean isNew;
        public String message;
        /**
         * rmb comes as text rather than a number, so a caller needing arithmetic must parse it
         * first.
         */
        public String rmb;
        public String error;
        public User user;
    }

    class User {
        public String cmGameAccount;
    }

    class UpdateAliYuncengRequest {
        public String deviceToken;
    }

    class SendCodeRequest {
        public String mobile;

        public SendCodeRequest(String mobile) {
            this.mobile = mobile;
        }
    }

    class BindMobileResponse {
        public boolean success;
        public String message;
    }

    /**
     * mobile and code are "" when only the id card is checked.
     */
    class RealNameRequest {
        public String name;
        public String idcard;
        public String mobile;
        public String code;

        public RealNameRequest(String name, String idcard, String mobile, String code) {
            this.name = name;
            this.idcard = idcard;
            this.mobile = mobile;
            this.code = code;
        }
    }

    class RealNameResponse {
        /**
         * Each check reports its own flag, so one request can pass the id card and still fail the
         * mobile check.
         */
        public boolean idcard_valid;
        public boolean mobile_valid;
        public String message;
    }
}
