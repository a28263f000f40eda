/*
 * Downloads the dual-screen image list into a per-shop folder under the public Pictures directory
 * and reports progress and a final result through a listener. doInBackground fetches the entries
 * and hands each download to a ten-thread pool. The workers share two atomic counters, and the one
 * that completes the last entry reports success only if none failed. Listener calls come from
 * worker threads, not the main thread, and the task returns null, so onPostExecute receives
 * nothing.
 */
package com.ixsalia.print.dualscreen;

import android.os.AsyncTask;
import android.os.Environment;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.main.PosControl;
import com.ixsalia.network.AddInternet;
import com.ixsalia.util.network.model.LqkResponse;

import app.jaldevia.TrackLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DualScreenImageDownloadTask extends AsyncTask<String, Integer, LqkResponse> {

    private DownloadProgressListener progressListener;

    public DualScreenImageDownloadTask(DownloadProgressListener progressListener) {

        this.progressListener = progressListener;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public LqkResponse doInBackground(String... params) {
        try {
            final ArrayList<DualScreenImageEntity> dualScreenUrl = PosControl.getDualScreenUrl(AppConfiguration.ShopSettingsHolder().getDualScreenUrlParam());

            final AtomicInteger downloadedCount = new AtomicInteger(0);
            final AtomicInteger failedCount = new AtomicInteger(0);

            ExecutorService executor = Executors.newFixedThreadPool(10);
            // The folder name is dualscreen_ followed by the shop id, so each shop keeps its own
            // images.
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "dualscreen_" + RootApplication.getDbHelper().getShopId());
            if (dualScreenUrl != null && dualScreenUrl.size() > 0) {
                for (int i = 0; i < dualScreenUrl.size(); i++) {

                    DualScreenImageEntity entity = dualScreenUrl.get(i);
                    final File imageFile = new File(root, entity.getPath());
                    // An entry whose path resolves outside root, such as ../x.png, is not
                    // downloaded but is still counted as done below, so the final result still
                    // arrives.
                    final boolean insideRoot = isInsideDirectory(root, imageFile);
                    if (insideRoot && !imageFile.getParentFile().exists())
                        imageFile.getParentFile().mkdirs();

                    executor.execute(() -> {
                        try {
                            try {
                                if (insideRoot) {
                                    AddInternet.downloadFile(imageFile, entity.getUrl());
                                }
                            } catch (Exception e) {
                                failedCount.incrementAndGet();
                                e.printStackTrace();
                            }
                            //更新进度
                            synchronized (downloadedCount) {
                                // Counting and reporting under one lock keeps progress calls in
                                // order and lets exactly one worker see done equal to the size.
                                // With three entries, done 1 gives 33, done 2 gives 66 and done 3
                                // gives 100 percent.
                                int done = downloadedCount.incrementAndGet();
                                int percent = (int) (((double) done) / dualScreenUrl.size() * 100);
                                progressListener.onProgress(percent);

                                // Only the worker whose increment reaches the list size reports
                                // the result, which is success only if no download failed.
                                if (done == dualScreenUrl.size())
                                    progressListener.onResult(new LqkResponse(failedCount.get() == 0, 0, ""));
                            }
                        } catch (Exception e) {
                            TrackLogger.INSTANCE.logThrowable(e);
                            e.printStackTrace();
                            progressListener.onResult(new LqkResponse(false, 0, ""));
                        }


                    });
                }
            } else {
                // An empty or null list reports 100 percent and success at once, without starting
                // any worker.
                progressListener.onProgress(100);
                progressListener.onResult(new LqkResponse(true, 0, ""));
            }
            // shutdown lets the queued downloads finish but does not wait for them, so
            // doInBackground returns while they are still running.
            executor.shutdown();

        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
            e.printStackTrace();
            progressListener.onResult(new LqkResponse(false, 0, ""));
        }

        return null;
    }

    @Override
    public void onPostExecute(LqkResponse responseBody) {

    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator suffix stops a sibling such as dualscreen_12 from matching a root of dualscreen_1.
     * Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public interface DownloadProgressListener {
        void onProgress(int progress);

        void onResult(LqkResponse r);
    }
}
