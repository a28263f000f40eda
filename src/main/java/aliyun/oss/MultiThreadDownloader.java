/*
 * Downloads one object from an OSS bucket into a local file, either in one request or as parallel
 * byte-range blocks written to separate part files. download stores the request in fields, reads
 * the object size, and for objects over 100 KB starts up to threadCount DownloadThread instances.
 * Each thread marks its entry in the shared blockDone array and posts a result Message. Remaining
 * blocks start only when launchNextBlocks is called. Once allBlocksDone reports true, mergeParts
 * concatenates the part files in block order and deletePartFiles removes them. The other methods
 * read fields set by download, so download must run first.
 */
package aliyun.oss;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import aliyun.oss.client.OssClient;
import oss.model.ObjectResult;
import oss.model.Pair2;

import com.ixsalia.util.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 多线程下载器
 *
 */
public class MultiThreadDownloader {

    // 分段数
    public int blockCount;
    // 下载线程数组
    DownloadThread[] threads;
    String localFileName;
    String objectName;
    // BUCKET名字
    String bucketName = "acme-bucket";
    OssClient client = null;

    // 本地文件是否在外部存储器上。
    boolean useExternalStorage = false;
    // oss文件大小。
    int contentLength = 0;
    Context context;
    // 是否启用HTTPS。
    public static boolean useHttps = false;
    // 本次请求的授权字串。
    public static String securityToken = null;
    // 是否保存日志。
    boolean logEnabled = true;
    // 用于调试的日志时间格式。
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    // 临时文件所在目录。
    String baseDir;

    Handler resultHandler; // 下载成功失败
    Handler progressHandler;// 下载进度

    // 线程数
    int threadCount;
    // 分片大小 128K
    private int blockSize = 128 * 1024;
    // 检查分片是否全部完成，导出文件。
    boolean[] blockDone = null;
    /**
     * Byte offset where the next block launched by launchNextBlocks begins; after each block it
     * moves just past that block's inclusive end.
     */
    int nextBlockStart = 0;
    /**
     * Index of the next block to launch; it also bounds the blocks that launchNextBlocks counts as
     * still running.
     */
    int nextBlockIndex;

    /**
     * 分段数是否比线程数小,如果小于则为true
     */
    boolean blocksFewerThanThreads;

    /*
     * 保存每个分段的文件名
     */
    String[] partFiles = null;

    public MultiThreadDownloader(Context context, String endPoint, String token, String bucketName,
                                 boolean useExternalStorage, boolean enableLog) {
        // Keeps the application context rather than the one passed in, so the downloader does not
        // hold a shorter-lived context.
        this.context = context.getApplicationContext();
        this.bucketName = bucketName;
        this.useExternalStorage = useExternalStorage;
        this.logEnabled = enableLog;

        client = new OssClient();
        client.setEndpoint(endPoint);
        client.setToken(token);

        // Sets baseDir, where part files are written; the result of creating the directory is
        // ignored here.
        this.ensureDirectory();
    }

    /**
     * Chooses the app's data directory, or a fixed folder on external storage when
     * useExternalStorage is set. Returns false only if the folder is missing and mkdirs fails.
     */
    private boolean ensureDirectory() {
        baseDir = context.getApplicationInfo().dataDir + "/";
        if (useExternalStorage) {
            baseDir = Environment.getExternalStorageDirectory() + "/acme_upload_download/";
        }

        File fileDir = new File(baseDir);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            Logger2.INSTANCE.print("TestFile", (Object) ("Create the file:" + baseDir));
            return fileDir.mkdirs();
        }
        return true;
    }

    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe, and download threads
     * reach this through run.
     */
    private synchronized String timestamp() {
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Clears request and block state, including the client. useHttps and securityToken are static,
     * so this also clears them for every other instance.
     */
    public void reset() {
        client = null;
        bucketName = null;
        baseDir = null;
        blockDone = null;
        partFiles = null;
        resultHandler = null;
        localFileName = null;
        threads = null;
        objectName = null;
        useHttps = false;
        securityToken = null;
        contentLength = 0;
    }

    /**
     * Deletes part files in index order, stopping at the first null entry or the first failed
     * delete. A missing file counts as deleted. False means either no blocks were recorded or a
     * delete failed.
     */
    public boolean deletePartFiles() {
        boolean success = true;
        if (partFiles == null) {
            return false;
        }
        for (int i = 0, len = partFiles.length; success && i < len; i++) {
            if (partFiles[i] == null) {
                break;
            }
            File file = new File(partFiles[i]);
            success = file.exists() ? file.delete() : true;
        }
        return success;
    }

    /**
     * A thread sets its blockDone entry whether or not its range downloaded, so true means every
     * block ended, not that every block succeeded. Returns false before any multi-block download.
     */
    public boolean allBlocksDone() {
        if (blockDone == null) {
            return false;
        }
        for (int i = 0; i < blockCount; i++) {
            if (!blockDone[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean mergeParts() {

        String targetFileName = localFileName;

        // 删除已经存在的目标文件。
        try {
            // The target is removed first; if it exists and cannot be deleted, the merge stops
            // with false. Other errors during this check are ignored.
            File dstFile = new File(targetFileName);
            if (dstFile.exists()) {
                if (!dstFile.delete()) {
                    return false;
                }
            }
        } catch (Exception e) {

        }
        // 依次读取分段文件输出。
        String[] files = partFiles;
        FileChannel outChannel = null;
        boolean success = false;
        Logger2.INSTANCE.log("acme_combine_files", "Merge " + Arrays.toString(files) + " into " + targetFileName, new Object[0]);
        try {
            // Opened in append mode, but the target was just deleted, so the output starts empty.
            outChannel = new FileOutputStream(targetFileName, true).getChannel();
            // partFiles is indexed by block number, so copying in array order rebuilds the bytes
            // in their original order; null slots are skipped.
            for (String file : files) {
                if (file == null) {
                    continue;
                }
                Logger2.INSTANCE.log("acme_combine_files", file, new Object[0]);
                FileChannel inChannel = new FileInputStream(file).getChannel();
                try {
                    // Copies through an 8 KB buffer. flip before write and clear after are needed,
                    // or the next read would append to stale data or write old bytes again.
                    ByteBuffer b = ByteBuffer.allocate(8192);
                    while (inChannel.read(b) != -1) {
                        b.flip();
                        outChannel.write(b);
                        b.clear();
                    }
                } finally {
                    inChannel.close();
                }
            }
            Logger2.INSTANCE.log("acme_combine_files", "Merged!! ", new Object[0]);
            // Reached only after every part is copied; any exception leaves success false.
            success = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            // 其他异常同样视为合并失败
        } finally {
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A failed close can mean data was not flushed, so the merge is reported as
                    // failed.
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Counts launched blocks that have not finished, then starts new blocks until the count is
     * back at threadCount. download starts only the first threadCount blocks, so this must be
     * called as blocks complete.
     */
    public void launchNextBlocks() {
        int runningThreads = 0;
        // 检查有多少块正在运行，少于线程数时，再启动新线程。
        for (int i = 0; i < nextBlockIndex; i++) {
            if (!blockDone[i]) {
                runningThreads++;
            }
        }

        // When there are fewer blocks than threads, download has already started every block.
        if (blocksFewerThanThreads || runningThreads >= threadCount) {
            return;
        }

        for (int i = 0; i < threadCount - runningThreads; i++) {

            // 下一段结束，大于文件尺寸的后面的不要。
            int nStart = nextBlockStart;
            int nEnd = nStart + blockSize;
            // Advances by blockSize + 1 to match the inclusive end; for example, the range
            // 0..131072 is followed by a start of 131073.
            nextBlockStart = nEnd + 1;
            if (nEnd > contentLength - 1) {
                nEnd = contentLength - 1;
            }
            // Once the last block has been launched, nextBlockIndex stays at blockCount - 1. Later
            // calls stop here because nextBlockStart is already past the end. A one-byte range
            // (nStart == nEnd) is still launched.
            if (nStart > nEnd) {
                break;
            }

            // Part file names depend only on the block index, so a later download reuses and
            // overwrites the same files.
            String partFile = baseDir + "file" + nextBlockIndex;
            partFiles[nextBlockIndex] = partFile;
            threads[nextBlockIndex] = new DownloadThread(resultHandler, nextBlockIndex, false, nStart, nEnd,
                    partFile, bucketName, objectName, client, progressHandler);
            threads[nextBlockIndex].start();

            // 到达要下载的最后块，退出，不启动新的线程。
            if (nextBlockIndex >= blockCount - 1) {
                break;
            }
            nextBlockIndex = nextBlockIndex + 1;
        }
    }

    /**
     * Synchronized so log lines from several download threads are written one at a time.
     */
    synchronized public void log(String message) {
        Logger2.INSTANCE.log("acme_multi_thread_upload", message, new Object[0]);
    }

    /**
     * 获取指定OSS上的文件对象大小（byte）
     *
     * @param objectName OSS上文件对象名
     * @return 文件大小
     */
    public int fetchObjectSize(String objectName) {
        if (logEnabled) {
            log("download getObjectSummary start: " + timestamp());
        }
        // Queries the service only while the size is still unknown. A null result leaves the size
        // at 0, and an unparsable length returns 0 without changing contentLength.
        if (contentLength == 0) {
            ObjectResult result = client.getObjectSummary(bucketName, objectName);
            if (result != null) {
                try {
                    contentLength = Integer.parseInt(result.getMetadata().getContentLength());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }
        if (logEnabled) {
            log("download getObjectSummary end: " + timestamp() + "nContentLength" + contentLength);
        }
        return contentLength;
    }

    /**
     * 多线程下载文件
     *
     * @param resultHandler      下载结果处理
     * @param objectName         OSS对象名
     * @param localFileName      下载到本地的文件名
     * @param threadCount        多线程下载的线程数
     * @param useHttps           是否启用HTTPS
     * @param securityToken      授权字串
     * @param progressListener   下载进度处理
     * @return 单线程下载成功时返回true；启动多线程分段下载时返回false。
     */
    public boolean download(Handler resultHandler, String objectName, String localFileName, int threadCount,
                            boolean useHttps, String securityToken, Handler progressListener) {
        // Stores the request in fields that launchNextBlocks, mergeParts and DownloadThread read
        // later. The static useHttps and securityToken are overwritten for all instances.
        Logger2.INSTANCE.log("oss download", "sBucketName==" + bucketName + ",sServerObjectName==" + objectName
                + ",sLocalFileName==" + localFileName, new Object[0]);
        this.resultHandler = resultHandler;
        this.progressHandler = progressListener;
        this.threadCount = threadCount;
        this.objectName = objectName;
        this.useHttps = useHttps;
        this.securityToken = securityToken;
        this.localFileName = localFileName;

        if (logEnabled) {
            log("download start: " + timestamp());
        }

        // A non-positive thread count fails without posting any result message.
        if (threadCount <= 0) {
            if (logEnabled) {
                log("nThreadCount<=0: " + threadCount);
            }
            return false;
        }

        // 取得文件长度
        contentLength = 0;
        // contentLength is reset just above, so the size is fetched again for this object instead
        // of reusing the previous download's size.
        fetchObjectSize(objectName);

        // 单线程下载
        if (threadCount == 1) {
            if (logEnabled) {
                log("nThreadCount==1: " + threadCount);
            }
            if (logEnabled) {
                log("download thread start: " + timestamp());
            }
            long longBegin = System.currentTimeMillis();

            // Downloads the whole object in one call and blocks until it returns.
            boolean success = client.downloadObject(bucketName, objectName, localFileName, contentLength,
                    progressListener);

            long longEnd = System.currentTimeMillis();

            if (logEnabled) {
                log("download thread end: " + timestamp() + "总计" + (longEnd - longBegin) + "毫秒");
            }
            if (logEnabled) {
                log("download thread result: " + success);
            }

            if (null != resultHandler) {
                Message msg = new Message();
                msg.what = success ? 1 : 0;
                // arg1 is threadCount, which is 1 here. Block messages leave arg1 at 0, so
                // whole-file results carry 1 and block results carry 0.
                msg.arg1 = threadCount;
                resultHandler.sendMessage(msg);
            }

            return success;
        }

        // 启用多线程下载的最小文件大小
        final int n100k = 100 * 1024;
        // Objects of 100 KB or less fall through to the whole-file download below, as does a size
        // of 0 when the summary fetch failed.
        if (n100k < contentLength) {

            if (logEnabled) {
                log("download n100k<nContentLength start: " + timestamp());
            }
            if (logEnabled) {
                log("download nThreadCount: " + threadCount);
            }

            // blockCount，分段文件数
            blockCount = (int) Math.ceil((double) contentLength / (blockSize + 1));

            // Each block covers blockSize + 1 bytes because ranges are inclusive, so a 300000-byte
            // object gives ceil(300000 / 131073) = 3 blocks. Both arrays are indexed by block
            // number.
            blockDone = new boolean[blockCount];
            partFiles = new String[blockCount];

            // 最多同时启动threadCount个分段线程，其余分段由launchNextBlocks补充
            int startCount = blockCount >= threadCount ? threadCount : blockCount;
            threads = new DownloadThread[blockCount];
            // True means the loop below starts every block and launchNextBlocks never adds more.
            blocksFewerThanThreads = blockCount < threadCount ? true : false;
            // Otherwise blocks 0 to startCount-1 start here, and launchNextBlocks continues from
            // startCount.
            nextBlockIndex = blocksFewerThanThreads ? 0 : startCount;
            // 如果分段数小于线程数，则启动全部分段

            nextBlockStart = 0;
            // 根据开始和结束字节数，分段下载文件。
            for (int i = 0; i < startCount; i++) {
                // 切片结束，大于文件尺寸的后面的不要。
                int nStart = nextBlockStart;
                int nEnd = nStart + blockSize;
                // nEnd is inclusive, and the last block is clamped to the final byte: the third
                // block of a 300000-byte object is 262146..299999.
                if (nEnd > contentLength - 1) {
                    nEnd = contentLength - 1;
                }

                // Advancing by blockSize + 1 makes the next block start right after nEnd.
                nextBlockStart += blockSize + 1;
                String partFile = baseDir + "file" + i;
                partFiles[i] = partFile;
                threads[i] = new DownloadThread(resultHandler, i, false, nStart, nEnd, partFile, bucketName,
                        objectName, client, progressListener);
                threads[i].start();
            }

            // Returns false even though downloading has started; each block's outcome arrives
            // later as a message on resultHandler.
            return false;

        }

        if (logEnabled) {
            log("download thread start: " + timestamp());
        }
        long longBegin = System.currentTimeMillis();
        // Whole-file download for small objects; arg1 in the result message is 1, as on the
        // single-thread path.
        boolean success = client.downloadObject(bucketName, objectName, localFileName, contentLength, progressListener);

        long longEnd = System.currentTimeMillis();
        if (logEnabled) {
            log("download thread end: " + timestamp() + "总计" + (longEnd - longBegin) + "毫秒");
        }
        if (logEnabled) {
            log("download thread result: " + success);
        }

        if (null != resultHandler) {
            Message msg = new Message();
            msg.what = success ? 1 : 0;
            msg.arg1 = 1;
            resultHandler.sendMessage(msg);
        }

        return success;
    }

    /**
     * 下载文件的线程
     */
    class DownloadThread extends Thread {

        private int startByte;
        private int endByte;
        private int threadId;
        private String partFile;
        private String bucketName;
        private String objectName;
        OssClient client;
        /**
         * Stays false if the range download throws.
         */
        public boolean bThreadSuccess;
        /**
         * Receives this block's result message.
         */
        private Handler pListenerHandler = null;
        /**
         * Passed to the client for progress updates.
         */
        private Handler listenerHandler = null;

        /**
         * 构造
         *
         * @param notifyHandler 下载结果处理
         * @param nThreadID     线程ID
         * @param bSmall        比较小的文件
         * @param nStart        开始字节数
         * @param nEnd          结束字节数
         * @param partFile      本地保存的文件块
         * @param bucketName    目标OSS Bucket
         * @param objectName    目标OSS对象
         * @param client        OSS客户端
         * @param progressListenerHandler    下载进度处理
         */
        DownloadThread(Handler notifyHandler, int nThreadID, boolean bSmall, int nStart, int nEnd, String partFile,
                       String bucketName, String objectName, OssClient client, Handler progressListenerHandler) {
            this.listenerHandler = progressListenerHandler;
            this.pListenerHandler = notifyHandler;
            this.threadId = nThreadID;
            this.startByte = nStart;
            this.endByte = nEnd;
            this.partFile = partFile;
            this.bucketName = bucketName;
            this.objectName = objectName;
            this.client = client;
            Logger2.INSTANCE.log("nThreadID", nThreadID + "--nStart::" + nStart + "--nEnd::" + nEnd, new Object[0]);
        }

        @Override
        public void run() {
            if (logEnabled) {
                log("download thread " + threadId + " start: " + timestamp());
            }

            try {
                // Downloads the inclusive byte range into this block's part file; an exception
                // leaves bThreadSuccess false.
                Pair2<Integer> objectrange = new Pair2<Integer>(Integer.valueOf(startByte), Integer.valueOf(endByte));
                bThreadSuccess = client.downloadObjectWithRange(bucketName, objectName, partFile, objectrange,
                        listenerHandler);
                Logger2.INSTANCE.print("_LQK", (Object) ("bThreadSuccess=" + bThreadSuccess));
            } catch (Exception e) {
                Logger2.INSTANCE.log("bThreadSuccess", "bThreadSuccess" + e.toString(), new Object[0]);
            }

            // Marked finished even on failure, which frees the slot for launchNextBlocks.
            // blockDone is null if reset ran first.
            if (blockDone != null) {
                blockDone[threadId] = true;
            }

            if (null != pListenerHandler) {
                Message msg = new Message();
                // what is 1 on success and 0 on failure; arg1 stays 0.
                msg.what = bThreadSuccess ? 1 : 0;
                pListenerHandler.sendMessage(msg);
            }

            if (logEnabled) {
                log("download thread " + threadId + " end: " + timestamp());
            }
        }
    }
}
