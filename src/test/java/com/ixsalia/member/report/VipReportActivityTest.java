package com.ixsalia.member.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Member report (E1): the member page's report row lists the shop's member charge documents, newest first. */
@RunWith(RobolectricTestRunner.class)
public class VipReportActivityTest {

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
        chargeDoc(9103, "66", "Cid", 20, 3000);

        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ((ViewGroup) hub.findViewById(com.ixsalia.diamond.R.id.main_setting_menu)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.member_report).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(VipReportActivity.class.getName(), started.getComponent().getClassName());

        VipReportActivity screen = Robolectric.buildActivity(VipReportActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.vip_report_list);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", first.<TextView>findViewById(android.R.id.text1).getText().toString());
        assertEquals("50.5", first.<TextView>findViewById(android.R.id.text2).getText().toString());
    }
}
