package com.ixsalia.report.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Raw material report: with raw materials on, the product page's report row ranks today's raw material use from the server. */
@RunWith(RobolectricTestRunner.class)
public class RawMaterialReportActivityTest {

    @After
    public void stop() {
        StandInServer.stop();
    }

    @Test
    public void theReportRowRanksTodaysRawMaterialUse() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("5");
        // Switched on before the settings page is opened, so the page is built with it set.
        AppConfiguration.ShopSettingsHolder().setRawMaterialOpen(true);
        long now = System.currentTimeMillis();
        // Sugar is 3 × 24 × 3600 × 1000 = 259 200 000 ms old, outside today, so it is expected to
        // be left out despite having the largest amount.
        StandInServer.STORE.put("report.rawMaterials.5", "[{\"name\":\"Milk\",\"amount\":2,\"nDateTime\":" + now + "},"
                + "{\"name\":\"Flour\",\"amount\":5,\"nDateTime\":" + now + "},"
                + "{\"name\":\"Sugar\",\"amount\":9,\"nDateTime\":" + (now - 3 * 24 * 3600 * 1000L) + "}]");

        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_product);
        hub.findViewById(R.id.rawmaterial_history).performClick();
        // Building from the captured intent passes along whatever extras the settings page put in
        // it.
        RawMaterialReportActivity report = Robolectric.buildActivity(RawMaterialReportActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        StartProgram.waitFor(() -> ((ListView) report.findViewById(R.id.rawmaterial_list)).getCount() == 2);
        ListView rows = report.findViewById(R.id.rawmaterial_list);
        // Each item prints as name, four spaces, amount; the larger use comes first.
        assertEquals("Flour    5", rows.getItemAtPosition(0).toString());
        assertEquals("Milk    2", rows.getItemAtPosition(1).toString());
    }
}
