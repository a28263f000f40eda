/*
 * Sends formatted print data to network printers over TCP sockets through a single enum instance
 * that implements the printer connection interface. print(PrintJob) formats each content item with
 * the job's formatter, joins the bytes and hands them to print(PrinterConfig, byte[]). That method
 * reuses the calling thread's socket if it is usable, or otherwise makes up to retry connect
 * attempts, then writes the data in blocks with a pause after each block and returns a status
 * code. Sockets are kept per thread in a ThreadLocal, while retry and initialized are shared by
 * every caller.
 */
package com.ixsalia.print.model.network;

import android.content.Context;
import android.util.Log;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterConnection;
import com.ixsalia.print.util.ByteArrayBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Send print content to network printers via sockets.
 *
 */
public enum  SocketPrinter implements PrinterConnection {
    // Singleton Implementation.
    INSTANCE;

    /**
     * Status codes returned by print(PrinterConfig, byte[]) and turned into text by
     * getErrorMessage; print(PrintJob) treats any code other than SUCCESS as a failed job.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_PRINTER = 1;
    public static final int ERROR_PRINT_FAILED = 2;


    /**
     * Block size in bytes, pause in milliseconds after each block, and connect timeout in
     * milliseconds. For example, 2500 bytes go out as blocks of 1024, 1024 and 452, with about 300
     * ms of sleeping in total.
     */
    private static final int MAX_LENGTH = 1024;
    private static final int DELAY_PER_BLOCK = 100;
    private static final int CHECK_TIMEOUT = 5000;

    /**
     * Each thread sees only its own socket, so the reuse checks in connect and print only look at
     * a socket that the same thread stored.
     */
    private ThreadLocal<Socket> socketThreadLocal = new ThreadLocal<>();

    /**
     * Number of connect attempts print makes when the thread has no usable socket; with zero or a
     * negative value no attempt is made and the result is ERROR_NO_PRINTER.
     */
    private int retry = 3;
    private boolean initialized = false;

    /**
     * Marks this connection as initialized.
     *
     */
    public void init(Context context) {
        // The context argument is not used; only the flag is set.
        initialized = true;
    }

    /**
     * Returns whether {@link #init(Context)} has been called.
     *
     */
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean connect(PrinterConfig printer) {
        boolean result = false;
        // Type 2 is a network printer.
        if (printer.getType() == 2 && printer instanceof NetworkPrinter) {
            NetworkPrinter network = (NetworkPrinter) printer;
            String address = network.getAddress();
            int port = network.getPort();

            // Reuse the socket of the current thread if it is still usable.
            Socket socket = socketThreadLocal.get();
            // All four checks must pass before the stored socket is reused.
            if (socket != null && socket.isConnected() && !socket.isClosed() && !socket.isOutputShutdown()) {
                result = true;
            } else {
                socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(address, port), CHECK_TIMEOUT);
                    socketThreadLocal.set(socket);
                    result = true;
                } catch (IOException ex) {
                    // Do nothing.
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return result;
    }

    @Override
    public boolean isConnected(PrinterConfig printer) {
        return false;
    }

    @Override
    public void print(PrintJob job) {
        job.markPrinting();
        // The builder grows as each formatted item is appended in list order, so the bytes reach
        // the printer in the same order as the contents.
        ByteArrayBuilder builder = new ByteArrayBuilder(0);
        List<PrintContent> contents = job.getContents();
        for (int i = 0, j = contents.size(); i < j; i++) {
            PrintContent content = contents.get(i);
            builder.append(job.getFormatter().format(content, job.getPrinter()));
        }

        int result = print(job.getPrinter(), builder.toByteArray());
        // The numeric status code is stored through setPriority, and its text replaces the job's
        // name.
        job.setPriority(result);
        job.setName(getErrorMessage(result));
        if (result == SUCCESS) {
            job.markDone();
        } else {
            job.markFailed();
        }
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    /**
     * Any code other than the three status constants yields "Unknown".
     */
    public static String getErrorMessage(int code) {
        String result;
        switch (code) {
            case ERROR_NO_PRINTER:
                result = "Cannot connect to printer";
                break;
            case SUCCESS:
                result = "Success";
                break;
            case ERROR_PRINT_FAILED:
                result = "Transfer failed";
                break;
            default:
                result = "Unknown";
        }
        return result;
    }
    /**
     * Prints the given byte array to the specified printer.
     * @param printerInfo the printer to send to
     * @param data the bytes to send
     * @return one of {@link #SUCCESS}, {@link #ERROR_NO_PRINTER} or {@link #ERROR_PRINT_FAILED}
     */
    public int print(PrinterConfig printerInfo, byte[] data) {
        // Type 2 is a network printer.
        if (printerInfo.getType() == 2 && printerInfo instanceof NetworkPrinter) {
            // result stays ERROR_PRINT_FAILED unless the write finishes without an IOException.
            // connectResult stays SUCCESS when an existing socket is reused, so a reused socket
            // that writes everything returns SUCCESS.
            int result = ERROR_PRINT_FAILED;
            int connectResult = SUCCESS;
            NetworkPrinter network = (NetworkPrinter) printerInfo;
            String address = network.getAddress();
            int port = network.getPort();
            Socket socket = socketThreadLocal.get();
            if (socket == null || !socket.isConnected() || socket.isClosed() || socket.isOutputShutdown()) {
                // Each attempt creates a fresh socket, and the loop stops at the first one that
                // connects. For retry = 3, with two failures followed by a success, three sockets
                // are created and connectResult ends as SUCCESS.
                for (int i = 0; i < retry; i++) {
                    Log.i("tag", "try " + i);
                    socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(address, port), CHECK_TIMEOUT);
                        Log.i("tag", "connect success");
                        connectResult = SUCCESS;
                    } catch (IOException ex) {
                        Log.i("tag", "connect failed");
                        connectResult = ERROR_NO_PRINTER;
                    }

                    if (socket.isConnected()) {
                        break;
                    }
                }
            }

            // Reached with either the reused socket or the last socket from the loop; a usable one
            // is stored for this thread before writing.
            if (socket != null && socket.isConnected() && !socket.isClosed() && !socket.isOutputShutdown()) {
                socketThreadLocal.set(socket);
                try {
                    OutputStream outStream = socket.getOutputStream();
                    if (outStream != null) {
                        ByteArrayInputStream inStream = new ByteArrayInputStream(data);
                        // For a ByteArrayInputStream, available() is the count of unread bytes, so
                        // the loop ends exactly when all the data is sent; an empty array means
                        // nothing is written.
                        while (inStream.available() > 0) {
                            // Send in blocks of at most MAX_LENGTH bytes.
                            byte[] contents = new byte[Math.min(MAX_LENGTH, inStream.available())];
                            inStream.read(contents);
                            outStream.write(contents);
                            outStream.flush();

                            // Pause between blocks.
                            try {
                                // An interrupt only prints the stack trace, and sending continues
                                // with the next block.
                                Thread.sleep(DELAY_PER_BLOCK);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        outStream.close();
                        Log.i("tag", "transfer successful");
                    } else {
                        Log.i("tag", "what? null outStream" );
                    }
                    // The connect outcome becomes the result only after the whole transfer, or the
                    // null-stream branch, completes without an IOException.
                    result = connectResult;
                } catch (IOException e) {
                    Log.i("tag", "transfer failed");
                }
            } else {
                result = ERROR_NO_PRINTER;
            }
            // The socket is closed on every path once the write attempt ends, and close errors are
            // ignored.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    // Do nothing.
                }
            }
            return result;
        }

        // Configs that are not type 2 network printers are reported as ERROR_NO_PRINTER.
        return ERROR_NO_PRINTER;
    }

    /**
     * Opens a new socket on each call instead of the thread's socket, and reads only the bytes
     * already available without waiting. Returns that count, which can be 0, or -1 if the config
     * is not a network printer or the connect or read fails.
     */
    public int read(PrinterConfig printerInfo, byte[] buffer) {
        int result = -1;
        // Type 2 is a network printer.
        if (printerInfo.getType() == 2 && printerInfo instanceof NetworkPrinter) {
            NetworkPrinter network = (NetworkPrinter) printerInfo;
            String address = network.getAddress();
            int port = network.getPort();
            Socket socket = new Socket();
            InputStream inputStream = null;
            try {
                socket.connect(new InetSocketAddress(address, port), CHECK_TIMEOUT);
                inputStream = socket.getInputStream();
            } catch (IOException ex) {
                // Do nothing.
            }

            if (inputStream != null) {
                try {
                    // The count comes from available() before reading, and it is what the method
                    // returns; the return value of read is not checked.
                    int available = inputStream.available();
                    inputStream.read(buffer, 0, available);
                    inputStream.close();
                    result = available;
                } catch (IOException e) {
                    // Do nothing.
                }
            }

            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
