package com.ixsalia.util.logger;

/**
 * Wraps a {@link Logger2} so that every log line carries a tag.
 */

public final class PrettyLogger {

    /**
     * Both constructors replace this through init, so this first instance is never used for
     * logging.
     */
    private Logger2 logger = new DefaultLogger2();

    /**
     * Creates a fresh logger with the default tag "PRETTYLOGGER".
     *
     * @return {@link LoggerConfig} of the new logger
     */
    private LoggerConfig init() {
        return init("PRETTYLOGGER");
    }

    /**
     * Creates a fresh logger with a custom tag.
     *
     * @return {@link LoggerConfig} of the new logger
     */

    private LoggerConfig init(String tag) {
        // A new logger is made on each call, so the tag of any earlier logger is dropped.
        logger = new DefaultLogger2();
        // Both constructors ignore the returned config.
        return logger.withTag(tag);
    }

    public PrettyLogger() {
        init();
    }

    public PrettyLogger(String tag) {
        init(tag);
    }

    /**
     * Logs a message.
     *
     * @param msg : String to be printed
     * @param args : Arguments for the message
     */
    public void v(String msg, Object... args){
        logger.log(msg, args);
    }

    /**
     * Logs a verbose message.
     *
     * @param msg : String to be printed
     * @param args : Arguments for the message
     */
    public void d(String msg, Object... args) {
        logger.logVerbose(msg, args);
    }

    /**
     * Logs a debug message.
     *
     * @param msg : String to be printed
     * @param args : Arguments for the message
     */
    public void i(String msg, Object... args) {
        logger.logDebug(msg, args);
    }

    /**
     * Logs a message without a throwable.
     *
     * @param msg : String to be printed
     * @param args : Arguments for the message
     */
    public void e(String msg, Object... args) {
        // A null throwable is passed because this method carries only a message.
        logger.logThrowable(null, msg, args);
    }

}
