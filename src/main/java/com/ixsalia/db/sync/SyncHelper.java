/*
 * Static helpers for data sync. upload() sends a string to the configured destination topic on the
 * RxJava io scheduler and returns at once. getSyncMode() maps the configured sync type to a mode
 * number. getDeviceId() reads the device id through the application instance.
 */
package com.ixsalia.db.sync;

import com.ixsalia.db.DbApplication;
import app.pay.config.AppConfig;
import com.ixsalia.util.device.DeviceIdProvider;
import com.ixsalia.util.newmessage.MessageSystemFacade;
import com.ixsalia.util.newmessage.config.topic.MessageTopicConfig;

public class SyncHelper {
    /**
     * 上传数据到消息队列
     */
    public static void upload(String data) {
        String stringExtra = MessageTopicConfig.getInstance().getDestTopic();
        uploadAsync(data, stringExtra);
    }

    /**
     * 异步上传消息
     */
    public static void uploadAsync(String data, String destTopic) {
        io.reactivex.schedulers.Schedulers.io()
                .scheduleDirect(() -> {
                    try {
                        MessageSystemFacade.INSTANCE.send(DbApplication.Companion.getInstance(), data, destTopic);
                    } catch (com.alibaba.sdk.android.common.ClientException e1) {
                        e1.printStackTrace();
                    } catch (com.alibaba.sdk.android.common.ServiceException e1) {
                        e1.printStackTrace();
                    }
                });
    }

    /**
     * 获取数据同步模式
     */
    public static int getSyncMode() {
        int syncStatus = AppConfig.getInstance().getSyncType();
        // Sync type 1 gives 3, sync type 2 gives 2, and any other value (for example 0) gives 1.
        int syncMode = 2;
        if (syncStatus != 1 && syncStatus != 2) {
            syncMode = 1;
        } else if (syncStatus == 1) {
            syncMode = syncStatus != 2 ? 3 : 0;
        }
        return syncMode;
    }

    public static String getDeviceId() {
        return DeviceIdProvider.getDeviceId(DbApplication.Companion.getInstance());
    }
}
