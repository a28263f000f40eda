package com.ixsalia.ordertool.printer;

import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;

/** The classic table list's slip printer: prints with the till's receipt print settings. */
public class OtherPayLayout extends OrderPrinter {
    public OtherPayLayout(ReceiptPrintSettings printData) {
        super(printData);
    }
}
