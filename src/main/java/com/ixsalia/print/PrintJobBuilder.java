/*
 * Turns parsed PrintContent lists into PrintJobs for the printer named by a PrinterUsageConfig,
 * which is looked up in PrinterManager. In timed mode each content is split into one job per copy;
 * otherwise the whole list becomes a single job. The second overload first installs a
 * FixedFormatterFactory wrapping the given formatter, then follows the same steps.
 */
package com.ixsalia.print;

import com.ixsalia.print.model.BluetoothPrinter;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintFormatter;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class PrintJobBuilder implements PrintCore.PrintJobStrategy.PrintJobCreator {

    @Override
    public List<PrintJob> buildJobs(PrinterUsageConfig config, PrintCore.PrintMode printMode, List<PrintContent> contents) {
        List<PrintJob> printJobs = new ArrayList<>();
        BluetoothPrinter printer = PrinterManager.INSTANCE.getPrinter(config.getPrinter());
        if (printMode instanceof PrintCore.TimedPrintMode) {
            for (PrintContent content : contents) {
                int copies = content.getCopies();
                // The caller's content is changed to 1 copy so each job prints it once, and all
                // jobs for that content share this same object. Copies of 0 or less produce no
                // job, but the content is still reset to 1.
                content.setCopies(1);
                for (int i = 0; i < copies; i++) {
                    PrintJob printJob = printer.createJob(content);
                    // Every job gets the same value, the interval converted to milliseconds, e.g.
                    // 30 seconds gives 30000.
                    printJob.setCreatedTime(TimeUnit.SECONDS.toMillis(((PrintCore.TimedPrintMode) printMode).intervalSeconds));
                    printJobs.add(printJob);
                }
            }
        } else {
            // Outside timed mode, the copies fields are left as parsed.
            printJobs.add(printer.createJob(contents));
        }
        return printJobs;
    }

    @Override
    public List<PrintJob> buildJobs(PrinterUsageConfig config, PrintCore.PrintMode printMode, List<PrintContent> contents, PrintFormatter formatter) {
        List<PrintJob> printJobs = new ArrayList<>();
        BluetoothPrinter printer = PrinterManager.INSTANCE.getPrinter(config.getPrinter());
        // The formatter factory is attached before any job is created from this printer.
        printer.setFormatterFactory(new FixedFormatterFactory(formatter));
        if (printMode instanceof PrintCore.TimedPrintMode) {
            for (PrintContent content : contents) {
                int copies = content.getCopies();
                content.setCopies(1);
                for (int i = 0; i < copies; i++) {
                    PrintJob printJob = printer.createJob(content);
                    printJob.setCreatedTime(TimeUnit.SECONDS.toMillis(((PrintCore.TimedPrintMode) printMode).intervalSeconds));
                    printJobs.add(printJob);
                }
            }
        } else {
            printJobs.add(printer.createJob(contents));
        }
        return printJobs;
    }
}
