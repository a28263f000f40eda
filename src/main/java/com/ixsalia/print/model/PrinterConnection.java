/*
 * Connects to a printer by config, reports connection state, and sends jobs.
 */
package com.ixsalia.print.model;

public interface PrinterConnection {

    boolean connect(PrinterConfig config);

    boolean isConnected(PrinterConfig config);

    void print(PrintJob job);
}
