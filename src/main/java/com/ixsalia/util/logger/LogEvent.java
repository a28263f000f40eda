package com.ixsalia.util.logger;

/** Where something went wrong: the class, the method, the kind and the message. */
public class LogEvent {
    public final String className;
    public final String method;
    public final String type;
    public final String message;

    public LogEvent(String className, String method, String type, String message) {
        this.className = className;
        this.method = method;
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        return className + "." + method + " " + type + ": " + message;
    }
}
