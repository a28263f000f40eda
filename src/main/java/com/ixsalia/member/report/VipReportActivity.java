/*
 * Lists the shop's charge documents newest first, showing the member name over the amount charged.
 * It reads only what is already kept locally and starts no sync.
 */
package com.ixsalia.member.report;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.vip.R;

/**
 * The member report: the shop's member charge documents that MemberReportSync keeps in
 * T_BPARTNER_CHARGEDOC, newest first, each with its member's name and the amount charged.
 */
public class VipReportActivity extends ActivityRoot {
    private Cursor docs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_vip_report);
        setTitleTextViewHideRightView(R.string.member_report_title);
        // _id is selected because SimpleCursorAdapter needs an _id column in its cursor.
        docs = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select _id, sBPartnerName, fChargeAmount from " + MemberReportSync.TABLE
                        + " where nShopID=? order by nDateTime desc",
                new String[]{new PreferenceManager2(this).getShopId()});
        ListView list = findViewById(R.id.vip_report_list);
        // Flags 0 register no content observer, so documents synced after onCreate show only when
        // the screen is opened again.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, docs,
                new String[]{"sBPartnerName", "fChargeAmount"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed here because the adapter reads the cursor for as long as the list is shown.
        docs.close();
    }
}
