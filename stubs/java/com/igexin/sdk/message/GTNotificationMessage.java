// Stand-in for a Getui notification message.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    /**
     * Unset here, so getters give null; Getui fills them from the push.
     */
    protected String appid;
    protected String taskId;
    protected String messageId;
    protected String pkgName;
    protected String clientId;
    protected String title;
    protected String content;

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
