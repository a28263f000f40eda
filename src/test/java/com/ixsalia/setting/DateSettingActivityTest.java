/*
 * Drives deleting transaction data from the date settings screen. A loopback SMTP server thread,
 * takeOneMail, receives the backup mail, and its port is given to the app as the mail account
 * stored in StandInServer.STORE. The test makes the connection look like Wi-Fi, opens the delete
 * data dialog and submits it, and waits for the mail to finish. It then confirms the delete and
 * checks that StandInServer recorded the shop and type sent. The cached mail account is cleared
 * before and after the test, so the account from the store is used.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.mail.MailSender;

import app.deletedata.DeleteDataDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.SettingEndpoints;
import stubs.server.StandInServer;
import stubs.server.UtilEndpoints;

/** Delete data: on Wi-Fi the backup is mailed first, then on confirming the server deletes the transactions. */
@RunWith(RobolectricTestRunner.class)
public class DateSettingActivityTest {

    @After
    public void stopServer() {
        // The cache is cleared after the test too, so a later test does not get this test's mail
        // account.
        MailSender.INSTANCE.clearCachedAccount();
        StandInServer.stop();
    }

    @Test
    public void theTransactionsAreMailedThenDeletedOnTheServer() throws Exception {
        StartProgram.useStandInServer();
        MailSender.INSTANCE.clearCachedAccount(); // an earlier test's mail account may be kept
        // The account lookup goes to StandInServer for shop 1, which answers with the MAIL_ACCOUNT
        // entry put into the store below.
        MailSender.INSTANCE.setAccountUrl(StandInServer.baseUrl() + "mail/account?shop_id=1");
        PreferenceManager2 prefs = new PreferenceManager2(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.setShopId("1");
        prefs.setMailAddress("owner@shop.test");
        StringBuilder mail = new StringBuilder();
        // Port 0 lets the system choose a free port, the backlog is 1 because only one connection
        // is expected, and binding to loopback keeps the server local.
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The host and the chosen port point the till at the socket above, and auth "false"
            // leaves out a login step.
            StandInServer.STORE.put(UtilEndpoints.MAIL_ACCOUNT, new JSONObject().put("name", "till@shop.test").put("password", "x")
                    .put("host", "127.0.0.1").put("port", String.valueOf(smtp.getLocalPort())).put("auth", "false").toString());
            // The server runs on its own thread because accept blocks, while the test thread keeps
            // driving the screens.
            Thread server = new Thread(() -> takeOneMail(smtp, mail));
            server.start();

            DateSettingActivity screen = Robolectric.buildActivity(DateSettingActivity.class).setup().get();
            ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // The legacy NetworkInfo and the network capabilities are both set to Wi-Fi, so either
            // way of checking the connection sees Wi-Fi.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The capabilities are attached to the active network, which is the one the screen
            // asks about.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
            screen.findViewById(R.id.pos_product_all_transaction_records_l).performClick();
            Dialog mailDialog = null;
            // The loop keeps the last DeleteDataDialog among all the shown dialogs.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                mailDialog = shown instanceof DeleteDataDialog ? shown : mailDialog;
            }
            assertTrue(mailDialog != null);
            final Dialog sent = mailDialog;
            // The address field shows only the part of the stored mail address before the @ sign.
            assertEquals("owner", ((EditText) mailDialog.findViewById(R.id.address)).getText().toString());
            mailDialog.findViewById(R.id.submit).performClick();
            // The wait ends when the mail thread has returned after QUIT and a different dialog
            // has taken the mail dialog's place.
            waitFor(() -> !server.isAlive() && ShadowDialog.getLatestDialog() != sent);
            assertTrue(mail.toString(), mail.toString().contains("RCPT TO:<owner@shop.test>"));

            // The new latest dialog is the delete confirmation, and its left button confirms.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_left).performClick();
            // Both a recorded delete and a toast are needed, so the check below sees the final
            // toast.
            waitFor(() -> StandInServer.STORE.containsKey(SettingEndpoints.DATA_DELETES) && ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals(screen(R.string.backup_del_success), ShadowToast.getTextOfLatestToast());
        @SuppressWarnings("unchecked")
        List<Map<String, String>> deletes = (List<Map<String, String>>) StandInServer.STORE.get(SettingEndpoints.DATA_DELETES);
        // The first recorded delete request carries shop_id "1" and type "1".
        assertEquals("1", deletes.get(0).get("shop_id"));
        assertEquals("1", deletes.get(0).get("type"));
    }

    /**
     * Resolves a string resource through the application context, so the expected text matches the
     * app's locale.
     */
    private static String screen(int text) {
        return RootApplication.getAppContext().getString(text);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1200 times with 25 ms sleeps, about 30 seconds. It idles the main looper
        // each round so that posted work runs, and on timeout it returns without failing, leaving
        // the assertions after it to report the problem.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A mail server for one message: keeps the lines the till sends. */
    private static void takeOneMail(ServerSocket smtp, StringBuilder received) {
        try (Socket s = smtp.accept()) {
            // The 5 second read timeout makes a stalled client end the thread through the ignored
            // exception, not hang it.
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            // An SMTP client waits for the 220 greeting before it sends any command.
            out.write("220 ready\r\n");
            out.flush();
            boolean data = false;
            for (String line; (line = in.readLine()) != null; ) {
                received.append(line).append('\n');
                // Outside DATA, each command gets 250 except DATA (354) and QUIT (221). Inside
                // DATA, message lines get no reply until the lone ".", which gets 250. For
                // example, "DATA" gets 354 and turns on data mode, a body line gets nothing, and
                // "." gets 250 and turns data mode off.
                String reply = data ? (line.equals(".") ? "250 queued" : null)
                        : line.startsWith("DATA") ? "354 go on" : line.startsWith("QUIT") ? "221 bye" : "250 ok";
                // Data mode starts on a DATA line and stays on until the lone "." that ends the
                // message.
                data = data ? !line.equals(".") : line.startsWith("DATA");
                if (reply != null) {
                    out.write(reply + "\r\n");
                    out.flush();
                }
                // The thread returns after answering QUIT, and the test waits on that through
                // server.isAlive().
                if (line.startsWith("QUIT")) {
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
