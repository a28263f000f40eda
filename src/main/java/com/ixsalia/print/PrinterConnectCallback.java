/*
 * Receives the outcome of a network printer connection attempt for PrinterManager, clearing its
 * shared scanning flag and forwarding success or failure to the manager's callback.
 */
package com.ixsalia.print;

import com.ixsalia.print.model.BluetoothPrinter;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.type.net.NetPrinterConnector;
import com.ixsalia.util.NetworkUtils;

class PrinterConnectCallback implements NetPrinterConnector.Callback {
    final NetworkPrinter device;
    final BluetoothPrinter printer;
    final Long printerId;
    final PrinterManager owner;

    PrinterConnectCallback(PrinterManager owner, Long printerId, NetworkPrinter device, BluetoothPrinter printer) {
        this.owner = owner;
        this.printerId = printerId;
        this.device = device;
        this.printer = printer;
    }

    @Override
    public void onConnectResult(int ret) {
        // Cleared before branching so the manager leaves the scanning state whether the attempt
        // succeeded or failed.
        owner.scanning = false;
        // 0 means the connection succeeded
        if (0 == ret) {
            // The printer id is converted to an address string that becomes both the device's
            // address and its display name before the callback is told of the connection.
            String socketAddress = NetworkUtils.longToAddress(printerId.longValue());
            device.setAddress(socketAddress);
            device.setName(socketAddress);
            owner.callback.onConnected(printer);
        } else {
            owner.callback.onConnectFailed(printer);
        }
    }
}
