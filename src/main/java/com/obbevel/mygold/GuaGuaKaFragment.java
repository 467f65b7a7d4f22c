package com.obbevel.mygold;

/**
 * The scratch-card tab: the web page of the config's "gua" tab.
 */
public class GuaGuaKaFragment extends WebViewFragment {
    public GuaGuaKaFragment() {
        super(null, false);
        tabType = "gua";
    }
}
