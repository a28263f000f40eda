package com.ixsalia.db.productext;

import android.content.Context;

import com.ixsalia.db.bpartnercharge.ProductDocDb;

/**
 * 商品扩展表帮助类
 */
public class ProductExtHelper extends ProductDocDb {

    /**
     * Adds nothing to ProductDocDb; it may throw whatever the parent constructor throws.
     */
    public ProductExtHelper(Context mContext) throws Exception {
        super(mContext);
    }
}
