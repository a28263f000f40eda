/*
 * Builds a list with one text row per product from ChargeRecordDb.searchProducts, keeping only the
 * products isListed accepts and titling the screen with getTitleRes. Subclasses override both
 * hooks to narrow the list.
 */
package com.ixsalia.product;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.NumberFormatter;

import java.util.ArrayList;

/** 商品管理（设置 → 商品）：本店在售与售罄的商品（含套餐），每行名称与售价。 */
public class ProductList extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_product_list);
        setTitleTextViewHideRightView(getTitleRes());
        ChargeRecordDb dao = new ChargeRecordDb(this);
        ArrayList<String> rows = new ArrayList<>();
        // Rows are filtered here rather than in the query, so every subclass shares the same
        // search.
        for (ProductEntity product : dao.searchProducts("", false)) {
            if (isListed(product)) {
                // Each row is the name, four spaces, then the price formatted by
                // NumberFormatter.formatAmount.
                rows.add(product.getName() + "    " + NumberFormatter.formatAmount(product.getPrice()));
            }
        }
        dao.close();
        ((ListView) findViewById(R.id.product_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    protected int getTitleRes() {
        return R.string.pos_setting_product_manage;
    }

    /**
     * The base hook accepts every product.
     */
    protected boolean isListed(ProductEntity product) {
        return true;
    }
}
