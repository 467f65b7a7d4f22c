// Stand-in for a Getui command result (SetTagCmdMessage).
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    protected String sn;
    protected String code;

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
