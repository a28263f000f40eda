/*
 * Runs the category-discount form end to end under Robolectric, relaying each started intent and
 * result by hand. Two active types are seeded for shop 5, and the form is opened directly with the
 * promotion type id and name as extras. The form's fit-type row starts the type picker, where the
 * first row is ticked and confirmed. After the picker's result is delivered back to the form, the
 * name and rate are filled in and saved. The stored promotion is then read back through
 * PromotionCreateActivityTest's promotions helper.
 */
package com.ixsalia.promotion.ui;

import static com.ixsalia.start.StartProgram.tapRow;
import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.promotion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Discount by product type: on a category discount's form the product types are picked on
 * their own screen, and the promotion is kept with the type picked and its rate.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTypePromotionActivityTest {

    @Test
    public void aCategoryDiscountKeepsTheTypePicked() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("5");
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_STRING (_id, nShopID, nFieldType, sFieldName, sIsActive)"
                + " values (7001, 5, 1, 'Drinks', 'Y'), (7002, 5, 1, 'Food', 'Y')");
        // The saved promotion is expected to carry the same type id, 3, that is passed here.
        Intent toForm = new Intent(RuntimeEnvironment.getApplication(), PromotionCreateActivity.class)
                .putExtra("typeId", 3).putExtra("typeName", "Category discount");
        PromotionCreateActivity form = Robolectric.buildActivity(PromotionCreateActivity.class, toForm).setup().get();
        form.findViewById(R.id.layoutFitType).performClick();
        Intent toTypes = shadowOf(form).getNextStartedActivity();

        ProductTypePromotionActivity types = Robolectric.buildActivity(ProductTypePromotionActivity.class, toTypes).setup().get();
        RecyclerView list = types.findViewById(R.id.body);
        // The picker fills its list asynchronously. Waiting until both seeded types are shown
        // keeps the tap from landing on an empty list.
        waitFor(() -> list.getChildCount() == 2);
        // Row 0 is expected to be Drinks, the first type seeded, which the id check at the end
        // confirms.
        tapRow(list, 0);
        types.findViewById(R.id.title_right_text).performClick();
        shadowOf(form).receiveResult(toTypes, Activity.RESULT_OK, shadowOf(types).getResultIntent());

        ((EditText) form.findViewById(R.id.layoutPromotionName).findViewById(R.id.item_layout_et_right)).setText("Drinks 15% off");
        ((EditText) form.findViewById(R.id.item_layout_et_discount)).setText("85");
        // The rate field holds 85 for "15% off", so the stored discount is the share of the price
        // that is paid. The save completes later, hence the wait below.
        form.findViewById(R.id.title_right_text).performClick();

        waitFor(() -> PromotionCreateActivityTest.promotions(form).size() == 1);
        PromotionEntity saved = PromotionCreateActivityTest.promotions(form).get(0);
        assertEquals(3, saved.getPromotionType());
        assertEquals(85.0, saved.getDiscount(), 0.001);
        assertEquals(1, saved.getFitProductType().size());
        // Only the one picked type is kept, identified by its T_STRING _id.
        assertEquals(7001L, saved.getFitProductType().get(0).ID);
    }
}
