/*
 * Opens VipDocActivity for member 501 of shop 69 while StandInServer serves one recharge document
 * under the key member.docs.69.501. It checks the listed row's shop name and received amount, then
 * clicks the row and checks the detail screen it starts. The server is stopped after each test so
 * none is left running.
 */
package com.ixsalia.member.report.vipdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.member.report.MemberChargeDetailRecord;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Member documents: a member's documents from the server are listed; a recharge opens its details. */
@RunWith(RobolectricTestRunner.class)
public class VipDocActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aMembersRechargeIsListedAndOpensItsDetails() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("69");
        // The document carries id 7001, member 501, a received amount of 100 and the shop name
        // Main shop, the values checked below.
        JSONObject doc = new JSONObject().put("_id", 7001).put("nWarehouseID", 69).put("nShopID", 69).put("nBPartnerID", 501)
                .put("nOperationTime", 1000).put("fOldAmount", 20).put("fNewAmount", 120).put("fReceived", 100)
                .put("sBPartnerNumber", "0501").put("sBPartnerName", "Ann").put("nChargeType", 370004).put("nSpareField2", 10001)
                .put("nSpareField3", "0").put("fIncrementAmount", 100).put("points", 0).put("sSpareField5", "")
                .put("fChargeAmount", 100).put("nUserID", 1).put("userName", "").put("sBPartnerMobile", "13900000001")
                .put("nDateTime", 1000).put("sText", "").put("nSpareField5", 0).put("sSpareField4", "").put("giftBefore", 0)
                .put("giftConsume", 0).put("giftAfter", 0).put("principalChange", 100).put("principalBalance", 120)
                .put("shopName", "Main shop");
        StandInServer.STORE.put("member.docs.69.501", new JSONArray().put(doc).toString());

        // The member id goes in as the string extra vipId; the detail intent carries it back as a
        // long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipDocActivity.class).putExtra("vipId", "501");
        VipDocActivity screen = Robolectric.buildActivity(VipDocActivity.class, intent).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_doc_list);
        // The list is only filled after the documents arrive, so waitFor repeats a manual 800 by
        // 1200 measure and layout until the first row is bound with its shop name view.
        StartProgram.waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 800, 1200);
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tv_doc_shop_name) != null;
        });
        assertEquals("Main shop", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_doc_shop_name)).getText().toString());
        // The received amount is shown with a leading plus sign.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_doc_received)).getText().toString().startsWith("+100"));

        rows.getChildAt(0).performClick();
        // shadowOf records the started intent instead of launching it, so its target and extras
        // can be read.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberChargeDetailRecord.class.getName(), opened.getComponent().getClassName());
        assertEquals(7001, opened.getLongExtra("_id", 0));
        assertEquals(501, opened.getLongExtra("VIP_ID", 0));
    }
}
