package com.ixsalia.db.schema;

import android.content.Context;

/**
 * The document rows of the shop (a table declared by the DAO's nested row definition, as BaseDao
 * reads it). saveIfValid() writes the values put as a new row when the table is valid.
 */
public class BaseDocDb extends BaseDao {
    public BaseDocDb(Context context) {
        super(context);
    }

    public boolean saveIfValid() {
        return save();
    }
}
