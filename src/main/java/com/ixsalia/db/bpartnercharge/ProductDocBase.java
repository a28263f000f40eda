/*
 * Subclass of ProductDocStockTable that takes a Context and passes it straight to its parent.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;

import com.ixsalia.db.schema.ProductDocStockTable;

public class ProductDocBase extends ProductDocStockTable {

    public ProductDocBase(Context context) {
        super(context);
    }

}
