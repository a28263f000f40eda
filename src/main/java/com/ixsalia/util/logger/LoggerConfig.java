package com.ixsalia.util.logger;

/**
 * Current logger configuration
 */
public final class LoggerConfig {

    // Number of method lines to show
    private int methodCount = 2;
    // Show thread information or not
    private boolean showThreadInfo = true;
    // Method offset to start from
    private int stackOffset = 0;

    // LogPrinter in use, created on first access
    private LogPrinter printer;

    // Loglevel
    private LogLevel logLevel = LogLevel.FULL;

    /**
     * It is used to get log settings
     *
     * @return a status of entire logging
     */
    public LogLevel getLogLevel() {
        // No setter exists, so this is always FULL.
        return logLevel;
    }

    /**
     * It is used to get the log printer which is used by logger,
     * defaulting to an {@link AndroidLogPrinter}
     */
    public LogPrinter getPrinter() {
        if (printer == null) {
            // Made on first call and kept, so every later call returns the same AndroidLogPrinter.
            printer = new AndroidLogPrinter();
        }
        return printer;
    }

    /**
     * It is used to get method count that will ensure that
     * how many lines it should print
     *
     * @return int - count of lines to print
     */
    public int getMethodCount() {
        // Always 2, as nothing in this class changes it.
        return methodCount;
    }

    /**
     * @return the stack offset to start from
     */
    public int getStackOffset() {
        // Always 0.
        return stackOffset;
    }

    /**
     * @return a boolean to show thread info
     */
    public boolean isShowThreadInfo() {
        // Always true.
        return showThreadInfo;
    }
}
