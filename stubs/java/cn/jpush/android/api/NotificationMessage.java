/*
 * Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: a notification shown by
 * the push channel.
 */
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String notificationTitle;
    public String notificationContent;

    @Override
    public String toString() {
        return "NotificationMessage{title=" + notificationTitle + ", content=" + notificationContent + "}";
    }
}
