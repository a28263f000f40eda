package com.ixsalia.db.schema;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The shop's own row of T_SHOP: its columns with the JSON extras under the names the readers use
 * (sSpareField1 as shopJson / weshopJson, sSpareField2 as weshopInfoJson), and writes to the row
 * of setWhere. update() counts the change for the sync; updateLocal() keeps it on this device.
 */
public class BaseDb extends BaseDao {

    public BaseDb(Context context) {
        super(context);
    }

    @Override
    protected void initTable() {
        setTableName("T_SHOP");
    }

    /** The shop's row with its extras JSON as shopJson. */
    public Cursor queryShop() {
        return getDatabase().rawQuery("select *, sSpareField1 as shopJson from T_SHOP where _id=?",
                new String[]{getShopId()});
    }

    /** The weshop binding config JSON of the shop as weshopJson. */
    public Cursor queryWeshop() {
        return getDatabase().rawQuery("select _id, sSpareField1 as weshopJson from T_SHOP where _id=?",
                new String[]{getShopId()});
    }

    /** The weshop info JSON of the shop as weshopInfoJson, with its name, contact and address. */
    public Cursor queryWeshopInfo() {
        return getDatabase().rawQuery("select _id, sSpareField2 as weshopInfoJson, sShopName, sShopContact, sShopAddress"
                + " from T_SHOP where _id=?", new String[]{getShopId()});
    }

    /** The rows that queries and the next update() / updateLocal() work on. */
    @Override
    public void setWhere(String where, String[] args) {
        super.setWhere(where, args);
        setUpdateWhere(where, args);
    }

    /** Writes the values put to the rows of setWhere, counted for the sync; false when no row changed. */
    @Override
    public boolean update() {
        putNewValue("nOperationTime", String.valueOf(now()));
        return write(true);
    }

    /** Writes the values put to the rows of setWhere without counting them for the sync. */
    public boolean updateLocal() {
        return write(false);
    }

    private boolean write(boolean sync) {
        List<String> args = new ArrayList<>();
        StringBuilder set = new StringBuilder();
        for (Map.Entry<String, Object> e : newValues().valueSet()) {
            if (e.getKey().equals(getPrimaryKey())) continue;
            if (set.length() > 0) set.append(',');
            set.append(e.getKey()).append("=?");
            args.add(e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        if (set.length() == 0 || getUpdateWhere() == null) {
            return false;
        }
        if (sync) set.append(',').append(getUpdateFlagsSql());
        if (getUpdateArgs() != null) {
            for (String a : getUpdateArgs()) args.add(a);
        }
        SQLiteStatement statement = getDatabase().compileStatement(
                "update " + getTableName() + " set " + set + " where " + getUpdateWhere());
        try {
            for (int i = 0; i < args.size(); i++) {
                if (args.get(i) == null) statement.bindNull(i + 1);
                else statement.bindString(i + 1, args.get(i));
            }
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
            clearNewValues();
        }
    }
}
