package com.ixsalia.print;

import com.ixsalia.print.model.PrintFormatter;
import com.ixsalia.print.model.PrinterConfig;

/**
 * Gives a printer one chosen formatter for its jobs, whatever its protocol.
 */
final class FixedFormatterFactory implements PrintFormatter.FormatterFactory {
    private final PrintFormatter formatter;

    FixedFormatterFactory(PrintFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public PrintFormatter create(PrinterConfig config) {
        return formatter;
    }
}
