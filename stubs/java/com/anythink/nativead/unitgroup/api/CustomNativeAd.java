// Stand-in for TopOn's native-ad material: a plain text ad with no pictures or video.
package com.anythink.nativead.unitgroup.api;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

public class CustomNativeAd {
    private ExtraInfo extraInfo;

    public String getTitle() {
        return "广告";
    }

    public String getDescriptionText() {
        return "本地示例广告";
    }

    public String getCallToActionText() {
        return "查看详情";
    }

    public String getAdFrom() {
        return "TopOn";
    }

    /**
     * Every picture and view getter returns null here, so the app's renderer gets no icon, image,
     * logo or media view.
     */
    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public View getAdIconView() {
        return null;
    }

    public View getAdMediaView(Object... args) {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * NativeAd reads only the close view back. The CTA view id and the custom view list are stored
     * and ignored.
     */
    public static class ExtraInfo {
        private View closeView;
        private int calltoActionViewId;
        private List<View> customViewList;

        public View getCloseView() {
            return closeView;
        }

        public static class Builder {
            private final ExtraInfo info = new ExtraInfo();

            public Builder setCloseView(View closeView) {
                info.closeView = closeView;
                return this;
            }

            public Builder setCTAViewId(int id) {
                info.calltoActionViewId = id;
                return this;
            }

            public Builder setCustomViewList(List<View> views) {
                info.customViewList = views;
                return this;
            }

            public ExtraInfo build() {
                return info;
            }
        }
    }
}
