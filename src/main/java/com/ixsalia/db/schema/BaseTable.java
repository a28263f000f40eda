package com.ixsalia.db.schema;

import android.content.Context;

/** The base of the DAOs that name it so: the same as BaseDao. */
public class BaseTable extends BaseDao {
    public BaseTable(Context context) {
        super(context);
    }
}
