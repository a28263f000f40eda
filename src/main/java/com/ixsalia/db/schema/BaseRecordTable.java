package com.ixsalia.db.schema;

import android.content.Context;

/**
 * A table of records of the shop, declared by the DAO's nested row definition (as BaseDao reads
 * it), that are looked up and removed one record at a time by id.
 */
public class BaseRecordTable extends BaseDao {
    public BaseRecordTable(Context context) {
        super(context);
    }

    /** The next query reads the record of the id in this shop. */
    public void selectById(long id) {
        setWhere("_id=? and nShopID=?", new String[]{String.valueOf(id), getShopId()});
    }

    /** Removes the record of the id in this shop; false when there was none. */
    public boolean deleteById(long id) {
        return getDatabase().delete(getTableName(), "_id=? and nShopID=?", new String[]{String.valueOf(id), getShopId()}) > 0;
    }
}
