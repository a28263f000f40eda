package com.ixsalia.print.model;

import com.ixsalia.print.model.encode.EscPosEncoder;
import com.ixsalia.print.model.encode.TsplLabelEncoder;

import java.util.Collection;

/**
 * A printer as the print code holds it, whatever its connection: its config and where it was
 * found (source 0: by a discovery session, to be added by hand; 1 and 2: configured at once as a receipt or a label printer), and it makes the jobs
 * that carry contents to it, formatted by its protocol (TSPL labels or ESC/POS).
 */
public class BluetoothPrinter {
    private final PrinterConfig config;
    private final int source;
    private PrintFormatter.FormatterFactory formatterFactory;

    public BluetoothPrinter(PrinterConfig config, int source) {
        this.config = config;
        this.source = source;
    }

    public PrinterConfig getConfig() {
        return config;
    }

    public PrinterConfig getPrinterConfig() {
        return config;
    }

    public String getIdentifier() {
        return config.getIdentifier();
    }

    public int getType() {
        return config.getType();
    }

    public int getSource() {
        return source;
    }

    /** Picks the formatter for the jobs made after this call. */
    public void setFormatterFactory(PrintFormatter.FormatterFactory formatterFactory) {
        this.formatterFactory = formatterFactory;
    }

    private PrintFormatter formatter() {
        if (formatterFactory != null) {
            return formatterFactory.create(config);
        }
        return config.getProtocol() == PrinterConfig.PROTOCOL_TSC ? new TsplLabelEncoder() : new EscPosEncoder();
    }

    public PrintJob createJob(PrintContent content) {
        return new PrintJob(config, content, formatter());
    }

    public PrintJob createJob(Collection<PrintContent> contents) {
        return new PrintJob(config, contents, formatter());
    }
}
