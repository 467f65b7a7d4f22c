package com.obbevel.mygold;

/**
 * The shopping tab: the web page of the config's "buy" tab.
 */
public class BuyFragment extends WebViewFragment {
    public BuyFragment() {
        super(null, false);
        tabType = "buy";
    }
}
