package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FaqsServiceBackend {

    /**
     * 常见问题
     */
    @GET("/mychat/faqs/public")
    Call<List<Faq>> getFaqs();

    /**
     * An empty action shows answer; "web" opens param0 titled param1.
     */
    class Faq {
        public String question;
        public String answer;
        public String action;
        public String param0;
        public String param1;
    }
}
