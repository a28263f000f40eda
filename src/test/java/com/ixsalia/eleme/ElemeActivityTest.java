/*
 * Runs the Eleme takeaway screen against StandInServer for shop 21. With the stored binding, the
 * screen lists one Eleme shop, shows bound status and hides the unbind pane. Closing the binding
 * page then triggers push-client registration, which is checked before and after GeTui supplies a
 * client id. Finally, a shop ticked on one screen must show as selected on a new one.
 */
package com.ixsalia.eleme;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.ClientInfoUploadThread;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.getui.GeTuiIntentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Eleme takeaway: a bound shop lists its Eleme shops; a shop ticked is kept as sending its orders here. */
@RunWith(RobolectricTestRunner.class)
public class ElemeActivityTest {

    @After
    public void stopServer() {
        // Runs even when an assertion fails, so the next test can start its own server.
        StandInServer.stop();
    }

    @Test
    public void aBoundShopListsItsElemeShopsAndKeepsTheOnesTicked() throws Exception {
        StartProgram.useStandInServer();
        // Shop id 21 must match the binding key stored below and the push.client.21 entry read
        // later.
        RootApplication.getIxsaliaPreferenceManager().setShopId("21");

        StandInServer.STORE.put("takeaway.platform.eleme.21", new JSONObject().put("isBind", true).put("bindUrl", "")
                .put("showRenewalButton", "false").put("isNeedPay", "false").put("expireTime", 0)
                .put("bindInfo", new JSONObject().put("shops", new JSONArray().put(new JSONObject().put("id", 501).put("name", "North Gate"))))
                .toString());
        ElemeActivity bound = Robolectric.buildActivity(ElemeActivity.class).setup().get();
        ListView shops = bound.findViewById(R.id.lv_setting);
        // The list fills asynchronously, so the test polls until the adapter holds exactly the one
        // stored shop.
        waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 1);
        assertEquals(bound.getString(R.string.takeaway_binded), ((TextView) bound.findViewById(R.id.tv_bind_status)).getText().toString());
        assertEquals("North Gate", ((ShopItem) shops.getAdapter().getItem(0)).name);
        assertEquals(View.GONE, bound.findViewById(R.id.ll_unbind).getVisibility());
        // When the binding page's script ends (close), the screen registers the till's push client for the shop:
        // nothing while GeTui has given the till no client id, then the id it gave
        bound.close();
        ShadowLooper.idleMainLooper();
        // Joining each ClientInfoUploadThread, for up to 5 s, lets any upload finish before the
        // store is checked for the entry's absence.
        for (Thread upload : Thread.getAllStackTraces().keySet()) {
            if (upload instanceof ClientInfoUploadThread) upload.join(5000);
        }
        // With no client id from GeTui, nothing is registered for the shop.
        assertFalse(StandInServer.STORE.containsKey("push.client.21"));
        // Creating the GeTui service and handing it a client id gives the till one; closing again
        // then registers that id.
        Robolectric.buildService(GeTuiIntentService.class).create().get().onReceiveClientId(bound, "till-client-9");
        bound.close();
        // The registration is polled for because it runs off the test thread.
        waitFor(() -> "till-client-9".equals(StandInServer.STORE.get("push.client.21")));

        // Clicking the first row ticks that shop. The tick must be kept so that a fresh screen
        // shows it selected.
        shops.getAdapter().getView(0, null, shops).performClick();
        // A new activity reloads the shops, showing that the tick was stored and not only held in
        // the first screen's adapter.
        ElemeActivity again = Robolectric.buildActivity(ElemeActivity.class).setup().get();
        ListView shopsAgain = again.findViewById(R.id.lv_setting);
        waitFor(() -> shopsAgain.getAdapter() != null && shopsAgain.getAdapter().getCount() == 1);
        assertTrue(((ShopItem) shopsAgain.getAdapter().getItem(0)).selected);
    }
}
