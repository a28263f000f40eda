/*
 * Starts one AliyunDownloader download on RxJava's IO scheduler behind a static singleton,
 * reporting through the given handler. getInstance creates the instance, and with it starts the
 * download, only when none exists; otherwise its arguments are ignored. DownloadOtaService calls
 * reset after each result so that its next getInstance starts a fresh download.
 */
package com.ixsalia.network.service;

import android.content.Context;
import android.os.Handler;

import aliyun.oss.AliyunDownloader;

public class OssFileDownloader {

    public static OssFileDownloader instance = null;

    private OssFileDownloader(final Handler handler, final String sBucketName, final String sServerObjectName, final String sDownloadedFilePath, final int threadCount, final Context context) {

        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> new AliyunDownloader(context).download(handler, sBucketName, sServerObjectName, sDownloadedFilePath, threadCount));
    }

    public static OssFileDownloader getInstance(Handler handler, String sBucketName, String sServerObjectName, String sDownloadedFilePath, int nThreadCount, Context context) {

        if (instance == null) {

            instance = new OssFileDownloader(handler, sBucketName, sServerObjectName, sDownloadedFilePath, nThreadCount, context);
        }

        return instance;
    }

    public static void reset() {

        instance = null;
    }
}
