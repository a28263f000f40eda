/*
 * Opens ProductAttributeRuleSettingActivity, where include starts selected, picks exclude and
 * presses the title bar save button. It then checks the stored setting, the success toast and that
 * the screen is closing.
 */
package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Attribute price rule: the rule picked is stored for the shop on save, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ProductAttributeRuleSettingTest {

    @Test
    public void thePickedRuleIsStoredOnSave() {
        ProductAttributeRuleSettingActivity screen = Robolectric.buildActivity(ProductAttributeRuleSettingActivity.class).setup().get();
        View include = screen.findViewById(R.id.layout_include);
        View exclude = screen.findViewById(R.id.layout_exclude);
        assertTrue(include.isSelected());

        // Selecting one option clears the other, so only one of the two is selected at a time.
        exclude.performClick();
        assertTrue(exclude.isSelected());
        assertFalse(include.isSelected());
        screen.titleBar.helpButton2.performClick();

        // The exclude choice is stored as 1.
        assertEquals(1, AppConfiguration.getInstance().getAttributePriceRuleSetting());
        assertEquals(screen.getString(R.string.successfully_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
