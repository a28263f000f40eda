package com.ixsalia.db.schema;

import android.content.Context;

/** A table of the shop database under the base name its DAO uses: a TableSchema. */
public abstract class MasterDB extends TableSchema {
    public MasterDB(Context context) {
        super(context);
    }
}
