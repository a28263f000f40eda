/*
 * Checks that MemberReportSync copies the charge documents StandInServer.STORE holds for shop 51
 * into T_BPARTNER_CHARGEDOC. Each sync returns how many new documents it kept, and -1 once the
 * server is stopped.
 */
package com.ixsalia.member.report;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.cursor.ConnectionProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import com.ixsalia.start.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.server.StandInServer;

/** Member charge documents the server holds (WX_PAY) reach the shop database once, newest after the kept ones. */
@RunWith(RobolectricTestRunner.class)
public class MemberReportSyncTest {
    @Rule
    public final TestRule shop = StartProgram.standInShop("51");
    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONObject doc(long id, long time, double amount) throws Exception {
        // notAColumn matches no table column, yet the sync still keeps these documents.
        return new JSONObject().put("_id", id).put("nShopID", 51).put("nBPartnerID", 9).put("nChargeType", 370004)
                .put("fChargeAmount", amount).put("nDateTime", time).put("sBPartnerName", "Ann").put("notAColumn", 1);
    }

    @Test
    public void newDocumentsAreKeptOnce() throws Exception {
        JSONArray docs = new JSONArray().put(doc(9001, 1000, 100)).put(doc(9002, 2000, 50.5));
        StandInServer.STORE.put("member.chargeDocs.51", docs.toString());
        // getInstance is called once, and the same object runs every pass.
        MemberReportSync sync = MemberReportSync.getInstance(context);
        assertEquals(2, sync.sync());
        // A second pass over the same two ids keeps nothing.
        assertEquals(0, sync.sync());

        docs.put(doc(9003, 3000, 20));
        StandInServer.STORE.put("member.chargeDocs.51", docs.toString());
        // Only 9003 is new, so one is added.
        assertEquals(1, sync.sync());

        Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select count(*), sum(fChargeAmount) from T_BPARTNER_CHARGEDOC where nShopID=51", null);
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        // 100 + 50.5 + 20 = 170.5 across the three documents, so none was stored twice.
        assertEquals(170.5, c.getDouble(1), 1e-9);
        c.close();

        StandInServer.stop();
        assertEquals(-1, sync.sync());
    }
}
