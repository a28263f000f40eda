/*
 * Walks the sales flow from the business type screen. The first test seeds two document headers
 * and two lines for one of them, then checks what the list shows. It then tries an order number
 * that is already used and a new one on the order number input screen, and opens the payment
 * screen from the list's new button. The second test checks that the create button is still
 * enabled after the order number screen closes and the list goes through its restart lifecycle.
 * The next helper links the screens by reading each started intent and building the following
 * activity from it.
 */
package com.ixsalia.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.milestone.BusinessTypeSelector;
import com.ixsalia.setting.OrderNoInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Sales documents: the business type screen opens the sales list, which lists the sales orders with their lines;
 * a new order's number is refused when a document carries it and taken into the order entry otherwise; the list's
 * "new" button opens the payment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    /**
     * Fails if the last started activity is not of the expected class, and otherwise sets up that
     * class from the captured intent.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) {
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    @Test
    public void aSalesOrderIsListedAndANewNumberGoesToTheOrderEntry() {
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // Two headers with different transaction types are inserted, and the list is expected to
        // show just one group, the header of type 100001.
        db.execSQL("INSERT INTO T_PRODUCTDOC_HEADER (sOrderNo, nProductTransacType, sBPartnerName, fAmount) VALUES (?, ?, ?, ?)",
                new Object[]{"S001", 100001, "Ann", 12.5});
        db.execSQL("INSERT INTO T_PRODUCTDOC_HEADER (sOrderNo, nProductTransacType, sBPartnerName, fAmount) VALUES (?, ?, ?, ?)",
                new Object[]{"R001", 100015, "Bob", 3});
        // Two lines of 6.25 each are inserted under S001 and become the two children of its group.
        for (String product : new String[]{"Tea", "Cake"}) {
            db.execSQL("INSERT INTO T_PRODUCTDOC (sOrderNo, nProductTransacType, sProductName, nProductQty, fPrice, fAmount) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{"S001", 100001, product, 1, 6.25, 6.25});
        }

        BusinessTypeSelector selector = Robolectric.buildActivity(BusinessTypeSelector.class).setup().get();
        selector.findViewById(R.id.business_type_salesLayout).performClick();
        Sales sales = next(selector, Sales.class);
        ExpandableListView list = sales.findViewById(R.id.sales_lv);
        // Only S001 is counted as a group, and R001 with type 100015 is not listed.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(((TextView) sales.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt)).getText().toString()
                .startsWith(sales.getString(R.string.order_type_sale)));

        sales.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();
        // The title bar's help button is the one that opens the order number input.
        OrderNoInput input = next(sales, OrderNoInput.class);
        EditText number = input.findViewById(R.id.orderNoEdt);
        number.setText("S001");
        input.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();
        // S001 already has a header, so the message names it and no activity is started, which the
        // next line checks with a null intent.
        assertTrue(((TextView) input.findViewById(R.id.orderNo_messageTv)).getText().toString().contains("S001"));
        assertEquals(null, shadowOf(input).getNextStartedActivity());

        number.setText("S002");
        input.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();
        // A number that no document carries is accepted and passed on to the order entry, which
        // shows it.
        OrderEntry entry = next(input, OrderEntry.class);
        assertEquals("S002", ((TextView) entry.findViewById(R.id.order_entry_order_no)).getText().toString());

        // The list screen itself is still live here, so its new button can be pressed after the
        // order entry flow.
        sales.findViewById(R.id.sale_NewBtn).performClick();
        NewPayment payment = next(sales, NewPayment.class);
        assertEquals("收款", ((TextView) payment.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void theCreateButtonWorksAgainAfterTheNewOrderScreen() {
        BusinessTypeSelector selector = Robolectric.buildActivity(BusinessTypeSelector.class).setup().get();
        selector.findViewById(R.id.business_type_salesLayout).performClick();
        // The ActivityController is kept so the test can drive the lifecycle below.
        ActivityController<Sales> sales = Robolectric.buildActivity(Sales.class, shadowOf(selector).getNextStartedActivity()).setup();
        View create = sales.get().findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn);

        create.performClick();
        next(sales.get(), OrderNoInput.class).finish();
        // This sequence takes the list through the path it follows when another screen closes and
        // it comes to the front again.
        sales.pause().stop().restart().start().resume();
        // The same button view is checked after the restart, so the list must leave it enabled and
        // not swap it out.
        assertTrue(create.isEnabled());
    }
}
