/*
 * Contract the host supplies for actual cloud traffic: send a JSON print request, list cloud
 * printers, connect one.
 */
package com.ixsalia.print.model.type.cloud;

import com.ixsalia.print.model.PrinterConfig;

import java.util.ArrayList;

import org.json.JSONArray;

public interface CloudPrintCallback {
    int sendPrintRequest(JSONArray requestObject, PrinterConfig printer);

    ArrayList<CloudPrinterInfo> listPrinters();

    boolean connect(PrinterConfig printerConfig);
}
