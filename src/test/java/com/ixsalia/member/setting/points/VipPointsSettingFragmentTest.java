/*
 * Checks the member points setting fragment for shop 51 against StandInServer. It waits for the
 * content to appear, switches points on to reveal the rule layout, and fills in the rule of 10 and
 * 1 and a ratio of 100. Saving sends a config to the server under the shop's key. It also stores
 * the flag and the ratio in AppConfiguration's shop settings.
 */
package com.ixsalia.member.setting.points;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** Member points setting: switching points on shows the earning rule; saving sends it to the server and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class VipPointsSettingFragmentTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pointsSwitchedOnAreSavedWithTheirRule() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("51");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipPointsSettingFragment page = new VipPointsSettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        VipPointsSettingFragment.PointsSettingViews views = page.views;
        // The content only becomes visible once the page has loaded, so every later step waits for
        // it.
        waitFor(() -> views.contentLayout.getVisibility() == View.VISIBLE);
        // Points start off here, so the rule layout stays hidden until the toggle is clicked.
        assertEquals(View.GONE, views.autoUpgradeRuleLayout.getVisibility());

        views.integrationLayout.toggleButton.getView().performClick();
        assertEquals(View.VISIBLE, views.autoUpgradeRuleLayout.getVisibility());
        views.denominatorInput.setText("10");
        views.numeratorInput.setText("1");
        views.creditRatioLayout.editText.getView().setText("100");
        page.save();
        // Both conditions must hold: the config has reached the store, and the page reports no
        // pending changes.
        waitFor(() -> StandInServer.STORE.containsKey("member.lqkConfig.51") && !page.isReady());

        JSONObject sent = new JSONObject(StandInServer.STORE.get("member.lqkConfig.51").toString());
        assertEquals(1, sent.getInt("isIntegration"));
        // The denominator of 10 typed above must come back in the sent JSON; org.json's getDouble
        // accepts it whether it was sent as a number or as a numeric string.
        assertEquals(10, sent.getDouble("pointsDenominator"), 1e-9);
        assertTrue(AppConfiguration.ShopSettingsHolder().isIntegrationEnabled());
        assertEquals(100, AppConfiguration.ShopSettingsHolder().getPointsRatio());
    }
}
