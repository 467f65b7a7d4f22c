// Stand-in for a Getui command result (BindAliasCmdMessage).
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
    protected String sn;
    protected String code;

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
