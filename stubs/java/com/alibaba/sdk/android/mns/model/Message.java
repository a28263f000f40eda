/*
 * Stand-in for the Aliyun MNS Android SDK (com.alibaba.sdk.android.mns), which no registry serves:
 * one queue message (its body text).
 */
package com.alibaba.sdk.android.mns.model;

public class Message {
    private String messageBody;

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
