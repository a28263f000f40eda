/*
 * Decides at startup whether the device needs the X5 web core of the TBS SDK and, if so, loads or
 * downloads it while reporting progress and completion to a listener. init reads an SDK level from
 * a text file on the CDN, and only devices below that level go on to loadCore. loadCore skips the
 * work if the database records both init steps, if the context is the same as before, or if there
 * is no network. Otherwise it arms a 10 second timer and registers SDK callbacks that share the
 * static flags coreReady and timedOut with checkCoreReady, while cancelTimeout settles whether the
 * timer or the SDK reports the finish.
 */
package com.ixsalia.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network2.TextRequestCallBack;
import app.jaldevia.TrackLogger;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 内核加载器,支持监听下载进度,支持超时返回,支持保存加载状态
 */
public class X5CoreLoader {
    /**
     * 是否仅在WIFI下载
     */
    private static boolean downloadWifiOnly;
    /**
     * Set by onInstallFinish and by onViewInitFinished, and returned by checkCoreReady.
     */
    private static boolean coreReady;
    private static boolean timedOut;
    /**
     * Context of the last loadCore that got past its checks; it is compared by hashCode to skip
     * repeat loads, and checkCoreReady uses it, so loadCore must set it before checkCoreReady is
     * called.
     */
    private static Context appContext;

    /**
     * The pending timeout; cancelTimeout disposes it and sets it to null, so only the first caller
     * finds it running.
     */
    private static Disposable timeoutTask;

    public static void init(Context context, DownloadListener2 listener) {
        if (context == null) throw new NullPointerException("init fail");
        if (Build.MODEL.equals("MuMu")) {      //MuMu模拟器下跳过内核加载
            if (listener!=null) listener.onDownloadFinished();
            return;
        }
        final String queryUrl = DomainManager.INSTANCE.getCdnDomain() + "x5-client.txt";
        HttpClient2.INSTANCE.getAsync(queryUrl, new TextRequestCallBack(){
            @Override
            public void onStart() {

            }

            @Override
            public void onData(@NonNull String rspJson) {
                //若系统版本不足最高版本则X5内核,否则跳过下载
                if (StringUtils.isBlank(rspJson)) {
                    if (listener!=null) listener.onDownloadFinished();
                } else {
                    // The body is read as an int: for "29", a device at SDK 29 or above reports
                    // finish at once, while one at SDK 28 goes on to loadCore.
                    int minimumSdk = StringUtils.toInt(rspJson);
                    if(android.os.Build.VERSION.SDK_INT >= minimumSdk){
                        if (listener!=null) listener.onDownloadFinished();
                    } else {
                        loadCore(context, listener);
                    }
                }
            }

            @Override
            public void onError(int errorCode, @NonNull String responseJson, @NonNull Throwable t) {
                // A failed query is handled like a blank body, so the listener still gets finish.
                if (listener!=null) listener.onDownloadFinished();
            }
        });
    }

    private static void loadCore(Context context, DownloadListener2 listener) {
        if(RootApplication.getDbHelper().isX5CoreInited() && RootApplication.getDbHelper().isX5ViewInited()) {
            if (listener!=null) listener.onDownloadFinished();
            return;
        }
        if (appContext != null && appContext.hashCode() == context.hashCode()) {
            // 已加载过,直接返回
            if (listener!=null) listener.onDownloadFinished();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(RootApplication.getInstance2())) {
            // 无网络连接,直接返回
            if (listener!=null) listener.onDownloadFinished();
            ToastUtils.instance.showResource(R.string.pos_um_save_no_network);
            return;
        }
        appContext = context;
        if (listener!=null) listener.onDownloadProgress(0);

        //启动超时监听
        timeoutTask = Observable.timer(10_000, TimeUnit.MILLISECONDS).subscribe(l -> {
            //计时器仍在运行时记为超时,并回调完成
            if (cancelTimeout(true) && listener!=null) listener.onDownloadFinished();
        });

        // The SDK is reset and reconfigured before either listener is registered, so the settings
        // are in place when initX5Environment runs.
        QbSdk.reset(appContext);
        configureTbs(context);

        // 下载内核监听器
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int code) {
                // Any code other than 100 retries through checkCoreReady, which starts a new
                // download when the core is not ready and none is running.
                if (code != 100) {
                    checkCoreReady();
                }

                Logger2.INSTANCE.debug("X5Util", "load" + code);
            }

            /**
             * 内核安装完成回调
             */
            @Override
            public void onInstallFinish(int i) {
                coreReady = true;
                Logger2.INSTANCE.debug("X5Util", "finish" + i);
                TrackLogger.INSTANCE.trackInfoLog("onInstallFinish", i + "");
            }

            /**
             * 内核下载进度回调
             *
             * @param i 下载进度
             */
            @Override
            public void onDownloadProgress(int i) {
                // The first progress call disposes the running timer and is forwarded, so progress
                // stops the timeout. Later calls find no timer and are dropped only if the timer
                // had already fired. For example, if the timer fires at 10 s and then progress 40
                // arrives, cancelTimeout returns false and timedOut is true, so it is ignored.
                if (!cancelTimeout(false) && timedOut) {
                    // 已超时,忽略进度回调
                } else {
                    if (listener!=null) listener.onDownloadProgress(i);
                    Logger2.INSTANCE.debug("X5Util", "progress" + i);
                    TrackLogger.INSTANCE.trackInfoLog("onInstallFinish", i + "");
                }
            }
        });

        // 内核初始化监听器
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            /**
             * 内核初始化完成
             */
            @Override
            public void onCoreInitFinished() {
                // Whichever of this callback and the timer disposes the timer first decides: if
                // the timer already fired, finish was sent there and is not sent again here.
                cancelTimeout(false);
                if (!timedOut && listener!=null) listener.onDownloadFinished();
                Logger2.INSTANCE.info("X5Util", "加载内核完成", new Object[0]);
                RootApplication.getDbHelper().setX5CoreInited(true);
            }

            /**
             * 内核视图初始化完成
             *
             * @param b 是否成功加载X5内核
             */
            @Override
            public void onViewInitFinished(boolean b) {
                coreReady = b;
                Logger2.INSTANCE.info("X5Util", "加载内核是否成功:" + b, new Object[0]);
                TrackLogger.INSTANCE.trackInfoLog("onViewInitFinished", b + "");
                // A failed view init retries a download only when the SDK says one is needed and
                // none is in progress.
                if(!coreReady && TbsDownloader.needDownload(context, false) && !TbsDownloader.isDownloading()) {
                    checkCoreReady();
                }
                RootApplication.getDbHelper().setX5ViewInited(b);
            }
        });
    }

    public static boolean checkCoreReady() {
        // Once the database records core init, no download is attempted and the in-memory flag is
        // returned as it is.
        if (RootApplication.getDbHelper().isX5CoreInited()) return coreReady;
        if (!coreReady && !TbsDownloader.isDownloading()) {
            QbSdk.reset(appContext);
            configureTbs(appContext);
            // Wi-Fi is checked only when downloadWifiOnly is set; otherwise the download starts on
            // any connection.
            if (!downloadWifiOnly || isWifiConnected(appContext)) {
                TbsDownloader.startDownload(appContext);
            }
        }
        return coreReady;
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void configureTbs(Context context) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        // 在调用TBS初始化、创建WebView之前进行如下配置
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // Keeps the SDK's own Wi-Fi rule in line with downloadWifiOnly.
        QbSdk.setDownloadWithoutWifi(!downloadWifiOnly);
        QbSdk.disableAutoCreateX5Webview();
    }

    /**
     * 取消超时计时器并记录是否超时
     *
     * @return 计时器仍在运行并已取消时返回true
     */
    synchronized public static boolean cancelTimeout(boolean hasTimedOut) {
        // Synchronized because the RxJava timer fires on a background scheduler while SDK
        // callbacks may call in from other threads, so check, dispose and flag write happen as one
        // step. timedOut changes only here and only when a live timer is cancelled, so otherwise
        // it keeps its value across later loads.
        if (timeoutTask !=null && !timeoutTask.isDisposed()) {
            timeoutTask.dispose();
            timeoutTask = null;
            timedOut=hasTimedOut;
            return true;
        } else {
            return false;
        }
    }
}
