/*
 * Declares the Retrofit interface for the app server and the Gson-mapped types it exchanges.
 * Config is the body returned by the public configuration endpoint: ad codes, feature switches,
 * tab entries and push and login settings that AppServer caches and persists as JSON. Request and
 * Response carry the device push id that AppServer.updateGycuid posts.
 */
package com.obbevel.mygold.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AppServerBackend {
    /**
     * Gson fills the public fields by name, and keys missing from the JSON keep their Java
     * defaults. Since Config has an implicit no-argument constructor, the field initializers
     * below, such as the 60 and 4 for feed ads, apply to incomplete replies.
     */
    final class Config {
        /**
         * The constructor gives every string field an empty value rather than null. clone is
         * Object's shallow copy, so a clone shares the same allowedUrl list.
         */
        public static final class Item implements Cloneable {
            public String name;
            public String url;
            public String injOnT;
            public String injOnF;
            public String injOnP;
            public boolean full;
            public String fullCond;
            public int color;
            public boolean disable; // 是否禁用
            public boolean isBaidu; // 用百度内核
            public boolean isVideo;
            public boolean screenSensor;
            public boolean multiView;
            public boolean noWait;
            public boolean isBaiduSdk;
            public int baiduTyeId;
            public ArrayList<String> allowedUrl;

            public Item() {
                this.name = "";
                this.url = "";
                this.injOnT = "";
                this.injOnF = "";
                this.injOnP = "";
                this.full = false;
                this.fullCond = "";
                this.color = 0x0;
                this.disable = false;
                this.isBaidu = false;
                this.isVideo = false;
                this.screenSensor = false;
                this.multiView = false;
                this.noWait = false;
                this.isBaiduSdk = false;
                this.baiduTyeId = 0;
            }

            @Override
            public Item clone() throws CloneNotSupportedException {
                return (Item) super.clone();
            }
        }

        /**
         * Tab entries listed in Config.tabsV2; AppServer's defaults build two of these by type,
         * "mychat" and "withdraw".
         */
        public static final class ItemV2 {
            public String name;
            public String icon;
            public String url;
            public String type;
            public boolean hide;
            public String pid;
            public String sonicLink;
        }

        /**
         * Pairs an id with a package name; AppServer's default config adds one entry.
         */
        public static class WxItem {
            public String id;
            public String pkg;
        }

        public boolean enableAdscope;

        public String showTuiaWallAd;

        public int ggkFdAdFirst;
        public int ggkFdAdNext;
        public String ggkFdAd;

        public String mhDialogFeedAdCode;

        public String ttDialogFeedAdCode;
        public String toponDialogAdCode;

        public String uid;
        public String pushid;

        public boolean enableYuwan;

        public boolean enableVoiceAd;

        public String tuiaWallAd;

        public String ttImgFeedAdCode;

        public String dmAppId;
        public String dmRewardAdCode;

        public String qqSplashAd;
        public String qqBannerAdCode;
        public String bannerAd;
        public String bxmBtn1;
        public String bxmBtn2;
        /**
         * AppServer maps 1 and 2 to specific push tags and any other value to a third.
         */
        public int ksvideo;
        public long kscode;
        public int bannerAdStart;
        public int bannerAdTime;
        public int bannerAdDuration;
        public int preAdDown;

        public boolean showRewardDlgAd;
        public String aggRewardAdCode;

        public boolean vibrate;
        public boolean showSampleTasks;
        public boolean enableTTLive;
        public boolean hooklocation;
        public boolean enableLive;
        public boolean enableYuemeng;
        public boolean enableJukan;
        public boolean enableOneway;
        public boolean isShowSplashBottom;
        public boolean isHookPermission;
        public boolean loginWithDevice;


        public List<WxItem> wxIds;

        // 是否需要读写权限
        public boolean needRequestReadWrite;

        /**
         * AppServer.getConfig turns this and four other switches off when the stored privacy flag
         * is 1.
         */
        public boolean silentDownload;

        // 是否启用善狐SDK
        public boolean enableShanhu;

        public String toponSplashAd, dnSplashAd;

        public String jukanReward;

        public String goldVer;

        public String dnRewardAdCode;

        public String hubRewardAdCode;
        public String hubSplashAd;

        public String toponRewardAdCode;

        public String toponFeedAdCode;

        public int tabMode;

        public String keywords;
        public ArrayList<ItemV2> tabsV2;

        public String ttPreAd, ttEndAd, videoSplashAd;
        public int ttPreAdInterval;
        public String adscope1;


        /**
         * Handed as a whole to TopOnHelper.setToponMap when the config is published; the defaults
         * put in "days" and "enableGdt" as strings.
         */
        public Map<String, Object> toponMap;
        // New TopOn FeedAd
        public String toponFeedV2AdCode;


        public int feedAdIntervalTime = 60;

        public int feedAdIntervalCount = 4;

        public boolean closeWithDraw;

        public String ttSplashAd;

        public int longVideoInterval;
        public String longVideoFeedAd;

    }

    /**
     * Fetched once per process by AppServer.initConfig; a successful body replaces the cached
     * Config.
     */
    @GET("/mychat/configs/public")
    Call<Config> getConfig();

    /**
     * Serialized as a JSON object with a single gyuid field.
     */
    @POST("/auth/gyuid")
    Call<Response> updateGycuid(@Body Request body);

    final class Response {
        public String message;
    }

    final class Request {
        public String gyuid;

        public Request(String gyuid) {
            this.gyuid = gyuid;
        }
    }
}
