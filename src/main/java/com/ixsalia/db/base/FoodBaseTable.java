package com.ixsalia.db.base;

import android.content.Context;

import com.ixsalia.db.schema.BaseDao;

/**
 * A table of the shop's named things (dining tables) declared by the DAO's nested row definition,
 * as BaseDao reads it; a new or renamed one is checked against the active ones of the shop by its
 * key column.
 */
public abstract class FoodBaseTable extends BaseDao {
    /** The column that names a record uniquely in the shop. */
    protected static final Column<String> keyColumn = Column.ofString("sTableNumber");
    private static final Column<Long> ID_COLUMN = Column.ofLong("_id");

    public FoodBaseTable(Context context) {
        super(context);
    }

    public Column<Long> getIdColumn() { return ID_COLUMN; }

    /** The value put for the column; for the key column, its name (the column the checks look in). */
    public String getColumnValue(Column<?> column) {
        return column == keyColumn ? column.getName() : getNewValue(column.getName());
    }

    /** Active records of the shop whose column holds the value. */
    protected void prepareExistsQuery(String columnName, String value) {
        setWhere(columnName + "=? and sIsActive='Y' and nShopID=?", new String[]{value, getShopId()});
    }

    /** As prepareExistsQuery, other records than the one of the id. */
    protected void prepareExistsQueryExcluding(String columnName, String id, String value) {
        setWhere(columnName + "=? and sIsActive='Y' and nShopID=? and _id<>?", new String[]{value, getShopId(), id});
    }

    /** Whether an insert is followed by a sync of the table. */
    protected boolean shouldSyncAfterInsert() { return true; }

    /** Whether records of the table may be changed. */
    protected boolean supportsUpdate() { return true; }

    @Override
    public boolean update() {
        return supportsUpdate() && super.update();
    }
}
