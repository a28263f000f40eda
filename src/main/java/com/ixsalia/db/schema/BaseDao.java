package com.ixsalia.db.schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A table of the shop database read and written through the query it builds up (select, where,
 * suffix) and the values put. The table and its columns are those of the row definition that the
 * DAO declares (its nested TableDef class).
 */
public class BaseDao extends TableSchema {
    /** The column whose value a new record must not share with a record of the shop. */
    protected String checkColumn = "sNumber";
    /** Values kept for the next update by id. */
    protected ContentValues pendingUpdate = new ContentValues();
    private int actionId;
    private int statusCode;
    private boolean success = true;
    private String resultMessage = "";
    private boolean markUpdated;

    public BaseDao(Context context) {
        super(context);
        TableDef row = rowDefinition(getClass());
        if (row != null) {
            setTableName(row.getTable());
            try {
                jsonValues.put(fieldNamesKey, String.join(",", row.toMap().keySet()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The row definition the class or, failing that, one of its DAO superclasses declares (ProductExtLoader reads TaxDao's). */
    private TableDef rowDefinition(Class<?> k) {
        for (Class<?> c : k.getDeclaredClasses()) {
            if (TableDef.class.isAssignableFrom(c)) {
                try {
                    return (TableDef) c.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return k == BaseDao.class ? null : rowDefinition(k.getSuperclass());
    }

    public void setWhere(String where) { setWhere(where, null); }
    public void setSelect(String columns) { selectColumns(columns); }
    public Cursor queryById(long id, String shopId) {
        setWhere("_id=? and nShopID=?", new String[]{String.valueOf(id), shopId});
        return executeQuery();
    }
    public void setQueryId(long id) { setWhere("_id=?", new String[]{String.valueOf(id)}); }
    /** The rows that the next update() writes to. */
    public void setSelection(String where, String[] args) { setUpdateWhere(where, args); }
    public void setUpdateId(long id) { setUpdateWhere("_id=?", new String[]{String.valueOf(id)}); }

    /** Looks for a record of the shop whose check column holds the value. */
    public void setCheckValue(String value) {
        setWhere(checkColumn + "=? and nShopID=?", new String[]{value, getShopId()});
    }

    /** Looks for another record (not the one of the id) of the shop whose check column holds the value. */
    public void setCheckCondition(String value, String exceptId) {
        setWhere(checkColumn + "=? and _id<>? and nShopID=?", new String[]{value, exceptId, getShopId()});
    }

    public void setActionId(int actionId) { this.actionId = actionId; }

    /** The search of the action: 3 and 4 find a record by id, the others by number or phone. */
    public String getActionWhere() {
        return actionId == 3 || actionId == 4 ? "nShopID=? and _id=?" : "nShopID=? and (" + checkColumn + " like ? or sContactMobilePhone like ?)";
    }

    public String getLimitClause(int pageSize) { return pageSize > 0 ? "limit " + pageSize : ""; }

    /** The sync bookkeeping of a changed record: two more changes to upload, not uploaded yet. */
    public String getUpdateFlagsSql() {
        return "nUpdateFlag=case when nUpdateFlag is null then 2 else nUpdateFlag+2 end, nIsUpdated=0";
    }

    public void applyUpdate(ContentValues values) {
        for (Map.Entry<String, Object> e : values.valueSet()) {
            putNewValue(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        values.clear();
    }

    /** The next executeUpdate also counts the change for the sync. */
    public void markUpdated() { markUpdated = true; }

    /** Writes the values put to the rows of setUpdateId / setUpdateWhere. */
    public boolean executeUpdate() {
        ContentValues values = newValues();
        values.remove(getPrimaryKey());
        List<Object> args = new ArrayList<>();
        StringBuilder set = new StringBuilder();
        for (Map.Entry<String, Object> e : values.valueSet()) {
            if (set.length() > 0) set.append(',');
            set.append(e.getKey()).append("=?");
            args.add(e.getValue());
        }
        if (markUpdated) {
            if (set.length() > 0) set.append(',');
            set.append(getUpdateFlagsSql());
        }
        if (set.length() == 0 || getUpdateWhere() == null) {
            return false;
        }
        if (getUpdateArgs() != null) {
            for (String a : getUpdateArgs()) args.add(a);
        }
        getDatabase().execSQL("update " + getTableName() + " set " + set + " where " + getUpdateWhere(), args.toArray());
        markUpdated = false;
        setUpdateWhere(null, null);
        clearNewValues();
        return true;
    }

    public boolean create() { return save(); }
    public String getValue(String key) { return getNewValue(key); }
    public void setValue(String key, String value) { putNewValue(key, value); }

    /** The rows of the query as a JSON array of objects, each column's value as text. */
    public String queryAsJson() throws Exception {
        JSONArray rows = new JSONArray();
        try (Cursor c = executeQuery()) {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.isNull(i) ? JSONObject.NULL : c.getString(i));
                }
                rows.put(row);
            }
        }
        return rows.toString();
    }

    public void setResultMessage(String message, boolean success) {
        this.resultMessage = message;
        this.success = success;
        showMessage(message);
    }

    public void setErrorMessage(String message) { setResultMessage(message, false); }
    public String getResultMessage() { return resultMessage; }
    public boolean isSuccess() { return success; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
    public int getStatusCode() { return statusCode; }
}
