/*
 * Hooks, fetched from PrinterManager, through which ThirdPartyPrintManager lists, connects to,
 * checks and prints on third-party printers.
 */
package com.ixsalia.print.model.thirdparty;

import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;

import java.util.ArrayList;

public interface ThirdPartyPrintCallBack {

    int print(PrintJob printJob);

    ArrayList<ThirdPartyPrinter> getPrinters();

    boolean connect(PrinterConfig printerConfig);

    boolean isConnected(PrinterConfig printerConfig);
}
