package com.ixsalia.print;

import com.ixsalia.print.model.BluetoothPrinter;

import java.util.Set;

/**
 * What the printer manager tells its screen: discovery progress, discovered and known printers,
 * the configured printers as they are (re)listed, and the probe of a known network printer.
 */
public interface PrinterManagerCallback {
    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onPrinterDiscovered(BluetoothPrinter printer);

    /** A network printer still at a known (factory) address. */
    void onKnownPrinterAdded(BluetoothPrinter printer);

    /** Discovery of this kind can't run here (1 USB, 2 network, 5 cloud, 6 third party). */
    void notifySessionUnavailable(int type);

    void notifyPrinterListChanged();

    void notifyDiscoveryRefreshing();

    /** The configured printers are listed again: the screen clears them, showConfiguredPrinter follows for each. */
    void notifyPrintersRefreshed();

    void showConfiguredPrinter(BluetoothPrinter printer, Set<PrintDestination> usages);

    void onProbeStarted(BluetoothPrinter printer);

    void onProbeFailed(BluetoothPrinter printer);

    void onConnected(BluetoothPrinter printer);

    void onConnectFailed(BluetoothPrinter printer);
}
