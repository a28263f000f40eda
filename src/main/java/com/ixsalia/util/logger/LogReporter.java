/*
 * Sends event reports to a remote log service on an RxJava IO thread. The static report methods
 * funnel into reportEvent, which drops the event unless it is forced or log upload is enabled in
 * the database helper. It then builds an AliLog client marked retail or standard, attaches the
 * stored position and user number as fields, and sends the description.
 */
package com.ixsalia.util.logger;

import com.ixsalia.basic.LQKVersion;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class LogReporter {

    private static volatile LogReporter instance;

    private LogReporter() {
    }

    /**
     * Double-checked locking on a volatile field creates one instance even when several threads
     * call this at once.
     */
    public static LogReporter getInstance() {
        if (instance == null) {
            synchronized (LogReporter.class) {
                if (instance == null) {
                    instance = new LogReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The success string travels as the subevent, and the upload-enabled check always applies.
     */
    public static void reportIfEnabled(String label, String success, String description) {
        reportEvent(label, success, description, false);
    }

    public static void reportStatus(LogEvent type, ResultStatus status, EventType eventType) {
        // For example, reportStatus(type, FAILED, CRASH) sends subevent "failed" and description
        // "crash", using the value strings rather than the constant names.
        reportIfEnabled(type.toString(), status.getValue(), eventType.getValue());
    }

    public static void reportMessage(String event, String description) {
        reportEvent(event, "", description, false);
    }

    /**
     * Passing true for reportDevice bypasses the upload-enabled setting.
     */
    public static void reportMessageForced(String event, String description, boolean reportDevice) {
        reportEvent(event, "", description, reportDevice);
    }

    public static void reportEvent(String event, String subevent, String description, boolean reportDevice) {
        // Because reportDevice is tested first, the database setting is read only for reports that
        // are not forced.
        if (!reportDevice && !RootApplication.getDbHelper().isLogUploadEnabled()) return;
        // upload runs on a background scheduler
        Schedulers.io().scheduleDirect(() -> {
            // Any exception while building or sending is printed and swallowed, so a failed upload
            // is invisible to the caller, which has already returned.
            try {
                AliLog.Builder builder = new AliLog.Builder();
                builder.useDefaults();
                builder.setClientType(LQKVersion.isRetail()
                        ? AliLog.ClientType.ANDROID_RETAIL_CLIENT
                        : AliLog.ClientType.ANDROID_CLIENT);
                builder.setPlatform("android");
                AliLog log = builder.build();

                int index = 3;
                int positionType = 0;
                String position = new PreferenceManager2(RootApplication.getInstance2()).getPosition();
                String userNo = new PreferenceManager2(RootApplication.getInstance2()).getUserNo();

                Map<String, String> s = log.createFields(index, positionType, position, userNo, event, subevent);
                log.send(description, s);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /** Sends [description] as an event of [tag] from [source] (the usage-data block reports). */
    public static void log(AliLog.Source source, Tag tag, String description) {
        // The source argument is not read; the tag's name becomes the event, and the report is
        // subject to the upload-enabled check.
        reportMessage(tag.toString(), description);
    }

    /** The tags of the events log() sends. */
    public enum Tag {
        BLOCK_CANARY
    }

    public enum ResultStatus {
        FAILED("failed"),
        EXCEPTION("exception"),
        UNKNOWN("unknown");

        private String type;

        ResultStatus(String type) {
            this.type = type;
        }

        public String getValue() {
            return type;
        }
    }

    public enum EventType {
        SINGLETON("singleton"),
        TAKE_OUT("take_out"),
        CRASH("crash"),
        MANUALSYNC("manualSync"),
        REALTIMESYNC("realtimeSync"),
        LOGOUT("logout"),
        LOGIN("login"),
        DOWNLOADTRANSACTION("downloadTransaction"),
        MEMBER("onlineMember"),
        TABLEORDER("tableorder"),
        NETWORK("network"),
        BLOCK("block"),
        PROMOTION("promotion");

        private String type;

        EventType(String type) {
            this.type = type;
        }

        public String getValue() {
            return type;
        }
    }
}
