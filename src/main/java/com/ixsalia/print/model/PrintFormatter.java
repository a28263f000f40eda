/*
 * Formats PrintContent into bytes for a PrinterConfig; factories create formatters per config.
 */
package com.ixsalia.print.model;

public interface PrintFormatter {
    byte[] format(PrintContent content, PrinterConfig config);

    interface FormatterFactory {
        PrintFormatter create(PrinterConfig config);
    }
}
