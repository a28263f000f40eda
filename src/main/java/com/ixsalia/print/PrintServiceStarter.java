package com.ixsalia.print;

import android.content.Context;

import com.ixsalia.print.model.PrinterManager;

/** Makes sure the printer connections are set up before the printer screen connects its printers. */
class PrintServiceStarter {
    PrintServiceStarter(Context context) {
        PrinterManager manager = PrinterManager.getInstance(context);
        if (!manager.isUsbPrintAvailable() || !manager.isNetPrintAvailable()) {
            manager.init(context);
        }
    }
}
