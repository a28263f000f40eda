/*
 * Checks the tax helpers. TaxUtils.sumTaxRates totals percentages by tax type as fractions.
 * TaxUtils.parseSelectedTaxIds filters the ids saved in the shared AppConfiguration shop settings
 * against the existing taxes. TaxConverter.convertTaxList turns TaxRecord entries into
 * ProductTaxEntity objects.
 */
package com.ixsalia.db.calc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.db.entity.TaxRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Tax rules (job F5): the rates a product's taxes add up to, and which saved tax ids still count. */
@RunWith(RobolectricTestRunner.class)
public class TaxRulesTest {

    /**
     * Builds a ProductTaxEntity named "tax" plus the id, with TAX_OPEN and ADD_PRICE and the given
     * percent and type.
     */
    private static ProductTaxEntity tax(long id, double percent, int type) {
        return new ProductTaxEntity(id, "tax" + id, percent, type, ProductTaxEntity.TAX_OPEN, ProductTaxEntity.ADD_PRICE);
    }

    @Test
    public void ratesAreSummedByTaxTypeAsFractions() {
        ArrayList<ProductTaxEntity> taxes = new ArrayList<>(Arrays.asList(
                tax(1, 5, 1), tax(2, 3, 1), tax(3, 10, 0), tax(4, 50, 2)));
        // Type 1 sums to 5 + 3 = 8, giving 0.08 in sum[0]. Type 0 gives 10, which becomes 0.10 in
        // sum[1]. The type 2 tax of 50 appears in neither slot.
        double[] sum = TaxUtils.sumTaxRates(taxes);
        assertEquals(0.08, sum[0], 1e-9);
        assertEquals(0.10, sum[1], 1e-9);

        // A null list and an empty list both give a two-slot array of zeros.
        assertArrayEquals(new double[]{0, 0}, TaxUtils.sumTaxRates(null), 0);
        assertArrayEquals(new double[]{0, 0}, TaxUtils.sumTaxRates(new ArrayList<>()), 0);
    }

    @Test
    public void savedTaxIdsKeepOnlyExistingOnesInSavedOrder() {
        ArrayList<TaxRecord> taxes = new ArrayList<>(Arrays.asList(new TaxRecord(5, "a", 5, 0), new TaxRecord(3, "b", 3, 1)));

        // The saved text "3,9,5" gives {3, 5}. Id 9 has no tax, and the order follows the saved
        // text rather than the list, which holds 5 before 3.
        AppConfiguration.ShopSettingsHolder().setSelectedTaxIds("3,9,5");
        assertArrayEquals(new long[]{3, 5}, TaxUtils.parseSelectedTaxIds(taxes));

        // A deleted tax drops out; nothing saved or nothing left gives no ids.
        AppConfiguration.ShopSettingsHolder().setSelectedTaxIds("9");
        assertEquals(0, TaxUtils.parseSelectedTaxIds(taxes).length);
        AppConfiguration.ShopSettingsHolder().setSelectedTaxIds("");
        assertEquals(0, TaxUtils.parseSelectedTaxIds(taxes).length);
    }

    @Test
    public void convertedTaxRecordsAreOpenAndAddedToThePrice() {
        ArrayList<TaxRecord> records = new ArrayList<>();
        records.add(new TaxRecord(7, "VAT", 6.5, 1));
        // Id, value and type are copied from the record, getnIsClosed is true and the applicable
        // items are ADD_PRICE. A null list gives an empty result.
        ArrayList<ProductTaxEntity> converted = TaxConverter.convertTaxList(records);
        assertEquals(1, converted.size());
        assertEquals(7, converted.get(0).getId());
        assertEquals(6.5, converted.get(0).getfValue(), 0);
        assertEquals(1, converted.get(0).getnType());
        assertTrue(converted.get(0).getnIsClosed());
        assertEquals(ProductTaxEntity.ADD_PRICE, converted.get(0).getApplicableItems());

        assertTrue(TaxConverter.convertTaxList(null).isEmpty());
    }
}
