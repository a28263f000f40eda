/*
 * Helpers for tax settings and rates. parseSelectedTaxIds turns the shop's comma-separated
 * selected tax ids into a long array limited to ids present in a given tax list, using
 * filterIdsByList and appendCsvItem to build the filtered text. sumTaxRates totals tax percentages
 * by type as fractions. applyDiscountRate optionally flips a discount rate to its complement
 * against 100.
 */
package com.ixsalia.db.calc;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.db.entity.TaxRecord;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;

public class TaxUtils {

    public static long[] parseSelectedTaxIds(ArrayList<? extends TaxRecord> taxList) {
        String taxIds = AppConfiguration.ShopSettingsHolder().getSelectedTaxIds();
        long[] taxIdArray = {};
        if (!StringUtils.isBlank(taxIds)) {
            String filteredTaxIds = filterIdsByList(taxIds, taxList);
            if (!StringUtils.isBlank(filteredTaxIds)) {
                // Filtering first means every token equals the decimal text of a listed id, so
                // Long.valueOf gets parsable input. Ids missing from the list are dropped: the
                // setting 3,5,9 with listed ids 3 and 9 yields [3, 9].
                String[] taxIdSplit = filteredTaxIds.split(",");
                taxIdArray = new long[taxIdSplit.length];
                for (int i = 0; i < taxIdSplit.length; i++) {
                    taxIdArray[i] = Long.valueOf(taxIdSplit[i]);
                }
            }
        }
        return taxIdArray;
    }

    public static double[] sumTaxRates(ArrayList<ProductTaxEntity> taxList) {
        // Index 0 sums type 1 taxes and index 1 sums type 0 taxes; other types are ignored.
        // Example: type 0 at 5 and 3 plus type 1 at 10 gives {0.10, 0.08}.
        double[] sum = {0, 0};
        if (taxList == null || taxList.isEmpty()) {
            return sum;
        }

        for (ProductTaxEntity tax : taxList) {
            switch (tax.getnType()) {
                case 0:
                    sum[1] = sum[1] + tax.getfValue();
                    break;
                case 1:
                    sum[0] = sum[0] + tax.getfValue();
                    break;
            }
        }
        sum[0] = sum[0] / 100d;
        sum[1] = sum[1] / 100d;
        return sum;
    }

    public static String filterIdsByList(String taxIds, ArrayList<? extends TaxRecord> taxList) {
        String[] taxIdArray = taxIds.split(",");
        StringBuilder selectedTaxIds = new StringBuilder();
        for (int i = 0; i < taxIdArray.length; i++) {
            boolean taxChoosed = false;
            for (int j = 0; j < taxList.size(); j++) {
                // Tokens are matched exactly against the id's decimal string with no trimming, so
                // " 5" does not match 5. The order and any duplicates from the setting are kept.
                if (taxIdArray[i].equals(taxList.get(j).getId() + "")) {
                    taxChoosed = true;
                    break;
                }
            }
            if (taxChoosed) {
                appendCsvItem(selectedTaxIds, taxIdArray[i]);
            }
        }

        return selectedTaxIds.toString();
    }

    public static StringBuilder appendCsvItem(StringBuilder scvBuilder, String item) {
        // A comma is prefixed only when the builder already holds non-blank text; the same builder
        // is mutated and returned.
        scvBuilder.append((StringUtils.isBlank(scvBuilder.toString()) ? "" : ",") + item);
        return scvBuilder;
    }

    public static double applyDiscountRate(double rate) {
        if (DiscountConfig.isDiscountConversionEnabled()) {
            // With conversion on, a rate becomes its complement, floored at 0: 15 gives 85, and
            // 100 or more gives 0.
            if ((100 - rate) > 0) {
                rate = 100 - rate;
            } else {
                rate = 0;
            }
        }
        return rate;
    }
}
