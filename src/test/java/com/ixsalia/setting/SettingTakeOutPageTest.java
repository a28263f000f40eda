package com.ixsalia.setting;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.eleme.ElemeActivity;
import com.ixsalia.meituan.MeituanActivity;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** Takeaway settings page: its platform rows open the platforms' screens, which show the shop's binding. */
@RunWith(RobolectricTestRunner.class)
public class SettingTakeOutPageTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void thePlatformRowsOpenTheirScreensWithTheShopsBinding() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("21");
        // The stored value is the JSON the Meituan screen reads for shop 21: bound, with one shop
        // (id 7001, "North Gate") inside bindInfo. That single shop is what the list count of 1
        // below waits for.
        StandInServer.STORE.put("takeaway.platform.meituan.21", new JSONObject().put("isBind", true).put("bindUrl", "")
                .put("showRenewalButton", "false").put("isNeedPay", "false").put("expireTime", 0)
                .put("bindInfo", new JSONObject().put("shops", new JSONArray().put(new JSONObject().put("id", "7001").put("name", "North Gate"))))
                .toString());

        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_takeout);

        hub.findViewById(R.id.eleme_l).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(ElemeActivity.class.getName(), opened.getComponent().getClassName());
        ElemeActivity eleme = Robolectric.buildActivity(ElemeActivity.class, opened).setup().get();
        View bindPane = eleme.findViewById(R.id.ll_unbind);
        // No binding is stored for Eleme, so its unbound pane is expected to become visible once
        // loading ends.
        waitFor(() -> bindPane.getVisibility() == View.VISIBLE);
        assertEquals(hub.getString(R.string.takeaway_unbind), ((TextView) eleme.findViewById(R.id.tv_bind_status)).getText().toString());

        hub.findViewById(R.id.meituan_l).performClick();
        opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(MeituanActivity.class.getName(), opened.getComponent().getClassName());
        MeituanActivity meituan = Robolectric.buildActivity(MeituanActivity.class, opened).setup().get();
        ListView shops = meituan.findViewById(R.id.lv_setting);
        // The list gets its adapter only after the background load, so the null check keeps this
        // wait from failing early.
        waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 1);
        assertEquals(hub.getString(R.string.takeaway_binded), ((TextView) meituan.findViewById(R.id.tv_bind_status)).getText().toString());
        // With the binding shown, the unbound pane stays hidden.
        assertEquals(View.GONE, meituan.findViewById(R.id.ll_unbind).getVisibility());
    }
}
