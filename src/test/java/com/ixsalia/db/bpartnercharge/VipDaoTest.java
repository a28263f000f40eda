/*
 * Checks how VipDao refuses new members and how it handles downloads and imports. Columns are
 * staged with putValue and then written by create, with the shop taken from PreferenceManager2. A
 * refusal sets a message read through getErrorMessage. The other tests check that updateFromJson
 * keeps a name containing an apostrophe, and that a failing importVips throws, leaves no
 * transaction open and stores none of its members.
 */
package com.ixsalia.db.bpartnercharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.ixsalia.db.R;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.shop.PreferenceManager2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Members: a new member may not take a card number or mobile number that a member of the shop has. */
@RunWith(RobolectricTestRunner.class)
public class VipDaoTest {

    @Test
    public void aNumberOrMobileAlreadyUsedInTheShopIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager2 prefs = new PreferenceManager2(context);
        prefs.setShopId("8");
        VipDao dao = new VipDao(context);

        assertTrue(add(dao, "A1", "13800000001"));
        // A1's number is taken, so the add fails with the number message even though the mobile is
        // new.
        assertFalse(add(dao, "A1", "13800000002"));
        assertEquals(context.getString(R.string.pos_number_already_exists), dao.getErrorMessage());
        // The number is new but the mobile belongs to A1, so the mobile message replaces the
        // previous one.
        assertFalse(add(dao, "A2", "13800000001"));
        assertEquals(context.getString(R.string.pos_mobile_already_exists), dao.getErrorMessage());
        // A2 succeeds here, which shows the two refused adds inserted nothing.
        assertTrue(add(dao, "A2", "13800000002"));

        // Another shop's members are not compared.
        prefs.setShopId("9");
        // The same dao instance is reused after the switch, so the shop id is read on each create.
        assertTrue(add(dao, "A1", "13800000001"));
        dao.close();
    }

    @Test
    public void aDownloadedMemberWhoseNameHasAnApostropheIsUpdated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("8");
        VipDao dao = new VipDao(context);
        assertTrue(add(dao, "A1", "13800000001"));
        long id;
        // The dao assigns the member's _id on insert, so it is read back by number to address the
        // update.
        try (Cursor c = dao.getDatabase().rawQuery("select _id from t_bpartner where sNumber = 'A1'", null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }

        // The read-back below requires that the apostrophe in the name is stored exactly as given.
        assertTrue(dao.updateFromJson(new JSONObject().put("_id", id).put("sNumber", "A1").put("sName", "Mary O'Neil").put("nShopID", 8)));
        try (Cursor c = dao.getDatabase().rawQuery("select sName from t_bpartner where _id = " + id, null)) {
            c.moveToFirst();
            assertEquals("Mary O'Neil", c.getString(0));
        }
        dao.close();
    }

    @Test
    public void anImportWhoseInsertFailsEndsItsTransaction() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("8");
        VipDao dao = new VipDao(context);
        // The shop's one member rank, which imported members take.
        dao.getDatabase().execSQL("insert into T_STRING(_id,nFieldType,nShopID,sIsActive,sFieldValue,sFieldName)"
                + " values (7001," + MemberRankDao.TYPE_MEMBER_RANK + ",8,'Y','1','Standard')");
        // Both members share id 700001. The first insert succeeds and the second breaks the key.
        ArrayList<VipEntity> vips = new ArrayList<>();
        vips.add(new VipEntity.Builder(700001, "B1", "13900000001").setName("first").build());
        // The same id again: the second insert fails.
        vips.add(new VipEntity.Builder(700001, "B2", "13900000002").setName("second").build());
        // One empty StringBuffer per member, in the same order as vips, is passed to importVips as
        // the reasons list.
        ArrayList<StringBuffer> reasons = new ArrayList<>();
        reasons.add(new StringBuffer());
        reasons.add(new StringBuffer());

        try {
            // importVips has to let the constraint failure escape; if it returns normally, fail
            // ends the test.
            dao.importVips(vips, reasons);
            fail("the failed insert is reported to the caller");
        } catch (SQLiteConstraintException expected) {
            // The import screen shows this as a failed import.
        }

        // No transaction is left open, and B1 is absent as well as B2, so the first insert was
        // undone with the failing one.
        assertFalse(dao.getDatabase().inTransaction());
        try (Cursor c = dao.getDatabase().rawQuery("select count(*) from t_bpartner where sNumber in ('B1','B2')", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        dao.close();
    }

    /**
     * Stages number, mobile, a name derived from the number, and the dao's own shop id, then
     * returns whether create inserted the member.
     */
    private static boolean add(VipDao dao, String number, String mobile) {
        dao.putValue("sNumber", number);
        dao.putValue("sContactMobilePhone", mobile);
        dao.putValue("sName", "member " + number);
        dao.putValue("nShopID", dao.getShopId());
        return dao.create();
    }
}
