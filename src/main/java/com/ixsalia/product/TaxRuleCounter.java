package com.ixsalia.product;

import android.content.Context;

import com.ixsalia.db.bpartnercharge.TaxDao;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.db.entity.TaxRecord;

import java.util.ArrayList;

/**
 * Reads the shop's tax rules for the tax screens and the settlement, and counts the rules in use.
 * Each call opens its own TaxDao and closes it before returning.
 */
public class TaxRuleCounter {
    private final Context context;

    public TaxRuleCounter(Context context) {
        this.context = context;
    }

    /** Every active tax rule of the shop, sealed ones included (the tax rule list shows them all). */
    public ArrayList<ProductTaxEntity> getTaxRules() {
        return getTaxRules(false);
    }

    /**
     * @param openOnly true: only the rules in use (not sealed); false: sealed ones too. Each rule
     *                 carries its type (0 added to the price, 1 included in it), which the settlement
     *                 reads.
     */
    public ArrayList<ProductTaxEntity> getTaxRules(boolean openOnly) {
        TaxDao dao = new TaxDao(context);
        try {
            ArrayList<ProductTaxEntity> rules = dao.listActive(openOnly);
            ArrayList<TaxRecord> types = dao.listActiveTypes(openOnly);
            ArrayList<ProductTaxEntity> result = new ArrayList<>();
            for (ProductTaxEntity rule : rules) {
                int type = 0;
                for (TaxRecord record : types) {
                    if (record.getId() == rule.getId()) {
                        type = record.getTaxType();
                        break;
                    }
                }
                result.add(new ProductTaxEntity(rule.getId(), rule.getsName(), rule.getfValue(), type,
                        rule.getnIsClosed() ? ProductTaxEntity.TAX_OPEN : ProductTaxEntity.TAX_CLOSE, ProductTaxEntity.ADD_PRICE));
            }
            return result;
        } finally {
            dao.close();
        }
    }

    /** The same list as getTaxRules(openOnly), under the settlement's name. */
    public ArrayList<ProductTaxEntity> loadTaxList(boolean openOnly) {
        return getTaxRules(openOnly);
    }

    /** The same list as getTaxRules(openOnly), under the service charge screen's name. */
    public ArrayList<ProductTaxEntity> loadTaxes(boolean openOnly) {
        return getTaxRules(openOnly);
    }

    /** How many tax rules are in use (active and not sealed). */
    public int getCount() {
        TaxDao dao = new TaxDao(context);
        try {
            return dao.countActive();
        } finally {
            dao.close();
        }
    }
}
