/*
 * Runs one multi-thread download through a main-thread relay handler that turns the downloader's
 * messages into the caller's reports. Progress messages add up to a running byte count. Any other
 * message either ends the download (passed straight on, or, once all blocks are done, after the
 * parts are merged and deleted) or launches the next blocks. After the first ending message the
 * relay ignores everything, so the caller gets at most one final report.
 */
package aliyun.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import aliyun.oss.client.OssClient;
import com.ixsalia.pos.domain.config.DomainManager;

/**
 * Downloads one object of the file store with the multi-thread downloader and reports to the caller's handler the way
 * the download services read it: obj "download" and what 0 (failed), 1 (done), 2 (the parts could not be merged)
 * or 3 (progress: arg1 bytes of arg2).
 */
public class AliyunDownloader {

    private final Context context;

    public AliyunDownloader(Context context) {
        this.context = context;
    }

    public void download(Handler handler, String bucket, String object, String localFile, int threadCount) {
        MultiThreadDownloader downloader = new MultiThreadDownloader(context, DomainManager.INSTANCE.getOssEndpoint(),
                MultiThreadDownloader.securityToken, bucket, false, true);
        Handler relay = new Handler(Looper.getMainLooper()) {
            // Sum of arg1 over all progress messages; reads of 8192 and 100 bytes give 8292.
            private int received;
            private boolean finished;

            @Override
            public void handleMessage(Message msg) {
                // Late messages after the final report are dropped, so neither progress nor a
                // second result reaches the caller.
                if (finished) {
                    return;
                }
                if (msg.what == OssClient.PROGRESS) {
                    received += msg.arg1;
                    report(handler, 3, received, downloader.contentLength);
                } else if (downloader.partFiles == null || msg.what == 0) {
                    // Without part files, or on what 0, the incoming what is passed on unchanged
                    // as the final code.
                    finished = true;
                    report(handler, msg.what, received, downloader.contentLength);
                } else if (downloader.allBlocksDone()) {
                    finished = true;
                    // The parts are merged before they are deleted because they are the merge's
                    // input; they are removed whether or not the merge worked.
                    boolean merged = downloader.mergeParts();
                    downloader.deletePartFiles();
                    report(handler, merged ? 1 : 2, received, downloader.contentLength);
                } else {
                    downloader.launchNextBlocks();
                }
            }
        };
        downloader.download(relay, object, localFile, threadCount, MultiThreadDownloader.useHttps,
                MultiThreadDownloader.securityToken, relay);
    }

    private static void report(Handler handler, int what, int done, int total) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, done, total, "download"));
        }
    }
}
