package com.ixsalia.pos;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixsalia.infrastructure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

/** Binding by scanning: the QR code a screen showed does not keep the screen once it is closed. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeHelperTest {

    @Test
    public void aScreenClosedBeforeItsShopIsBoundIsLetGo() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ScanCodeHelper.startScan(screen.get(), "https://bind.example.com/shop/42", "Scan to bind");
        // The QR code is closed with its button, then the screen, before the shop is bound.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        WeakReference<Activity> closed = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        screen = null;
        shadowOf(Looper.getMainLooper()).idle();
        // Only the test host's record of the last dialog shown would still hold it.
        ShadowDialog.reset();

        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }
}
