package com.ixsalia.pos.industry.weiorder;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.server.StandInServer;

/**
 * WeChat shop coupons: the add cell opens the coupon dialog; a coupon with a threshold the list already has is
 * refused before anything is sent, and the list stays as it was; one of a new threshold is saved on the server and
 * joins the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WeshopCouponsActivityTest {

    /**
     * JUnit rule built by StartProgram for shop 92, whose settings key is checked after the save.
     */
    @Rule
    public TestRule server = StartProgram.standInShop("92");

    @Test
    public void aSecondCouponOfTheSameThresholdIsRefusedAndANewOneIsSaved() throws Exception {
        // One existing coupon: threshold 100, discount 20.
        ArrayList<DiscountRule> coupons = new ArrayList<>();
        coupons.add(new DiscountRule(100, 20));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeshopCouponsActivity.class).putExtra("couponList", coupons);
        WeshopCouponsActivity screen = Robolectric.buildActivity(WeshopCouponsActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);

        // Position 1, just past the single coupon, is taken as the add cell; the view is built
        // directly from the adapter and clicked.
        grid.getAdapter().getView(1, null, grid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_threshold)).setText("100");
        ((EditText) dialog.findViewById(R.id.et_discount)).setText("10");
        // The confirm button's id comes from the db module's resources, not from the app's own R.
        dialog.findViewById(com.ixsalia.db.R.id.tv_confirm).performClick();
        // Runs the tasks waiting on the main looper, so the toast from the refused confirm exists
        // before the assertions.
        ShadowLooper.idleMainLooper();

        // Threshold 100 is already in the list, so the duplicate tip is shown.
        assertEquals(screen.getString(R.string.weshop_coupon_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.coupons.size());
        // The dialog stays open after the refusal, so the user can correct the input.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_threshold)).setText("50");
        // Only the threshold changes to 50; the discount of 10 is kept from before.
        dialog.findViewById(com.ixsalia.db.R.id.tv_confirm).performClick();
        // The list grows only after the server save completes, so the test polls until it holds
        // two coupons.
        waitFor(() -> screen.coupons.size() == 2);
        assertTrue(StandInServer.STORE.get("pos.shopSettings.92").toString().contains("\"threshold\":50"));
    }
}
