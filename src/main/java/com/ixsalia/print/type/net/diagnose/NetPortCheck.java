/*
 * Diagnostic step that opens a TCP connection to the printer address on port 9100 and then writes
 * a short text line through it. A connect failure or a write failure each logs the exception
 * message and a localized failure text, closes the socket and marks the step failed. Reaching the
 * end marks the step passed.
 */
package com.ixsalia.print.type.net.diagnose;

import android.content.Context;

import com.ixsalia.infrastructure.R;
import com.ixsalia.print.diagnose.DiagnoseStep;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetPortCheck extends DiagnoseStep {
    Context context;
    String ip;

    public NetPortCheck(Context context, String ip) {
        super(context.getString(R.string.diagnose_net_printer_port_title));
        this.context = context;
        this.ip = ip;
    }

    @Override
    public void run() {
        markRunning();
        log(context.getString(R.string.diagnose_net_printer_port_1) + ip + ":" + "9100");
        Socket socket = new Socket();
        try {
            // connect waits at most 1000 ms. A refused connection or a timeout both arrive as an
            // IOException, because SocketTimeoutException is a subclass of it.
            socket.connect(new InetSocketAddress(ip, 9100), 1000);
            log(context.getString(R.string.diagnose_state_pass));
        } catch (IOException e) {
            e.printStackTrace();
            log("error " + e.getMessage());
            log(context.getString(R.string.diagnose_net_printer_port_1_failed));
            closeQuietly(socket);
            markFailed();
            return;
        }
        log(context.getString(R.string.diagnose_net_printer_port_2));
        // Reached only after connect returned normally.
        if (socket.isConnected()) {
            try {
                OutputStream ops = socket.getOutputStream();
                String helloText = "hello printer\n";
                ops.write(helloText.getBytes());
                ops.flush();
                // Closing the socket's output stream also closes the socket, so the explicit
                // socket.close that follows is a second, harmless close.
                ops.close();
                socket.close();
                log(context.getString(R.string.diagnose_state_pass));
            } catch (IOException e) {
                e.printStackTrace();
                log("error " + e.getMessage());
                log(context.getString(R.string.diagnose_net_printer_port_2_failed));
                closeQuietly(socket);
                markFailed();
                return;
            }
        }

        markPassed();
    }

    /**
     * Used on both failure paths; any IOException from close is swallowed so that markFailed still
     * runs afterwards.
     */
    private void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
