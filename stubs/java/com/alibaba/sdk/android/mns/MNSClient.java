/*
 * Stand-in for the Aliyun MNS Android SDK (com.alibaba.sdk.android.mns), which no registry serves.
 * sendMessage posts the message to the queue service's REST path ENDPOINT/queues/QUEUE/messages as
 * the XML body <Message><MessageBody>..</MessageBody></Message>, with the access key id in a header
 * (no request signing). A failed connection is a ClientException, an error status a ServiceException.
 */
package com.alibaba.sdk.android.mns;

import android.content.Context;

import com.alibaba.sdk.android.common.ClientException;
import com.alibaba.sdk.android.common.ServiceException;
import com.alibaba.sdk.android.common.auth.PlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.mns.model.request.SendMessageRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Unlike the SDK, which reads the service's XML error reply, the response body is never read here,
 * so a ServiceException carries only the HTTP status code. The context given to the constructor is
 * also ignored.
 */
public class MNSClient {
    private final String endpoint;
    private final PlainTextAKSKCredentialProvider credentials;

    public MNSClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentials) {
        this.endpoint = endpoint;
        this.credentials = credentials;
    }

    public void sendMessage(SendMessageRequest request) throws ClientException, ServiceException {
        String body = request.getMessage() == null ? "" : request.getMessage().getMessageBody();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message><MessageBody>"
                + escape(body) + "</MessageBody></Message>";
        int status;
        try {
            String base = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/queues/" + request.getQueueName() + "/messages").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(10_000);
            c.setReadTimeout(10_000);
            c.setRequestProperty("Content-Type", "text/xml");
            c.setRequestProperty("x-mns-version", "2015-06-06");
            c.setRequestProperty("Authorization", "MNS " + credentials.getAccessKeyId());
            try (OutputStream out = c.getOutputStream()) {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            status = c.getResponseCode();
            c.disconnect();
        } catch (IOException | RuntimeException e) {
            throw new ClientException(e.getMessage(), e);
        }
        if (status / 100 != 2) {
            throw new ServiceException(status, "queue service answered " + status);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
