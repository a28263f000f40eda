/*
 * Writes one attribute group (801) and one rule in it (802) for shop 5 into the shop database,
 * then opens the product settings page through StartProgram and clicks its attribute entry. The
 * activity that entry started is built from the recorded intent. The test finds the rule's view by
 * the id tag on it, clicks it and presses delete in the dialog that opens. The rule must then be
 * gone from the list and have no active row in T_STRING.
 */
package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Attribute rules: the product page's attribute entry shows the shop's rules by group; a rule deleted in its dialog leaves the screen and the shop db. */
@RunWith(RobolectricTestRunner.class)
public class ProductAttributeGroupTest {

    @Test
    public void aDeletedRuleLeavesTheScreen() {
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("5");
        prefs.setUserRole("150001");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        db.execSQL("insert into T_STRING (_id, nShopID, nFieldType, sFieldName, sIsActive, nSpareField1, nSpareField2, nSpareField3)"
                + " values (801, 5, 185, 'Size', 'Y', 0, 1, 1)");
        // The rule row links to its group through nSpareField1 = 801.
        db.execSQL("insert into T_STRING (_id, nShopID, nFieldType, sFieldName, sFieldValue, sIsActive, nSpareField1)"
                + " values (802, 5, 44, 'Large', '3', 'Y', 801)");

        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_product);
        hub.findViewById(R.id.attribute).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from that intent here.
        ProductAttributeGroupActivity screen = Robolectric.buildActivity(ProductAttributeGroupActivity.class, opened).setup().get();

        LinearLayout rules = screen.findViewById(R.id.attribute_list);
        View large = findRule(rules, 802L);
        assertNotNull(large);
        large.performClick();
        // getLatestDialog returns the dialog opened by the click on the rule.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

        // The same LinearLayout is searched again, so the rule's view must have left this layout.
        assertNull(findRule(rules, 802L));
        // Counts only active rows, so the test passes whether the row is deleted or marked
        // inactive.
        try (Cursor c = db.rawQuery("select count(*) from T_STRING where _id=802 and sIsActive='Y'", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    /**
     * Depth-first search for a child whose item_attribute_id tag equals the rule id as a Long.
     * Calling equals on Long.valueOf means a null tag simply fails to match, and an Integer tag
     * never matches.
     */
    private static View findRule(ViewGroup root, long ruleId) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (Long.valueOf(ruleId).equals(child.getTag(com.ixsalia.db.R.id.item_attribute_id))) return child;
            if (child instanceof ViewGroup) {
                View found = findRule((ViewGroup) child, ruleId);
                if (found != null) return found;
            }
        }
        return null;
    }
}
