package com.ixsalia.util.logger;

/**
 * Logger that is configured with a tag and logs formatted messages.
 */

public interface Logger2 {

    LoggerConfig withTag(String tag);

    void log(String message, Object... args);

    /**
     * throwable may be null; PrettyLogger.e passes null for messages without an exception.
     */
    void logThrowable(Throwable throwable, String message, Object... args);

    void logDebug(String message, Object... args);

    void logVerbose(String message, Object... args);

}
