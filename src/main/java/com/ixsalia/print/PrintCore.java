package com.ixsalia.print;

import android.content.Context;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintFormatter;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.printtype.PrintType;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns what is to be printed into print jobs: for each print type id, the registered print type
 * that serves it builds the contents; every configured printer whose usages take that type
 * (ReprintFilter) gets them, in the copies and mode its settings give (Resolver).
 */
public class PrintCore {
    /** The application's print core; the application registers its print types on it. */
    public static final PrintCore instance = new PrintCore(null);

    private final Context context;
    private final List<PrintType> printTypes = new ArrayList<>();
    private final Resolver resolver = ReprintResolverFactory.createResolver();
    private final PrintJobStrategy.PrintJobCreator jobCreator = PrintJobFactory.createJobBuilder();
    private List<PrinterUsageConfig> printers;

    public PrintCore(Context context) {
        this.context = context;
    }

    public synchronized void registerPrintType(PrintType printType) {
        printTypes.add(printType);
    }

    public void addPrintType(PrintType printType) {
        registerPrintType(printType);
    }

    /** Makes this the only print type. */
    public synchronized void setPrintType(PrintType printType) {
        printTypes.clear();
        printTypes.add(printType);
    }

    /** Prints to these printers instead of the configured ones. */
    public void setPrinters(List<PrinterUsageConfig> printers) {
        this.printers = printers;
    }

    private List<PrinterUsageConfig> printers() {
        if (printers != null) {
            return printers;
        }
        return context != null ? PrinterManager.getInstance(context).getPrinterUsageConfigs()
                : PrinterManager.INSTANCE.getPrinterUsageConfigs();
    }

    private synchronized PrintType printTypeFor(Object data, String type) {
        for (int i = printTypes.size() - 1; i >= 0; i--) {
            PrintType t = printTypes.get(i);
            if (t.serves(type) && t.accepts(data)) {
                return t;
            }
        }
        return null;
    }

    public List<PrintJob> createJobs(Object data, String... types) throws Exception {
        return route(data, types);
    }

    public List<PrintJob> getPrintJobs(Object data, String... types) throws Exception {
        return route(data, types);
    }

    public List<PrintJob> buildReprintJobs(Object data, String reprintType) throws Exception {
        return route(data, reprintType);
    }

    public static List<PrintJob> createPrintJobs(Object data, String... types) throws Exception {
        return instance.route(data, types);
    }

    /**
     * Jobs for ready contents sent with a usage ("receipt", "kitchen", ...) and print types; an
     * empty print type means every type of the usage.
     */
    public List<PrintJob> createJobs(List<PrintContent> contents, String usage, String[] types) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String t : types) {
            if (t != null && !t.isEmpty()) {
                ids.add(t);
            }
        }
        if (ids.isEmpty()) {
            ids.add(usage + "_not_specified");
        }
        return route(contents, ids.toArray(new String[0]));
    }

    private List<PrintJob> route(Object data, String... types) throws Exception {
        List<PrintJob> jobs = new ArrayList<>();
        for (String type : types) {
            PrintType printType = printTypeFor(data, type);
            if (printType == null) {
                continue;
            }
            PrintDataProvider provider = printType.getDataProvider();
            Object settings = provider == null ? null : provider.provide(new PrintDataProvider.Request(type, data)).value;
            ReprintFilter filter = PrintReprintFilters.forReprintType(type);
            for (PrinterUsageConfig config : printers()) {
                if (!filter.accept(config, data == null ? Object.class : data.getClass(), type)) {
                    continue;
                }
                PrintMode mode = resolver.resolve(new Resolver.Request(type, config)).mode;
                if (mode.copies <= 0) {
                    continue;
                }
                List<PrintContent> contents = printType.buildContents(data, type, settings, mode, config);
                if (contents.isEmpty()) {
                    continue;
                }
                for (PrintContent content : contents) {
                    content.setCopies(mode.copies);
                }
                jobs.addAll(jobCreator.buildJobs(config, mode, contents));
            }
        }
        return jobs;
    }

    /** How a printer prints one type: its copies. */
    public static class PrintMode {
        public final int copies;

        public PrintMode(int copies) {
            this.copies = copies;
        }
    }

    /** Each copy its own job, printed intervalSeconds after it is queued. */
    public static class TimedPrintMode extends PrintMode {
        public final int intervalSeconds;

        public TimedPrintMode(int copies) {
            this(copies, 0);
        }

        public TimedPrintMode(int copies, int intervalSeconds) {
            super(copies);
            this.intervalSeconds = intervalSeconds;
        }
    }

    /** Kitchen printing, leaving out the product types, orders and table areas listed. */
    public static class KitchenPrintMode extends PrintMode {
        public final List<Long> productTypeIgnoreList;
        public final List<Long> orderIgnoreList;
        public final List<Long> openTableAreaIgnoreList;

        public KitchenPrintMode(int copies, List<Long> productTypeIgnoreList, List<Long> orderIgnoreList,
                                List<Long> openTableAreaIgnoreList) {
            super(copies);
            this.productTypeIgnoreList = productTypeIgnoreList;
            this.orderIgnoreList = orderIgnoreList;
            this.openTableAreaIgnoreList = openTableAreaIgnoreList;
        }
    }

    /** Label printing, leaving out the product types listed. */
    public static class TagPrintMode extends PrintMode {
        public final List<Long> productTypeIgnoreList;

        public TagPrintMode(int copies, List<Long> productTypeIgnoreList) {
            super(copies);
            this.productTypeIgnoreList = productTypeIgnoreList;
        }
    }

    /** Whether a printer takes this print type for this kind of data. */
    public interface ReprintFilter {
        boolean accept(PrinterUsageConfig config, Class clazz, String reprintType);
    }

    /** The print mode of one print type on one printer. */
    public interface Resolver {
        Result resolve(Request request) throws Exception;

        class Request {
            public final String type;
            public final PrinterUsageConfig config;

            public Request(String type, PrinterUsageConfig config) {
                this.type = type;
                this.config = config;
            }
        }

        class Result {
            public final PrintMode mode;

            public Result(PrintMode mode) {
                this.mode = mode;
            }
        }
    }

    /** The settings (or data) a print type needs for one print type id. */
    public interface PrintDataProvider {
        Result provide(Request request) throws Exception;

        class Request {
            public final String printType;
            public final Object data;

            public Request(String printType, Object data) {
                this.printType = printType;
                this.data = data;
            }
        }

        class Result {
            public final Object value;

            public Result(Object value) {
                this.value = value;
            }
        }
    }

    public interface PrintJobStrategy {
        interface PrintJobCreator {
            List<PrintJob> buildJobs(PrinterUsageConfig config, PrintMode printMode, List<PrintContent> contents);

            List<PrintJob> buildJobs(PrinterUsageConfig config, PrintMode printMode, List<PrintContent> contents,
                                     PrintFormatter formatter);
        }
    }
}
