/*
 * Stores shop 31 and a product whose code is 690123, enables product codes, builds PosActivity and
 * types the code as key events. It then opens the cart line's SelectedProductEditDialog and sets
 * the quantity to 3. Cart size is counted as adapter items minus header and footer views.
 */
package com.ixsalia.main.module.productcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A product put in the cart shows as a line with its amount; tapping the line opens its edit dialog, and a new quantity reprices the line and the total. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityProductCartFragmentTest {

    @Test
    public void aCartLineIsEditedToThreePieces() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("31");
        ChargeRecordDb db = new ChargeRecordDb(RuntimeEnvironment.getApplication());
        // The line later shows 12.00 for one piece, so one piece of this product costs 12.
        db.addProduct("7001", "Tea", "5", "12", "10", "690123", "", "", "400001");
        db.close();
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();

        // Each digit is sent as a key-down and a key-up; Enter ends the code.
        for (int key : new int[]{KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1,
                KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER}) {
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Runs the work the key handling posted to the main looper before the cart is read.
        ShadowLooper.idleMainLooper();
        ListView cart = pos.findViewById(R.id.product_body_selected);
        assertEquals(1, cart.getAdapter().getCount() - cart.getHeaderViewsCount() - cart.getFooterViewsCount());
        ProductCartBinder.CartItem.ProductCartItem line =
                (ProductCartBinder.CartItem.ProductCartItem) cart.getItemAtPosition(cart.getHeaderViewsCount());
        assertEquals("Tea", line.product.getName());
        assertEquals("12.00", ((TextView) cart.getAdapter().getView(cart.getHeaderViewsCount(), null, cart)
                .findViewById(R.id.product_amount)).getText().toString());

        // getChildAt takes a position relative to the first visible row, and it can return null
        // when the list has not laid out its rows. In that case a fresh view from the adapter is
        // clicked instead.
        android.view.View row = cart.getChildAt(cart.getHeaderViewsCount() - cart.getFirstVisiblePosition());
        cart.performItemClick(row != null ? row : cart.getAdapter().getView(cart.getHeaderViewsCount(), null, cart),
                cart.getHeaderViewsCount(), 0);
        ShadowLooper.idleMainLooper();
        SelectedProductEditDialog dialog = (SelectedProductEditDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.qty)).setText("3");
        dialog.findViewById(R.id.sure).performClick();
        ShadowLooper.idleMainLooper();

        line = (ProductCartBinder.CartItem.ProductCartItem) cart.getItemAtPosition(cart.getHeaderViewsCount());
        assertEquals(3.0, line.product.getSalesVolumes(), 0);
        // Three pieces at 12 make 36.
        assertEquals(36.0, line.product.getAmount(), 1e-9);
        String summary = ((TextView) pos.findViewById(R.id.tvSumAmount)).getText().toString();
        // Only the leading piece count and the 36 are checked, not the summary's full wording.
        assertTrue(summary, summary.startsWith("3") && summary.contains("36"));
    }
}
