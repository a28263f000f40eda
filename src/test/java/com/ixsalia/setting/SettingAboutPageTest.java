package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.backup.BackUpSystemHaltedActivity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.milestone.about_ixsalia;
import com.ixsalia.network.diagnose.NetworkDiagnoseActivity;
import com.ixsalia.print.type.net.ChangeNetPrinterIpActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.version.UpgradeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.server.AboutEndpoints;
import stubs.server.StandInServer;
import stubs.server.StartEndpoints;

/** The settings hub's about page: each test opens one of its screens from its row, as the program does. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutPageTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }


    /** The about row: the shop's channel seller from the stand-in server shows beside the version. */
    @Test
    public void theAboutScreenShowsTheShopsSeller() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("61");
        AboutEndpoints.storeSeller("61", "North Till Supplies", "13900000009", "");
        about_ixsalia screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_about, R.id.category_about, about_ixsalia.class);
        TextView seller = screen.findViewById(R.id.seller_value);
        StartProgram.waitFor(() -> "North Till Supplies".contentEquals(seller.getText()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_seller).getVisibility());
    }

    /** The printer's old and new address enable the change; the brands' change command is not known, so it fails. */
    @Test
    public void theChangeIpScreenTakesTwoAddresses() throws Exception {
        ChangeNetPrinterIpActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_about, R.id.ip_title, ChangeNetPrinterIpActivity.class);
        TextView modify = screen.findViewById(R.id.btn_modify);
        ((EditText) screen.findViewById(R.id.et_old_ip)).setText("192.168.1.87");
        ((EditText) screen.findViewById(R.id.et_new_ip)).setText("192.168.1.300");
        assertFalse(modify.isEnabled());
        ((EditText) screen.findViewById(R.id.et_new_ip)).setText("192.168.1.30");
        assertTrue(modify.isEnabled());
        modify.performClick();
        TextView error = screen.findViewById(R.id.tv_error_info);
        StartProgram.waitFor(() -> screen.getString(com.ixsalia.vip.R.string.change_ip_modify_failed).contentEquals(error.getText()));
    }

    /** The upgrade screen shows the app's version (the manifest's), and its check offers the channel's newer release. */
    @Test
    public void theUpgradeCheckOffersTheNewerRelease() throws Exception {
        StartProgram.useStandInServer();
        StartEndpoints.offerRelease(7, "faster checkout");
        UpgradeActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_about, R.id.upgrade_and_evaluate, UpgradeActivity.class);
        assertEquals(screen.getString(R.string.about_upgrade_version, "1.0"), ((TextView) screen.findViewById(R.id.upgrade_version)).getText().toString());
        screen.findViewById(R.id.upgrade_check).performClick();
        StartProgram.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ss_text)).getText().toString();
        assertTrue(message, message.startsWith("V7") && message.endsWith("faster checkout"));
    }

    /** The system halted logs: the crash logs of the crash folder are listed. */
    @Test
    public void theSystemHaltedLogsListTheCrashLogs() throws Exception {
        File crashDir = new File(Environment.getExternalStorageDirectory(), "ixsalia/crash");
        assertTrue(crashDir.mkdirs());
        Files.write(new File(crashDir, "crash-1700000000000.log").toPath(), "java.lang.IllegalStateException".getBytes());
        Files.write(new File(crashDir, "notes.txt").toPath(), "not a log".getBytes());
        BackUpSystemHaltedActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_about, R.id.system_halted_log_sd_l, BackUpSystemHaltedActivity.class);
        ListView logs = screen.findViewById(R.id.system_halted_list);
        assertEquals(1, logs.getAdapter().getCount());
        assertEquals("crash-1700000000000.log", logs.getAdapter().getItem(0));
    }

    /**
     * The login and sync server row checks the server the till is set to (the stand-in on this machine) with
     * the system ping; where ping is missing or gets no answer the row fails, else it passes, and its detail says so.
     */
    @Test
    public void theNetworkDiagnosisChecksTheTillsServer() throws Exception {
        StartProgram.useStandInServer();
        NetworkDiagnoseActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_about, R.id.network_diagnose, NetworkDiagnoseActivity.class);
        RecyclerView rows = screen.findViewById(R.id.rv_network_diagnose);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        rows.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.btn_check).performClick();
        String passed = screen.getString(com.ixsalia.util.R.string.network_diagnose_status_passed);
        String failed = screen.getString(com.ixsalia.util.R.string.network_diagnose_status_failed);
        StartProgram.waitFor(() -> {
            rows.layout(0, 0, 1000, 4000);
            String state = text(rows, R.id.tv_state);
            return state.equals(passed) || state.equals(failed);
        });
        String detail = text(rows, R.id.tv_detail);
        String answers = screen.getString(com.ixsalia.util.R.string.network_diagnose_server_ok);
        String noAnswer = screen.getString(com.ixsalia.util.R.string.network_diagnose_server_unreachable);
        assertTrue(detail, text(rows, R.id.tv_state).equals(passed) ? detail.endsWith(answers) : detail.endsWith(noAnswer));
    }

    private static String text(RecyclerView rows, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(6).itemView.findViewById(id)).getText().toString();
    }
}
