/*
 * Finds printers on the local network by trying a TCP connect to port 9100 on many addresses at
 * once. The known addresses go first, followed by .1 to .254 of this device's /24 subnet, leaving
 * out its own address. The probes run on a pool of 16 threads. A watcher thread waits for the pool
 * to finish and then sends the closing notice. The cancel flag is shared between the caller, the
 * pool threads and the watcher, so it is volatile.
 */
package com.ixsalia.print.model.network.lan;

import com.ixsalia.print.model.BasePrintTask;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.util.NetworkUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Looks for network printers: every address of this device's subnet (/24) and the known
 * addresses is tried on the raw print port; each that answers is registered as a network printer.
 * The session ends with the cancelled notice, as the other one-pass sessions do.
 */
public class NetPrinterDiscoverySession extends BasePrintTask {
    private static final int PORT = 9100;
    /**
     * Each connection attempt waits at most 300 ms before giving up.
     */
    private static final int TIMEOUT_MS = 300;

    private final PrinterManager host;
    /**
     * Addresses are stored as longs and converted back to dotted form when probed; set them before
     * calling start.
     */
    private LinkedHashSet<Long> knownAddresses = new LinkedHashSet<>();
    private volatile boolean cancelled;
    private ExecutorService pool;

    public NetPrinterDiscoverySession(PrinterManager host) {
        this.host = host;
        setState(1);
    }

    public void setKnownAddresses(LinkedHashSet<Long> knownAddresses) {
        this.knownAddresses = knownAddresses;
    }

    /**
     * If the local address does not split into four parts, or its first part is 0, only the known
     * addresses are returned.
     */
    private LinkedHashSet<Long> addresses() {
        LinkedHashSet<Long> addresses = new LinkedHashSet<>(knownAddresses);
        // For a local address a.b.c.d, the scan range is a.b.c.1 to a.b.c.254 without a.b.c.d; the
        // set drops a known address that repeats.
        int[] s = NetworkUtils.splitAddress(NetworkUtils.getLocalIp());
        if (s.length == 4 && s[0] != 0) {
            List<Long> range = NetworkUtils.buildAddressRange(1, 254, s[0], s[1], s[2]);
            range.remove(NetworkUtils.ipToLong(NetworkUtils.getLocalIp()));
            addresses.addAll(range);
        }
        return addresses;
    }

    /**
     * Any failure to connect, whether refused, timed out or unreachable, counts as no printer; the
     * socket is closed either way.
     */
    private static boolean answers(String ip) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, PORT), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void start() {
        cancelled = false;
        notifyStarted();
        // With 254 subnet addresses, 16 threads and a 300 ms timeout, a silent subnet takes about
        // 16 rounds × 300 ms, roughly 5 seconds.
        pool = Executors.newFixedThreadPool(16);
        // The watcher captures this run's pool, so a later start that replaces the pool field does
        // not change what this run waits on.
        final ExecutorService own = pool;
        for (final Long address : addresses()) {
            own.execute(() -> {
                String ip = NetworkUtils.longToIp(address);
                if (!cancelled && answers(ip)) {
                    // Here this is the session. The lock makes registrations one at a time, and
                    // cancelled is checked again right before each registration.
                    synchronized (this) {
                        if (!cancelled) {
                            registerDevice(host.getPrinter(new NetworkPrinter(ip, PORT)));
                        }
                    }
                }
            });
        }
        // The queued probes still run, but the pool takes no new tasks, so awaitTermination can
        // return once they finish.
        own.shutdown();
        new Thread(() -> {
            try {
                own.awaitTermination(2, TimeUnit.MINUTES);
            } catch (InterruptedException ignored) {
            }
            // The notice is only sent if the session is still running after the wait, at most two
            // minutes.
            if (isRunning()) {
                notifyCancelled();
            }
        }, "net-printer-discovery").start();
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (pool != null) {
            // Interrupts the running probes and drops the queued ones, so the watcher's wait ends
            // early.
            pool.shutdownNow();
        }
    }
}
