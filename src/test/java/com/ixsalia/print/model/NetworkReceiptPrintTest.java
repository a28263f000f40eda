/*
 * Sends a receipt through SocketPrinter to a loopback ServerSocket and checks the bytes that
 * arrive, then checks that an unreachable port fails the job. The receiving side runs on a
 * one-thread executor, so accept and read go on while print runs on the test thread. The Future
 * hands the bytes back. indexOf is a plain byte-sequence search that EncoderRulesTest in the same
 * package also uses.
 */
package com.ixsalia.print.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.model.network.SocketPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** A receipt becomes ESC/POS bytes and goes to a network printer (a socket on this machine). */
@RunWith(RobolectricTestRunner.class)
public class NetworkReceiptPrintTest {

    @Test
    public void receiptReachesNetworkPrinterAsEscPos() throws Exception {
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ExecutorService pool = Executors.newSingleThreadExecutor();
            // The cast picks the Callable overload of submit, so the lambda can return the bytes
            // and throw IOException.
            Future<byte[]> received = pool.submit((Callable<byte[]>) () -> {
                try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // Reads until the sender closes the socket.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    return out.toByteArray();
                }
            });
            PrintContent receipt = new PrintContent.Builder()
                    .appendAlignedText("小票 Receipt", PrintContent.IntFontSize.FONT_SIZE_LARGE, PrintContent.IntAlign.TEXT_ALIGN_CENTER)
                    .appendPlainText("Cola x2      6.00")
                    .setCopies(2)
                    .build();
            PrintJob job = new BluetoothPrinter(new NetworkPrinter("127.0.0.1", printer.getLocalPort()), 1).createJob(receipt);

            SocketPrinter.INSTANCE.print(job);

            // A 10-second bound makes a hang fail the test instead of blocking it.
            byte[] bytes = received.get(10, TimeUnit.SECONDS);
            pool.shutdown();
            // On success the job ends in status 4, and its name carries the result text.
            assertEquals(4, job.getStatus());
            assertEquals("Success", job.getName());
            // The stream opens with ESC @.
            assertArrayEquals(new byte[]{0x1B, '@'}, Arrays.copyOf(bytes, 2));
            String text = new String(bytes, Charset.forName("GB18030"));
            // split with -1 keeps trailing empties, so pieces minus one counts occurrences: two
            // copies give 2.
            assertEquals(2, text.split("小票 Receipt", -1).length - 1);
            assertEquals(2, text.split("Cola x2      6.00", -1).length - 1);
            // centred, large (ESC ! 16) title
            assertTrue(indexOf(bytes, new byte[]{0x1B, '!', 16}) >= 0);
            // ESC a 1 centres the title.
            assertTrue(indexOf(bytes, new byte[]{0x1B, 'a', 1}) >= 0);
        }
    }

    @Test
    public void unreachablePrinterFailsTheJob() throws Exception {
        // A server is opened and closed only to learn a port that nothing then listens on.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        PrintJob job = new BluetoothPrinter(new NetworkPrinter("127.0.0.1", port), 1)
                .createJob(new PrintContent.Builder().appendLine("x").build());
        SocketPrinter.INSTANCE.print(job);
        // On a failed connection the job ends in status 5, with the reason in its name.
        assertEquals(5, job.getStatus());
        assertEquals("Cannot connect to printer", job.getName());
    }

    /**
     * Returns the first index where needle starts in hay, or -1. An empty needle matches at 0.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
