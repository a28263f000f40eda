/*
 * Writes a list of login log entities to a UTF-8 text file in the given directory. The file starts
 * with a header block (title, account, export time, entry count and a separator), followed by one
 * pipe-separated line per entry. Stage and event codes are paired with labels from the Context's
 * string resources, and status ints are mapped to words. All free text goes through sanitizeText
 * so that each entry stays on a single line. exportLoginLog is the only entry point; the other
 * methods are lookups it calls for each entry.
 */
package app.loginlog;

import android.content.Context;

import com.ixsalia.db.loginlog.LoginLogEntity;
import com.ixsalia.diamond.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LoginLogExporter {

    /**
     * Replaces any existing file with the same fixed name in baseDir. logs must be non-null. An
     * empty list still produces the full header, with a count of 0 and no entry lines. The file is
     * returned only after the writer has been closed, so its contents have been flushed.
     */
    public static File exportLoginLog(Context context, File baseDir, String account, List<LoginLogEntity> logs)
            throws IOException {
        // The exists check comes first because mkdirs returns false for a directory that already
        // exists, which would otherwise be reported as a failure.
        if (!baseDir.exists() && !baseDir.mkdirs()) {
            throw new IOException("Unable to create login log directory");
        }
        File file = new File(baseDir, "登录日志.log");
        // Uses the default locale and time zone. For example, an eventTime of 0 with the zone set
        // to UTC prints as 1970-01-01 00:00:00.000. The export time in the header uses the same
        // pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        // The false argument truncates the file instead of appending to it.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
        try {
            // UTF-8 byte order mark
            writer.write('\uFEFF');
            writer.write("登录日志");
            writer.newLine();
            writer.write("账号：" + sanitizeText(account));
            writer.newLine();
            writer.write("导出时间：" + format.format(new Date()));
            writer.newLine();
            writer.write("日志数量：" + logs.size());
            writer.newLine();
            writer.write("--------------------------------------------------------------------------------");
            writer.newLine();
            for (LoginLogEntity log : logs) {
                // eventTime is treated as epoch milliseconds.
                writer.write(format.format(new Date(log.getEventTime())));
                writer.write(" | elapsed=");
                writer.write(String.valueOf(log.getElapsedMs()));
                writer.write("ms | duration=");
                // A null duration prints as "--" rather than "nullms".
                writer.write(log.getDurationMs() == null ? "--" : log.getDurationMs() + "ms");
                writer.write(" | stage=");
                // A stage of AUTH_RESPONSE is written as AUTH_RESPONSE followed by the auth label
                // in parentheses. A null stage is written as "--" followed by the unknown label.
                writer.write(formatNamedValue(log.getStage(), stageName(context, log.getStage())));
                writer.write(" | event=");
                writer.write(formatNamedValue(log.getEventType(), eventName(context, log.getEventType())));
                writer.write(" | status=");
                writer.write(statusName(log.getStatus()));
                writer.write(" | content=");
                writer.write(sanitizeText(log.getContent()));
                writer.newLine();
            }
        } catch (Throwable e) {
            try {
                writer.close();
            } catch (Throwable ignored) {
                // The original failure is rethrown below.
            }
            throw e;
        }
        // close flushes the buffer. An IOException thrown here propagates, and the file is not
        // returned.
        writer.close();
        return file;
    }

    /**
     * Matching is exact and case-sensitive. A null or unlisted stage falls through to the unknown
     * label. AUTH_REQUEST and AUTH_RESPONSE share the same label.
     */
    private static String stageName(Context context, String stage) {
        if ("LOGIN_START".equals(stage)) {
            return context.getString(R.string.login_log_stage_login_start);
        }
        if ("INPUT_CHECK".equals(stage)) {
            return context.getString(R.string.login_log_stage_input);
        }
        if ("STORAGE_CHECK".equals(stage)) {
            return context.getString(R.string.login_log_stage_storage);
        }
        if ("NETWORK_CHECK".equals(stage)) {
            return context.getString(R.string.login_log_stage_network);
        }
        if ("LOCAL_ACCOUNT_QUERY".equals(stage)) {
            return context.getString(R.string.login_log_stage_local_account);
        }
        if ("AUTH_REQUEST".equals(stage) || "AUTH_RESPONSE".equals(stage)) {
            return context.getString(R.string.login_log_stage_auth);
        }
        if ("SYNC_LOGIN".equals(stage)) {
            return context.getString(R.string.login_log_stage_sync);
        }
        if ("OSS_DOWNLOAD".equals(stage)) {
            return context.getString(R.string.login_log_stage_oss);
        }
        if ("BACKUP_DOWNLOAD".equals(stage)) {
            return context.getString(R.string.login_log_stage_backup);
        }
        if ("DATABASE_MERGE".equals(stage)) {
            return context.getString(R.string.login_log_stage_merge);
        }
        if ("LOGIN_INFO_SAVE".equals(stage)) {
            return context.getString(R.string.login_log_stage_save);
        }
        if ("LOGIN_STATE_SAVE".equals(stage)) {
            return context.getString(R.string.login_log_stage_state_save);
        }
        if ("SHOP_SETTING".equals(stage)) {
            return context.getString(R.string.login_log_stage_shop_setting);
        }
        if ("WEB_CORE_INIT".equals(stage)) {
            return context.getString(R.string.login_log_stage_web_core);
        }
        if ("CLOUD_SERVICE_CHECK".equals(stage)) {
            return context.getString(R.string.login_log_stage_cloud_service);
        }
        if ("LOGIN_INITIALIZATION".equals(stage)) {
            return context.getString(R.string.login_log_stage_initialization);
        }
        if ("WALLET_STATUS".equals(stage)) {
            return context.getString(R.string.login_log_stage_wallet);
        }
        if ("SLOW_LOGIN_WARNING".equals(stage)) {
            return context.getString(R.string.login_log_stage_slow_warning);
        }
        if ("LOGIN_SUCCESS".equals(stage)) {
            return context.getString(R.string.login_log_stage_login_success);
        }
        return context.getString(R.string.login_log_stage_unknown);
    }

    /**
     * Keeps the raw code in front of the label so that lines can still be searched by code when
     * the label text changes with the locale.
     */
    private static String formatNamedValue(String technicalValue, String displayValue) {
        return sanitizeText(technicalValue) + "(" + sanitizeText(displayValue) + ")";
    }

    /**
     * Uses the same exact-match chain as stageName, with a null or unlisted type falling through
     * to the unknown label.
     */
    private static String eventName(Context context, String eventType) {
        if ("START".equals(eventType)) {
            return context.getString(R.string.login_log_event_start);
        }
        if ("CHECK".equals(eventType)) {
            return context.getString(R.string.login_log_event_check);
        }
        if ("REQUEST".equals(eventType)) {
            return context.getString(R.string.login_log_event_request);
        }
        if ("RESPONSE".equals(eventType)) {
            return context.getString(R.string.login_log_event_response);
        }
        if ("PROCESS".equals(eventType)) {
            return context.getString(R.string.login_log_event_process);
        }
        if ("RESULT".equals(eventType)) {
            return context.getString(R.string.login_log_event_result);
        }
        if ("WARNING".equals(eventType)) {
            return context.getString(R.string.login_log_event_warning);
        }
        if ("EXCEPTION".equals(eventType)) {
            return context.getString(R.string.login_log_event_exception);
        }
        return context.getString(R.string.login_log_event_unknown);
    }

    /**
     * CR, LF and tab are each replaced by a space before trimming, so "a\nb " becomes "a b". A
     * null, empty or whitespace-only value becomes "--".
     */
    private static String sanitizeText(String value) {
        if (value == null) {
            return "--";
        }
        String result = value.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').trim();
        return result.isEmpty() ? "--" : result;
    }

    /**
     * Only 1, 2 and 3 have their own names. Any other value, including 0 or a negative number, is
     * reported as RUNNING.
     */
    private static String statusName(int status) {
        if (status == 1) {
            return "SUCCESS";
        }
        if (status == 2) {
            return "WARNING";
        }
        if (status == 3) {
            return "FAILURE";
        }
        return "RUNNING";
    }
}
