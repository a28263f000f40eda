/*
 * Opens the main screen and reaches its more menu through openMenu, which every test here uses.
 * Cash flow must start the cash flow screen. Logout must start the login screen, finish the main
 * screen and clear the logged-in flag. Sale return must settle a two-line return order and put the
 * cart back in sale mode. Sell-off must store the quantity entered for a product as its stock and
 * mark it.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.cashflow.CashFlowReport;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.login.view.LoginActivity;
import com.ixsalia.main.module.misc.MoreMenuDialog;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's "more" opens the more menu; its entries open their screens or turn the cart's mode. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityMoreMenuTest {

    /**
     * Clicks more, idles the looper, and casts the latest dialog, so a cast failure means some
     * other dialog was shown last.
     */
    private static MoreMenuDialog openMenu(PosActivity pos) {
        pos.findViewById(R.id.pos_main_more).performClick();
        // Runs what the click posted, so the menu is in place before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        MoreMenuDialog menu = (MoreMenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void moreOpensTheMenuWhoseCashFlowEntryStartsTheCashFlowScreen() {
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        openMenu(pos).findViewById(R.id.cash_flow).performClick();
        // Robolectric records started activities instead of launching them, so the next recorded
        // intent is read and its component compared.
        Intent next = shadowOf(pos).getNextStartedActivity();
        assertEquals(CashFlowReport.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutLeavesTheMainScreenForTheLoginScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The flag is set first, so the final check shows logout cleared it rather than it never
        // having been set.
        new PreferenceManager2(app).setLoggedIn(true);
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        openMenu(pos).findViewById(R.id.ll_pos_navigation_bar_quit_10500).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(pos).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows logout closed the main screen as well as starting the login one.
        assertTrue(pos.isFinishing());
        assertFalse(new PreferenceManager2(app).isLoggedIn());
    }

    /** Sale return: the cart turns to return mode, and the settled order of two products is a return (100015, order number "T...") of two lines. */
    @Test
    public void aSaleReturnFromTheMenuIsSettledAsAReturnOrder() throws Exception {
        // The queries below expect this seed to hold products 8001 and 8002, typed by their codes
        // 6901 and 6902.
        SQLiteDatabase db = StartProgram.teaAndBunShop();
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        openMenu(pos).findViewById(R.id.ll_pos_navigation_bar_sale_return).performClick();
        // The return bar turning visible is the sign that the cart is in return mode.
        assertEquals(View.VISIBLE, pos.findViewById(R.id.sale_return_button_l).getVisibility());

        // Two codes, each ended by Enter, then one more Enter before the cash payment.
        for (int key : new int[]{KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER}) {
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the key handling first, then settles with a cash amount of 15 through the helper.
        StartProgram.payCash("15");
        // both lines of the return are kept
        try (Cursor c = db.rawQuery("select sOrderNo, nProductTransacType from T_PRODUCTDOC where nProductID in (8001, 8002)", null)) {
            assertEquals(2, c.getCount());
            // Every row is checked, not just one, for both the T prefix and the transaction type.
            while (c.moveToNext()) {
                // The order number doubles as the failure message, so a failed check shows it.
                assertTrue(c.getString(0), c.getString(0).startsWith("T"));
                assertEquals(100015L, c.getLong(1));
            }
        }
        // the settled return ends the order: the cart is empty and in sale mode again
        assertEquals(View.GONE, pos.findViewById(R.id.sale_return_button_l).getVisibility());
        ListView cart = pos.findViewById(R.id.product_body_selected);
        // The adapter's count includes the ListView's header and footer views, so they are
        // subtracted to count products; zero means the cart was emptied.
        assertEquals(0, cart.getAdapter().getCount() - cart.getHeaderViewsCount() - cart.getFooterViewsCount());
    }

    /** Sell-off: on the sell-off cart, a product's remaining quantity is stored as its stock and it is marked sold off. */
    @Test
    public void aProductSoldOffFromTheMenuKeepsItsRemainingQuantity() {
        // Shop 61 and code entry are set before the screen starts, matching the product inserted
        // below for shop 61 with code 6902.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("61");
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        StartProgram.insertProduct(db, 8002, 61, "Cake", 5, 0, 9, 9, 10, "6902");
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        openMenu(pos).findViewById(R.id.ll_pos_navigation_bar_sell_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sell-off bar turning visible shows that the cart is in sell-off mode.
        assertEquals(View.VISIBLE, pos.findViewById(R.id.sell_off_rl).getVisibility());

        for (int key : new int[]{KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2,
                KeyEvent.KEYCODE_ENTER}) {
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView cart = pos.findViewById(R.id.product_body_selected);
        // Header views come first in the adapter, so the first product sits at index
        // getHeaderViewsCount().
        int first = cart.getHeaderViewsCount();
        assertEquals(1, cart.getAdapter().getCount() - first - cart.getFooterViewsCount());
        // Clicking the row opens the quantity dialog, which is then taken as the latest dialog
        // once the looper has idled.
        cart.performItemClick(cart.getAdapter().getView(first, null, cart), first, 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.number)).setText("3");
        dialog.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Stock is read from T_PRODUCT and the mark from T_PRODUCT_EXT2, joined on their shared
        // _id.
        try (Cursor c = db.rawQuery("select p.nStockQty, e.nSpareField2 from T_PRODUCT p join T_PRODUCT_EXT2 e on e._id=p._id"
                + " where p._id=8002", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3.0, c.getDouble(0), 0.001);
            assertEquals(1, c.getInt(1));
        }
    }
}
