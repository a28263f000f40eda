package com.ixsalia.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.TripleHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.server.StandInServer;

/** The delivery type dialog: it asks the server for the fee of the chosen delivery, shows it, and hands the choice on. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTypeDialogTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theQuotedFeeIsShownAndTheChosenDeliveryIsHandedOn() throws Exception {
        StartProgram.useStandInServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shop id is written before the dialog is built; the request recorded by the server is
        // expected to carry this 61.
        new PreferenceManager2(activity).setShopId("61");
        StandInServer.STORE.put("takeaway.deliveryFee.9001", new JSONObject().put("fee", "6.50").put("info", "quote-1").toString());
        ArrayList<TripleHolder<String, Integer, Boolean>> items = new ArrayList<>();
        items.add(new TripleHolder<>("Platform rider", 1, false));
        // The third value is true only on this entry, and the assertions below expect its type 2,
        // not 1, to be the one sent and handed on.
        items.add(new TripleHolder<>("Own rider", 2, true));
        // A one-element array lets the anonymous callback store its argument, since captured
        // locals must be effectively final.
        String[] chosen = {null};
        DeliveryTypeDialog dialog = new DeliveryTypeDialog(activity, items, 9001L, "meituan", 2.0,
                new DeliveryTypeDialog.DeliveryCallback() {
                    @Override
                    public void onConfirm(String deliveryInfo) {
                        chosen[0] = deliveryInfo;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
        TextView fee = dialog.findViewById(R.id.tv_delivery_amount);
        // The fee arrives from a background request, so the test polls until the field shows the
        // quoted 6.50.
        StartProgram.waitFor(() -> "6.50".equals(fee.getText().toString()));
        JSONObject asked = new JSONObject(StandInServer.STORE.get("takeaway.deliveryFee.asked.9001").toString());
        assertEquals("2", asked.getString("delivery_type"));
        assertEquals("61", asked.getString("shop_id"));

        dialog.findViewById(R.id.confirm_right).performClick();
        JSONObject choice = new JSONObject(chosen[0]);
        assertEquals("2", choice.getString("delivery_type"));
        assertEquals("quote-1", choice.getString("info"));
        assertFalse(dialog.isShowing());
    }
}
