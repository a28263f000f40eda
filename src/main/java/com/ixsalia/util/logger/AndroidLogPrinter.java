/*
 * Implements LogPrinter by passing each level's tag and message to LogHelper's companion, except
 * wtf, which goes straight to Android's Log.wtf.
 */
package com.ixsalia.util.logger;

import android.util.Log;

import com.ixsalia.util.log.LogHelper;

/**
 * {@link LogPrinter} implementation that forwards to {@link LogHelper};
 * wtf messages go to Android's {@link Log}.
 */
public class AndroidLogPrinter implements LogPrinter{

    @Override
    public void debug(String tag, String message) {
        LogHelper.Companion.debug(tag,message);
    }

    @Override
    public void info(String tag, String message) {
        // An empty argument array is passed, so no format arguments accompany the message.
        LogHelper.Companion.info(tag,message, new Object[0]);
    }

    @Override
    public void warn(String tag, String message) {
        LogHelper.Companion.warn(tag, message);
    }

    @Override
    public void wtf(String tag, String message) {
        Log.wtf(tag,message);
    }

    @Override
    public void verbose(String tag, String message) {
        // The cast passes the message as an Object rather than a String.
        LogHelper.Companion.verbose(tag,(Object) message);
    }

    @Override
    public void error(String tag, String message) {
        LogHelper.Companion.error(tag,message);
    }
}
