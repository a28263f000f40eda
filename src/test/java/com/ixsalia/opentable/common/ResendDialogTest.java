package com.ixsalia.opentable.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.ixsalia.dcb.api.client.PosConnection;
import com.ixsalia.entity.PosOrderEntity;
import com.ixsalia.mobileopentable.PhoneOpenTableActivity;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A phone ordering device's failed order: the resend dialog (opened on the phone's table list, as its adapter
 * opens it) sends the order to the till again over the LAN link; the till takes it, the table list hears of it and the
 * dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResendDialogTest {

    @After
    public void linkDown() {
        PosConnection.reset();
    }

    @Test
    public void aFailedOrderResentOverTheLinkReachesTheTillAndTheDialogCloses() throws Exception {
        PosConnection.connectState = 1;
        PhoneOpenTableActivity tables = Robolectric.buildActivity(PhoneOpenTableActivity.class).setup().get();
        PosOrderEntity order = new PosOrderEntity();
        order.errorCode = "1001";
        AtomicReference<Boolean> heard = new AtomicReference<>();
        ResendDialog dialog = new ResendDialog(tables);
        dialog.setCallback(heard::set);
        dialog.showPendingOrder(order);
        assertEquals(tables.getString(R.string.resend_dialog_connection_advice),
                ((TextView) dialog.findViewById(R.id.tv_error_message)).getText().toString());

        dialog.findViewById(R.id.sure).performClick();
        StartProgram.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return heard.get() != null;
        });
        assertEquals(Boolean.TRUE, heard.get());
        assertFalse(dialog.isShowing());
        assertEquals(true, TableUtils.isResendSuccess(order));
    }
}
