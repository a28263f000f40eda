/*
 * Single-method callback that reports whether a check passed.
 */
package com.ixsalia.report.ui;

public interface ResultCallback {
    void onResult(boolean isPass);
}
