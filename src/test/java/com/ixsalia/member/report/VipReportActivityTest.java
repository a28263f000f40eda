/*
 * Seeds charge documents for shops 65 and 66 into the MemberReportSync table, then opens the
 * member report from the member settings page. Only shop 65's documents are listed, newest
 * nDateTime first, each row showing the member name and charged amount.
 */
package com.ixsalia.member.report;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Member report: the member page's report row lists the shop's member charge documents, newest first. */
@RunWith(RobolectricTestRunner.class)
public class VipReportActivityTest {

    /**
     * Writes one charge document row directly; insertOrThrow makes a clash on _id fail the test at
     * once.
     */
    private static void chargeDoc(long id, String shop, String member, double amount, long time) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("nShopID", shop);
        v.put("sBPartnerName", member);
        v.put("nChargeType", 370004);
        v.put("fChargeAmount", amount);
        v.put("nDateTime", time);
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().insertOrThrow(MemberReportSync.TABLE, null, v);
    }

    @Test
    public void theReportRowListsTheShopsChargeDocuments() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("65");
        chargeDoc(9101, "65", "Ann", 100, 1000);
        chargeDoc(9102, "65", "Bob", 50.5, 2000);
        // Shop 66's document is left out of the report, though its time is the latest.
        chargeDoc(9103, "66", "Cid", 20, 3000);

        VipReportActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_member, R.id.member_report, VipReportActivity.class);
        ListView list = screen.findViewById(R.id.vip_report_list);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View first = list.getAdapter().getView(0, null, list);
        // Bob's document has time 2000 against Ann's 1000, so it comes first, and text2 shows its
        // 50.5.
        assertEquals("Bob", first.<TextView>findViewById(android.R.id.text1).getText().toString());
        assertEquals("50.5", first.<TextView>findViewById(android.R.id.text2).getText().toString());
    }
}
