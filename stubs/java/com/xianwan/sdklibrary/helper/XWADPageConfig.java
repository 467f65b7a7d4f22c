// Stand-in for the Xianwan game-wall page settings.
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    public String userId;
    public int pageType;
    public String advertId;
    public String title;
    public String titleColor;
    public String barBgColor;
    public int backImageRes;
    public int closeImageRes;
    public boolean noBottomTab;
    public boolean showFloatMenu;
    public String oaid;

    public static class Builder {
        private final XWADPageConfig config = new XWADPageConfig();

        public Builder(String userId) {
            config.userId = userId;
        }

        public Builder pageType(int pageType) {
            config.pageType = pageType;
            return this;
        }

        public Builder advertID(String advertId) {
            config.advertId = advertId;
            return this;
        }

        public Builder actionBarTitle(String title) {
            config.title = title;
            return this;
        }

        public Builder actionBarTitleColor(String color) {
            config.titleColor = color;
            return this;
        }

        public Builder actionBarBgColor(String color) {
            config.barBgColor = color;
            return this;
        }

        public Builder actionBarBackImageRes(int res) {
            config.backImageRes = res;
            return this;
        }

        public Builder setActionBarCloseImageRes(int res) {
            config.closeImageRes = res;
            return this;
        }

        public Builder setNoBottomTab(boolean noBottomTab) {
            config.noBottomTab = noBottomTab;
            return this;
        }

        public Builder setShowFloatMenu(boolean show) {
            config.showFloatMenu = show;
            return this;
        }

        public Builder msaOAID(String oaid) {
            config.oaid = oaid;
            return this;
        }

        public XWADPageConfig build() {
            return config;
        }
    }
}
