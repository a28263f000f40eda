package com.ixsalia.print.util;

/**
 * The receipt paper widths the printers take. No printer setting or device check in the app
 * names 52 mm paper, so only the 58 and 80 mm widths are offered.
 */
public final class PrintPaperHelper {
    public static final PrintPaperHelper instance = new PrintPaperHelper();

    public final PaperConfig config = new PaperConfig();

    private PrintPaperHelper() {
    }

    public static final class PaperConfig {
        public boolean supportsNarrowPaper() {
            return false;
        }
    }
}
