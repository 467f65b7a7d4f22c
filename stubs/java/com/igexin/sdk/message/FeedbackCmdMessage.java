// Stand-in for a Getui feedback command result.
package com.igexin.sdk.message;

public class FeedbackCmdMessage extends GTCmdMessage {
    /**
     * Unset here, so getters give null or 0; Getui fills them.
     */
    protected String appid;
    protected String taskId;
    protected String actionId;
    protected String result;
    protected long timeStamp;
    protected String clientId;

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getResult() {
        return result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getClientId() {
        return clientId;
    }
}
