package com.ixsalia.main.module.coupon.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.module.productcart.ProductCartBinder;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.server.StandInServer;

/** A Douyin group-buying coupon code entered at the till is checked and verified, and its product goes to the cart at no charge. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityDyCouponFragmentTest {

    @Test
    public void aCouponCodeCheckedAtTheTillPutsItsProductInTheCart() throws Exception {
        // The shop id is set before anything reads it, so the rows inserted with shop 61 apply to
        // this till.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("61");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // Product id 8101 is the productId the coupon reply binds to below.
        StartProgram.insertProduct(db, 8101, 61, "Lunch", 5, 0, 30, 30, 10, null);
        // the shop's Douyin coupon setting as the server syncs it: on, products added at the till (use mode 0)
        db.execSQL("insert into T_STRING (_id,nFieldType,nShopID,sFieldValue,nSpareField1,sIsActive) values (1,290,61,'1',0,'Y')");
        StartProgram.useStandInServer();
        // The STORE key carries the typed code DY123. The reply's certificates_v2 entry gives
        // certificate_id C1, and bindProducts links it to product 8101.
        StandInServer.STORE.put("dy.coupon.DY123", "{\"certificates\":[],\"description\":\"\",\"error_code\":0,\"order_id\":\"O1\","
                + "\"verify_token\":\"T1\",\"certificates_v2\":[{\"certificate_id\":\"C1\",\"encrypted_code\":\"E1\",\"expire_time\":0,"
                + "\"start_time\":0,\"amount\":{\"coupon_pay_amount\":2500,\"list_market_amount\":3000,\"original_amount\":3000,\"pay_amount\":2500},"
                + "\"sku\":{\"account_id\":\"A\",\"groupon_type\":1,\"market_price\":3000,\"sku_id\":\"S1\",\"sold_start_time\":0,"
                + "\"third_sku_id\":\"\",\"title\":\"Lunch for one\"}}],"
                + "\"bindProducts\":[{\"recordId\":1,\"productId\":8101,\"dyProductId\":55,\"productName\":\"Lunch\"}]}");

        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        View button = pos.findViewById(R.id.dy_coupon_button);
        // With the setting row present, the coupon button is expected to be visible.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Advances the main looper 400 ms so the coupon fragment and its dialog are shown before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The coupon fragment is found by its companion tag, and the code dialog is a child of
        // that fragment under the tag "dy".
        Fragment coupons = pos.getSupportFragmentManager().findFragmentByTag(PosActivityDyCouponFragment.Companion.getTag());
        DialogFragment dialog = (DialogFragment) coupons.getChildFragmentManager().findFragmentByTag("dy");
        ((EditText) dialog.requireView().findViewById(R.id.edt_dy_coupon)).setText("DY123");
        dialog.requireView().findViewById(R.id.btn_ok).performClick();

        ListView cart = pos.findViewById(R.id.product_body_selected);
        StartProgram.waitFor(() -> cart.getAdapter().getCount() - cart.getHeaderViewsCount() - cart.getFooterViewsCount() == 1);
        // The first real cart item sits just after the header views.
        PosActivityProductEntity line = ((ProductCartBinder.CartItem.ProductCartItem) cart.getAdapter().getItem(cart.getHeaderViewsCount())).product;
        assertEquals("Lunch", line.getName());
        // The stored product's sale price is 30, but the coupon line is expected at 0.
        assertEquals(0.0, line.getSalesPrice(), 0.001);
        assertEquals("C1", line.getCertificatesV2().getCertificate_id());
        // the platform (stand-in) took the coupon once, for the till's order
        assertEquals(true, StandInServer.STORE.containsKey("dy.coupon.verified.C1"));
        // the cart line keeps the order number the coupon was verified for (the sale line records it)
        String orderNo = (String) StandInServer.STORE.get("dy.coupon.verified.C1");
        // The recorded order number must be non-empty, so the equality check below cannot pass on
        // two empty strings.
        assertFalse(orderNo.isEmpty());
        assertEquals(orderNo, line.getCertificatesV2().getOrderNo());
    }
}
