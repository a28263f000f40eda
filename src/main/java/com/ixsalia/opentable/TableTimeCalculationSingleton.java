/*
 * Holds one shared instance, created on the first getInstance call and reused after that.
 */
package com.ixsalia.opentable;

import app.stats.LogUploader;

public class TableTimeCalculationSingleton implements LogUploader.LogRecord {
    public static TableTimeCalculationSingleton instance;

    public static TableTimeCalculationSingleton getInstance() {
        if (instance == null) {
            instance = new TableTimeCalculationSingleton();
        }
        return instance;
    }
}
