// Stand-in for a Getui command result (UnBindAliasCmdMessage).
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends GTCmdMessage {
    protected String sn;
    protected String code;

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
