/*
 * Opens customer service from the main screen's more menu and checks that the page shows its tip
 * text and a QR image.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Customer service: the main screen's more menu opens it; it shows the service QR code and its tip. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void theMoreMenuOpensTheServiceQrCode() {
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        pos.findViewById(R.id.pos_main_more).performClick();
        // The more menu opens as a dialog after the click's posted work runs, so the looper is
        // idled first.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the more menu, and its customer service entry starts the next
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pos_customer_service).performClick();
        Intent next = shadowOf(pos).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), next.getComponent().getClassName());

        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class, next).setup().get();
        assertEquals(service.getString(R.string.customer_service_qrcode_tip),
                ((TextView) service.findViewById(com.ixsalia.db.R.id.tv)).getText().toString());
        // The test checks only that a drawable is set, not what it shows.
        assertNotNull(((ImageView) service.findViewById(com.ixsalia.vip.R.id.iv)).getDrawable());
    }
}
