/*
 * Checks the Douyin shop binding screen twice against StandInServer, which is started in the test
 * and stopped after it. First, with no binding stored, the screen must show the QR pane with a
 * bitmap and hide the shop pane. Then, with a bound state stored under the shop's key, a fresh
 * screen must show the shop's name and POI id and hide both the QR pane and the loading view. Each
 * screen loads asynchronously, so each check first polls for its pane to become visible.
 */
package com.ixsalia.douyin;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.domain.config.DomainManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Douyin shop binding (I): an unbound shop is shown the platform's binding QR code, a bound one its shop. */
@RunWith(RobolectricTestRunner.class)
public class DouYinShopBindActivityTest {

    @After
    public void stopServer() {
        // Runs even when an assertion fails, so the next test can start its own server.
        StandInServer.stop();
    }

    @Test
    public void anUnboundShopGetsTheQrCodeAndABoundOneItsShop() throws Exception {
        String base = StandInServer.start();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        // Drops the base URL's last character and stores the result as the order domain, in JSON,
        // in the shop preferences.
        prefs.setDomainJson(new JSONObject().put("order", base.substring(0, base.length() - 1)).toString());
        // Called after setDomainJson so that the domain just stored is the one applied before any
        // screen is built.
        DomainManager.INSTANCE.applyRemoteDomains();

        DouYinShopBindActivity unbound = Robolectric.buildActivity(DouYinShopBindActivity.class).setup().get();
        View qrPane = unbound.findViewById(R.id.layout_dou_yin_unbind);
        waitFor(() -> qrPane.getVisibility() == View.VISIBLE);
        // The latest toast text is the assertion message, so a failure shows what the screen
        // reported and not only the visibility mismatch.
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), View.VISIBLE, qrPane.getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) unbound.findViewById(R.id.iv_dou_yin_bind_qr)).getDrawable()).getBitmap());
        assertEquals(View.GONE, unbound.findViewById(R.id.layout_dou_yin_bind).getVisibility());

        // Keyed by the shop id from preferences so the entry matches the shop the next screen asks
        // about. This is the state the test treats as bound: bindStatus 4 with open true. The POI
        // id 70012 is the value the shop-id field must show.
        StandInServer.STORE.put("takeaway.douyin." + prefs.getShopId(), new JSONObject().put("bindStatus", 4).put("errorMsg", "")
                .put("mode", 1).put("oAuthAccountId", "a1").put("oAuthPoiId", "70012").put("oauthLink", "").put("open", true)
                .put("shopName", "North Gate").toString());
        // A new activity is built because the first one has already loaded and shown the unbound
        // state.
        DouYinShopBindActivity bound = Robolectric.buildActivity(DouYinShopBindActivity.class).setup().get();
        View shopPane = bound.findViewById(R.id.layout_dou_yin_bind);
        waitFor(() -> shopPane.getVisibility() == View.VISIBLE);
        assertEquals("North Gate", ((TextView) bound.findViewById(R.id.tv_douyin_bind_default_shop_name)).getText().toString());
        assertEquals("70012", ((TextView) bound.findViewById(R.id.tv_douyin_bind_default_shop_id)).getText().toString());
        assertEquals(View.GONE, bound.findViewById(R.id.layout_dou_yin_unbind).getVisibility());
        // The hidden loading view shows that the bound screen finished its request.
        assertEquals(View.GONE, bound.findViewById(R.id.loading).getVisibility());
    }
}
