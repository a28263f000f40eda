package com.ixsalia.print.type.net;

import android.content.Context;

import com.ixsalia.util.log.Logger;

/**
 * One step of looking for a known printer (one still at its factory address) in this device's
 * subnet: the candidate address is tried on the print port and the result goes to the callback
 * (0 when a printer answered there).
 */
public class NetworkPrinterProbe {
    private final String printerAddress;
    private final String candidateAddress;
    private NetPrinterConnector.Callback callback;

    public NetworkPrinterProbe(Context context, String printerAddress, String candidateAddress) {
        this.printerAddress = printerAddress;
        this.candidateAddress = candidateAddress;
    }

    public void setCallback(NetPrinterConnector.Callback callback) {
        this.callback = callback;
    }

    public void start() {
        Logger.INSTANCE.log("print", "probe " + printerAddress + " at " + candidateAddress);
        new NetPrinterConnector(candidateAddress).connect(callback);
    }
}
