/*
 * Builds single-item jobs by wrapping an EscPosCommands result in an Item with kind 0 and no
 * flags, then letting BluetoothPrinter.createJob make the PrintJob for that printer.
 */
package com.ixsalia.print.model;

import com.ixsalia.print.model.EscPosCommands;

public class PrintJobFactory {

    public static PrintJob createTextJob(BluetoothPrinter printer, String content) {
        PrintContent pc = new PrintContent();
        pc.addItem(new PrintContent.Item(EscPosCommands.text(content), 0, 0));
        return printer.createJob(pc);
    }

    public static PrintJob createBarcodeJob(BluetoothPrinter printer, String barcode) {
        PrintContent pc = new PrintContent();
        pc.addItem(new PrintContent.Item(EscPosCommands.barcode(barcode), 0, 0));
        return printer.createJob(pc);
    }

}
