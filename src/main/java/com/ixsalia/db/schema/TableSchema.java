package com.ixsalia.db.schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.BaseModel;
import com.ixsalia.db.shop.PreferenceManager2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One table of the shop database and the row being written to it. A subclass names the table,
 * its primary key and its columns (a comma-separated list under IXSALIA_FIELD_NAMES) in one of
 * the hooks that the constructor calls; values put before save() or update() are written to the
 * listed columns only. fieldInfo, jsonParams and tableDefinition are the subclasses' names for
 * the same definition object as jsonValues.
 */
public abstract class TableSchema extends BaseModel {
    public static final String TAG = "TableSchema";

    protected JSONObject fieldInfo;
    protected JSONObject jsonParams;
    protected JSONObject tableDefinition;

    private String tableName = "";
    private String primaryKey = "_id";
    private boolean autoIncrement = true;
    private boolean syncEnabled = true;

    private String columns = "*";
    private String fromTable;
    private String where;
    private String[] whereArgs;
    private String order;
    private String suffix;
    private String updateWhere;
    private String[] updateArgs;
    private String errorMessage = "";
    private boolean readOnly;
    private boolean distinct;

    public TableSchema(Context context) {
        super(context);
        fieldInfo = jsonParams = tableDefinition = jsonValues;
        initSchema();
        initColumns();
        defineSchema();
        initTable();
    }

    protected void initSchema() {
    }

    protected void initColumns() {
    }

    protected void defineSchema() {
    }

    protected void initTable() {
    }

    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(String primaryKey) { this.primaryKey = primaryKey; }
    public boolean isAutoIncrement() { return autoIncrement; }
    public void setAutoIncrement(boolean autoIncrement) { this.autoIncrement = autoIncrement; }
    protected boolean isSyncEnabled() { return syncEnabled; }
    public void setSyncEnabled(boolean syncEnabled) { this.syncEnabled = syncEnabled; }
    public String getErrorMessage() { return errorMessage; }
    protected void showMessage(String message) { errorMessage = message; }

    public SQLiteDatabase getDatabase() {
        return connectDatabase();
    }

    /** The connection for the documents of start to end (the shared one, as BaseModel.connect gives). */
    public SQLiteDatabase getDatabase(long start, long end) {
        try {
            return connect(start, end);
        } catch (Exception e) {
            return connectDatabase();
        }
    }

    /** The columns listed for this table; empty when none are. */
    public List<String> getFieldNames() {
        List<String> names = new ArrayList<>();
        String list = jsonValues == null ? "" : jsonValues.optString(fieldNamesKey, "");
        for (String name : list.split(",")) {
            if (!name.trim().isEmpty()) names.add(name.trim());
        }
        return names;
    }

    public boolean isTableExists() {
        Cursor c = getDatabase().rawQuery("select 1 from sqlite_master where type='table' and name=? collate nocase",
                new String[]{tableName});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public String getShopId() {
        PreferenceManager2 pm = new PreferenceManager2(context);
        return pm.getShopId();
    }

    public String getShopID() { return getShopId(); }
    public String getShopIdStr() { return getShopId(); }

    public String getUserId() {
        return new PreferenceManager2(context).getUserId();
    }

    public void put(String key, String value) { putNewValue(key, value); }
    public void putValue(String key, String value) { putNewValue(key, value); }
    public void setField(String key, String value) { putNewValue(key, value); }
    public void putField(String key, String value) { putNewValue(key, value); }
    public String get(String key) { return getNewValue(key); }

    /** The values put so far, for the listed columns (all of them when none are listed). */
    protected ContentValues newValues() {
        ContentValues values = new ContentValues();
        List<String> fields = getFieldNames();
        try {
            JSONObject newValues = jsonValues.getJSONObject("IXSALIA_NEW_VALUES");
            Iterator<String> keys = newValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (fields.isEmpty() || containsIgnoreCase(fields, key)) {
                    values.put(key, newValues.isNull(key) ? null : newValues.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    private static boolean containsIgnoreCase(List<String> list, String s) {
        for (String item : list) if (item.equalsIgnoreCase(s)) return true;
        return false;
    }

    /** Called before save(); a false result stops it. */
    public boolean onBeforeSave() { return true; }
    protected boolean canInsert() { return true; }
    protected boolean canUpdate() { return true; }
    protected boolean afterInsert() { return true; }
    protected boolean checkValid() { return !tableName.isEmpty(); }

    /** A read-only table writes nothing: save() and update() return false. */
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

    /** Inserts the values put as a new row; they are cleared when it is written. */
    public boolean save() {
        if (readOnly || !checkValid() || !onBeforeSave()) {
            return false;
        }
        ContentValues values = newValues();
        if (!values.containsKey(primaryKey) && !autoIncrement) {
            values.put(primaryKey, String.valueOf(now()));
        }
        // a new row of a shop table belongs to the current shop unless the caller put another
        if (!values.containsKey("nShopID") && containsIgnoreCase(getFieldNames(), "nShopID")) {
            values.put("nShopID", getShopId());
        }
        long row = getDatabase().insert(tableName, null, values);
        if (row == -1) {
            showMessage("insert into " + tableName + " failed");
            return false;
        }
        setRowId(row);
        clearNewValues();
        return true;
    }

    public boolean insert() { return save(); }
    /** Writes the values put as a new row. */
    public boolean commit() { return save(); }
    public boolean execUpdate() { return update(); }
    public void clearValues() { clearNewValues(); }
    /** The row that the next update() writes to. */
    public void setRecordId(String id) { setUpdateWhere(primaryKey + "=?", new String[]{id}); }
    public void setUpdateFlag(int flag) { putNewValue("nUpdateFlag", String.valueOf(flag)); }
    public android.database.sqlite.SQLiteDatabase getDb() { return getDatabase(); }
    public boolean submit() { return save(); }

    public void setUpdateWhere(String where, String[] args) {
        updateWhere = where;
        updateArgs = args;
    }

    /** Writes the values put to the rows of setUpdateWhere, else to the row of the primary key put. */
    public boolean update() {
        if (readOnly) {
            return false;
        }
        ContentValues values = newValues();
        String w = updateWhere;
        String[] args = updateArgs;
        if (w == null) {
            String key = values.getAsString(primaryKey);
            if (key == null) {
                showMessage("no " + primaryKey + " to update");
                return false;
            }
            w = primaryKey + "=?";
            args = new String[]{key};
        }
        values.remove(primaryKey);
        if (values.size() == 0) {
            return false;
        }
        int n = getDatabase().update(tableName, values, w, args);
        updateWhere = null;
        updateArgs = null;
        clearNewValues();
        return n > 0;
    }

    public boolean delete() {
        String w = where != null ? where : primaryKey + "=?";
        String[] args = where != null ? whereArgs : new String[]{getNewValue(primaryKey)};
        return getDatabase().delete(tableName, w, args) > 0;
    }

    public boolean existsWhere(String condition, String[] args) {
        Cursor c = getDatabase().rawQuery("select 1 from " + tableName + " where " + condition + " limit 1", args);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void selectColumns(String columns) { this.columns = columns; }
    /** Whether the query leaves out duplicate rows. */
    public void setDistinct(boolean distinct) { this.distinct = distinct; }
    public void setSelectColumns(String columns) { this.columns = columns; }
    public void setColumns(String columns) { this.columns = columns; }
    /** "count" or "offset,count". */
    public void setLimit(String limit) { setQuerySuffix("limit " + limit); }
    public void setFromTable(String table) { this.fromTable = table; }
    public void setWhere(String where, String[] args) { this.where = where; this.whereArgs = args; }
    public boolean setQueryWhere(String where, String[] args) { setWhere(where, args); return true; }
    public void setWhereWithArgs(String where, String[] args) { setWhere(where, args); }
    public void setOrderBy(String order) { this.order = order; }
    /** Text put after the where clause as it is (an order by, a limit). */
    public void setQuerySuffix(String suffix) { this.suffix = suffix; }
    protected String getUpdateWhere() { return updateWhere; }
    protected String[] getUpdateArgs() { return updateArgs; }

    // ---- the query as a charge or report list builds it: a selection, its group/having/order, a
    // time window (which database is read) and the text of the select ----

    private long rangeStart;
    private long rangeEnd;
    private int queryMode;
    private String groupBy;
    private String having;

    /** The time window of the documents read: query() reads the database of that window. */
    public void setRangeStart(long start) { rangeStart = start; }
    public void setRangeEnd(long end) { rangeEnd = end; }
    /** How the caller reads the rows (1 = a list); kept with the query. */
    public void setQueryMode(int mode) { queryMode = mode; }
    public void setSelectAll(boolean all) { if (all) columns = "*"; }
    /** The where clause of the next query, with its arguments. */
    public void setSelection(String selection, String[] args) { setWhere(selection, args); }
    public String getColumns() { return columns; }
    /** The where clause with its arguments written in (as SQL literals). */
    public String getSelection() { return inline(where, whereArgs); }
    public String getOrderBy() { return order; }
    /** What follows "limit" in the query; null when there is none. */
    public String getLimit() { return suffix != null && suffix.startsWith("limit ") ? suffix.substring(6) : null; }
    /** The database of the documents of start to end. */
    public SQLiteDatabase openDatabase(long start, long end) { return getDatabase(start, end); }

    /**
     * A new query on the table: the selection and its arguments, grouping and order. range, when
     * given, is the time window (start, end in milliseconds) of the database read; it does not
     * filter the rows.
     */
    public void prepareQuery(String[] range, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        columns = "*";
        suffix = null;
        setWhere(selection, selectionArgs);
        this.groupBy = groupBy;
        this.having = having;
        this.order = orderBy;
    }

    /**
     * Like prepareQuery, the selection also limited to rows whose nOperationTime lies from
     * beginTime to endTime (each when given), to rows not yet uploaded when onlyNotUpdated, and to
     * the member's mobile when given.
     */
    public void prepareSearch(String[] range, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
                              String beginTime, String endTime, boolean onlyNotUpdated, String mobile) {
        prepareQuery(range, selection, selectionArgs, groupBy, having, orderBy);
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) args.addAll(java.util.Arrays.asList(selectionArgs));
        StringBuilder w = new StringBuilder(selection == null || selection.trim().isEmpty() ? "1=1" : "(" + selection + ")");
        if (beginTime != null && !beginTime.isEmpty()) { w.append(" and nOperationTime >= ?"); args.add(beginTime); }
        if (endTime != null && !endTime.isEmpty()) { w.append(" and nOperationTime <= ?"); args.add(endTime); }
        if (onlyNotUpdated) w.append(" and nIsUpdated = 0");
        if (mobile != null && !mobile.isEmpty()) { w.append(" and sBPartnerMobile = ?"); args.add(mobile); }
        setWhere(w.toString(), args.toArray(new String[0]));
    }

    /** prepareSearch; currentShopOnly also limits the rows to the signed-in shop. */
    public void prepareSearchWithOption(String[] range, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
                                        String beginTime, String endTime, boolean onlyNotUpdated, String mobile, boolean currentShopOnly) {
        prepareSearch(range, selection, selectionArgs, groupBy, having, orderBy, beginTime, endTime, onlyNotUpdated, mobile);
        if (currentShopOnly) {
            List<String> args = new ArrayList<>(java.util.Arrays.asList(whereArgs));
            args.add(getShopId());
            setWhere(where + " and nShopID = ?", args.toArray(new String[0]));
        }
    }

    /** The where clause that prepareSearch makes of these, with its arguments written in. */
    public String buildWhereClause(String[] range, String selection, String[] selectionArgs, String groupBy, String having,
                                   String orderBy, String beginTime, String endTime, boolean onlyNotUpdated) {
        prepareSearch(range, selection, selectionArgs, groupBy, having, orderBy, beginTime, endTime, onlyNotUpdated, null);
        return getSelection();
    }

    /** The text of the select that query() would run, with the arguments written in. */
    public String buildQuery() {
        StringBuilder sql = new StringBuilder(distinct ? "select distinct " : "select ").append(columns).append(" from ")
                .append(fromTable != null ? fromTable : tableName);
        String w = getSelection();
        if (w != null && !w.trim().isEmpty()) sql.append(" where ").append(w);
        if (groupBy != null && !groupBy.trim().isEmpty()) sql.append(" group by ").append(groupBy);
        if (having != null && !having.trim().isEmpty()) sql.append(" having ").append(having);
        if (order != null && !order.trim().isEmpty()) sql.append(" order by ").append(order);
        if (suffix != null) sql.append(' ').append(suffix);
        return sql.toString();
    }

    private static String inline(String clause, String[] args) {
        if (clause == null || args == null) return clause;
        StringBuilder out = new StringBuilder();
        int a = 0;
        for (char ch : clause.toCharArray()) {
            if (ch == '?' && a < args.length) out.append(android.database.DatabaseUtils.sqlEscapeString(args[a++]));
            else out.append(ch);
        }
        return out.toString();
    }

    /** Runs the select built by selectColumns, setFromTable, setWhere and setOrderBy. */
    public Cursor query() {
        StringBuilder sql = new StringBuilder(distinct ? "select distinct " : "select ").append(columns).append(" from ")
                .append(fromTable != null ? fromTable : tableName);
        if (where != null && !where.trim().isEmpty()) sql.append(" where ").append(where);
        if (groupBy != null && !groupBy.trim().isEmpty()) sql.append(" group by ").append(groupBy);
        if (having != null && !having.trim().isEmpty()) sql.append(" having ").append(having);
        if (order != null && !order.trim().isEmpty()) sql.append(" order by ").append(order);
        if (suffix != null) sql.append(' ').append(suffix);
        return (rangeStart != 0 || rangeEnd != 0 ? getDatabase(rangeStart, rangeEnd) : getDatabase()).rawQuery(sql.toString(), whereArgs);
    }

    public Cursor executeQuery() { return query(); }

    public void beginTransaction() { getDatabase().beginTransaction(); }
    public void setTransactionSuccessful() { getDatabase().setTransactionSuccessful(); }
    public void endTransaction() { getDatabase().endTransaction(); }

    /** Puts the cursor's current row into the table's values (as text). */
    public static void fromCursor(Cursor cursor, TableSchema table) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            table.putNewValue(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
        }
    }

    public static void fillFromCursor(Cursor cursor, TableSchema table) { fromCursor(cursor, table); }
    public static void fillFromCursor(Cursor cursor, TableDef row) { fillRow(cursor, row); }
    public static void fromCursor(Cursor cursor, TableDef row) { fillRow(cursor, row); }

    /** Reads the cursor's current row into the definition's fields. */
    public static <T extends TableDef> T fillRow(Cursor cursor, T row) {
        for (String name : row.values.keySet()) {
            int i = cursor.getColumnIndex(name);
            if (i >= 0) row.values.put(name, cursor.isNull(i) ? null : cursor.getString(i));
        }
        return row;
    }

    public static <T extends TableDef> T readRow(Cursor cursor, T row) { return fillRow(cursor, row); }

    public static Column<Long> longColumn(String name) { return Column.ofLong(name); }
    public static Column<Integer> intColumn(String name) { return Column.intColumn(name); }
    public static Column<Double> doubleColumn(String name) { return Column.ofDouble(name); }
    public static Column<String> stringColumn(String name) { return Column.ofString(name); }

    /** A column: its name and the type of its values. */
    public static class Column<T> {
        private final String name;
        private final Class<T> type;

        public Column(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        public String getName() { return name; }
        public Class<T> getType() { return type; }

        public static Column<Long> ofLong(String name) { return new Column<>(name, Long.class); }
        public static Column<Double> ofDouble(String name) { return new Column<>(name, Double.class); }
        public static Column<String> ofString(String name) { return new Column<>(name, String.class); }
        public static Column<Long> longColumn(String name) { return ofLong(name); }
        public static Column<Integer> intColumn(String name) { return new Column<>(name, Integer.class); }
        public static Column<Double> doubleColumn(String name) { return ofDouble(name); }
        public static Column<String> stringColumn(String name) { return ofString(name); }

        @Override
        public String toString() { return name; }
    }

    /** The values of one row of a table, by column. */
    public static class TableDef {
        protected final String table;
        protected final Map<String, String> values = new LinkedHashMap<>();

        @SuppressWarnings("rawtypes")
        public TableDef(String table, Collection<? extends Column> columns) {
            this.table = table;
            for (Column c : columns) values.put(c.getName(), null);
        }

        public TableDef(TableDef other) {
            this.table = other.table;
            this.values.putAll(other.values);
        }

        public String getTable() { return table; }
        public Map<String, String> toMap() { return values; }

        public <T> Field<T> field(Column<T> column) { return new Field<>(this, column); }
        public <T> Field<T> getField(Column<T> column) { return field(column); }
        public <T> T get(Column<T> column) { return field(column).getValue(); }

        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getValue() != null) cv.put(e.getKey(), e.getValue());
            }
            return cv;
        }
    }

    /** One column of a row. */
    public static class Field<T> {
        private final TableDef row;
        private final Column<T> column;

        Field(TableDef row, Column<T> column) {
            this.row = row;
            this.column = column;
        }

        public void setValue(Object value) {
            row.values.put(column.getName(), value == null ? null : String.valueOf(value));
        }

        public String getString() { return row.values.get(column.getName()); }

        public T getValue() {
            String s = getString();
            if (s == null) return null;
            Class<T> t = column.getType();
            Object v;
            if (t == Long.class) v = (long) Double.parseDouble(s);
            else if (t == Integer.class) v = (int) Double.parseDouble(s);
            else if (t == Double.class) v = Double.parseDouble(s);
            else v = s;
            return t.cast(v);
        }
    }
}
