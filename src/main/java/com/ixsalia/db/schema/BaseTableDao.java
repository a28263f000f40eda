package com.ixsalia.db.schema;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

/**
 * The shop's named entries of one kind (units, attribute groups, attribute rules) in T_STRING:
 * nFieldType tells the kind, sFieldName the name, sIsActive 'N' marks a deleted entry.
 */
public class BaseTableDao extends BaseDao {
    protected String keyField = "_id";
    protected String keyValue;
    protected String deleteMarkField = "sIsActive";
    protected String deleteMarkValue = "N";
    private int fieldType;
    private String displayName;

    public BaseTableDao(Context context) {
        super(context);
        setTableName("T_STRING");
    }

    public void setFieldType(int fieldType) { this.fieldType = fieldType; }
    public void setTableType(int fieldType) { setFieldType(fieldType); }
    public void setTables(String from) { setFromTable(from); }
    public String getIdColumn() { return getPrimaryKey(); }
    public String getNameValue() { return getNewValue("sFieldName"); }
    public String getPendingName() { return getNameValue(); }
    public String getFieldValue(String key) { return getNewValue(key); }
    /** The name of the entry last written. */
    public String getDisplayName() { return displayName; }

    /** Active entries in the shop with the name, of the kind put (else of the DAO's kind, when it has one). */
    public void prepareNameQuery(String name) {
        prepareNameQuery(name, null);
    }

    /** The same, other than the entry of the id. */
    public void prepareNameQuery(String name, long exceptId) {
        prepareNameQuery(name, String.valueOf(exceptId));
    }

    private void prepareNameQuery(String name, String exceptId) {
        String type = getNewValue("nFieldType") != null ? getNewValue("nFieldType") : fieldType != 0 ? String.valueOf(fieldType) : null;
        java.util.List<String> args = new java.util.ArrayList<>();
        StringBuilder w = new StringBuilder("nShopID=? and sIsActive='Y' and sFieldName=?");
        args.add(getShopId());
        args.add(name);
        if (type != null) {
            w.append(" and nFieldType=?");
            args.add(type);
        }
        if (exceptId != null) {
            w.append(" and _id<>?");
            args.add(exceptId);
        }
        setWhere(w.toString(), args.toArray(new String[0]));
    }

    public void prepareNameQueryExcludingId(String name, long exceptId) { prepareNameQuery(name, exceptId); }
    public android.database.Cursor queryCursor() { return query(); }

    /** Inserts the values put as an active entry of the shop. */
    public boolean insertRecord() {
        displayName = getNameValue();
        long now = System.currentTimeMillis();
        if (getNewValue("nFieldType") == null) putNewValue("nFieldType", String.valueOf(fieldType));
        putNewValue("nShopID", getShopId());
        putNewValue("nUserID", getUserId());
        putNewValue("sIsActive", "Y");
        putNewValue("nIsUpdated", "0");
        putNewValue("nDateTime", String.valueOf(now));
        putNewValue("nOperationTime", String.valueOf(now));
        // The table's own insert: the DAOs' save() leads here.
        boolean saved = super.save();
        if (saved) afterSave();
        return saved;
    }

    public boolean doInsert() { return insertRecord(); }

    /** The entry of the id (the callers give the id for each placeholder). */
    protected String getQueryByIdWhere() { return "_id=? and _id=?"; }

    /** The entry that updateRecord / doUpdate / delete write to. */
    public void setId(long id) {
        keyValue = String.valueOf(id);
        selectById(id, getShopId());
    }

    public void selectById(long id, String shopId) {
        setUpdateWhere("_id=? and nShopID=?", new String[]{String.valueOf(id), shopId});
    }

    public void setUpdateCondition(long id, String shopId) { selectById(id, shopId); }

    @Override
    protected void setRowId(long rowId) {
        super.setRowId(rowId);
        setUpdateWhere("_id=?", new String[]{String.valueOf(rowId)});
    }

    /** Writes the values put to the entry selected, counted for the sync. */
    public boolean updateRecord() {
        if (!beforeUpdate()) return false;
        displayName = getNameValue();
        putNewValue("nOperationTime", String.valueOf(System.currentTimeMillis()));
        markUpdated();
        boolean updated = executeUpdate();
        if (updated) afterUpdate();
        return updated;
    }

    public boolean doUpdate() { return updateRecord(); }

    /** Marks the entry of setId deleted. */
    @Override
    public boolean delete() {
        putNewValue(deleteMarkField, deleteMarkValue);
        return updateRecord();
    }

    public void setResultMessage(String message) { setResultMessage(message, true); }

    /** Writes the shop's name and region (province, city, district) to its T_SHOP row, counted for the sync; a null keeps the stored value. */
    public boolean updateShopRegion(String shopName, String province, String city, String district) {
        android.database.sqlite.SQLiteStatement statement = getDatabase().compileStatement(
                "update T_SHOP set sShopName=ifnull(?, sShopName), sProvince=ifnull(?, sProvince), sCity=ifnull(?, sCity),"
                        + " sDistrict=ifnull(?, sDistrict), nOperationTime=?, " + getUpdateFlagsSql() + " where _id=?");
        try {
            String[] args = {shopName, province, city, district, String.valueOf(System.currentTimeMillis()), getShopId()};
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) statement.bindNull(i + 1);
                else statement.bindString(i + 1, args[i]);
            }
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    /** Tells the screens that the shop's data changed. */
    protected void onDataChanged() { new PreferenceManager2(context).setDataChanged(true); }

    // Checks and steps around a write; the DAOs put their own in.
    protected boolean isValid() { return true; }
    protected boolean validateName() { return true; }
    protected boolean isSupported() { return true; }
    protected boolean isReady() { return true; }
    protected boolean isNameAvailable() { return true; }
    protected boolean validateInsert() { return true; }
    protected boolean validateUpdate() { return true; }
    protected boolean beforeUpdate() { return true; }
    protected boolean afterUpdate() { return true; }
    protected boolean afterSave() { return true; }
}
