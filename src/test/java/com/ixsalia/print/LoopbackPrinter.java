package com.ixsalia.print;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/** Tests' network printer on loopback: what the till sends to it, connection by connection. */
public final class LoopbackPrinter {
    private LoopbackPrinter() {
    }

    /** Reads up to five connections (a connect check may come first) until one carries the text; gives the last one read (GB18030). */
    public static String readUntil(ServerSocket printer, String text) throws Exception {
        String printed = "";
        for (int i = 0; i < 5 && !printed.contains(text); i++) {
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                printed = new String(out.toByteArray(), Charset.forName("GB18030"));
            }
        }
        return printed;
    }
}
