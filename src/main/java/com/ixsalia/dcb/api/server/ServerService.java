/*
 * Android service whose static helpers keep the stored on switch and the running state in step:
 * startServer and stopServer store the switch first and then start or stop the service, while
 * start alone starts it only when the switch is already on.
 */
package com.ixsalia.dcb.api.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 局域网点单服务的 Android 服务：start/startServer 开启，stop/stopServer 停止；开启时服务设置为开启。
 * 其网络管道（heartbeat.PipelineInitializer 与它的 ServerHandler）尚未在构建中，服务目前只维持开启状态。
 */
public class ServerService extends Service {
    public static void start(Context context) {
        if (new ServerConfig().isEnabled()) {
            context.startService(new Intent(context, ServerService.class));
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ServerService.class));
    }

    public static void startServer(Context context) {
        new ServerConfig().setEnabled(true);
        start(context);
    }

    public static void stopServer(Context context) {
        new ServerConfig().setEnabled(false);
        stop(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
