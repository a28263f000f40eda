package com.ixsalia.db.schema;

import android.content.Context;

/**
 * A DAO of a table that it declares by its nested row definition (TableSchema.TableDef), as
 * BaseDao reads it.
 */
public class BaseDao2 extends BaseDao {
    public BaseDao2(Context context) {
        super(context);
    }
}
