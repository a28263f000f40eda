/*
 * Reads and writes the shop's rows of T_STRING, one table that holds several kinds of record told
 * apart by nFieldType: settings as one key/value row each, member levels, unit weights and cloud
 * printers. It can also read chosen columns of any field type's row, and gather an order's
 * document rows for sync. Every query uses the shared connection fetched anew by db(), and most
 * filter by the shop id that getShopId() reads through PreferenceManager2. Settings are found by
 * field type, shop and sFieldName. putSetting tries an update first and inserts a row only when
 * none matched. close() leaves the connection open.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.CloudPrintEntity;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.db.entity.UnitWeightEntity;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.shop.PreferenceManager2;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The shop's records kept in T_STRING by field type: member levels, unit weights, cloud printers
 * and the shop's settings (one row a setting, sFieldName its key, sFieldValue its value).
 */
public class MemberRankDao implements Closeable {
    /** nFieldType of member levels (the type a member's nBPartnerType points at). */
    public static final int TYPE_MEMBER_RANK = 26;
    /**
     * nFieldType of unit weights: the name is in sFieldName and the weight in fSpareField1.
     */
    public static final int TYPE_UNIT_WEIGHT = 27;
    /**
     * nFieldType of cloud printers; their columns are read in PRINTER_COLUMNS order.
     */
    public static final int TYPE_CLOUD_PRINTER = 28;
    /**
     * nFieldType of the shop's settings, each found by its key in sFieldName.
     */
    public static final int TYPE_SETTING = 29;

    /**
     * Setting keys stored in sFieldName under TYPE_SETTING; flags hold "1" or "0".
     */
    private static final String HOLD = "holdEnabled";
    private static final String TABLE_SETTING = "tableSettingEnabled";
    private static final String TABLE_SETTING_TYPE = "tableSettingType";
    private static final String MEMBER_FLAG = "memberFlag";
    private static final String RANK_IN_USE = "rankInUse";
    private static final String MODE = "mode";
    private static final String AGREEMENT = "agreementAccepted";
    private static final String ADVERTISEMENT = "receiptAdvertisement";
    /**
     * A prefix only; the user id is appended, giving one setting row per user.
     */
    private static final String DISCOUNT_LIMIT = "discountLimit_";

    /**
     * Used only to build PreferenceManager2 for the shop id.
     */
    private final Context context;

    public MemberRankDao(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }

    public String getShopId() {
        return new PreferenceManager2(context).getShopId();
    }

    // ---- settings ----

    private String setting(String key) {
        // Returns null when there is no row, and also when the row's sFieldValue is null, so
        // callers treat both as unset.
        Cursor c = db().rawQuery("select sFieldValue from T_STRING where nFieldType=? and nShopID=? and sFieldName=?",
                new String[]{String.valueOf(TYPE_SETTING), getShopId(), key});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The row id of a setting, written with its default when it has none yet. */
    private long settingId(String key, String def) {
        // The cursor is closed before putSetting runs, so no query is still open during the write.
        Cursor c = db().rawQuery("select _id from T_STRING where nFieldType=? and nShopID=? and sFieldName=?",
                new String[]{String.valueOf(TYPE_SETTING), getShopId(), key});
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        // With no row present, putSetting's update matches nothing and inserts the default,
        // returning the insert's row id, or -1 if the insert fails.
        return putSetting(key, def, System.currentTimeMillis());
    }

    /**
     * Every write, update or insert, sets nUpdateFlag to 1 and nOperationTime to the given time.
     */
    private long putSetting(String key, String value, long time) {
        ContentValues v = new ContentValues();
        v.put("sFieldValue", value);
        v.put("nOperationTime", time);
        v.put("nUpdateFlag", 1);
        // Updates every row that matches the type, shop and key, duplicates included.
        int n = db().update("T_STRING", v, "nFieldType=? and nShopID=? and sFieldName=?",
                new String[]{String.valueOf(TYPE_SETTING), getShopId(), key});
        if (n > 0) {
            // The row now exists, so settingId finds it and returns its id without writing again.
            return settingId(key, value);
        }
        // A new _id starts at the write time and steps up past taken ids: if 1000 and 1001 are
        // taken, the row gets 1002.
        long id = time;
        while (idTaken(id)) id++;
        v.put("_id", id);
        v.put("nFieldType", TYPE_SETTING);
        v.put("nShopID", getShopId());
        v.put("sFieldName", key);
        v.put("nDateTime", time);
        // Returns the new row's id, or -1 when the insert fails.
        return db().insert("T_STRING", null, v);
    }

    private boolean idTaken(long id) {
        // Checks ids across the whole table, every field type and shop, since _id is shared by all
        // of them.
        Cursor c = db().rawQuery("select 1 from T_STRING where _id=?", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Only "1" reads as true; any other stored value, such as "true", reads as false, and only a
     * missing row gives def.
     */
    private boolean flag(String key, boolean def) {
        String v = setting(key);
        return v == null ? def : "1".equals(v);
    }

    private void setFlag(String key, boolean on) {
        putSetting(key, on ? "1" : "0", System.currentTimeMillis());
    }

    public boolean isHoldEnabled(boolean def) { return flag(HOLD, def); }
    public void setHoldEnabled(boolean on) { setFlag(HOLD, on); }
    /** Row id of the hold setting, for syncing its change. */
    public long getHoldSettingId() { return settingId(HOLD, "0"); }
    /**
     * Returns the same T_STRING row id as getHoldSettingId.
     */
    public long getLastOrderId() { return getHoldSettingId(); }
    public boolean isTableSettingEnabled(boolean def) { return flag(TABLE_SETTING, def); }
    /**
     * Writes the same key that isTableSettingEnabled reads.
     */
    public void setTableSettingInitialized(boolean on) { setFlag(TABLE_SETTING, on); }
    public void setTableSettingType(int type) { putSetting(TABLE_SETTING_TYPE, String.valueOf(type), System.currentTimeMillis()); }
    public void setMemberFlag(boolean on) { setFlag(MEMBER_FLAG, on); }
    public boolean isRankInUse(boolean def) { return flag(RANK_IN_USE, def); }
    /** The member and member charge tables came down whole from the server (online member mode). */
    public void markBpartnerSynced(boolean on) { setFlag("bpartnerSynced", on); }
    public void markChargeDocSynced(boolean on) { setFlag("chargeDocSynced", on); }

    /**
     * def is used only when the setting is unset; a stored value that is not an integer makes
     * Integer.parseInt throw.
     */
    public int loadMode(int def) {
        String v = setting(MODE);
        return v == null ? def : Integer.parseInt(v);
    }

    public void saveMode(int mode) { putSetting(MODE, String.valueOf(mode), System.currentTimeMillis()); }
    public void saveAgreementAccepted() { setFlag(AGREEMENT, true); }
    /**
     * True whenever a non-null value is stored, whether it is "1" or "0".
     */
    public boolean hasAdvertisementSetting() { return setting(ADVERTISEMENT) != null; }
    /**
     * The caller's time becomes nOperationTime, and on insert also nDateTime and the starting
     * point for the new _id.
     */
    public void setAdvertisementSetting(boolean on, long time) { putSetting(ADVERTISEMENT, on ? "1" : "0", time); }

    /** The user's discount limits (JSON); "" when none are saved. */
    public String getDiscountLimit(String userId) {
        // For user "7" the key read is "discountLimit_7".
        String v = setting(DISCOUNT_LIMIT + userId);
        return v == null ? "" : v;
    }

    public void saveDiscountLimit(String userId, String json) {
        putSetting(DISCOUNT_LIMIT + userId, json, System.currentTimeMillis());
    }

    // ---- member levels ----

    /** The shop's member levels, lowest level first. */
    public ArrayList<MemberRank> queryMemberRanks() {
        ArrayList<MemberRank> result = new ArrayList<>();
        // Only active levels are read, sorted by the level number in sFieldValue taken as an
        // integer, with _id breaking ties.
        Cursor c = db().rawQuery("select _id, sFieldValue, fSpareField2, fSpareField1, sFieldName, fSpareField3, nSpareField1"
                        + " from T_STRING where nFieldType=? and nShopID=? and sIsActive='Y' order by cast(sFieldValue as integer), _id",
                new String[]{String.valueOf(TYPE_MEMBER_RANK), getShopId()});
        try {
            while (c.moveToNext()) {
                // Null columns get defaults: a null level becomes 0, a null fSpareField1 becomes
                // 100 and a null fSpareField3 becomes 1.0.
                result.add(new MemberRank(c.getLong(0), c.isNull(1) ? 0 : c.getInt(1), c.getDouble(2),
                        c.isNull(3) ? 100 : c.getDouble(3), c.getString(4), c.isNull(5) ? 1.0 : c.getDouble(5), c.getInt(6)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public List<MemberRank> getRankList() { return queryMemberRanks(); }
    public List<MemberRank> loadMemberRankDiscounts() { return queryMemberRanks(); }

    // ---- unit weights ----

    public List<UnitWeightEntity> getUnitWeights(String shopId) {
        List<UnitWeightEntity> result = new ArrayList<>();
        // Uses the shop id passed in rather than getShopId(); units are sorted by weight, lightest
        // first.
        Cursor c = db().rawQuery("select fSpareField1, sFieldName, _id from T_STRING where nFieldType=? and nShopID=?"
                + " and sIsActive='Y' order by fSpareField1", new String[]{String.valueOf(TYPE_UNIT_WEIGHT), shopId});
        try {
            while (c.moveToNext()) {
                result.add(new UnitWeightEntity(c.getDouble(0), c.getString(1), c.getLong(2)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public List<UnitWeightEntity> getUnitList(String shopId) { return getUnitWeights(shopId); }

    public boolean insertUnitWeight(String name, double weight, long unitId, String shopId) {
        ContentValues v = new ContentValues();
        // The caller supplies the _id, so an id already in the table makes the insert return -1
        // and the method return false.
        v.put("_id", unitId);
        v.put("nFieldType", TYPE_UNIT_WEIGHT);
        v.put("nShopID", shopId);
        v.put("sFieldName", name);
        v.put("fSpareField1", weight);
        v.put("sIsActive", "Y");
        v.put("nDateTime", System.currentTimeMillis());
        v.put("nOperationTime", System.currentTimeMillis());
        return db().insert("T_STRING", null, v) != -1;
    }

    public boolean updateUnitWeight(String name, double weight, long unitId, String shopId) {
        ContentValues v = new ContentValues();
        v.put("sFieldName", name);
        v.put("fSpareField1", weight);
        v.put("nOperationTime", System.currentTimeMillis());
        // Changes only the name, weight and time; sIsActive is left as it is, so a deleted unit
        // stays inactive.
        return db().update("T_STRING", v, "_id=? and nFieldType=? and nShopID=?",
                new String[]{String.valueOf(unitId), String.valueOf(TYPE_UNIT_WEIGHT), shopId}) > 0;
    }

    /** Takes the unit off the list (inactive, so the next sync sends the change). */
    public boolean deleteUnitWeight(long unitId) {
        ContentValues v = new ContentValues();
        v.put("sIsActive", "N");
        v.put("nOperationTime", System.currentTimeMillis());
        // Only the id and field type must match here; the shop is not part of the filter.
        return db().update("T_STRING", v, "_id=? and nFieldType=?",
                new String[]{String.valueOf(unitId), String.valueOf(TYPE_UNIT_WEIGHT)}) > 0;
    }

    // ---- cloud printers ----

    private static final String PRINTER_COLUMNS =
            "_id, sFieldName, sFieldValue, nSpareField1, nSpareField2, nSpareField3, sIsActive, nSpareField4";

    /**
     * The column indexes follow PRINTER_COLUMNS; sIsActive "Y" becomes true and any other value
     * false.
     */
    private static CloudPrintEntity printer(Cursor c) {
        return new CloudPrintEntity(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5),
                "Y".equals(c.getString(6)), c.getInt(7));
    }

    public CloudPrintEntity getCloudPrinter(long id) {
        // Looks a printer up by id alone, in any shop, and whether or not it is active; null when
        // there is none.
        Cursor c = db().rawQuery("select " + PRINTER_COLUMNS + " from T_STRING where nFieldType=? and _id=?",
                new String[]{String.valueOf(TYPE_CLOUD_PRINTER), String.valueOf(id)});
        try {
            return c.moveToFirst() ? printer(c) : null;
        } finally {
            c.close();
        }
    }

    public ArrayList<CloudPrintEntity> getCloudPrinters() {
        ArrayList<CloudPrintEntity> result = new ArrayList<>();
        // Unlike the level and unit queries, this one also returns inactive printers.
        Cursor c = db().rawQuery("select " + PRINTER_COLUMNS + " from T_STRING where nFieldType=? and nShopID=? order by _id",
                new String[]{String.valueOf(TYPE_CLOUD_PRINTER), getShopId()});
        try {
            while (c.moveToNext()) result.add(printer(c));
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The columns named by pairValue's keys of the shop's T_STRING row of a field type (a setting the server syncs,
     * such as 290: the Douyin coupon switch and its use mode); pairValue's value where the row or a column has none.
     * The first commit's one caller only reads (save false, pairUpdate the same defaults).
     */
    public HashMap<String, String> getSettingValues(HashMap<String, String> pairUpdate, int fieldType, HashMap<String, String> pairValue, boolean save) {
        // The result starts as a copy of the defaults, so every key of pairValue is always present
        // in it.
        HashMap<String, String> result = new HashMap<>(pairValue);
        Cursor c = db().query("T_STRING", pairValue.keySet().toArray(new String[0]), "nFieldType=? and nShopID=?",
                new String[]{String.valueOf(fieldType), getShopId()}, null, null, null);
        try {
            // Only the first matching row is read; each non-null column replaces its default. With
            // {sFieldValue: "0"} and a stored "1", the result is "1". When there is no row,
            // moveToFirst fails and the defaults come back unchanged.
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
                if (!c.isNull(i)) result.put(c.getColumnName(i), c.getString(i));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** An order's rows to sync: its document header and lines (T_PRODUCTDOC_HEADER, T_PRODUCTDOC) by order number. */
    public List<TableSchema.TableDef> getSyncData(String orderNo) {
        List<TableSchema.TableDef> rows = new ArrayList<>();
        // Header rows come first, then line rows; each table name comes from this fixed list.
        for (String table : new String[]{"T_PRODUCTDOC_HEADER", "T_PRODUCTDOC"}) {
            Cursor c = db().rawQuery("select * from " + table + " where sOrderNo=?", new String[]{orderNo});
            try {
                while (c.moveToNext()) {
                    List<TableSchema.Column<String>> columns = new ArrayList<>();
                    // Every column of the row is read as a string, named as the cursor reports it.
                    for (String name : c.getColumnNames()) columns.add(TableSchema.Column.ofString(name));
                    rows.add(TableSchema.fillRow(c, new TableSchema.TableDef(table, columns)));
                }
            } finally {
                c.close();
            }
        }
        return rows;
    }

    /** The shared connection stays open for the other tables. */
    @Override
    public void close() {
    }
}
