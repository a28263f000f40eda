/*
 * Walks online-pay registration for shop 100. The agreement screen, opened with a jump type and a
 * binding address, must start the registration page with that address; the page shows the
 * address's QR code and hides its success panel. A PAY_INIT_SUCCESS message carrying the
 * registered shop is then handed to each matching callback, which must update the shop's row and
 * switch the page from the form to the success panel.
 */
package com.ixsalia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.diamond.R;
import com.ixsalia.login.view.AgreementActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.message.request.RequestMessageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Online-pay merchant registration: the agreement, opened for the registration, leads to the shop's
 * registration page with the binding address's QR code; the server's "pay initialised" message stores the registered shop's
 * name and address, and the page shows the registration done.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaySubmitInfoActivityTest {

    @Test
    public void theAgreementLeadsToRegistrationWhoseInitMessageStoresTheShop() throws Exception {
        StartProgram.signInShop("100");
        AppConfiguration.getInstance().setOnlinePayEnabled(true);
        // the shop's row, as the download after the login keeps it
        new ShopDao(RuntimeEnvironment.getApplication()).getDatabase().execSQL(
                "insert into T_SHOP (_id, sShopName, sShopAddress, nShopStatus) values (100, 'New shop', '', 1)");

        // The jumpType extra picks the registration page as the agreement's next screen, and
        // bindUrl must reach it unchanged.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class)
                .putExtra("jumpType", "onlinePaySubmitInfoActivity").putExtra("bindUrl", "https://pay.example/bind/100");
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, open).setup().get();
        agreement.findViewById(R.id.ly_agree).performClick();
        agreement.findViewById(R.id.bt_agree).performClick();
        // Under Robolectric the start is only recorded, so the intent is checked here and used to
        // build the page by hand.
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(OnlinePaySubmitInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://pay.example/bind/100", next.getStringExtra("bindUrl"));

        OnlinePaySubmitInfoActivity page = Robolectric.buildActivity(OnlinePaySubmitInfoActivity.class, next).setup().get();
        assertNotNull(((ImageView) page.findViewById(R.id.iv_qrcode)).getDrawable()); // the binding address's QR code
        // The success panel stays hidden until the init message arrives.
        assertEquals(View.GONE, page.findViewById(R.id.rlSubmitInfoSuccess).getVisibility());
        // The message also carries province, city and region, but only the name and address are
        // checked in the shop table afterwards.
        String shop = new JSONObject().put("sShopName", "Corner Cafe").put("sShopAddress", "Lake road 2")
                .put("sProvince", "Zhejiang").put("sCity", "Hangzhou").put("sRegion", "Xihu").toString();
        // The message is delivered to every callback that matches PAY_INIT_SUCCESS, as the client
        // would for a server push.
        for (RequestMessageManager.MessageCallback callback : RootApplication.getInstance2().getMessageClient().callbacks()) {
            if (callback.matches("PAY_INIT_SUCCESS")) {
                callback.onMessage(shop, "m100");
            }
        }
        // The message is handled after the callback returns, so the test polls for the success
        // panel and then expects the form panel gone.
        StartProgram.waitFor(() -> page.findViewById(R.id.rlSubmitInfoSuccess).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.rlSubmitInfo).getVisibility());
        // Row 100 was inserted as 'New shop' with an empty address; after the message it must read
        // 'Corner Cafe' and 'Lake road 2'. The cursor is closed by try-with-resources.
        try (Cursor c = new ShopDao(page).getDatabase()
                .rawQuery("select sShopName, sShopAddress from T_SHOP where _id = 100", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Corner Cafe", c.getString(0));
            assertEquals("Lake road 2", c.getString(1));
        }
    }
}
