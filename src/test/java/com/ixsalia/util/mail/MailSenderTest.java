package com.ixsalia.util.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.ui.webview.SimpleWebViewActivityTest;
import com.ixsalia.util.network.NetworkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.StandInServer;
import stubs.server.UtilEndpoints;

/** Job S6: a mail with an attached export goes out through the sending account the server names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SimpleWebViewActivityTest.App.class)
public class MailSenderTest {

    @After
    public void stopServer() {
        // The loaded account is cached inside MailSender, so it is cleared here to keep one test's
        // port from reaching the next.
        MailSender.INSTANCE.clearCachedAccount();
        StandInServer.stop();
    }

    @Test
    public void aMailWithItsAttachmentReachesTheMailServer() throws Exception {
        // The network layer is set up before the account URL is used, since the account is fetched
        // through it.
        NetworkManager.INSTANCE.init(RuntimeEnvironment.getApplication(), new ArrayList<>(), false, chain -> null);
        MailSender.INSTANCE.setAccountUrl(StandInServer.start() + "mail/account?shop_id=7");
        File export = File.createTempFile("daily", ".csv");
        Files.write(export.toPath(), "total,12.50".getBytes(StandardCharsets.UTF_8));
        String[] to = {"owner@shop.test"};
        // No account stored on the server: nothing is sent.
        assertFalse(MailSender.sendMail(to, "Daily report", "<b>attached</b>", new String[]{export.getPath()}));

        // Port 0 lets the system pick a free port, and binding to loopback with a backlog of 1
        // accepts just this test's client.
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StringBuilder received = new StringBuilder();
            Thread server = new Thread(() -> serveOneMail(smtp, received));
            server.start();
            StandInServer.STORE.put(UtilEndpoints.MAIL_ACCOUNT, new JSONObject().put("name", "till@shop.test")
                    .put("password", "secret").put("host", "127.0.0.1").put("port", String.valueOf(smtp.getLocalPort()))
                    .put("auth", "false").toString());

            assertTrue(MailSender.sendMail(to, "Daily report", "<b>attached</b>", new String[]{export.getPath()}));
            // Waits at most five seconds for the listener to finish before reading what it
            // received.
            server.join(5000);
            String mail = received.toString();
            assertTrue(mail, mail.contains("RCPT TO:<owner@shop.test>"));
            assertTrue(mail, mail.contains("Subject: Daily report"));
            // The attachment's file name and its text must both appear in the raw message.
            assertTrue(mail, mail.contains(export.getName()));
            assertTrue(mail, mail.contains("total,12.50"));
        }
    }

    @Test
    public void aReloadedAccountSendsThroughItsNewPort() throws Exception {
        NetworkManager.INSTANCE.init(RuntimeEnvironment.getApplication(), new ArrayList<>(), false, chain -> null);
        MailSender.INSTANCE.setAccountUrl(StandInServer.start() + "mail/account?shop_id=7");
        String[] to = {"owner@shop.test"};
        // Each pass opens a new listener on a new port, so a send to the earlier, closed port
        // would fail.
        for (String subject : new String[]{"First", "Second"}) {
            try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                StringBuilder received = new StringBuilder();
                Thread server = new Thread(() -> serveOneMail(smtp, received));
                server.start();
                // Without clearing, the second send could use the cached first account with its
                // closed port.
                MailSender.INSTANCE.clearCachedAccount();
                StandInServer.STORE.put(UtilEndpoints.MAIL_ACCOUNT, new JSONObject().put("name", "till@shop.test")
                        .put("password", "secret").put("host", "127.0.0.1").put("port", String.valueOf(smtp.getLocalPort()))
                        .put("auth", "false").toString());

                assertTrue(subject, MailSender.sendMail(to, subject, "body", new String[0]));
                server.join(5000);
                assertTrue(received.toString(), received.toString().contains("Subject: " + subject));
            }
        }
    }

    /** A mail server for one message: it keeps every line the client sends. */
    private static void serveOneMail(ServerSocket smtp, StringBuilder received) {
        // try-with-resources closes the client socket after QUIT or on any error.
        try (Socket s = smtp.accept()) {
            // A five-second read timeout ends the loop if the client stalls, instead of hanging
            // the test.
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            // SMTP starts with the server's greeting, so the client waits for this 220 before its
            // first command.
            reply(out, "220 ready");
            boolean data = false;
            // Every line is recorded, headers and body included, before it is answered.
            for (String line; (line = in.readLine()) != null; ) {
                received.append(line).append('\n');
                // In data mode the lines are message body until a line holding only ".", which
                // ends the message.
                if (data) {
                    if (line.equals(".")) {
                        data = false;
                        reply(out, "250 queued");
                    }
                } else if (line.startsWith("DATA")) {
                    data = true;
                    reply(out, "354 go on");
                } else if (line.startsWith("QUIT")) {
                    reply(out, "221 bye");
                    return;
                } else {
                    // Every other command, such as EHLO, MAIL FROM or RCPT TO, is accepted with
                    // 250.
                    reply(out, "250 ok");
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void reply(Writer out, String line) throws Exception {
        // SMTP replies end with CRLF, and flushing sends each one right away so the client is not
        // left waiting.
        out.write(line + "\r\n");
        out.flush();
    }
}
