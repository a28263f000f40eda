package com.ixsalia.db.base;

import android.content.Context;

import com.ixsalia.db.schema.TableSchema;

/** A table of the shop database under the base name its DAO uses: a TableSchema. */
public abstract class ProductStockBaseTable extends TableSchema {
    public ProductStockBaseTable(Context context) {
        super(context);
    }
}
