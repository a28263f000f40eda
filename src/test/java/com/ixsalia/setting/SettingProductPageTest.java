/*
 * Robolectric tests of the settings hub's product page and of what its settings do at the
 * register. productPage selects the page by clicking the third child of the hub's menu, while
 * product and StartProgram.insertProduct write shop 5 rows straight into the database. The service
 * charge tests save a 10% charge through saveServiceCharge, with or without a tax rule ticked, and
 * put Tea in a new PosActivity's cart with teaInTheCart. They then check the line's charge and its
 * tax, the amount the settlement asks and, after a cash payment, the rows written to T_PRODUCTDOC.
 * taxTheLine and taxRow pick a tax rule by name.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.module.productcart.ProductCartBinder;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.pos.ProductPictureManagementActivity;
import com.ixsalia.pos.settings.CostPriceModeActivity;
import com.ixsalia.product.ProductList;
import com.ixsalia.product.ProductTaxRuleTest;
import com.ixsalia.product.RawMaterialListActivity;
import com.ixsalia.product.ServiceChargeActivity;
import com.ixsalia.start.StartProgram;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Product settings page: the hub's product page opens the product list, raw materials, pictures and the service charge. */
@RunWith(RobolectricTestRunner.class)
public class SettingProductPageTest {

    @Test
    public void theProductEntryListsTheShopsProducts() {
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("5");
        prefs.setUserRole("150001");
        // Inserts product 9001, Latte, for shop 5 with a price of 18, so the list should show that
        // one row.
        StartProgram.insertProduct(ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection(), 9001, 5, "Latte", 1, 0, 18, 18, 0, null);

        ProductList list = StartProgram.openFromSettingsPage(R.string.pos_setting_page_product, R.id.product, ProductList.class);
        ListView rows = list.findViewById(R.id.product_list);
        assertEquals(1, rows.getCount());
        // The row's text is the name, four spaces and the price with two decimals, so any change
        // to that format breaks this check.
        assertEquals("Latte    18.00", rows.getItemAtPosition(0).toString());
    }

    /**
     * Selects the product page by position as the third child of the menu layout, so reordering
     * the menu breaks every caller; idling lets the page switch finish before the hub is returned.
     */
    public static MainSetting productPage(MainSetting hub) {
        ((LinearLayout) hub.findViewById(R.id.main_setting_menu)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /**
     * Inserts a product row for shop 5 with fixed type and status values; category, stock and the
     * alert kept in fSpareField1 come from the caller.
     */
    private static void product(long id, String name, int category, int stock, double alert) {
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL(
                "insert into T_PRODUCT (_id,nShopID,sProductName,nProductType,nProductStatus,nFoodCategory,nStockQty,fSpareField1) values (?,?,?,?,?,?,?,?)",
                new Object[]{id, 5, name, 1, 600001, category, stock, alert});
    }

    @Test
    public void withRawMaterialsOnTheRawMaterialRowListsThemWithStockAndAlert() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("5");
        // Raw materials are switched on so the rawmaterial row can open its list.
        AppConfiguration.ShopSettingsHolder().setRawMaterialOpen(true);
        product(9101, "Flour", 1, 12, 3);
        // Flour, with category 1, stock 12 and alert 3, must be listed, while Latte, with zeros,
        // must not.
        product(9102, "Latte", 0, 0, 0);

        MainSetting hub = productPage(Robolectric.buildActivity(MainSetting.class).setup().get());
        hub.findViewById(R.id.rawmaterial).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(RawMaterialListActivity.class.getName(), opened.getComponent().getClassName());
        ListView rows = Robolectric.buildActivity(RawMaterialListActivity.class, opened).setup().get().findViewById(R.id.rawmaterial_list);
        assertEquals(1, rows.getCount());
        // The row is the pos_rawmaterial_row format filled with name, stock and alert as strings,
        // here Flour, 12 and 3.
        assertEquals(hub.getString(R.string.pos_rawmaterial_row, "Flour", "12", "3"), rows.getItemAtPosition(0).toString());
    }

    @Test
    public void thePictureRowListsTheShopsProductsWithTheirPicture() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("5");
        product(9201, "Mocha", 0, 0, 0);

        MainSetting hub = productPage(Robolectric.buildActivity(MainSetting.class).setup().get());
        hub.findViewById(R.id.pos_product_picture_management_l).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        ListView rows = Robolectric.buildActivity(ProductPictureManagementActivity.class, opened).setup().get()
                .findViewById(R.id.product_picture_list);
        assertEquals(1, rows.getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Mocha", ((TextView) row.findViewById(R.id.product_picture_name)).getText().toString());
    }

    @Test
    public void theCostPriceModeSavedOnItsScreenShowsOnThePage() {
        // The controller is kept so the hub can be paused and resumed later to show the mode saved
        // on the other screen.
        ActivityController<MainSetting> page = Robolectric.buildActivity(MainSetting.class).setup();
        MainSetting hub = productPage(page.get());
        hub.findViewById(R.id.cost_price_mode_l).performClick();
        CostPriceModeActivity screen = Robolectric.buildActivity(CostPriceModeActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // Clicks the root of the average-cost row rather than its checkbox, so the row must pass
        // the click on.
        screen.findViewById(R.id.average_cost_price_checkbox).findViewById(R.id.rl_root).performClick();
        screen.findViewById(R.id.title_right_text).performClick();
        // the save dialog's right button saves
        ShadowDialog.getLatestDialog().findViewById(com.ixsalia.db.R.id.confirm_right).performClick();
        assertTrue(screen.isFinishing());

        // Pausing and resuming the hub makes it show the mode just saved on the other screen.
        page.pause().resume();
        assertEquals(hub.getString(R.string.cost_price_average),
                ((TextView) hub.findViewById(R.id.cost_price_mode_text_l)).getText().toString());
    }

    /** The row of [list] that shows the tax rule [name]. */
    private static int taxRow(AdapterView<?> list, String name) {
        // Returns the first row whose ProductTaxEntity has the given name; every item must be a
        // ProductTaxEntity or the cast fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((ProductTaxEntity) list.getItemAtPosition(i)).getsName())) return i;
        }
        // A missing rule fails with its name instead of returning a row that does not exist.
        throw new AssertionError(name + " is not listed");
    }

    /** Saves a 10% service charge, switched on, on its screen opened from the product page [hub], with tax rule [tax] ticked (none if null). */
    private static void saveServiceCharge(MainSetting hub, String tax) {
        // The service charge row must be visible on the page before it is clicked.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.pos_product_service_charge_l).getVisibility());
        hub.findViewById(R.id.pos_product_service_charge_l).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        ServiceChargeActivity charge = Robolectric.buildActivity(ServiceChargeActivity.class, opened).setup().get();
        ((EditText) charge.findViewById(R.id.layout_by_bill_total_amount).findViewById(R.id.item_layout_et_right)).setText("10");
        // With a tax name, the applicable-tax dialog is opened, the named row clicked and the
        // choice confirmed; with null, no tax is ticked.
        if (tax != null) {
            charge.findViewById(R.id.pos_product_applicable_tax_l).performClick();
            Dialog taxes = ShadowDialog.getLatestDialog();
            ListView rows = taxes.findViewById(R.id.body);
            int row = taxRow(rows, tax);
            rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
            taxes.findViewById(R.id.confirm).performClick();
        }
        // The enable switch is clicked once, then the title bar's help button saves the screen.
        charge.findViewById(R.id.cbl_enable_server_charge).performClick();
        charge.findViewById(R.id.ui_titlebar_help_btn).performClick();
    }

    /** Tea (12.00, code 690123) of shop 5 typed by its code at a new main screen; returns the screen. */
    private static PosActivity teaInTheCart() {
        // Tea is added through ChargeRecordDb rather than a raw insert, with the remaining
        // arguments kept as given.
        new ChargeRecordDb(RuntimeEnvironment.getApplication()).addProduct("7001", "Tea", "5", "12", "10", "690123", "", "", "400001");
        // Product codes are enabled so that typing 690123 and a newline adds Tea by its code.
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        StartProgram.type(pos, "690123\n");
        shadowOf(Looper.getMainLooper()).idle();
        return pos;
    }

    private static PosActivityProductEntity cartLine(PosActivity pos) {
        ListView cart = pos.findViewById(R.id.product_body_selected);
        // The first cart line comes after the list's header views, so its position is the header
        // count, and its item must be a ProductCartItem.
        return ((ProductCartBinder.CartItem.ProductCartItem) cart.getItemAtPosition(cart.getHeaderViewsCount())).product;
    }

    @Test
    public void theServiceChargeRowOpensTheChargeWhichIsSavedAndCartLinesCarryIt() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("5");
        MainSetting hub = productPage(Robolectric.buildActivity(MainSetting.class).setup().get());
        ProductTaxRuleTest.addRule(hub, "GST", "5");
        saveServiceCharge(hub, null);

        // The rate is saved as 10.0, a percentage, not as 0.1.
        assertEquals(10.0, AppConfiguration.ShopSettingsHolder().getServiceChargeRate(), 0.001);
        assertEquals(true, AppConfiguration.ShopSettingsHolder().isServiceChargeEnabled());

        // a product of 12 put in the cart carries the 10% service charge, and no tax on it (GST is not ticked)
        PosActivityProductEntity tea = cartLine(teaInTheCart());
        // 10% of the 12.00 price gives a charge of 1.2.
        assertEquals(1.2, tea.getAmountServiceCharge(), 1e-9);
        // No tax was ticked for the charge, so its tax is exactly 0 even though the GST rule
        // exists.
        assertEquals(0, tea.getAmountTaxServiceCharge(), 0);
    }

    @Test
    public void aTaxTickedForTheServiceChargeIsChargedOnItAndSettledWithTheOrder() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("5");
        MainSetting hub = productPage(Robolectric.buildActivity(MainSetting.class).setup().get());
        ProductTaxRuleTest.addRule(hub, "GST", "5");
        ProductTaxRuleTest.addRule(hub, "VAT", "13");
        saveServiceCharge(hub, "GST");

        PosActivity pos = teaInTheCart();
        assertEquals(1.2, cartLine(pos).getAmountServiceCharge(), 1e-9);
        // GST's 5% of the 1.2 charge gives 0.06, while VAT, not ticked, adds nothing to it.
        assertEquals(0.06, cartLine(pos).getAmountTaxServiceCharge(), 1e-9);
        // the settlement asks for the charge and its tax with the line
        assertEquals(13.26, StartProgram.settlementDue(pos), 1e-9);
        // The settlement dialog is cancelled so the cart line can still be edited.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_settlement_cancel).performClick();

        // the line taxed VAT in its edit dialog (the settlement books a line's service charge tax with the line's taxes)
        taxTheLine(pos, "VAT");

        // settled in cash (12 + 1.56 VAT + 1.20 charge + 0.06 GST): the order's tax rows are VAT's 13% of 12 and GST's 5% of
        // the 1.20 charge, and it carries the charge
        assertEquals(14.82, StartProgram.settlementDue(pos), 1e-9);
        // Paying 20 in cash covers the 14.82 due and settles the order, which writes the
        // T_PRODUCTDOC rows read below.
        StartProgram.payCash("20");
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select fAmount from T_PRODUCTDOC where nProductTransacType=100068", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1.2, c.getDouble(0), 1e-9);
        }
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select sProductName, fAmount from T_PRODUCTDOC where nProductTransacType=100060 order by sProductName", null)) {
            // Ordering by name puts GST before VAT, so the two type 100060 rows are checked in
            // that order: 0.06 is 5% of the 1.2 charge and 1.56 is 13% of 12.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("GST=5.0%", c.getString(0));
            assertEquals(0.06, c.getDouble(1), 1e-9);
            c.moveToNext();
            assertEquals("VAT=13.0%", c.getString(0));
            assertEquals(1.56, c.getDouble(1), 1e-9);
        }
    }

    /** A tax of 13% added (the rule screen's default) on Tea's line in its edit dialog is due with the line. */
    @Test
    public void aTaxAddedOnTheLineIsDueWithIt() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("5");
        ProductTaxRuleTest.addRule(productPage(Robolectric.buildActivity(MainSetting.class).setup().get()), "VAT", "13");
        PosActivity pos = teaInTheCart();
        taxTheLine(pos, "VAT");
        // 12 plus VAT's 13% of 12, which is 1.56, gives 13.56.
        assertEquals(13.56, StartProgram.settlementDue(pos), 1e-9);
    }

    /** Ticks tax rule [name] in the edit dialog of the first line of the cart at [pos]. */
    private static void taxTheLine(PosActivity pos, String name) {
        ListView cart = pos.findViewById(R.id.product_body_selected);
        // Clicks the first line after the headers to open its edit dialog; idling lets the dialog
        // show before it is fetched as the latest.
        cart.performItemClick(cart.getAdapter().getView(cart.getHeaderViewsCount(), null, cart), cart.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.tax_l).performClick();
        AbsListView taxes = edit.findViewById(R.id.attribute_body);
        int row = taxRow(taxes, name);
        taxes.performItemClick(taxes.getAdapter().getView(row, null, taxes), row, 0);
        // The sure button applies the tick, and idling afterwards lets the cart update before any
        // amount is read.
        edit.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
