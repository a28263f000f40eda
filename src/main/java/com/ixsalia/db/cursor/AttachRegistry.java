/*
 * Keeps one app-wide set of database paths: register records a path, isRegistered reports it, and
 * clear forgets all, as closing the shared connection and DatabaseNames.reset do, so later uses
 * attach again.
 */
package com.ixsalia.db.cursor;

import java.util.LinkedHashSet;
import java.util.Set;

/** The database files attached to (or opened beside) the shared connection. */
public class AttachRegistry {
    private static final AttachRegistry INSTANCE = new AttachRegistry();
    private final Set<String> paths = new LinkedHashSet<>();

    public static AttachRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized because all callers share INSTANCE; registering a path twice keeps one entry.
     */
    public synchronized void register(String path) {
        paths.add(path);
    }

    public synchronized boolean isRegistered(String path) {
        return paths.contains(path);
    }

    public synchronized void clear() {
        paths.clear();
    }
}
