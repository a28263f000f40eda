/*
 * Downloads an update package in the background, shows its progress in a status-bar notification,
 * and hands the finished package to a system update tool. onStart stores the file name, directory
 * and version from the start intent, then has OssFileDownloader fetch the object into update.zip
 * in the download directory. The downloader reports back through the handler: what 0 or 2 means
 * failure and leads to a reset and a delayed retry, 3 means progress, and 1 means completion. A
 * close broadcast or start extra sets closeService, which silences toasts and progress and stops
 * retries.
 */
package com.ixsalia.network.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.NumberUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;

import java.io.File;

public class DownloadOtaService extends Service {

    /**
     * Target path of the download; retryDownload rebuilds the same path on its own before deleting
     * a leftover file.
     */
    String baseDir = NumberUtil.getDownloadDir();
    String zipFileName = "update.zip";
    String zipFilePath = baseDir + zipFileName;
    int threadCount = 1;

    private CloseBroadcastReceiver closeReceiver;
    private NotificationManager notificationManager;// 系统通知管理
    private Notification notification;
    /**
     * When true, the handler shows no toasts or progress and retryDownload schedules nothing; set
     * from the start intent or the close broadcast.
     */
    private boolean closeService = false;
    /**
     * Static, so a retry that calls onStart with a null intent keeps the previous values and
     * fetches the same object again.
     */
    static String fileName;
    static String downloadDir;
    String version;
    int progress = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, the main
     * thread, so messages posted from the download thread are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message oMsg) {
            Logger2.instance.log("_LQK", (Object)"收到oss发来的message");
            // Only messages tagged "download" are handled; others go straight to super.
            if (oMsg.obj.toString().equals("download")) {
                if (oMsg.arg2 != 0) {
                    // Percent done is arg1 over arg2, e.g. arg1 = 512 and arg2 = 2048 give 25;
                    // when arg2 is 0 the previous value is kept.
                    progress = Double.valueOf((double) oMsg.arg1 * 100 / (double) oMsg.arg2).intValue();
                }
                switch (oMsg.what) {
                    case 0:
                        //下载失败
                        if (!closeService) {
                            // The failure toast depends on connectivity: a network error if
                            // offline, otherwise a generic download failure.
                            if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
                                ToastUtils.instance.showResource(R.string.pos_upgrade_network_err);
                            } else {
                                ToastUtils.instance.showResource(R.string.pos_download_fails);
                            }
                        }
                        notificationManager.cancel(1);
                        // getInstance only starts a download when no instance exists, so the
                        // singleton must be cleared before the retry can start a new one.
                        OssFileDownloader.reset();
                        retryDownload();
                        Logger2.instance.logf("error", "尝试重新下载中", new Object[0]);
                        break;
                    case 1:
                        Logger2.instance.log("DownloadOtaService", (Object) ("sVersion=" + version));
                        //更新成功，保存版本号
                        RootApplication.getDbHelper().setUpdatedVersion(Integer.parseInt(version));

                        PackageManager pm = getPackageManager();
                        Intent updateIntent =  new Intent();
                        // getLaunchIntentForPackage returns null when that package is not
                        // installed or has no launch activity; then the service just resets and
                        // stops.
                        updateIntent = pm.getLaunchIntentForPackage("com.softwinner.update");

                        if (updateIntent != null) {

                            // 1.把更新包的url地址传过去
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须设置 FLAG_ACTIVITY_NEW_TASK
                            // The detail page is opened with ACTION_VIEW before the update tool
                            // itself is started.
                            intent.setData(Uri.parse(ServerUrls.instance.messageDetailSystemUpdate()));
                            startActivity(intent);
                            // 2.启动系统更新工具
                            startActivity(updateIntent);
                        }
                        OssFileDownloader.reset();
                        // stopSelf leads to onDestroy, which unregisters the close receiver.
                        stopSelf();

                        break;
                    // A merge error gets the same recovery as a failure but shows no toast.
                    case 2:
                        // 合并错误
                        notificationManager.cancel(1);
                        OssFileDownloader.reset();
                        retryDownload();
                        Logger2.instance.logf("error", "合并出错，尝试重新下载中", new Object[0]);
                        break;
                    case 3:
                        if (!closeService) {
                            notification.contentView.setTextViewText(R.id.content_view_text1, getString(R.string.version_title_comprehensive) + ": " + progress + "%");
                            notification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
                            if (progress == 100) {
                                notification.contentView.setTextViewText(R.id.content_view_text2, "下载成功");
                            }
                            // Posting again under id 1 pushes the changed RemoteViews to the
                            // status bar.
                            notificationManager.notify(1, notification);
                            Logger2.instance.logf("progress", "当前进度:" + progress + "%", new Object[0]);
                        } else {
                            // Id 0 is the id that retryDownload posts the notification under.
                            notificationManager.cancel(0);
                        }
                        break;
                }
            }

            super.handleMessage(oMsg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        closeReceiver = new CloseBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CloseDownloadService");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(closeReceiver, filter);

        notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.pos_logo;// 设置图标
        notification.tickerText = getString(R.string.pos_ixsalia_start_download);// 设置状态栏文字
        notification.contentView = new RemoteViews(getPackageName(), R.layout.content_view);// 定义内容显示视图
        // The same Notification object is reused for every later post under id 1 or 0.
        notificationManager.notify(1, notification);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger2.instance.logf("start", "onStart开启", new Object[0]);
        // A null intent comes from retryDownload; the stored fields are then left unchanged.
        if (intent != null) {
            fileName = intent.getStringExtra("sFileName");
            // The bucket argument is apkBucket joined with sFileDir by a slash, e.g. a sFileDir of
            // "ota" gives the bucket followed by "/ota".
            downloadDir = ServerUrls.instance.apkBucket() + "/" + intent.getStringExtra("sFileDir");
            version = intent.getStringExtra("sVersion");
            Logger2.instance.log("_LQK", (Object) downloadDir);
            Logger2.instance.log("_LQK", (Object) fileName);
            // A missing extra yields false, so a fresh start turns reporting back on.
            closeService = intent.getBooleanExtra("bCloseService", false);
        }

        if (downloadDir != null && fileName != null) {
            // If a download instance already exists, this returns it and starts nothing new.
            OssFileDownloader.getInstance(handler, downloadDir, fileName, zipFilePath, threadCount, getBaseContext());

        } else {
            // 删除缓存的文件
            File file = new File(zipFilePath);
            // With no location to download from, a leftover update.zip is removed and the
            // notification cleared.
            if (file.exists()) {
                file.delete();
            }
            notificationManager.cancel(1);
            stopSelf();//没有提供下载地址
        }
    }

    private class CloseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接受到广播说明接下来的update操作需要取消
            Logger2.instance.logf("close", "接受到了Activity发送过来的广播", new Object[0]);
            // A broadcast without the extra sets the flag back to false.
            closeService = intent.getBooleanExtra("bCloseService", false);
            if (closeService) {
                // Both ids are cleared, since the notification may be showing under either.
                notificationManager.cancel(0);
                notificationManager.cancel(1);
            }
        }
    }

    private void retryDownload() {
        if (!closeService) {
            // The retry runs 5000 ms later on the handler's thread, giving the network time to
            // recover.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String zipFilePath = NumberUtil.getDownloadDir() + "update.zip";
                    File file = new File(zipFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The notification is shown again under id 0 before the download restarts.
                    notificationManager.notify(0, notification);
                    // Passing null makes onStart reuse the stored file name and directory.
                    onStart(null, 0);
                }
            }, 5 * 1000);
        }
    }
}
