/*
 * Stand-in for the Aliyun MNS Android SDK (com.alibaba.sdk.android.mns), which no registry serves:
 * a message addressed to one queue.
 */
package com.alibaba.sdk.android.mns.model.request;

import com.alibaba.sdk.android.mns.model.Message;

public class SendMessageRequest {
    private final String queueName;
    private Message message;

    public SendMessageRequest(String queueName) {
        this.queueName = queueName;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
