/*
 * Checks that ProductUnitDao refuses a unit whose name is held by another active unit of the
 * current shop, and accepts it again once that unit is deleted. The dao takes its shop from
 * PreferenceManager2 and reports the reason for a refusal through getResultMessage.
 */
package com.ixsalia.db.bpartnercharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.db.R;
import com.ixsalia.db.entity.ProductUnitEntity;
import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Product units: a unit's name is taken in the shop until that unit is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProductUnitDaoTest {

    @Test
    public void aNameIsRefusedWhileAnotherActiveUnitHasIt() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("8");
        ProductUnitDao dao = new ProductUnitDao(context);

        assertTrue(dao.addUnit(new ProductUnitEntity(501, "box", 255)));
        // The id differs (502 against 501), so the clash is on the name alone, and the refusal
        // reports the pos_product_exit string.
        assertFalse(dao.addUnit(new ProductUnitEntity(502, "box", 255)));
        assertEquals(context.getString(R.string.pos_product_exit), dao.getResultMessage());

        // Deleting 501 frees the name. Id 502 can then be added, which also shows the earlier
        // refused add stored nothing.
        assertTrue(dao.deleteUnit(501));
        assertTrue(dao.addUnit(new ProductUnitEntity(502, "box", 255)));
        dao.close();
    }
}
