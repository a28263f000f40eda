/*
 * Shows the tip from a JSON string with a message and a url. It then checks that the message
 * becomes the title, that the QR code frame is visible with an image in it, and that close
 * dismisses the dialog.
 */
package com.ixsalia.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QR code tip: it shows the message and the address as a QR code; close closes it. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeTipDialogTest {

    @Test
    public void theMessageAndItsCodeShow() {
        QrcodeTipDialog dialog = new QrcodeTipDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // showWithMessage takes the raw JSON text and parses it itself.
        dialog.showWithMessage("{\"message\":\"Scan to follow the shop\",\"url\":\"http://127.0.0.1/follow\"}");

        assertEquals("Scan to follow the shop", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fl_qrcode).getVisibility());
        // A drawable on iv_qrcode shows that an image was set for the code.
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_qrcode)).getDrawable());
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
