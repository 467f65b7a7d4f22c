package com.obbevel.mygold.service.duoduo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DUserInfoServiceBackend {

    /**
     * 绑定邀请码；未登录时 status 1
     */
    @POST("/mychat/users/invite/bind/public")
    Call<BindRes> bind(@Query("code") String code);

    /**
     * 邀请活动信息
     */
    @GET("/mychat/users/invite/info")
    Call<InviteActivityInfoModel> inviteInfo();

    /**
     * status 0 bound, 1 not logged in, 2 already bound, 3 invalid code.
     */
    class BindRes {
        public int status;
    }

    /**
     * status_desc, skills, left_time and rules are HTML.
     */
    class InviteActivityInfoModel {
        public String head_image;
        public String skill_image;
        public String status_desc;
        public String invite_code;
        public String skills;
        public String left_time;
        public String rules;
        public String share_text;
    }
}
