package com.ixsalia.network.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ixsalia.infrastructure.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.NumberUtil;
import com.ixsalia.util.helpers.ToastUtils;

/**
 * Downloads the patch named by the intent (sFileName in the folder sFileDir of the object store's app package bucket)
 * to the download folder's patch.apatch, then stops. bCloseService asks for no message on failure.
 */
public class DownloadPatchService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileName = intent == null ? null : intent.getStringExtra("sFileName");
        String dir = intent == null ? null : intent.getStringExtra("sFileDir");
        boolean quiet = intent != null && intent.getBooleanExtra("bCloseService", false);
        if (fileName == null || dir == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // the downloader tells what 0 (failed), 1 (done), 2 (not merged) or 3 (progress)
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    return;
                }
                if (msg.what != 1 && !quiet) {
                    ToastUtils.instance.showResource(R.string.pos_download_fails);
                }
                stopSelf(startId);
            }
        };
        OssLoggingDownloader.getInstance(handler, ServerUrls.instance.apkBucket() + "/" + dir, fileName,
                NumberUtil.getDownloadDir() + "patch.apatch", 1, getBaseContext());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
