package com.ixsalia.ordertool.printer;

import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;

/**
 * The printer a table screen prints its table slips with, made with the till's print settings. The slip texts
 * themselves are built by print's order printer (print/orderprint/OrderPrinter.kt, not in the build yet).
 */
public abstract class OrderPrinter {
    private final ReceiptPrintSettings printData;

    protected OrderPrinter(ReceiptPrintSettings printData) {
        this.printData = printData;
    }

    /** The print settings the slips are printed with. */
    public ReceiptPrintSettings getPrintData() {
        return printData;
    }
}
