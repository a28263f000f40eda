package com.ixsalia.network.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixsalia.infrastructure.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.NumberUtil;
import com.ixsalia.util.helpers.ToastUtils;

import java.io.File;

import app.pay.oss.OssFileClient;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads the app package named by the intent (sApkFileName in the folder sApkDir of the object store's app
 * package bucket) to the place the updater installs it from, then stops. bCloseService asks for no message on failure.
 */
public class DownloadApkService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileName = intent == null ? null : intent.getStringExtra("sApkFileName");
        String dir = intent == null ? null : intent.getStringExtra("sApkDir");
        boolean quiet = intent != null && intent.getBooleanExtra("bCloseService", false);
        if (fileName == null || dir == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String key = dir + "/" + fileName;
        Handler main = new Handler(Looper.getMainLooper());
        Schedulers.io().scheduleDirect(() -> {
            boolean[] done = {false};
            try {
                OssFileClient.download(ServerUrls.instance.apkBucket(), key, new File(NumberUtil.getApkFilePath()));
                done[0] = true;
            } catch (Exception ignored) {
            }
            main.post(() -> {
                if (!done[0] && !quiet) {
                    ToastUtils.instance.showResource(R.string.pos_download_fails);
                }
                stopSelf(startId);
            });
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
