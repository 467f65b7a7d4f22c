/*
 * Retrofit calls for the search task. getTaskInfo fetches the reward text, the HTML description,
 * the 0-100 progress and the word list, and refresh 1 asks for a new batch of words. After the
 * user browses a word's url for its interval seconds, completePage submits the word, page title
 * and url. CompleteRes then says whether the task is done and carries desc, message and reward
 * texts.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SearchTaskServiceBackend {

    /**
     * 搜索任务；refresh 1 换一批词
     */
    @GET("/mychat/search-tasks/info")
    Call<TaskInfo> getTaskInfo(@Query("refresh") int refresh);

    /**
     * 浏览满时长后提交
     */
    @POST("/mychat/search-tasks/complete")
    Call<CompleteRes> completePage(@Body CompleteReq req);

    /**
     * desc and progressText are HTML; progress is 0-100.
     */
    class TaskInfo {
        public String reward;
        public String desc;
        public int progress;
        public String progressText;
        public List<SearchWord> words;
    }

    /**
     * interval is the seconds to browse; flag 1 highlights the word.
     */
    class SearchWord {
        public String word;
        public String url;
        public String note;
        public int interval;
        public int flag;
    }

    class CompleteReq {
        public String word;
        public String title;
        public String url;
    }

    class CompleteRes {
        public String desc;
        public boolean done;
        public String message;
        public String reward;
    }
}
