package com.ixsalia.print.failed;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrinterConfig;

import java.util.List;

/**
 * The failed-job record (PrintJob of this package) under the name the callers that also use the
 * model's PrintJob give it.
 */
public class FailedPrintJob extends PrintJob {
    private static final long serialVersionUID = 1L;

    public FailedPrintJob(PrinterConfig printer, List<PrintContent> contents) {
        super(printer, contents);
    }
}
