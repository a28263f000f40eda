/*
 * Parses a server print request with PrintContentParser and checks both the parsed model and the
 * bytes that reach a network printer. The first test sends the parsed contents through the model
 * package's PrinterManager to a loopback server socket and reads one connection. The second shows
 * that a request with no contents array is parsed to an empty usage and no contents.
 */
package com.ixsalia.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.entity.MainPrintEntity;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.network.NetworkPrinter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/** A print request from the server (JSON) becomes contents, a job, and bytes at a network printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintRequestTest {

    @Test
    public void jsonRequestIsPrintedOnNetworkPrinter() throws Exception {
        // The single contents entry has three items. The third carries only a flag, with no type
        // or data.
        JSONObject request = new JSONObject("{\"usage\":\"receipt\",\"printType\":\"settle_receipt\",\"contents\":[{"
                + "\"copies\":1,\"contentWidth\":80,\"metaData\":{\"number\":\"A-17\"},"
                + "\"items\":[{\"type\":1,\"flag\":17,\"data\":\"Order A-17\"},{\"type\":1,\"data\":\"Noodles 12.00\"},{\"flag\":1}]}]}");
        MainPrintEntity entity = PrintContentParser.parseRequest(request);
        assertEquals("receipt", entity.getUsage());
        PrintContent content = entity.getContents().get(0);
        // Only two of the three items remain after parsing, so the item with only a flag is
        // dropped.
        assertEquals(2, content.getItems().size());
        assertEquals("A-17", content.getProperty("number"));
        // The contentWidth of 80 is read back through getIndent().
        assertEquals(80, content.getIndent());

        // The test accepts one connection and reads it until the sender closes it. The server
        // socket closes with the try.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PrintJob job = PrinterManager.INSTANCE.getPrinter(new NetworkPrinter("127.0.0.1", printer.getLocalPort()))
                    .createJob(entity.getContents());
            PrinterManager.INSTANCE.print(job);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            // Decoded as GB18030. Both text items must arrive, the one with flag 17 included.
            String text = new String(out.toByteArray(), Charset.forName("GB18030"));
            assertTrue(text.contains("Order A-17"));
            assertTrue(text.contains("Noodles 12.00"));
        }
    }

    @Test
    public void requestWithoutContentsGivesAnEmptyRequest() throws Exception {
        MainPrintEntity entity = PrintContentParser.parseRequest(new JSONObject("{\"usage\":\"kitchen\"}"));
        // With no contents array, even the given usage kitchen is not kept, and the usage comes
        // back empty.
        assertEquals("", entity.getUsage());
        assertTrue(entity.getContents().isEmpty());
    }
}
