package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface TasksServiceBackend {

    /**
     * 游戏中心任务
     */
    @GET("/mychat/tasks/game-center")
    Call<TasksResponse> getGameCenterTasks();

    /**
     * 已添加日历提醒
     */
    @POST("/mychat/tasks/calendar")
    Call<Void> updateCalendar();

    class TasksResponse {
        public String note;
        public List<Task> tasks;
    }

    /**
     * action and type name the game wall ("xianwan", "duoyu", "yuwan"); param0 is an ad id.
     * atends 1 marks the client's own "在玩" header row.
     */
    class Task {
        public String action;
        public String param0;
        public String type;
        public String title;
        public String desc;
        public String button;
        public String coin;
        public String money;
        public boolean enable;
        public boolean done;
        public boolean hot;
        public int atends;
    }

    class TaskRewardRes {
    }
}
