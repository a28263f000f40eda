/*
 * Starts one AliyunDownloader download on RxJava's IO scheduler behind a static singleton,
 * reporting through the given handler. Creating the instance schedules the download, so
 * getInstance starts one only when instance is null and ignores the arguments of later calls.
 * reset clears the instance so that the next call starts again.
 */
package com.ixsalia.network.service;

import android.content.Context;
import android.os.Handler;

import com.ixsalia.util.log.Logger2;

import aliyun.oss.AliyunDownloader;

public class OssLoggingDownloader {

    public static OssLoggingDownloader instance = null;

    private OssLoggingDownloader(final Handler handler, final String sBucketName, final String sServerObjectName, final String sDownloadedFilePath, final int threadCount, final Context context) {

        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {

            new AliyunDownloader(context).download(handler, sBucketName, sServerObjectName, sDownloadedFilePath, threadCount);

            // These log lines run only after download returns on the IO thread, so they record the
            // bucket and object names once the attempt has finished.
            Logger2.instance.logf("sBucketName", sBucketName, new Object[0]);
            Logger2.instance.logf("sServerObjectName", sServerObjectName, new Object[0]);
        });
    }

    public static OssLoggingDownloader getInstance(Handler handler, String sBucketName, String sServerObjectName, String sDownloadedFilePath, int nThreadCount, Context context) {

        if (instance == null) {

            instance = new OssLoggingDownloader(handler, sBucketName, sServerObjectName, sDownloadedFilePath, nThreadCount, context);
        }

        return instance;
    }

    public static void reset() {

        instance = null;
    }
}
