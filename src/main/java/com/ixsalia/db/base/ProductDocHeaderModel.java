package com.ixsalia.db.base;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.schema.ProductDocHeaderTable;

/**
 * The order header table (t_productdoc_header) as its DAO reads and writes it: commit() writes the
 * values put as a new header, then afterCommit() runs; isActive() runs the query set up.
 */
public class ProductDocHeaderModel extends ProductDocHeaderTable {
    public ProductDocHeaderModel(Context context) {
        super(context);
    }

    /** Work after a commit, whatever its result; none here. */
    protected void afterCommit() {
    }

    /** The headers of the where clause set. */
    public Cursor isActive() {
        return query();
    }
}
