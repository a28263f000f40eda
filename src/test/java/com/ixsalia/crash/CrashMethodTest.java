package com.ixsalia.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.ixsalia.login.view.LoginActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.track.TrackManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import stubs.server.CloudEndpoints;
import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The crash screen sends the crash log it is opened with to the track log and, once confirmed, reports the crash
 * logs to the message queue's crash queue and restarts at the login.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashMethodTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theCrashLogIsSentAndTheConfirmRestartsAtTheLogin() throws Exception {
        StartProgram.useStandInServer();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "track");
        TrackManager.INSTANCE.init(app, dir.getAbsolutePath(), "track.log", 6, "%m%n", "%m%n",
                2, 512, true, false, true, true, false, false, 0, 0, true, true);
        // the crash folder holds this crash and an earlier one (the report sends them in groups, each group when the next begins)
        File crashes = new File(Environment.getExternalStorageDirectory(), "ixsalia/crash");
        crashes.mkdirs();
        File crash = new File(crashes, "cashier-shop7-1.log");
        Files.write(crash.toPath(), "java.lang.IllegalStateException: drawer jammed".getBytes("UTF-8"));
        Files.write(new File(crashes, "cashier-shop7-0.log").toPath(), "java.lang.IllegalStateException: drawer jammed".getBytes("UTF-8"));

        Intent intent = new Intent(app, CrashMethod.class)
                .putExtra("path", crash.getPath()).putExtra("crashtime", "2026-12-17 08:00:00");
        CrashMethod screen = Robolectric.buildActivity(CrashMethod.class, intent).setup().get();
        File log = new File(dir, "track.log");
        StartProgram.waitFor(() -> log.isFile() && read(log).contains("drawer jammed"));
        assertTrue(read(log), read(log).contains("crash 2026-12-17 08:00:00"));

        ShadowDialog.getLatestDialog().findViewById(com.ixsalia.db.R.id.confirm_third).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        StartProgram.waitFor(() -> !CloudEndpoints.messages("crash").isEmpty());
        // the message is the till's JSON (device, shop, content, time) in Base64
        String report = new JSONObject(new String(Base64.getDecoder().decode(CloudEndpoints.messages("crash").get(0)), "UTF-8"))
                .getString("content");
        assertTrue(report, report.contains("drawer jammed") && report.endsWith("cashier-crash数量：1"));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
