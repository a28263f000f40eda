package com.ixsalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The till's upgrade: the downloaded package is handed to the system installer. */
@RunWith(RobolectricTestRunner.class)
public class NumberUtilTest {

    @Test
    public void theDownloadedPackageOpensTheInstallerOnACurrentSystem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(NumberUtil.getApkFilePath());
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        // What the system sets for an app that targets API 24 or later: a file:// address leaving the app throws.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        Intent install;
        try {
            NumberUtil.installApk(activity);
            install = shadowOf(activity).getNextStartedActivity();
            assertNotNull("the installer was not opened", install);
            // The check that the system makes as the intent leaves the app (the host here lets it pass).
            ReflectionHelpers.callInstanceMethod(install, "prepareToLeaveProcess", ReflectionHelpers.ClassParameter.from(Context.class, activity));
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertEquals(1, in.read());
        }
    }
}
