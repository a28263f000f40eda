package com.ixsalia.print.type.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tries, on a thread of its own, to open the raw print port (9100) of the printer at an address,
 * and reports 0 when it answered and -1 when not.
 */
public class NetPrinterConnector {
    public interface Callback {
        void onConnectResult(int ret);
    }

    private static final int PORT = 9100;
    private static final int TIMEOUT_MS = 3000;

    private final String address;

    public NetPrinterConnector(String address) {
        this.address = address;
    }

    public void connect(final Callback callback) {
        new Thread(() -> {
            int ret;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, PORT), TIMEOUT_MS);
                ret = 0;
            } catch (IOException e) {
                ret = -1;
            }
            if (callback != null) {
                callback.onConnectResult(ret);
            }
        }, "net-printer-connect").start();
    }
}
