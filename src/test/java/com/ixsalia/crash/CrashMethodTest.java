package com.ixsalia.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ixsalia.login.view.LoginActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.track.TrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** Job S1: the crash screen sends the crash log it is opened with to the track log and, once confirmed, restarts at the login. */
@RunWith(RobolectricTestRunner.class)
public class CrashMethodTest {

    @Test
    public void theCrashLogIsSentAndTheConfirmRestartsAtTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "track");
        TrackManager.INSTANCE.init(app, dir.getAbsolutePath(), "track.log", 6, "%m%n", "%m%n",
                2, 512, true, false, true, true, false, false, 0, 0, true, true);
        File crash = new File(app.getFilesDir(), "cashier-shop7-1.log");
        Files.write(crash.toPath(), "java.lang.IllegalStateException: drawer jammed".getBytes("UTF-8"));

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
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
