/*
 * Checks attribute groups through the settings screens. One test saves a group named "Size" from
 * the group dialog and finds it both as an active row of field type 185 for shop 5 in T_STRING and
 * as the first row of the group list. Another takes a product type off group 42 and checks the
 * type's group list keeps its other group. A third opens the specification help page and follows
 * it to the product list. Each test reaches AttributeList by clicking the product settings entry
 * and building the activity from the intent that click starts.
 */
package com.ixsalia.attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsalia.db.bpartnercharge.AttributeGroupDao;
import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.product.ProductList;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.dialog.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Attribute groups: from the product page's specification entry, a new group is kept in the shop db and listed; its help shows the help page. */
@RunWith(RobolectricTestRunner.class)
public class AttributeGroupCreateTest {

    @Test
    public void aNewGroupIsStoredAndListed() throws Exception {
        // Shop 5 and role 150001 are set first, so the settings hub opens with that shop and role.
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("5");
        prefs.setUserRole("150001");
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_product);
        hub.findViewById(R.id.llNewAttribute).performClick();
        // Building AttributeList from the started intent gives it the same extras the hub sent.
        Intent opened = shadowOf(hub).getNextStartedActivity();
        AttributeList screen = Robolectric.buildActivity(AttributeList.class, opened).setup().get();

        screen.findViewById(R.id.type_add_small).performClick();
        // The add button's dialog is taken as the latest dialog shown.
        AttributeGroupDialog dialog = (AttributeGroupDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAttributeGroupName)).setText("Size");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // a save within half a second of the start counts as a double tap
        dialog.findViewById(R.id.sure).performClick();
        // Waits until the dialog has closed before reading the database.
        StartProgram.waitFor(() -> !dialog.isShowing());

        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select count(*) from T_STRING where nFieldType=185 and nShopID=5 and sFieldName='Size' and sIsActive='Y'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        ListView groups = screen.findViewById(R.id.attribute_group_body);
        // The first data row comes after any header views, so the position skips them.
        ProductAttributeGroupEntity listed = (ProductAttributeGroupEntity) groups.getItemAtPosition(groups.getHeaderViewsCount());
        assertEquals("Size", listed.getGroupName());
    }

    /** A type taken off a group that its group list names first keeps the other groups of the list. */
    @Test
    public void aTypeTakenOffTheFirstGroupOfItsListKeepsTheOthers() throws Exception {
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("5");
        prefs.setUserRole("150001");
        AttributeGroupDao groups = new AttributeGroupDao(RuntimeEnvironment.getApplication());
        // Group 42 is stored first so the dialog can be opened for it.
        assertTrue(groups.addGroup(new ProductAttributeGroupEntity(42, "Size", 0, false, false)));
        groups.close();
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_STRING"
                + " (_id, nShopID, nFieldType, sFieldName, sIsActive, sSpareField2) values (7101, 5, 1, 'Drinks', 'Y', '42,17')");
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_product);
        hub.findViewById(R.id.llNewAttribute).performClick();
        AttributeList screen = Robolectric.buildActivity(AttributeList.class, shadowOf(hub).getNextStartedActivity()).setup().get();

        // The dialog is built by hand and opened for group 42 rather than through the list.
        AttributeGroupDialog dialog = new AttributeGroupDialog(screen, true, true, true);
        dialog.showForGroup(new ProductAttributeGroupEntity(42, "Size", 0, false, false));
        // Opens the product type picker.
        dialog.findViewById(R.id.product_type_l).performClick();
        ProductTypeDao types = new ProductTypeDao(RuntimeEnvironment.getApplication());
        // Counts the position of type 7101 in the order loadProductTypes(true, false) returns,
        // which the toggle below takes as an index.
        int drinks = 0;
        for (ProductTypeEntity type : types.loadProductTypes(true, false)) {
            if (type.ID == 7101) break;
            drinks++;
        }
        types.close();
        // Type 7101 already belongs to group 42, so toggling it takes it off.
        dialog.toggleSelect(drinks);
        // Closes the picker and idles the looper so its dismissal work runs before saving.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // The first value of the returned pair is true when the save succeeds.
        assertTrue(dialog.persistGroup(false, "Size").first);

        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select sSpareField2 from T_STRING where _id=7101", null)) {
            assertTrue(c.moveToFirst());
            // "42,17" becomes "17": only group 42 is removed, and the group after it is kept.
            assertEquals("17", c.getString(0));
        }
    }

    @Test
    public void theSpecificationHelpShowsItsPageAndLeadsToTheProducts() {
        // No shop is set here; only the role.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setUserRole("150001");
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_product);
        hub.findViewById(R.id.llNewAttribute).performClick();
        AttributeList screen = Robolectric.buildActivity(AttributeList.class, shadowOf(hub).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.specification_tip).performClick();
        // The help button shows a WebDialog as the latest dialog.
        WebDialog help = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        BaseWebView page = help.findViewById(R.id.dialog_webview);
        // Only the end of the loaded URL is compared.
        assertTrue(shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl().endsWith("pos-attribute-help.html"));
        help.findViewById(R.id.dialog_confirm).performClick();
        // Confirming the help starts ProductList.
        assertEquals(ProductList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
