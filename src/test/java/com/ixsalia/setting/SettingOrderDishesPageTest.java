/*
 * Robolectric tests of the settings hub's order-dishes page, each opened through openPage. Each
 * test sets the ordering-mode flags in AppConfiguration or LQKConfiguration and opens the page,
 * checking the business-model label where it matters. It then clicks a row, builds the started
 * activity from the hub's next intent, acts on that screen and checks the stored flags. Tests that
 * call useStandInServer read table data from StandInServer.STORE, keyed by a kind and the shop id.
 * stopServer stops the server after every test, so a server started in one test does not carry
 * into the next.
 */
package com.ixsalia.setting;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.LQKConfiguration;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.dcb.api.server.ServerService;
import com.ixsalia.diamond.R;
import com.ixsalia.opentable.ConcreteTableList;
import com.ixsalia.opentable.TableTimeCalculationActivity;
import com.ixsalia.ordertool.smartorder.SmartOrderActivity;
import com.ixsalia.pos.features.ScanCodeOrderDishesActivity;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.pos.hold.HolderOpenTableSettingActivity;
import com.ixsalia.pos.hold.OpenTableSettingActivity;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.setting.productsyle.ProductPageStyleSettingActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** Order-dishes settings page: its rows follow the shop's ordering mode and open that mode's screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingOrderDishesPageTest {

    @After
    public void stopServer() {
        // Runs after every test, whether or not that test started the server.
        StandInServer.stop();
    }

    /**
     * Opens the hub already switched to the order-dishes page, so every test picks the page the
     * same way.
     */
    private static MainSetting openPage() {
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_order_dishes);
        return hub;
    }

    @Test
    public void withoutTablesScanOrderingOpensItsAutoConfirmSwitch() {
        AppConfiguration settings = AppConfiguration.ShopSettingsHolder();
        // With smart-order and open-table modes off, the page labels the model as ordering at the
        // cashier; auto-confirm starts false, so the click must turn it on.
        settings.setSmartOrderMode(false);
        settings.setOpenTableMode(false);
        settings.setAutoConfirm(false);
        MainSetting hub = openPage();
        assertEquals(hub.getString(R.string.ordering_at_the_cashier), ((TextView) hub.findViewById(R.id.tv_business_model)).getText().toString());

        hub.findViewById(R.id.scan_order_l).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(ScanCodeOrderDishesActivity.class.getName(), opened.getComponent().getClassName());
        ScanCodeOrderDishesActivity screen = Robolectric.buildActivity(ScanCodeOrderDishesActivity.class, opened).setup().get();
        // Idles the main looper so work the screen posted during setup is done before the switch
        // row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.layout_self_order_auto_confirm).performClick();

        assertTrue(settings.isAutoConfirm());
    }

    @Test
    public void inSmartOrderModeTheTablesRowListsTheShopsTables() throws Exception {
        StartProgram.useStandInServer();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        // One area with id 5 named Hall and one table T1 in that area for four people are stored
        // as JSON arrays under the shop's area and table keys.
        StandInServer.STORE.put("table.areas." + prefs.getShopId(), new JSONArray().put(new JSONObject().put("id", "5").put("name", "Hall")).toString());
        StandInServer.STORE.put("table.tables." + prefs.getShopId(), new JSONArray().put(new JSONObject().put("id", "7").put("areaId", "5")
                .put("tableName", "T1").put("maxPerson", "4").put("eachFee", "0").put("feeType", 1).put("status", 0)).toString());
        AppConfiguration.ShopSettingsHolder().setSmartOrderMode(true);
        MainSetting hub = openPage();
        assertEquals(hub.getString(R.string.table_ordering), ((TextView) hub.findViewById(R.id.tv_business_model)).getText().toString());

        hub.findViewById(R.id.ll_opentable).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(ConcreteTableList.class.getName(), opened.getComponent().getClassName());
        ConcreteTableList tables = Robolectric.buildActivity(ConcreteTableList.class, opened).setup().get();
        ListView rows = tables.findViewById(R.id.classic_table_list);
        // The list fills only after the server answers, so the test waits until it holds exactly
        // one row.
        waitFor(() -> rows.getAdapter().getCount() == 1);

        // The row text comes from the table_list_row format with area name, table name and seat
        // count, here Hall, T1 and 4.
        assertEquals(tables.getString(R.string.table_list_row, "Hall", "T1", 4), rows.getAdapter().getItem(0));
    }

    @Test
    public void theBusinessModelRowSwitchesFromTablesToHoldOrders() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setBusinessModel("150001");
        LQKConfiguration settings = LQKConfiguration.getInstance();
        settings.setHoldModeEnabled(false);
        settings.setHoldOrderEnabled(false);
        // Table mode starts on and both hold flags off, so the screen should first show new
        // open-table as the selected mode.
        settings.setTableModeEnabled(true);
        MainSetting hub = openPage();

        hub.findViewById(R.id.l_business_model).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(HolderOpenTableSettingActivity.class.getName(), opened.getComponent().getClassName());
        HolderOpenTableSettingActivity screen = Robolectric.buildActivity(HolderOpenTableSettingActivity.class, opened).setup().get();
        IconFontToggleButton newOpenTable = screen.findViewById(R.id.new_open_icon);
        // Waits until new open-table shows as selected, so the hold click acts on a loaded state.
        waitFor(newOpenTable::isChecked);
        screen.findViewById(R.id.opentable_hold).performClick();

        assertTrue(((IconFontToggleButton) screen.findViewById(R.id.hole_icon)).isChecked());
        assertFalse(newOpenTable.isChecked());
        // One click changes two stores: LQKConfiguration loses table mode while AppConfiguration
        // gains hold-order.
        assertFalse(settings.isTableModeEnabled());
        assertTrue(AppConfiguration.getInstance().isHoldOrderEnabled());
    }

    @Test
    public void switchingToNewOpenTableCopiesTheShopsTablesToScanOrdering() throws Exception {
        StartProgram.useStandInServer();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        prefs.setBusinessModel("150001");
        // One table with id 7 in area 5; its JSON text is kept so the copy can be compared with it
        // exactly.
        String tables = new JSONArray().put(new JSONObject().put("id", "7").put("areaId", "5").put("tableName", "T1")).toString();
        StandInServer.STORE.put("table.tables." + prefs.getShopId(), tables);
        LQKConfiguration settings = LQKConfiguration.getInstance();
        settings.setHoldModeEnabled(false);
        settings.setTableModeEnabled(false);
        MainSetting hub = openPage();

        hub.findViewById(R.id.l_business_model).performClick();
        HolderOpenTableSettingActivity screen = Robolectric.buildActivity(HolderOpenTableSettingActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // Waits until the hold option shows as selected before switching to new open-table.
        waitFor(((IconFontToggleButton) screen.findViewById(R.id.hole_icon))::isChecked);
        screen.findViewById(R.id.opentable_new_table).performClick();
        String copied = screen.getString(R.string.copy_table_data_success);
        // The copy ends in a ConfirmDialog showing either the success or the failure text, so the
        // wait stops on either and the assertion below tells which one appeared.
        waitFor(() -> copied.equals(dialogText()) || screen.getString(R.string.copy_table_data_fail).equals(dialogText()));

        assertEquals(copied, dialogText());
        assertTrue(settings.isTableModeEnabled());
        // The same JSON text must now sit under the shop's scanOrderTables key.
        assertEquals(tables, StandInServer.STORE.get("table.scanOrderTables." + prefs.getShopId()));
    }

    /**
     * Returns the ss_text of the newest dialog when it is a ConfirmDialog and null otherwise, so
     * the waits above keep polling while another dialog, or none, is showing.
     */
    private static String dialogText() {
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown instanceof ConfirmDialog ? ((TextView) shown.findViewById(R.id.ss_text)).getText().toString() : null;
    }

    @Test
    public void inSmartOrderModeTheTimeFeeRowSavesTheSecondRule() {
        AppConfiguration.ShopSettingsHolder().setSmartOrderMode(true);
        AppConfiguration settings = AppConfiguration.getInstance();
        // Time calculation starts off with the first rule chosen, so after the two clicks both
        // flags must have flipped.
        settings.setTableTimeCalculationEnabled(false);
        settings.setTableTimeRuleFirst(true);
        MainSetting hub = openPage();

        hub.findViewById(R.id.ll_table_time_setting).performClick();
        TableTimeCalculationActivity screen = Robolectric.buildActivity(TableTimeCalculationActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.switch_time_calculation).performClick();
        screen.findViewById(R.id.ll_table_time_calculation_rule_second).performClick();
        // The title bar's right text saves and closes the screen, so the flags and finishing state
        // are read only after it.
        screen.findViewById(R.id.title_right_text).performClick();

        assertTrue(settings.isTableTimeCalculationEnabled());
        assertFalse(settings.isTableTimeRuleFirst());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theProductStyleRowKeepsTheCartsEditWhenLeavingWithSave() {
        AppConfiguration settings = AppConfiguration.ShopSettingsHolder();
        settings.setSameProductBranchDisplay(false);
        MainSetting hub = openPage();

        hub.findViewById(R.id.product_area_style_ll).performClick();
        ProductPageStyleSettingActivity screen = Robolectric.buildActivity(ProductPageStyleSettingActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.ll_shopping_cart_area_style).performClick();
        // Idles after switching to the cart-style section so that section is in place before its
        // same-product row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.same_product_branch_display_l).performClick();
        // Leaving with an unsaved edit brings up a ConfirmDialog, and its left button is the one
        // that keeps the edit.
        screen.onBackPressed();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getLeftButton().performClick();

        assertTrue(settings.isSameProductBranchDisplay());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theProductStylePageRestoredAfterRotationShowsOneSection() {
        MainSetting hub = openPage();

        hub.findViewById(R.id.product_area_style_ll).performClick();
        ActivityController<ProductPageStyleSettingActivity> controller = Robolectric.buildActivity(ProductPageStyleSettingActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        // Recreating the activity stands for a rotation; after idling, exactly one fragment must
        // be attached, so the restored fragment is not joined by a new copy.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void inSmartOrderModeTheOrderingRowSwitchesSmartOrderingOnWithItsServer() {
        AppConfiguration settings = AppConfiguration.ShopSettingsHolder();
        settings.setSmartOrderMode(true);
        // The three ordering flags all start off; switching meal ordering on must turn all three
        // on.
        settings.setMealOrderEnabled(false);
        settings.setWechatOrderEnabled(false);
        settings.setIphoneOrderEnabled(false);
        MainSetting hub = openPage();

        hub.findViewById(R.id.order_name_l).performClick();
        SmartOrderActivity screen = Robolectric.buildActivity(SmartOrderActivity.class, shadowOf(hub).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) screen.findViewById(R.id.layout_meal_order).findViewById(R.id.item_layout_cb_right)).performClick();

        assertTrue(settings.isMealOrderEnabled());
        assertTrue(settings.isWechatOrderEnabled());
        assertTrue(settings.isIphoneOrderEnabled());
        // Switching smart ordering on must also start ServerService, read as the next service the
        // screen started.
        assertEquals(ServerService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scanOrderingWithoutNetworkModeOffersTheOpenTableModeSwitch() {
        AppConfiguration settings = AppConfiguration.ShopSettingsHolder();
        settings.setSmartOrderMode(true);
        settings.setOpenTableMode(false);
        // With smart-order on, open-table off and network mode 0, the scan row asks first; the
        // right button of that ConfirmDialog leads to the open-table settings.
        settings.setNetworkMode(0);
        MainSetting hub = openPage();

        hub.findViewById(R.id.scan_order_l).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(OpenTableSettingActivity.class.getName(), opened.getComponent().getClassName());
        OpenTableSettingActivity screen = Robolectric.buildActivity(OpenTableSettingActivity.class, opened).setup().get();
        screen.findViewById(R.id.open_table_network_mode).performClick();

        // The result is read back through TableUtils.isNetworkMode rather than from the
        // configuration object the test set.
        assertTrue(TableUtils.isNetworkMode());
    }
}
