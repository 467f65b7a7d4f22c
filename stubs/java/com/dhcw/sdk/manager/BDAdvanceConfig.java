// Stand-in for the dhcw (Bianxianmao) ad SDK settings.
package com.dhcw.sdk.manager;

public class BDAdvanceConfig {
    private static final BDAdvanceConfig INSTANCE = new BDAdvanceConfig();

    public String appName;
    public boolean debug;
    public boolean canUseLocation;
    public boolean canUsePermission;
    public String oaid;
    public boolean audit;

    public static BDAdvanceConfig getInstance() {
        return INSTANCE;
    }

    public BDAdvanceConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public BDAdvanceConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public BDAdvanceConfig setCanUseLocation(boolean can) {
        this.canUseLocation = can;
        return this;
    }

    public BDAdvanceConfig setCanUsePermission(boolean can) {
        this.canUsePermission = can;
        return this;
    }

    public BDAdvanceConfig setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public BDAdvanceConfig enableAudit(boolean audit) {
        this.audit = audit;
        return this;
    }
}
