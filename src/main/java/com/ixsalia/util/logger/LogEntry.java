package com.ixsalia.util.logger;

/** A {@link LogEvent} as the sync and upload code names it. */
public class LogEntry extends LogEvent {
    public LogEntry(String className, String method, String type, String message) {
        super(className, method, type, message);
    }
}
