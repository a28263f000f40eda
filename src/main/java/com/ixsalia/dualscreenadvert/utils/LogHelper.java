/*
 * Writes a log line through Logger, tagged with the class, method and line that called log, and
 * prefixed with logTag when logTag is not empty. setEnabled switches all output off or on.
 */
package com.ixsalia.dualscreenadvert.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ixsalia.util.log.Logger;

/**
 * 日志输出工具类
 */
public class LogHelper {

    public static String logTag = "advert_log";


    /**
     * When false, log returns before walking the stack.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogHelper.enabled = enabled;
    }


    /**
     * 由调用者的类名、方法名和行号拼出日志标签
     */
    @SuppressLint("DefaultLocale")
    private static String buildCallerTag() {
        final StackTraceElement e = new Throwable().getStackTrace()[2];
        final String callerClassName = e.getClassName();


        String logTag =String.format("%s.%s(L:%d)",
                callerClassName.substring(callerClassName
                        .lastIndexOf(".") + 1), e
                        .getMethodName(), e.getLineNumber());

        // A null or empty logTag leaves the caller tag with no prefix.
        return !TextUtils.isEmpty(LogHelper.logTag) ? LogHelper.logTag
                + ":" + logTag : logTag;
    }

    /**
     * 打印日志内容
     */
    public static void log(String text) {
        if (!enabled) {
            return;
        }
        String tag = buildCallerTag();
        Logger.log(tag,(Object) text);
    }


}
