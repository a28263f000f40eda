package com.ixsalia.util.logger;

/**
 * Prints log messages at different levels
 * (Debug/Information/Warning/WTF/Verbose/Errors).
 * Implement it to change where logs are written.
 */

public interface LogPrinter {

    /**
     * Every level receives the tag and the message separately, leaving formatting and routing to
     * the implementation.
     */
    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void wtf(String tag, String message);

    void verbose(String tag, String message);

    void error(String tag, String message);
}
