/*
 * Converts tax records into product tax entities, copying id, name, percent and type in the same
 * order and passing 0 for the last two constructor values; a null input yields a new empty list.
 */
package com.ixsalia.db.calc;

import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.db.entity.TaxRecord;

import java.util.ArrayList;

public class TaxConverter {

    public static ArrayList<ProductTaxEntity> convertTaxList(ArrayList<TaxRecord> taxList) {
        if (taxList == null) {
            return new ArrayList<>();
        }

        ArrayList<ProductTaxEntity> taxListUse = new ArrayList<>();
        for (TaxRecord tax : taxList) {
            taxListUse.add(new ProductTaxEntity(tax.getId(), tax.getTaxName(), tax.getTaxPercent(), tax.getTaxType(), 0, 0));
        }
        return taxListUse;
    }
}
