package com.ixsalia.db.productext;

import android.content.Context;

import com.ixsalia.db.bpartnercharge.TaxDao;

/**
 * Adds nothing beyond TaxDao and only passes the context on.
 */
public class ProductExtLoader extends TaxDao {

    public ProductExtLoader(Context context) {
        super(context);
    }
}
