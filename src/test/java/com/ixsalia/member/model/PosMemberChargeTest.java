/*
 * Adds a member through PosMemberAddModel, then charges it through PosMemberChargeModel. After
 * each step it checks the stored balance and the document written to T_BPARTNER_CHARGEDOC. Adding
 * writes the opening charge as a document under id 5000. A charge moves the balance to the
 * fNewAmount it was given.
 */
package com.ixsalia.member.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.R;
import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Member add and charge: a new member starts with its opening charge; a later charge moves the balance with a document. */
@RunWith(RobolectricTestRunner.class)
public class PosMemberChargeTest {

    private static VipEntity member(String card, String phone) {
        VipEntity vip = new VipEntity();
        vip.card = card;
        vip.phone = phone;
        vip.name = "Ann";
        // chargeAmount shows up as fReceived in the opening document: 40 received against a charge
        // of 50.
        vip.chargeAmount = 40;
        return vip;
    }

    /**
     * Reads one document's old, charged, new and received amounts and its type into a double
     * array; a missing id fails the moveToFirst assertion.
     */
    private static double[] doc(VipDao dao, String id) {
        Cursor c = dao.getDatabase().rawQuery("select fOldAmount, fChargeAmount, fNewAmount, fReceived, nChargeType"
                + " from T_BPARTNER_CHARGEDOC where _id=?", new String[]{id});
        try {
            assertTrue(c.moveToFirst());
            return new double[]{c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getDouble(3), c.getLong(4)};
        } finally {
            c.close();
        }
    }

    @Test
    public void aMemberIsAddedWithItsOpeningChargeThenCharged() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("31");
        PosMemberAddModel add = new PosMemberAddModel(context);
        assertTrue(add.addVip(member("C7", "13900000007"), "5000", "5000", "5001.0", "50.0", "10007", "370013", "T1"));
        VipDao dao = new VipDao(context);
        assertEquals(50.0, dao.findVip("5000").balance, 1e-9);
        // Arrays.toString compares all five values at once: from 0, charged 50, to 50, received
        // 40.
        assertEquals(java.util.Arrays.toString(new double[]{0, 50, 50, 40, 370013}), java.util.Arrays.toString(doc(dao, "5000")));

        // The same card C7 under a new phone is refused with the number-already-exists message.
        assertFalse(add.addVip(member("C7", "13900000008"), "6000", "0", "6000", "0", "1", "370015", "T2"));
        assertEquals(context.getString(R.string.pos_number_already_exists), add.getCrudMessage().trim());

        PosMemberChargeModel charge = new PosMemberChargeModel(context);
        charge.setChargeId(7000);
        charge.setField("nBPartnerID", "5000");
        charge.setField("nChargeType", "370004");
        charge.setField("fOldAmount", "50.0");
        charge.setField("fChargeAmount", "35.0");
        charge.setField("fNewAmount", "85.0");
        charge.setField("fReceived", "30.0");
        assertTrue(charge.createCharge());
        charge.setChargeId(7001);
        charge.setField("nBPartnerID", "9999");
        // A charge for member 9999, never added here, is refused.
        assertFalse(charge.createCharge());
        charge.close();
        // The balance now equals the fNewAmount of 85 set on the first charge.
        assertEquals(85.0, dao.findVip("5000").balance, 1e-9);
        assertEquals(java.util.Arrays.toString(new double[]{50, 35, 85, 30, 370004}), java.util.Arrays.toString(doc(dao, "7000")));
        dao.close();
    }
}
