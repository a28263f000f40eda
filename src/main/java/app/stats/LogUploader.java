package app.stats;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.util.device.DeviceIdProvider;
import com.ixsalia.util.logger.AliLog;
import com.ixsalia.util.newmessage.MessageManager;
import com.ixsalia.util.remotelog.target.config.LogTargetConfig;

import com.alibaba.sdk.android.common.ClientException;
import com.alibaba.sdk.android.common.ServiceException;

public class LogUploader {
    private static final LogUploader INSTANCE = new LogUploader();

    public enum LogType {POS_ON_Crash}

    public static LogUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Crash texts go to the crash target.
     */
    public static void sendLog(AliLog.Source source, LogType type, String content) {
        uploadFileTo(content, LogTargetConfig.getInstance().getCrashUserId());
    }

    /**
     * This uses the error target, the same one reportToError uses.
     */
    public static void uploadFile(String content) {
        uploadFileTo(content, LogTargetConfig.getInstance().getErrorUserId());
    }

    /**
     * content goes unchanged to toUserId on an io thread. Failures of
     * the two caught types are only printed, so none of them reach the caller.
     */
    public static void uploadFileTo(String content, String toUserId) {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
            try {
                MessageManager.send(RootApplication.getInstance(), content, toUserId);
            } catch (ClientException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each report method sends to the target it is named after. The Async variants use the same
     * targets. Each user id is read from LogTargetConfig at call time.
     */
    public interface LogRecord {
    }

    public static void reportToAnalytics(LogRecord record) {
        enqueue(LogTargetConfig.getInstance().getAnalyticsUserId(), record);
    }

    public static void reportToBusiness(LogRecord record) {
        enqueue(LogTargetConfig.getInstance().getBusinessUserId(), record);
    }

    public static void reportToCrashAsync(LogRecord record) {
        enqueueAsync(LogTargetConfig.getInstance().getCrashUserId(), record);
    }

    public static void reportToErrorAsync(LogRecord record) {
        enqueueAsync(LogTargetConfig.getInstance().getErrorUserId(), record);
    }

    public static void reportToAnalyticsAsync(LogRecord record) {
        enqueueAsync(LogTargetConfig.getInstance().getAnalyticsUserId(), record);
    }

    public static void reportToBusinessAsync(LogRecord record) {
        enqueueAsync(LogTargetConfig.getInstance().getBusinessUserId(), record);
    }

    public static void reportToError(LogRecord record) {
        enqueue(LogTargetConfig.getInstance().getErrorUserId(), record);
    }

    public static void reportToCrash(LogRecord record) {
        enqueue(LogTargetConfig.getInstance().getCrashUserId(), record);
    }

    /**
     * Maps the stored mode: 1 gives 3, 2 gives 2, any other value gives 1.
     */
    public static int getNetworkMode() {
        int mode = RootApplication.getDbHelper().getConnectionMode();
        int result = 2;
        if (mode != 1 && mode != 2) {
            result = 1;
        } else if (mode == 1) {
            result = mode != 2 ? 3 : 0;
        }
        return result;
    }

    public static String getDeviceId() {
        return DeviceIdProvider.INSTANCE.getDeviceId(RootApplication.getInstance());
    }

    private static void enqueue(String toUserId, LogRecord record) {
        // Does nothing.
    }

    private static void enqueueAsync(String toUserId, LogRecord record) {
        // Does nothing.
    }
}
