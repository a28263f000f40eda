/*
 * Stores and reads member balance charge rows in T_BPARTNER_CHARGEDOC, using the query and
 * row-staging machinery inherited from TableSchema. Insert methods stage one value per column with
 * put and finish with save. The insertChargeWithRecord overloads fill in defaults one step at a
 * time until they reach insertChargeRecord, which also copies each staged value into a
 * ChargeRecord the caller supplies. Query methods either set base-class state (selection, columns,
 * order, range) and then call query, buildQuery or buildSelectSql, or run hand-written SQL on
 * getDatabase, openDatabase or BaseModel.sharedDatabase. The instance keeps those settings between
 * calls, so a method's setup calls must run before the query call that reads them. Upload state is
 * kept in nIsUpdated, where 0 means pending, and in nUpdateFlag, which the marking statements
 * raise by 2.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixsalia.db.cursor.BaseModel;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.BpartnerDocEntity;
import com.ixsalia.db.entity.SearchCondition;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.log.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The column constants below are what ALL_COLUMNS and ChargeRecord are built from. Much of the SQL
 * in this class names the columns as literal strings, so renaming a column means changing both the
 * constant and those strings.
 */
public class BPartnerChargeDao extends TableSchema {

    /**
     * Row key. findById, markUpdated, hubWriteDb and deleteById all match on it, and
     * insertChargeRow always writes it, while the other insert paths leave it null when no usable
     * row ID is given.
     */
    public static final TableSchema.Column<Long> ID = TableSchema.Column.ofLong("_id");
    public static final TableSchema.Column<Long> PARTNER_ID = TableSchema.Column.ofLong("nBPartnerID");//会员ID
    public static final TableSchema.Column<String> PARTNER_NUMBER = TableSchema.Column.ofString("sBPartnerNumber");//会员号
    public static final TableSchema.Column<String> PARTNER_MOBILE = TableSchema.Column.ofString("sBPartnerMobile");//会员电话
    public static final TableSchema.Column<String> PARTNER_NAME = TableSchema.Column.ofString("sBPartnerName");//会员名称
    public static final TableSchema.Column<Long> CHARGE_TYPE = TableSchema.Column.ofLong("nChargeType");//充值类型
    public static final TableSchema.Column<Double> OLD_AMOUNT = TableSchema.Column.ofDouble("fOldAmount");//原有金额（充值前的金额）
    public static final TableSchema.Column<Double> CHARGE_AMOUNT = TableSchema.Column.ofDouble("fChargeAmount");//充值金额
    public static final TableSchema.Column<Double> NEW_AMOUNT = TableSchema.Column.ofDouble("fNewAmount");//新金额(充值后的金额)
    public static final TableSchema.Column<Long> DATE_TIME = TableSchema.Column.ofLong("nDateTime");//生成该会员记录的时间
    public static final TableSchema.Column<String> TEXT = TableSchema.Column.ofString("sText");//编号，每一批流的编号相同
    /**
     * Inserts write 0. markUpdated, markSyncedByText, markUpdatedByTimes and hubWriteDb with used
     * set all compute case when null then 2 else value+2, so a flag of 3 becomes 5 and a null flag
     * becomes 2.
     */
    public static final TableSchema.Column<Long> UPDATE_FLAG = TableSchema.Column.ofLong("nUpdateFlag");
    public static final TableSchema.Column<Long> SHOP_ID = TableSchema.Column.ofLong("nShopID");//店铺ID
    public static final TableSchema.Column<Long> USER_ID = TableSchema.Column.ofLong("nUserID");//员工ID
    /**
     * Inserts write 0 and the findPending methods select only rows with 0. markSyncedByText and
     * markUpdatedByTimes set it to 1, while markUpdated and hubWriteDb with used set put it back
     * to 0.
     */
    public static final TableSchema.Column<Long> IS_UPDATED = TableSchema.Column.ofLong("nIsUpdated");//是否已上传服务器
    public static final TableSchema.Column<Long> OPERATION_TIME = TableSchema.Column.ofLong("nOperationTime");//创建时间（和nDateTime可能是一样的）
    public static final TableSchema.Column<String> PLATFORM = TableSchema.Column.ofString("sPlatform");//平台名称
    public static final TableSchema.Column<Double> RECEIVED = TableSchema.Column.ofDouble("fReceived");//充值实收	真实收到客户的金额

    /**
     * Every insert path fills this from vipEntity.belongShopID, not from a warehouse argument.
     */
    public static final TableSchema.Column<Long> WAREHOUSE_ID = TableSchema.Column.ofLong("nWarehouseID");
    /**
     * markUpdated sets this to 1. sumDailyConsume counts only rows where it is null or the empty
     * string, so marking a row here removes it from the daily totals.
     */
    public static final TableSchema.Column<String> SPARE_TEXT_1 = TableSchema.Column.ofString("sSpareField1");
    public static final TableSchema.Column<String> SPARE_TEXT_2 = TableSchema.Column.ofString("sSpareField2");
    public static final TableSchema.Column<String> SPARE_TEXT_3 = TableSchema.Column.ofString("sSpareField3");
    public static final TableSchema.Column<String> SPARE_TEXT_4 = TableSchema.Column.ofString("sSpareField4");
    public static final TableSchema.Column<String> SPARE_TEXT_5 = TableSchema.Column.ofString("sSpareField5");
    /**
     * Inserts write member_points here, and the list queries read it back as
     * ifnull(nSpareField1,0) aliased as points.
     */
    public static final TableSchema.Column<Long> SPARE_INT_1 = TableSchema.Column.ofLong("nSpareField1");//积分
    /**
     * Insert arguments named spareLong2 land here. The value 10006, as well as null or 0, controls
     * both whether insertChargeRecord adds the charge to the balance and the sign of fChargeAmount
     * in the list queries.
     */
    public static final TableSchema.Column<Long> SPARE_INT_2 = TableSchema.Column.ofLong("nSpareField2");
    public static final TableSchema.Column<Long> SPARE_INT_3 = TableSchema.Column.ofLong("nSpareField3");
    public static final TableSchema.Column<Long> SPARE_INT_4 = TableSchema.Column.ofLong("nSpareField4");
    /**
     * hubWriteDb writes the text 1 or 0 here.
     */
    public static final TableSchema.Column<Long> SPARE_INT_5 = TableSchema.Column.ofLong("nSpareField5");
    public static final TableSchema.Column<Double> SPARE_AMOUNT_1 = TableSchema.Column.ofDouble("fSpareField1");
    public static final TableSchema.Column<Double> SPARE_AMOUNT_2 = TableSchema.Column.ofDouble("fSpareField2");
    /**
     * Inserts store a points total here. insertChargeRecord writes points plus member_points,
     * insertChargeWithUser writes vipEntity.point alone, and insertChargeRow writes its points
     * argument.
     */
    public static final TableSchema.Column<Double> SPARE_AMOUNT_3 = TableSchema.Column.ofDouble("fSpareField3");
    public static final TableSchema.Column<Double> SPARE_AMOUNT_4 = TableSchema.Column.ofDouble("fSpareField4");
    public static final TableSchema.Column<Double> SPARE_AMOUNT_5 = TableSchema.Column.ofDouble("fSpareField5");

    /**
     * Binds this DAO to T_BPARTNER_CHARGEDOC. getTableName then returns that name to
     * buildSelectSql, markUpdated, markSyncedByText and hubWriteDb.
     */
    public BPartnerChargeDao(Context context) {
        super(context);
        setTableName("T_BPARTNER_CHARGEDOC");
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
    }


    /**
     * Column list handed to every ChargeRecord. Java runs static initialisers in textual order, so
     * this block must stay below the constant declarations, or it would collect null entries.
     */
    public static final Collection<TableSchema.Column> ALL_COLUMNS;
    static {
        ArrayList<TableSchema.Column> columnArrayList = new ArrayList<>();
        columnArrayList.add(ID);
        columnArrayList.add(PARTNER_ID);
        columnArrayList.add(PARTNER_NUMBER);
        columnArrayList.add(PARTNER_MOBILE);
        columnArrayList.add(PARTNER_NAME);
        columnArrayList.add(CHARGE_TYPE);
        columnArrayList.add(OLD_AMOUNT);
        columnArrayList.add(CHARGE_AMOUNT);
        columnArrayList.add(NEW_AMOUNT);
        columnArrayList.add(DATE_TIME);
        columnArrayList.add(TEXT);
        columnArrayList.add(UPDATE_FLAG);
        columnArrayList.add(SHOP_ID);
        columnArrayList.add(USER_ID);
        columnArrayList.add(IS_UPDATED);
        columnArrayList.add(OPERATION_TIME);
        columnArrayList.add(PLATFORM);
        columnArrayList.add(RECEIVED);
        columnArrayList.add(WAREHOUSE_ID);
        columnArrayList.add(SPARE_TEXT_1);
        columnArrayList.add(SPARE_TEXT_2);
        columnArrayList.add(SPARE_TEXT_3);
        columnArrayList.add(SPARE_TEXT_4);
        columnArrayList.add(SPARE_TEXT_5);
        columnArrayList.add(SPARE_INT_1);
        columnArrayList.add(SPARE_INT_2);
        columnArrayList.add(SPARE_INT_3);
        columnArrayList.add(SPARE_INT_4);
        columnArrayList.add(SPARE_INT_5);
        columnArrayList.add(SPARE_AMOUNT_1);
        columnArrayList.add(SPARE_AMOUNT_2);
        columnArrayList.add(SPARE_AMOUNT_3);
        columnArrayList.add(SPARE_AMOUNT_4);
        columnArrayList.add(SPARE_AMOUNT_5);
        // Wrapped as read-only, so every ChargeRecord shares one list that cannot be changed.
        ALL_COLUMNS = Collections.unmodifiableCollection(columnArrayList);
    }
    /**
     * Typed holder for one table row. TableSchema.readRow fills it in the find methods, and
     * insertChargeRecord sets its fields one by one while staging the insert.
     */
    public static class ChargeRecord extends TableSchema.TableDef {
        public ChargeRecord() {
            super("T_BPARTNER_CHARGEDOC", BPartnerChargeDao.ALL_COLUMNS);
        }

        /**
         * Builds a record from another one through the TableDef copy constructor.
         */
        public ChargeRecord(ChargeRecord fieldSet) {
            super(fieldSet);
        }
    }


    /**
     * insertChargeRecord and insertChargeRow call this method. insertChargeWithUser calls
     * super.save directly, so any logic added here would not reach that path.
     */
    @Override
    public boolean save(){
        return super.save();
    }

    //插入充值记录
    public boolean insertCharge(long lBPartnerID, double currentCharge, long nChargeType, double fReceived, String text, String lRowID, int member_points, long spareLong2, long spareLong3, @NonNull VipEntity vipEntity) {
        // Passes a null user ID, so the stored nUserID falls back to getUserId.
        return insertChargeWithUser(lBPartnerID, currentCharge, nChargeType, fReceived, text, lRowID, member_points, spareLong2, spareLong3, vipEntity, (String) null);
    }

    //查询充值的流水信息
    public Cursor queryCharges(String[] start, String len, String[] nChargeType,
                               String fReceived, String sSpareField1, String nSpareField2) {

        // Sets up the base-class query from the arguments. The range is then set again from start,
        // which must hold at least two numeric strings, or Long.valueOf or the array index throws.
        super.prepareQuery(start, len, nChargeType,
                fReceived, sSpareField1, nSpareField2);
        if (start != null) {
            long rangeStart = Long.valueOf(start[0]);
            this.setRangeStart(rangeStart);
            long rangeEnd = Long.valueOf(start[1]);
            this.setRangeEnd(rangeEnd);
        }
        this.setQueryMode(1);
        // fIncrementAmount is charge minus received, so a 120 charge with 100 received gives 20.
        // The case expression keeps fChargeAmount as stored when nSpareField2 is 10006, null or 0,
        // and otherwise returns the negated received amount, so 50 received becomes -50. Besides
        // the columns of getQuerySql, this list also adds nDateTime and fSpareField5.
        super.setColumns("_id,nOperationTime,fOldAmount,fNewAmount,fReceived,sBPartnerNumber,sBPartnerName," +
                "nChargeType,nSpareField2,nSpareField3,fReceived,(fChargeAmount-fReceived) as fIncrementAmount," +
                "ifnull(nSpareField1,0) as points," +
                "case when nSpareField2=10006 or nSpareField2 is null or nSpareField2=0 then fChargeAmount else -fReceived  end " +
                "fChargeAmount,fSpareField3,nDateTime,fSpareField5");
        // Newest operation time first. The result is a cursor, and the caller has to close it.
        super.setOrderBy(" nOperationTime  desc ");
        return super.query();
    }


    //主单凭证会员详情
    public Cursor queryChargeDetail(long lBPartnerID, long lRowID) throws Exception {
        // Left join on t_user, so the charge row still comes back with null sUserName and
        // sUserPhone when nUserID matches no user. The row is picked by _id and the current shop.
        // lBPartnerID only chooses which database openDatabase returns.
        String sql = "select" +
                " t_bpartner_chargedoc.sBPartnerNumber as sBPartnerNumber," +
                "t_bpartner_chargedoc.sBPartnerMobile as sBPartnerMobile, " +
                "t_bpartner_chargedoc.nSpareField5 as nSpareField5, " +
                "t_bpartner_chargedoc.sBPartnerName as sBPartnerName, " +
                "t_bpartner_chargedoc.fOldAmount as fOldAmount, " +
                " t_bpartner_chargedoc.fNewAmount as fNewAmount, " +
                " t_bpartner_chargedoc.sText as sText, " +
                " t_bpartner_chargedoc.fReceived as fReceived, " +
                " t_bpartner_chargedoc.fChargeAmount as fChargeAmount, " +
                " t_bpartner_chargedoc.fChargeAmount -  t_bpartner_chargedoc.fReceived as fIncrementAmount, " +
                " t_bpartner_chargedoc.nOperationTime as nOperationTime, " +
                "  t_bpartner_chargedoc.nChargeType nChargeType , t_bpartner_chargedoc.fSpareField3 fSpareField3 ," +
                "t_bpartner_chargedoc.nSpareField1 nSpareField1,t_user.sUserName as sUserName, " +
                "  t_user.sUserPhone as sUserPhone " +
                " from t_bpartner_chargedoc left join t_user on t_bpartner_chargedoc.nUserID =t_user._id " +
                " where t_bpartner_chargedoc._id =" + lRowID + " and t_bpartner_chargedoc.nShopID=" + getShopId();
        // Returns an open cursor, and the caller must close it.
        return openDatabase(lBPartnerID, lBPartnerID).rawQuery(sql, null);
    }


    /**
     * Same setup as queryCharges but without the range parsing, query mode, nDateTime and
     * fSpareField5. It returns SQL text from buildSelectSql instead of running it, and that text
     * can be null.
     */
    public String getQuerySql(String[] start, String len, String[] nChargeType,
                              String fReceived, String sSpareField1, String nSpareField2) throws Exception {
        super.prepareQuery(start, len, nChargeType,
                fReceived, sSpareField1, nSpareField2);
        super.setColumns("_id,nOperationTime,fOldAmount,fNewAmount,fReceived,sBPartnerNumber,sBPartnerName," +
                "nChargeType,nSpareField2,nSpareField3,fReceived,(fChargeAmount-fReceived) as fIncrementAmount," +
                "ifnull(nSpareField1,0) as points," +
                "case when nSpareField2=10006 or nSpareField2 is null or nSpareField2=0 then fChargeAmount else -fReceived  end " +
                "fChargeAmount,fSpareField3");
        super.setOrderBy(" nOperationTime  desc ");
        return buildSelectSql();
    }


    /**
     * Reads fChargeAmount from one row of type 370011 for this partner in the current shop. It
     * does not sum several rows, and with no ORDER BY, SQLite decides which matching row comes
     * first.
     */
    public double getChargeAmount(long lBPartnerID) throws Exception {
        double charge = 0;
        String sql = "select fChargeAmount" +
                " from t_bpartner_chargedoc " +
                "where " +
                " nChargeType=370011 and " +
                "nBPartnerID=" + lBPartnerID + " and " +
                "t_bpartner_chargedoc.nShopID=" + getShopId();
        Cursor cursor = getDatabase().rawQuery(sql, null);
        // With no matching row, the method returns 0.
        if (cursor.moveToNext()) {
            charge = cursor.getDouble(cursor.getColumnIndex("fChargeAmount"));
        }
        cursor.close();
        return charge;
    }


    /**
     * Start and end both get the same value, so the range covers a single value.
     */
    public void setPageRange(long page) {
        setRangeStart(page);
        setRangeEnd(page);
    }

    /** The member charge rows carry no deletion flag (T_BPARTNER_CHARGEDOC): every row counts either way. */
    public void setIncludeDeleted(boolean includeDeleted) {
    }

    /**
     * Sets only the range start and leaves the end as it was.
     */
    public void setPageSize(long page) {
        setRangeStart(page);
    }

    //根据已设置的表名、字段、条件、排序和条数拼出查询语句
    public String buildSelectSql() {
        String tableName = getTableName();
        if (tableName.equals("")) {
            new Exception("no sSqlModelTableName").printStackTrace();
            return null;
        }
        String fieldNames = getColumns();
        if (fieldNames == null || fieldNames.equals(null) || fieldNames.length() == 0) {
            new Exception("no Column Names").printStackTrace();
            return null;
        }
        String strSelect = "select " + fieldNames + " from " + tableName;

        String strSelection = getSelection();
        // A null or empty selection leaves out the where clause. Here the local named start holds
        // the where text, nChargeType holds the order text and sSpareField1 holds the limit text.
        String start = strSelection == null ? "" : strSelection;
        if (!start.equals("")) {
            start = " where " + start;
        }

        String len = getOrderBy();
        String nChargeType = len == null ? "" : len;
        if (!nChargeType.equals("")) {
            nChargeType = " order by " + nChargeType;
        }

        String fReceived = getLimit();
        String sSpareField1 = fReceived == null ? "" : fReceived;
        if (!sSpareField1.equals("")) {
            sSpareField1 = " limit " + sSpareField1;
        }

        // Parts are joined with single spaces, so columns _id, selection nShopID=1 and order
        // nOperationTime desc give select _id from T_BPARTNER_CHARGEDOC, then where nShopID=1,
        // then order by nOperationTime desc. SQLite ignores the extra blanks.
        return strSelect + " "+start+" " + nChargeType + " " + sSpareField1;
    }

    /**
     * 按 _id 将 sSpareField1 置为 1，并标记为待上传。
     */
    public boolean markUpdated(String sText) {
        // The argument named sText is bound to _id, not to the sText column. The statement sets
        // sSpareField1 to 1, which drops the row from sumDailyConsume, sets nIsUpdated to 0 so the
        // row is uploaded again, and adds 2 to nUpdateFlag.
        String updateSQL = "UPDATE " + getTableName() + " set sSpareField1 = 1 , nIsUpdated = 0  " +
                ", nUpdateFlag= case when nUpdateFlag is null then 2 else nUpdateFlag+2 end   " +
                "Where _id = ? and nShopID = ?";

        // Runs on BaseModel.sharedDatabase rather than getDatabase. It always returns true, so a
        // failure only shows up as an exception thrown by execSQL.
        BaseModel.sharedDatabase.execSQL(updateSQL, new Object[]{sText, getShopId()});
        return true;
    }


    //根据ID删除一条充值流水
    public void deleteById(String charge_id) {
        // Matches _id alone, with no nShopID condition.
        String deleteChargeSql = "delete from t_bpartner_chargedoc where _id=?";
        try {
            // Exceptions are printed and swallowed, so the caller cannot tell a failed delete from
            // one that matched no row.
            getDatabase().execSQL(deleteChargeSql, new Object[]{charge_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only builds the SQL text. timeStamp is placed between single quotes as given rather than
     * bound, and the shop filter comes from getShopId.
     */
    public String buildSelectByText(String timeStamp) {
        String sql = "select " +
                "t_bpartner_chargedoc.fNewAmount," +
                "t_bpartner_chargedoc.fOldAmount," +
                "t_bpartner_chargedoc.fChargeAmount," +
                "t_bpartner_chargedoc.nWarehouseID," +
                "t_bpartner_chargedoc.nBPartnerID," +
                "t_bpartner_chargedoc._id," +
                "t_bpartner_chargedoc.nSpareField2," +
                "t_bpartner_chargedoc.nChargeType," +
                "t_bpartner_chargedoc.fSpareField5," +
                "t_bpartner_chargedoc.fSpareField4" +
                " from t_bpartner_chargedoc where t_bpartner_chargedoc.sText='" + timeStamp + "'" +
                " and t_bpartner_chargedoc.nShopID=" + getShopId();
        return sql;
    }

    /*
        根据sText查询出来的数据集
     */
    public ArrayList<ChargeRecord> findByText(String sText) {
        // Selects every column, and the bound selection stays on the instance after this call
        // returns.
        this.setSelectAll(true);
        this.setSelection("sText = ? and nShopID = ? ", new String[]{sText, getShopId()});
        // A null cursor is turned into a NullPointerException. Otherwise each row is read into a
        // new ChargeRecord, and an empty result gives an empty list.
        Cursor cursor = query();
        if (cursor == null) {
            throw new NullPointerException("wrong sql");
        }
        ArrayList<ChargeRecord> result = new ArrayList<ChargeRecord>();
        while (cursor.moveToNext()) {
            ChargeRecord member = new ChargeRecord();//创建表的一行记录
            TableSchema.readRow(cursor, member);
            result.add(member);
        }
        cursor.close();
        return result;

    }

    /*
            根据rowID查询出来的记录
     */
    public ArrayList<BPartnerChargeDao.ChargeRecord> findById(String rowID) {
        // Same read loop as findByText, but keyed on _id within the current shop, so the list
        // normally has zero or one entry.
        this.setSelectAll(true);

        this.setSelection("_id = ? and nShopID = ?", new String[]{rowID, getShopId()});

        Cursor cursor = query();

        if (cursor == null) {
            throw new NullPointerException("cursor is null");
        }
        ArrayList<BPartnerChargeDao.ChargeRecord> result = new ArrayList<BPartnerChargeDao.ChargeRecord>();
        while (cursor.moveToNext()) {
            BPartnerChargeDao.ChargeRecord member = new BPartnerChargeDao.ChargeRecord();//创建表的一行记录
            TableSchema.readRow(cursor, member);
            result.add(member);
        }
        cursor.close();
        return result;

    }


    public ArrayList<ChargeRecord> findPendingByText(String sText) {
        this.setSelectAll(true);

        // nIsUpdated=0 limits the result to rows of this sText that have not been marked as
        // uploaded.
        this.setSelection("sText = ? and nShopID = ? and nIsUpdated=0", new String[]{sText, getShopId()});

        Cursor cursor = query();

        if (cursor == null) {
            throw new NullPointerException("cursor is null");
        }
        ArrayList<ChargeRecord> result = new ArrayList<ChargeRecord>();
        while (cursor.moveToNext()) {
            ChargeRecord member = new ChargeRecord();
            TableSchema.readRow(cursor, member);
            result.add(member);
        }
        cursor.close();
        return result;
    }

    /**
     * Stages and saves one charge row straight from a VipEntity without filling a ChargeRecord.
     * Unlike insertChargeRecord, it always adds the charge to the balance.
     */
    public boolean insertChargeWithUser(long lBPartnerID, double currentCharge, long nChargeType, double fReceived, String text, String lRowID, int member_points, long spareLong2, long spareLong3, @NonNull VipEntity vipEntity, String mUserId) {
        // The literal text null and the empty string both count as no row ID.
        if ("".equals(lRowID) || "null".equals(lRowID)) {
            lRowID = null;
        }
        double earlyLBPartnerCharge = vipEntity.balance;

        put("_id", lRowID);// 充值记录ID
        put("nBPartnerID", "" + lBPartnerID);
        put("sBPartnerNumber", vipEntity.card);
        put("sBPartnerMobile", vipEntity.phone);
        put("sBPartnerName", vipEntity.name);
        put("fOldAmount", "" + vipEntity.balance);
        // Only a non-empty user ID that parses above zero is staged at this point. The later
        // nUserID put repeats the same test and falls back to getUserId.
        if (!TextUtils.isEmpty(mUserId) && StringUtils.instance.toDouble(mUserId) > 0.0) {
            put("nUserID", mUserId);
        }
        put("nChargeType", "" + nChargeType);
        put("fChargeAmount", "" + currentCharge);

        // New balance is the old balance plus this charge, whatever spareLong2 is, so a balance of
        // 50 with a charge of 30 stores fNewAmount 80.
        earlyLBPartnerCharge = earlyLBPartnerCharge + currentCharge;

        put("fNewAmount", "" + earlyLBPartnerCharge);
        // nDateTime and nOperationTime come from separate clock reads, so they can differ by a few
        // milliseconds.
        put("nDateTime", "" + System.currentTimeMillis());
        put("sText", text);
        put("nUpdateFlag", "0");
        put("nShopID", getShopId());
        put("nUserID", !TextUtils.isEmpty(mUserId) && StringUtils.instance.toDouble(mUserId) > 0.0 ? mUserId : getUserId());
        put("nIsUpdated", "0");
        put("nOperationTime", "" + System.currentTimeMillis());
        put("sPlatform", "");
        put("fReceived", "" + fReceived);
        put("nSpareField1", "" + member_points);
        put("nSpareField2", "" + spareLong2);

        // nSpareField3 is staged only when spareLong3 is non-zero.
        if (spareLong3 != 0)
            put("nSpareField3", "" + spareLong3);
        put("nWarehouseID", "" + vipEntity.belongShopID);
        long temp = vipEntity.point;

        // fSpareField3 receives vipEntity.point as a whole-number string and does not add
        // member_points.
        put(SPARE_AMOUNT_3.getName(), "" + temp);

        put("fSpareField2", "0");
        // fSpareField4 and fSpareField5 both receive chargeGrantAmount, and fSpareField2 is fixed
        // at 0.
        put("fSpareField4", "" + vipEntity.chargeGrantAmount);
        put("fSpareField5", "" + vipEntity.chargeGrantAmount);


        // Calls super.save, so it skips this class's save override.
        return super.save();
    }


    public String queryPointsSql(String[] start, String len, String[] nChargeType, String fReceived, String sPlatform, String _id, String sBPartnerMobile) throws Exception {

        // The trailing nulls and false are fixed option arguments to prepareSearch, and
        // sBPartnerMobile is passed last.
        super.prepareSearch(start, len, nChargeType, fReceived, sPlatform, _id, null, null, false, sBPartnerMobile);
        // Only points, partner and time are selected, and the method returns the SQL text built by
        // buildQuery.
        super.setColumns(" ifnull(nSpareField1,0) as points,nBPartnerID,nOperationTime");

        super.setOrderBy(" nOperationTime  desc ");
        return super.buildQuery();
    }
    /**
     * Runs the same search as queryPointsSql but returns a cursor, which the caller must close. It
     * leaves out nOperationTime yet still sorts by it, which SQLite allows.
     */
    public Cursor queryPoints(String[] start, String len, String[] nChargeType,
                              String fReceived, String sSpareField1, String nSpareField2
            , String fSpareField4) {

        prepareSearch(start, len, nChargeType, fReceived, sSpareField1, nSpareField2, null, null, false, fSpareField4);
        super.setColumns(" ifnull(nSpareField1,0) as points,nBPartnerID");
        super.setOrderBy(" nOperationTime  desc ");
        return super.query();
    }

    /**
     * Same columns and order as getQuerySql, but the text is built by the base class buildQuery
     * rather than buildSelectSql.
     */
    public String getQueryString(String[] start, String len, String[] nChargeType, String fReceived, String sSpareField1, String nSpareField2) throws Exception {

        super.prepareQuery(start, len, nChargeType, fReceived, sSpareField1, nSpareField2);

        super.setColumns("_id,nOperationTime,fOldAmount,fNewAmount,fReceived,sBPartnerNumber,sBPartnerName,nChargeType,nSpareField2" +
                ",nSpareField3,fReceived,(fChargeAmount-fReceived) as fIncrementAmount,ifnull(nSpareField1,0) as points," +
                "case when nSpareField2=10006 or nSpareField2 is null or nSpareField2=0 then fChargeAmount " +
                "else -fReceived  end fChargeAmount,fSpareField3");

        super.setOrderBy(" nOperationTime  desc ");
        return super.buildQuery();
    }

    /**
     * Builds the list query from a SearchCondition. The range must be null or hold two numeric
     * strings, or Long.valueOf or the array index throws.
     */
    public String buildListSql(SearchCondition req) throws Exception {
        String[] start = req.getRange();
        if (start != null) {
            long rangeStart = Long.valueOf(start[0]);
            this.setRangeStart(rangeStart);
            long rangeEnd = Long.valueOf(start[1]);
            this.setRangeEnd(rangeEnd);
        }

        // Passes the whole condition to prepareSearchWithOption with the extra flag set to true.
        super.prepareSearchWithOption(req.getRange(), req.getCondition(), req.getConditionArgs(),
                req.getGroupBy(), req.getHaving(), req.getSortOrder(),
                req.getBeginTime(), req.getEndTime(), req.isUpdate(),
                req.getMobile(), true);

        // Nested case: rows whose nSpareField2 is 10006, null or 0 keep fChargeAmount. Other rows
        // keep it only for types 370004, 370010, 370011 and 370018, and the rest show the negated
        // received amount, so nSpareField2 2 with type 370007 and 40 received gives -40.
        super.setColumns("_id,nWarehouseID,nBPartnerID,nOperationTime,fOldAmount" +
                ",fNewAmount,fReceived,sBPartnerNumber,sBPartnerName,nChargeType,nSpareField2" +
                ",nSpareField3,fReceived,(fChargeAmount-fReceived) as fIncrementAmount,ifnull(nSpareField1,0) as points,sSpareField5" +
                ",case when nSpareField2=10006 or nSpareField2 is null " +
                "or nSpareField2=0 " +
                "then fChargeAmount " +

                "else (case when nChargeType=370004 or nChargeType=370010 or nChargeType=370011 or nChargeType=370018 then fChargeAmount else -fReceived end ) " +
                "" +

                "end fChargeAmount,nUserID,sBPartnerMobile,sSpareField5" +
                ",nDateTime,sText");

        // Sorted by nDateTime, while the other list queries sort by nOperationTime. The result of
        // buildSelectSql can be null.
        super.setOrderBy(" nDateTime desc ");
        return buildSelectSql();
    }

    public Cursor queryCursorByFilter(String[] start, String len, String[] nChargeType, String fReceived, String sSpareField1, String nSpareField2, String fSpareField4, String fSpareField5, boolean update) {
        // The where text comes from buildWhereClause and is added to the statement as it is.
        String filterExpression = buildWhereClause(start, len, nChargeType, fReceived, sSpareField1, nSpareField2,
                fSpareField4, fSpareField5, update);
        StringBuilder sb = new StringBuilder();
        Cursor cursor = null;
        try {
            sb.append("SELECT nSpareField2,nSpareField3,nOperationTime FROM T_BPARTNER_CHARGEDOC where " + filterExpression);
            sb.append(" ORDER BY nOperationTime  desc ");
            // Any exception while building or running the query is printed, and the method then
            // returns null. Callers must check for null and close the cursor.
            cursor = getDatabase().rawQuery(sb.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * 新增会员充值数据，同时把写入的值填进 chargeRecord
     * @param lBPartnerID                   bPartnerId
     * @param currentCharge                 充值金额
     * @param nChargeType                   操作行为
     * @param fReceived                     实收金额
     * @param text                          流水号
     * @param lRowID                        rowId
     * @param member_points                 积分
     */
    public boolean insertChargeWithRecord(
            long lBPartnerID,
            double currentCharge,
            long nChargeType,
            double fReceived,
            String text,
            String lRowID,
            int member_points,
            long spareLong2,
            long spareLong3,
            @NonNull VipEntity vipEntity,
            @NonNull ChargeRecord chargeRecord) {
        // Forwards with a null user ID, so getUserId supplies nUserID.
        return insertChargeWithRecordUser(lBPartnerID, currentCharge, nChargeType, fReceived, text, lRowID, member_points, spareLong2, spareLong3, vipEntity, chargeRecord, null);
    }

    public boolean insertChargeWithRecordUser(
            long lBPartnerID,
            double currentCharge,
            long nChargeType,
            double fReceived,
            String text,
            String lRowID,
            int member_points,
            long spareLong2,
            long spareLong3,
            @NonNull VipEntity vipEntity,
            @NonNull ChargeRecord chargeRecord,
            String mUserId) {
        // Uses the member's current vipEntity.point as the base points.
        return insertChargeWithRecordPoints(lBPartnerID, currentCharge, nChargeType, fReceived, text, lRowID, member_points, spareLong2, spareLong3, vipEntity, chargeRecord, mUserId, vipEntity.point);
    }

    public boolean insertChargeWithRecordPoints(
            long lBPartnerID,
            double currentCharge,
            long nChargeType,
            double fReceived,
            String text,
            String lRowID,
            int member_points,
            long spareLong2,
            long spareLong3,
            @NonNull VipEntity vipEntity,
            @NonNull ChargeRecord chargeRecord,
            String mUserId,
            long points) {
        // The three spare amounts default to 0.0, so fSpareField2, fSpareField4 and fSpareField5
        // are stored as 0.0.
        return insertChargeRecord(lBPartnerID, currentCharge, nChargeType, fReceived, text, lRowID, member_points, spareLong2, spareLong3, vipEntity, chargeRecord, mUserId, points, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Core insert. Each value is staged with put and also set on chargeRecord, so the caller ends
     * up with a typed copy of the row without reading it back. nWarehouseID is the only staged
     * value that is not copied into the record.
     */
    public boolean insertChargeRecord(
            long lBPartnerID,
            double currentCharge,
            long nChargeType,
            double fReceived,
            String text,
            String lRowID,
            int member_points,
            long spareLong2,
            long spareLong3,
            @NonNull VipEntity vipEntity,
            @NonNull ChargeRecord chargeRecord, String mUserId, long points,
            double spareAmount2, double spareAmount4, double spareAmount5) {

        //如果没有ID，当成null处理
        if ("".equals(lRowID) || "null".equals(lRowID)) {
            lRowID = null;
        }
        // A row ID given here must be an integer string, since Long.valueOf parses it and throws
        // otherwise.
        if (lRowID != null) {
            chargeRecord.field(ID).setValue(Long.valueOf(lRowID));
        }
        // A null row ID is still staged, with the ID left null.
        put("_id", lRowID);// 充值记录ID


        chargeRecord.field(PARTNER_ID).setValue(lBPartnerID);
        put("nBPartnerID", "" + lBPartnerID);


        // The balance is read before any change, and fOldAmount records it as it was.
        double earlyLBPartnerCharge = vipEntity.balance;
        put("sBPartnerNumber", vipEntity.card);
        put("sBPartnerMobile", vipEntity.phone);
        put("sBPartnerName", vipEntity.name);
        put("fOldAmount", "" + vipEntity.balance);


        chargeRecord.field(CHARGE_TYPE).setValue(nChargeType);
        put("nChargeType", "" + nChargeType);

        chargeRecord.field(CHARGE_AMOUNT).setValue(currentCharge);
        put("fChargeAmount", "" + currentCharge);

        // nSpareField2 为 10006 时，新金额 = 原有金额 + 本次金额
        if (spareLong2 == 10006L) {
            // Any other spareLong2 leaves the new balance equal to the old one. Balance 200 with
            // charge 50 gives 250 when spareLong2 is 10006, and 200 when it is 0.
            earlyLBPartnerCharge = earlyLBPartnerCharge + currentCharge;
        }
        chargeRecord.field(NEW_AMOUNT).setValue(earlyLBPartnerCharge);
        put("fNewAmount", "" + earlyLBPartnerCharge);

        // A single clock read feeds both nDateTime and nOperationTime, so the two always match on
        // this path.
        long timestamp = System.currentTimeMillis();
        chargeRecord.field(DATE_TIME).setValue(timestamp);
        put("nDateTime", "" + timestamp);

        chargeRecord.field(TEXT).setValue(text);
        put("sText", text);

        chargeRecord.field(UPDATE_FLAG).setValue(0L);
        put("nUpdateFlag", "0");

        // getShopId must return an integer string, since Long.valueOf parses it for the record.
        chargeRecord.field(SHOP_ID).setValue(Long.valueOf(getShopId()));
        put("nShopID", getShopId());

        // 传入的操作员ID有效时使用它，否则用当前用户
        String mUserId1 = getUserId();
        if (!TextUtils.isEmpty(mUserId) && StringUtils.instance.toDouble(mUserId) > 0.0) {
            mUserId1 = mUserId;
        }
        // The chosen ID is parsed with Long.valueOf, so a value such as 12.5 passes the
        // positive-number check above and then throws here.
        chargeRecord.field(USER_ID).setValue(Long.valueOf(mUserId1));
        put("nUserID", mUserId1);

        chargeRecord.field(IS_UPDATED).setValue(0L);
        put("nIsUpdated", "0");

        chargeRecord.field(OPERATION_TIME).setValue(timestamp);
        put("nOperationTime", "" + timestamp);

        chargeRecord.field(PLATFORM).setValue("");
        put("sPlatform", "");

        chargeRecord.field(RECEIVED).setValue(fReceived);
        put("fReceived", "" + fReceived);

        chargeRecord.field(SPARE_INT_1).setValue((long) member_points);
        put("nSpareField1", "" + member_points);

        chargeRecord.field(SPARE_INT_2).setValue(spareLong2);
        put("nSpareField2", "" + spareLong2);

        chargeRecord.field(SPARE_INT_3).setValue(spareLong3);
        // Unlike insertChargeWithUser, this path always writes nSpareField3, including when it is
        // 0.
        put("nSpareField3", "" + spareLong3);


        put("nWarehouseID", "" + vipEntity.belongShopID);

        // Stored points are the base points plus this charge's points, so 120 plus 10 writes
        // 130.0.
        double temp = points + member_points;
        chargeRecord.field(SPARE_AMOUNT_3).setValue(temp);
        put(SPARE_AMOUNT_3.getName(), "" + temp);

        // The shop's charge gift flag from AppConfiguration is stored as text in sSpareField5.
        chargeRecord.field(SPARE_TEXT_5).setValue(String.valueOf(AppConfiguration.ShopSettingsHolder().getChargeGiftFlag()));

        put("sSpareField5", String.valueOf(AppConfiguration.ShopSettingsHolder().getChargeGiftFlag()));
        chargeRecord.field(SPARE_AMOUNT_2).setValue(spareAmount2);
        put("fSpareField2", String.valueOf(spareAmount2));
        chargeRecord.field(SPARE_AMOUNT_4).setValue(spareAmount4);
        put("fSpareField4", String.valueOf(spareAmount4));
        chargeRecord.field(SPARE_AMOUNT_5).setValue(spareAmount5);
        put("fSpareField5", String.valueOf(spareAmount5));

        // Goes through this class's save override.
        return save();
    }


    /**
     * 按流水号查询尚未上传的充值流水
     * @param sText
     * @param shopID
     * @return
     */
    public ArrayList<ChargeRecord> findPendingRecords(String sText, long shopID) throws Exception {
        // The shop filter comes from getShopId, not from shopID.
        String sql = "select * from T_BPARTNER_CHARGEDOC  where sText = ? and nShopID = " +
                getShopId() + " and nIsUpdated=0 ";
        // shopID only selects the database. String.valueOf turns a null sText into the text null,
        // which then matches only rows holding that text.
        Cursor cursor = openDatabase(shopID, shopID).rawQuery(sql, new String[]{String.valueOf(sText)});
        if (cursor == null) {
            throw new NullPointerException("cursor is null");
        }
        ArrayList<ChargeRecord> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            ChargeRecord member = new ChargeRecord();
            TableSchema.readRow(cursor, member);
            result.add(member);
        }
        cursor.close();
        return result;
    }

    public boolean markSyncedByText(long shopWsd, String text) throws Exception {
        String tableName = getTableName();

        // Marks every row of this batch text in the current shop as uploaded and adds 2 to
        // nUpdateFlag. shopWsd only selects the database.
        SQLiteStatement stmt = openDatabase(shopWsd, shopWsd).compileStatement("UPDATE " + tableName +
                " set nUpdateFlag= case when nUpdateFlag is null then 2 else nUpdateFlag+2 end, nIsUpdated = 1 " +
                " Where sText= ? and nShopID= ? ");
        // Android's bindString throws IllegalArgumentException on null, so text must not be null.
        stmt.bindString(1, text);
        stmt.bindString(2, getShopId());
        // Returns true only when at least one row changed, so a batch that was not found gives
        // false.
        int changed = stmt.executeUpdateDelete();
        stmt.close();
        return changed > 0;
    }


    /**
     * Inserts a row whose balance and time are computed by the caller. The row ID is not
     * normalised, nBPartnerID comes from vipEntity.ID, nUserID is always getUserId, and
     * fSpareField2, fSpareField4 and fSpareField5 are not staged.
     */
    public boolean insertChargeRow(
        long rowID,
        VipEntity vipEntity,
        long nChargeType,
        double currentCharge,
        double earlyLBPartnerCharge,
        long timestamp,
        String text,
        double fReceived,
        long member_points,
        long points,
        long spareLong2,
        long spareLong3
    ) {
        put("_id", String.valueOf(rowID));
        put("nBPartnerID", String.valueOf(vipEntity.ID));
        put("sBPartnerNumber", vipEntity.card);
        put("sBPartnerMobile", vipEntity.phone);
        put("sBPartnerName", vipEntity.name);
        put("fOldAmount", "" + vipEntity.balance);
        put("nChargeType", String.valueOf(nChargeType));
        put("fChargeAmount", String.valueOf(currentCharge));
        put("fNewAmount", String.valueOf(earlyLBPartnerCharge));
        put("nDateTime", String.valueOf(timestamp));

        put("sText", text);
        put("nUpdateFlag", "0");
        put("nShopID", getShopId());
        put("nUserID", getUserId());
        put("nIsUpdated", "0");
        put("nOperationTime", String.valueOf(timestamp));
        put("sPlatform", "");
        put("fReceived", "" + fReceived);
        put("nSpareField1", "" + member_points);
        put("nSpareField2", "" + spareLong2);

        put("nSpareField3", "" + spareLong3);

        put("nWarehouseID", "" + vipEntity.belongShopID);
        // fSpareField3 gets the points argument alone, and member_points goes only to
        // nSpareField1.
        put(SPARE_AMOUNT_3.getName(), String.valueOf(points));

        put("sSpareField5", String.valueOf(AppConfiguration.ShopSettingsHolder().getChargeGiftFlag()));

        // Goes through this class's save override.
        return save();
    }

    /**
     * 根据流水号查询该批充值记录
     * @param text
     * @param vipId
     * @return
     */
    public List<BpartnerDocEntity> queryChargeEntities(String text,long vipId){
        // Loads every row of one batch in the current shop. The left join on t_bpartner adds the
        // member's current fAmount and fPoints, and these are null when no member row matches.
        StringBuilder sql = new StringBuilder();
        List<BpartnerDocEntity> result = new ArrayList<BpartnerDocEntity>();
        Cursor cursor = null;
        try {
            sql.append("SELECT t_bpartner_chargedoc.nBPartnerID nBPartnerID,t_bpartner.fAmount fAmount," +
                    "t_bpartner_chargedoc.sBPartnerNumber sBPartnerNumber," +
                    "t_bpartner_chargedoc.sBPartnerName sBPartnerName,t_bpartner.fPoints fPoints," +
                    "t_bpartner_chargedoc.sBPartnerMobile sBPartnerMobile," +
                    "t_bpartner_chargedoc.fOldAmount fOldAmount," +
                    "t_bpartner_chargedoc.fChargeAmount fChargeAmount," +
                    "t_bpartner_chargedoc.fNewAmount fNewAmount," +
                    "t_bpartner_chargedoc.nWarehouseID nWarehouseID, " +
                    "t_bpartner_chargedoc.fSpareField3 fSpareField3, " +
                    "t_bpartner_chargedoc.fReceived fReceived, " +
                    "t_bpartner_chargedoc.nSpareField1 nSpareField1, " +
                    "t_bpartner_chargedoc.nSpareField2 nSpareField2 " +
                    "FROM t_bpartner_chargedoc " +
                    "LEFT JOIN t_bpartner on t_bpartner_chargedoc.nBPartnerID = t_bpartner._id " +
                    "WHERE t_bpartner_chargedoc.sText=? AND t_bpartner_chargedoc.nShopID=" + getShopId());
            // Result columns by index: 0 partner, 1 fAmount, 2 number, 3 name, 4 fPoints, 5
            // mobile, 6 old amount, 7 charge, 8 new amount, 9 warehouse, 10 fSpareField3, 11
            // received, 12 nSpareField1, 13 nSpareField2.
            cursor = getDatabase().rawQuery(sql.toString(), new String[]{String.valueOf(text)});
            while (cursor.moveToNext()){
                // 有 fSpareField3 时以它作为积分
                int point = !cursor.isNull(cursor.getColumnIndex("fSpareField3"))?(int)cursor.getDouble(cursor.getColumnIndex("fSpareField3")):cursor.getInt(4);
                // Uses the new amount at index 8 for two constructor arguments. A stored
                // fSpareField3 of 130.7 gives 130 points, and without it the member's fPoints from
                // index 4 is used.
                BpartnerDocEntity entity = new BpartnerDocEntity(
                        cursor.getLong(0), //bPartnerId
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(5),
                        cursor.getDouble(8),
                        point,
                        cursor.getDouble(6), //原金额
                        cursor.getDouble(8),
                        cursor.getInt(9),
                        cursor.getDouble(7),//充值金额
                        cursor.getDouble(11));//实收金额
                // changePoint takes nSpareField1 and chageType takes nSpareField2.
                entity.changePoint = cursor.getDouble(12);
                entity.chageType = cursor.getLong(13);
                result.add(entity);
            }
        }catch (Exception e){
            // An exception stops the loop, and the rows read so far are still returned. The
            // finally block closes the cursor in either case.
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // An empty result becomes Collections.emptyList, which is immutable, so callers must not
        // add to it.
        if(result.isEmpty())
            return Collections.emptyList();
        return result;
    }


    /**
     * Built like buildListSql but with prepareSearch and no option flag. Type 370018 is left out
     * of the positive list, rows are sorted by nOperationTime, and the text comes from buildQuery.
     */
    public String buildReportSql(SearchCondition param) throws Exception {

        String[] start = param.getRange();
        if (start != null) {
            long rangeStart = Long.valueOf(start[0]);
            this.setRangeStart(rangeStart);
            long rangeEnd = Long.valueOf(start[1]);
            this.setRangeEnd(rangeEnd);
        }

        super.prepareSearch(param.getRange(), param.getCondition(), param.getConditionArgs(),
                param.getGroupBy(), param.getHaving(), param.getSortOrder(),
                param.getBeginTime(), param.getEndTime(), param.isUpdate(),
                param.getMobile());

        super.setColumns("_id,nWarehouseID,nBPartnerID,nOperationTime,fOldAmount" +
                ",fNewAmount,fReceived,sBPartnerNumber,sBPartnerName,nChargeType,nSpareField2" +
                ",nSpareField3,fReceived,(fChargeAmount-fReceived) as fIncrementAmount,ifnull(nSpareField1,0) as points,sSpareField5" +
                ",case when nSpareField2=10006 or nSpareField2 is null or nSpareField2=0 " +
                "then fChargeAmount " +

                "else (case when nChargeType=370004 or nChargeType=370010 or nChargeType=370011 then fChargeAmount else -fReceived end ) " +
                "" +

                "end fChargeAmount,nUserID,sBPartnerMobile,sSpareField5" +
                ",nDateTime,sText");

        super.setOrderBy(" nOperationTime  desc ");
        return super.buildQuery();
    }





    // 根据流水号查询充值记录，生成会员信息；没有记录时返回null
    public BpartnerDocEntity findMemberCharge(long lBPartnerID, String sText) throws Exception {
        // Result columns by index: 0 partner, 1 fAmount, 2 number, 3 name, 4 fPoints, 5 mobile, 6
        // old, 7 charge, 8 new, 9 warehouse. Later columns are read by name.
        String sql = "SELECT " +
                "t_bpartner_chargedoc.nBPartnerID," +//会员ID
                "t_bpartner.fAmount," +
                "t_bpartner_chargedoc.sBPartnerNumber," +//sBPartnerNumber
                "t_bpartner_chargedoc.sBPartnerName," +//sBPartnerName
                "t_bpartner.fPoints," +
                "t_bpartner_chargedoc.sBPartnerMobile," +
                "t_bpartner_chargedoc.fOldAmount," +
                "t_bpartner_chargedoc.fChargeAmount," +
                "t_bpartner_chargedoc.fNewAmount," +
                "t_bpartner_chargedoc.nWarehouseID," +
                "t_bpartner_chargedoc.fSpareField3, " +
                "t_bpartner.bIsActive, " +
                "t_bpartner_chargedoc.nChargeType, " +
                "t_bpartner_chargedoc.fSpareField5, " +
                "t_bpartner_chargedoc.fSpareField2, " +
                "t_bpartner_chargedoc.fSpareField4 " +
                "FROM t_bpartner_chargedoc " +
                "LEFT JOIN t_bpartner on t_bpartner_chargedoc.nBPartnerID = t_bpartner._id " +
                "WHERE t_bpartner_chargedoc.sText=? AND t_bpartner_chargedoc.nShopID=" + getShopId();

        // lBPartnerID only selects the database, and the rows come from the batch text in the
        // current shop.
        Cursor cursor = openDatabase(lBPartnerID,lBPartnerID).rawQuery(sql, new String[]{String.valueOf(sText)});
        List<HashMap<String, String>> results = new LinkedList<HashMap<String, String>>();
        double oneCharge = 0;
        while (cursor.moveToNext()) {
            // Rows of type 370016 become no entry. They only set oneCharge from their
            // fSpareField5, and when several exist the last one read wins.
            if(cursor.getString(cursor.getColumnIndex("nChargeType")).equals("370016")){
                oneCharge = StringUtils.instance.toDouble(cursor.getString(cursor.getColumnIndex("fSpareField5")));
                continue;
            }
            // Each remaining row becomes a map of strings, and nChargeType is not put into it.
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("id", cursor.getLong(0)+"");//id
            hm.put("number", cursor.getString(2));//number
            hm.put("name", cursor.getString(3));//name
            hm.put("points", cursor.getDouble(cursor.getColumnIndex("fSpareField3"))+"");//points
            hm.put("phone", cursor.getString(5) );//phone
            hm.put("fOldAmount", cursor.getDouble(6)+"");//fOldAmount
            hm.put("fChargeAmount", cursor.getDouble(7)+"");//fChargeAmount
            hm.put("fNewAmount", cursor.getDouble(8)+"");//fNewAmount
            hm.put("nWarehouseID", cursor.getInt(9)+"");//nWarehouseID
            hm.put("bIsActive",cursor.getString(cursor.getColumnIndex("bIsActive")) );//bIsActive
            hm.put("fSpareField5",cursor.getString(cursor.getColumnIndex("fSpareField5")) );
            hm.put("fSpareField4",cursor.getString(cursor.getColumnIndex("fSpareField4")) );
            hm.put("fSpareField2",cursor.getString(cursor.getColumnIndex("fSpareField2")) );
            results.add(hm);
        }
        cursor.close();

        BpartnerDocEntity vipEntity = null;
        if(!results.isEmpty()){
            // The first row supplies the ID, card, name, phone, old amount and new amount.
            HashMap<String, String> pm = results.get(0);

            long id = StringUtils.toLong(pm.get("id"));
            String card = pm.get("number");
            String name = pm.get("name");
            double points = StringUtils.instance.toDouble(pm.get("points"));
            String phone = pm.get("phone");

            double fOldAmount = StringUtils.instance.toDouble(pm.get("fOldAmount"));
            double fChargeAmount = StringUtils.instance.toDouble(pm.get("fChargeAmount"));
            double fNewAmount = StringUtils.instance.toDouble(pm.get("fNewAmount"));
            double residueGift = StringUtils.instance.toDouble(pm.get("fSpareField4"));
            int member_points = (int) StringUtils.instance.toDouble(pm.get("points"));
            int nWarehouseID = StringUtils.toInt(pm.get("nWarehouseID"));
            String bIsActive = pm.get("bIsActive");
            String nChargeType = pm.get("nChargeType");
            String fSpareField5 = pm.get("fSpareField5");
            // A missing or empty bIsActive, including when no t_bpartner row matched, counts as
            // active. Otherwise only Y counts as active.
            boolean activeMember = TextUtils.isEmpty(bIsActive)?true:("Y".equals(bIsActive));

            // 首条金额为0时，取后续记录的金额
            double lastNewAmount = fNewAmount;
            // When the first row's charge is 0, the last row's new amount, fSpareField4 and
            // fSpareField5 are used instead. Rows with new amounts 100, 150 and 180, where the
            // last has fSpareField4 20, give lastNewAmount 180 and residueGift 20.
            if(fChargeAmount == 0){
                for (int i = 1; i < results.size(); i++) {
                    HashMap<String, String> pm1 = results.get(i);
                    lastNewAmount = StringUtils.instance.toDouble(pm1.get("fNewAmount"));
                    residueGift = StringUtils.instance.toDouble(pm1.get("fSpareField4"));
                    fSpareField5 = pm1.get("fSpareField5");
                }
            }
            // Points come from the last remaining row, and the first row's points are used only
            // when that value is blank.
            String finalPoint = results.get(results.size() - 1).get("points");
            int point = StringUtils.isBlank(finalPoint) ? member_points : (int) StringUtils.instance.toDouble(finalPoint);

            vipEntity = new BpartnerDocEntity(
                    id,
                    card,
                    name,
                    phone,
                    fNewAmount,
                    point,
                    fOldAmount,
                    lastNewAmount,
                    nWarehouseID);
            vipEntity.canUseGiftAmount = residueGift;
            vipEntity.firstSpendingCredits = oneCharge;
            // Stored as the negated fSpareField5, so 15 becomes -15.0.
            vipEntity.nowUseGiftAmount = -StringUtils.instance.toDouble(fSpareField5);
            vipEntity.isActive = activeMember;
        }
        // Null when the batch has no rows, or only rows of type 370016.
        return vipEntity;

    }


    /**
     * 将流水号匹配、操作时间为给定值之一的充值流水标记为已上传
     */
    public void markUpdatedByTimes(String sText, long recordTime, long ts) {
        // Marks uploaded only the rows of this batch and shop whose operation time equals one of
        // the two given times. The times are bound as text.
        String updateSQL = "UPDATE " + "t_bpartner_chargedoc" +
            " set nUpdateFlag= case when nUpdateFlag is null then 2 else nUpdateFlag+2 end, nIsUpdated = 1 " +
            " Where sText = ? and nShopID = ? and (nOperationTime =? or nOperationTime =?)";

        // Runs on BaseModel.sharedDatabase, like markUpdated.
        BaseModel.sharedDatabase.execSQL(updateSQL, new String[]{sText, getShopId(), "" + recordTime, "" + ts});
    }

    /**
     * 设置 nSpareField5（1 或 0）；used 为 true 时同时标记为待上传
     */
    public boolean hubWriteDb(long _id, boolean used) {

        // With used false, only nSpareField5 changes and the upload state is left alone.
        String	updateSQL = "UPDATE " + getTableName() + " set nSpareField5 = ?  ";
        if (used) {
            updateSQL = updateSQL +
                ", nIsUpdated = 0  " +
                ", nUpdateFlag= case when nUpdateFlag is null then 2 else nUpdateFlag+2 end ";
        }
        updateSQL = updateSQL + "   Where _id = ? and nShopID = ?";

        // Always returns true, and errors surface only as exceptions from execSQL.
        BaseModel.sharedDatabase.execSQL(updateSQL, new Object[]{ used ? "1" : "0", _id, getShopId()});

        return true;
    }

    /**
     * 设置 nSpareField5（1 或 0）；used 为 true 时同时标记为待上传
     * @param _id
     * @param longShopID
     * @param used
     */
    public boolean hubWriteDb(long _id, long longShopID, boolean used) throws Exception{

        // Same statement as the other overload, but it runs on the database that openDatabase
        // returns for longShopID. The row is still matched with getShopId.
        String	updateSQL = "UPDATE " + getTableName() + " set nSpareField5 = ?  ";
        if (used) {
            updateSQL = updateSQL +
                    ", nIsUpdated = 0  "+
                    ", nUpdateFlag= case when nUpdateFlag is null then 2 else nUpdateFlag+2 end ";
        }
        updateSQL = updateSQL +
                "   Where _id = ? and nShopID = ?";
        openDatabase(longShopID,longShopID).execSQL(updateSQL, new Object[]{ used ? "1" : "0",_id,getShopId() });

        return true;
    }

    /**
     * 按日汇总会员在时间段内的充值与消费金额
     */
    public LinkedHashMap<String, Double> sumDailyConsume(long mShopID,long start, long end) throws Exception {
        // Each day key is nDateTime rendered as day/month/year text. SQLite's unixepoch without
        // localtime gives UTC days, and the map keeps the order in which the rows arrive.
        LinkedHashMap<String, Double> results=new LinkedHashMap<String, Double>();
        // The where clause is a CASE on nChargeType. Rows of types 370005, 370004 and 370007 are
        // tested against their own branch, and 370005 rows also need nSpareField2 10006. Every
        // other type gets NULL from the CASE and is dropped. The value mShopID is compared with
        // nBPartnerID. The time test uses nOperationTime inclusively, while grouping uses
        // nDateTime.
        String aSQL0 = "SELECT  " +
                "strftime('%d/%m/%Y',nDateTime/1000,'unixepoch') as 'date'," +
                "sum(ifnull(fChargeAmount,0)) as 'consume'" +
                " FROM t_bpartner_chargedoc" +
                " where  " +
                "(case when nChargeType=370005 then nSpareField2=10006 and " +
                "nOperationTime between "+start+" and "+
                end+" and nBPartnerID = "+mShopID+"" +
                "  and (sSpareField1 is null or sSpareField1=\'\') "+
                " and nChargeType =370005 "+
                " and nShopID="+getShopId()+"" +
                " when nChargeType=370004" + //充值
                " then  " +
                " nOperationTime between "+start+" and "+
                end+" and nBPartnerID = "+mShopID+"" +
                "  and (sSpareField1 is null or sSpareField1=\'\') "+
                " and nChargeType =370004 "+
                " and nShopID="+getShopId()+"" +
                " when nChargeType=370007" +//消费
                " then " +
                " nOperationTime between  "+start+" and "+
                end+" and nBPartnerID = "+mShopID+"" +
                "  and (sSpareField1 is null or sSpareField1=\'\') "+
                " and nChargeType =370007 "+
                " and nShopID="+getShopId()+"" +
                " end)" +
                "  group by strftime('%d/%m/%Y',nDateTime/1000,'unixepoch') " +
                " order by nDateTime desc";
        // Logs the full statement, with its values placed inline, at debug level.
        Logger2.INSTANCE.debug( "sql" , aSQL0);
        Cursor cursor = getDatabase().rawQuery(aSQL0, null);
        while (cursor.moveToNext()) {
            // Grouping already makes each day key unique, so no put here overwrites another. A day
            // whose counted rows hold 100 and 40 maps to 140.0.
            results.put(cursor.getString(cursor.getColumnIndex("date")),
                    cursor.getDouble(cursor.getColumnIndex("consume")));
        }
        cursor.close();
        return results;
    }


}
