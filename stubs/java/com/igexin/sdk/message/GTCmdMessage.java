// Stand-in for a Getui command result.
package com.igexin.sdk.message;

public class GTCmdMessage {
    protected int action;

    public int getAction() {
        return action;
    }
}
