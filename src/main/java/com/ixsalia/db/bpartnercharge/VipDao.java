/*
 * Reads and writes member and customer rows of T_BPARTNER, covering list SQL, lookups, uniqueness
 * checks, balance, points and level updates, bulk import and cloud sync. Most query methods first
 * stage the inherited BaseDao state (where clause, select list, suffix, checkColumn or pending
 * values) and then call executeQuery, queryAsJson or executeUpdate, so the staging calls must come
 * before the execute call. Some list methods only return SQL text and argument arrays, which
 * callers pair up: buildQuerySql with buildSelectionArgs, getListSqlWithMember with
 * getlistSqlWithMember1Arg, and getListSqlWithDoc with getlistSqlWithDocArg. The uniqueness checks
 * share the checkColumn field, so each check sets it just before querying. Several writes go
 * through raw SQL on getDatabase() and add the shop filter from getShopId().
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.R;
import com.ixsalia.db.entity.BirthdayFormatter;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.schema.BaseDao;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.db.util.TrackLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 会员
 */
public class VipDao extends BaseDao {
    /**
     * Typed handles for the T_BPARTNER columns. Each name string must match the physical column,
     * because methods below also write these same names as raw text inside SQL.
     */
    public static final TableSchema.Column<Long> ID = TableSchema.Column.longColumn("_id");
    public static final TableSchema.Column<String> NUMBER = TableSchema.Column.stringColumn("sNumber");
    public static final TableSchema.Column<String> NAME = TableSchema.Column.stringColumn("sName");
    public static final TableSchema.Column<String> NAME2 = TableSchema.Column.stringColumn("sName2");
    public static final TableSchema.Column<String> ADDRESS = TableSchema.Column.stringColumn("sAddress");
    public static final TableSchema.Column<String> IS_ACTIVE = TableSchema.Column.stringColumn("bIsActive");
    public static final TableSchema.Column<String> IS_VENDOR = TableSchema.Column.stringColumn("bIsVendor");
    public static final TableSchema.Column<String> IS_CUSTOMER = TableSchema.Column.stringColumn("bIsCustomer");
    public static final TableSchema.Column<String> CONTACT_PERSON = TableSchema.Column.stringColumn("sContactPerson");
    public static final TableSchema.Column<String> CONTACT_MOBILE_PHONE = TableSchema.Column.stringColumn("sContactMobilePhone");
    public static final TableSchema.Column<String> CONTACT_FAX = TableSchema.Column.stringColumn("sContactFAX");
    public static final TableSchema.Column<String> CONTACT_FIXED_PHONE = TableSchema.Column.stringColumn("sContactFixedPhone");
    public static final TableSchema.Column<String> CONTACT_EMAIL = TableSchema.Column.stringColumn("sContactEmail");
    public static final TableSchema.Column<String> CONTACT_IM = TableSchema.Column.stringColumn("sContactIM");
    public static final TableSchema.Column<String> TEXT = TableSchema.Column.stringColumn("sText");
    public static final TableSchema.Column<String> FIELD1 = TableSchema.Column.stringColumn("sField1");
    public static final TableSchema.Column<String> FIELD2 = TableSchema.Column.stringColumn("sField2");
    public static final TableSchema.Column<String> FIELD3 = TableSchema.Column.stringColumn("sField3");
    public static final TableSchema.Column<Long> DATE_TIME = TableSchema.Column.longColumn("nDateTime");
    public static final TableSchema.Column<Long> USER_ID = TableSchema.Column.longColumn("nUserID");
    public static final TableSchema.Column<Long> SHOP_ID = TableSchema.Column.longColumn("nShopID");
    public static final TableSchema.Column<Long> UPDATE_FLAG = TableSchema.Column.longColumn("nUpdateFlag");
    public static final TableSchema.Column<Long> DELETION_FLAG = TableSchema.Column.longColumn("nDeletionFlag");
    /**
     * Stored as int, unlike the long flag columns around it; setUpdatedFlag writes "1" or "0" here
     * and several updates reset it to 0.
     */
    public static final TableSchema.Column<Integer> IS_UPDATED = TableSchema.Column.intColumn("nIsUpdated");
    public static final TableSchema.Column<Long> OPERATION_TIME = TableSchema.Column.longColumn("nOperationTime");
    public static final TableSchema.Column<String> PLATFORM = TableSchema.Column.stringColumn("sPlatform");
    public static final TableSchema.Column<Long> BPARTNER_TYPE = TableSchema.Column.longColumn("nBPartnerType");
    public static final TableSchema.Column<String> BPARTNER_TYPE_NAME = TableSchema.Column.stringColumn("sBPartnerTypeName");
    public static final TableSchema.Column<Double> DISCOUNT = TableSchema.Column.doubleColumn("fDiscount");
    public static final TableSchema.Column<Double> AMOUNT = TableSchema.Column.doubleColumn("fAmount");
    public static final TableSchema.Column<Double> POINTS = TableSchema.Column.doubleColumn("fPoints");
    public static final TableSchema.Column<String> IS_MEMBER = TableSchema.Column.stringColumn("sIsMember");
    /**
     * Text spare columns; the code below reads sSpareField1 as the member birthday, and
     * updateSpareField3 writes sSpareField3.
     */
    public static final TableSchema.Column<String> SPARE_TEXT_1 = TableSchema.Column.stringColumn("sSpareField1");
    public static final TableSchema.Column<String> SPARE_TEXT_2 = TableSchema.Column.stringColumn("sSpareField2");
    public static final TableSchema.Column<String> SPARE_TEXT_3 = TableSchema.Column.stringColumn("sSpareField3");
    public static final TableSchema.Column<String> SPARE_TEXT_4 = TableSchema.Column.stringColumn("sSpareField4");
    public static final TableSchema.Column<String> SPARE_TEXT_5 = TableSchema.Column.stringColumn("sSpareField5");
    /**
     * In the code below, nSpareField2 is the consume count that addConsume increments, and
     * nSpareField3 is the last-consume time in milliseconds.
     */
    public static final TableSchema.Column<Long> SPARE_LONG_1 = TableSchema.Column.longColumn("nSpareField1");
    public static final TableSchema.Column<Long> SPARE_LONG_2 = TableSchema.Column.longColumn("nSpareField2");
    public static final TableSchema.Column<Long> SPARE_LONG_3 = TableSchema.Column.longColumn("nSpareField3");
    public static final TableSchema.Column<Long> SPARE_LONG_4 = TableSchema.Column.longColumn("nSpareField4");
    public static final TableSchema.Column<Long> SPARE_LONG_5 = TableSchema.Column.longColumn("nSpareField5");
    /**
     * In the code below, fSpareField1 is the running total that addConsume increments,
     * fSpareField2 is the gift part of the balance in the export, and findVip formats fSpareField3
     * into endTime.
     */
    public static final TableSchema.Column<Double> SPARE_DOUBLE_1 = TableSchema.Column.doubleColumn("fSpareField1");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_2 = TableSchema.Column.doubleColumn("fSpareField2");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_3 = TableSchema.Column.doubleColumn("fSpareField3");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_4 = TableSchema.Column.doubleColumn("fSpareField4");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_5 = TableSchema.Column.doubleColumn("fSpareField5");

    /**
     * The full column list handed to VipTableDef. Its 47 entries match the 47 constants above one
     * for one, so a new column needs both a constant and an add here. The wrapper makes the list
     * read-only after it is built.
     */
    public static final Collection<TableSchema.Column> COLUMNS = Collections.unmodifiableCollection(new ArrayList<TableSchema.Column>() {{
        add(ID);
        add(NUMBER);
        add(NAME);
        add(NAME2);
        add(ADDRESS);
        add(IS_ACTIVE);
        add(IS_VENDOR);
        add(IS_CUSTOMER);
        add(CONTACT_PERSON);
        add(CONTACT_MOBILE_PHONE);
        add(CONTACT_FAX);
        add(CONTACT_FIXED_PHONE);
        add(CONTACT_EMAIL);
        add(CONTACT_IM);
        add(TEXT);
        add(FIELD1);
        add(FIELD2);
        add(FIELD3);
        add(DATE_TIME);
        add(USER_ID);
        add(SHOP_ID);
        add(UPDATE_FLAG);
        add(DELETION_FLAG);
        add(IS_UPDATED);
        add(OPERATION_TIME);
        add(PLATFORM);
        add(BPARTNER_TYPE);
        add(BPARTNER_TYPE_NAME);
        add(DISCOUNT);
        add(AMOUNT);
        add(POINTS);
        add(IS_MEMBER);
        add(SPARE_TEXT_1);
        add(SPARE_TEXT_2);
        add(SPARE_TEXT_3);
        add(SPARE_TEXT_4);
        add(SPARE_TEXT_5);
        add(SPARE_LONG_1);
        add(SPARE_LONG_2);
        add(SPARE_LONG_3);
        add(SPARE_LONG_4);
        add(SPARE_LONG_5);
        add(SPARE_DOUBLE_1);
        add(SPARE_DOUBLE_2);
        add(SPARE_DOUBLE_3);
        add(SPARE_DOUBLE_4);
        add(SPARE_DOUBLE_5);
    }});

    /**
     * Binds the table name to COLUMNS. findById uses fresh instances as row holders that
     * TableSchema.fillFromCursor fills in.
     */
    public static class VipTableDef extends TableSchema.TableDef {
        public VipTableDef() {
            super("T_BPARTNER", COLUMNS);
        }

    }

    /**
     * The Context is passed to BaseDao; methods below use the inherited context field for
     * localized messages and export keys.
     */
    public VipDao(Context c) {
        super(c);
    }

    /**
     * The shop's callers: members with a number in phoneColumn that matches the filter, with how many documents
     * they have (count) and their sum (amount); arguments from buildSelectionArgs.
     */
    public String buildQuerySql(String phoneColumn) {
        // phoneColumn is written into the statement in three places, so it must be a T_BPARTNER
        // column name. The two ? slots take the shop id and then the LIKE pattern, in that order.
        // The left join keeps callers with no documents: for them count(h._id) gives 0 and ifnull
        // turns the null sum into 0. Rows whose phoneColumn is null or empty are left out, and
        // deleted rows (nDeletionFlag non-zero) are left out too.
        return "select b._id, b.sNumber, b.sName, b.sContactMobilePhone, b.nSpareField5, b.sField2, b.sAddress, b.sField3,"
                + " b.sBPartnerTypeName, b.sSpareField1, b.fAmount, count(h._id) as count, ifnull(sum(h.fAmount), 0) as amount"
                + " from T_BPARTNER b left join T_PRODUCTDOC_HEADER h on h.nBPartnerID = b._id"
                + " where b.nShopID = ? and ifnull(b.nDeletionFlag, 0) = 0 and ifnull(b." + phoneColumn + ", '') <> ''"
                + " and b." + phoneColumn + " like ? group by b._id order by b." + phoneColumn;
    }

    /** The arguments of buildQuerySql: the shop, and the phone filter (every caller when there is none). */
    public String[] buildSelectionArgs(String filter) {
        // The filter is wrapped for a substring match, e.g. "138" becomes "%138%". A null filter
        // gives "%%", which matches every non-null value, so all callers are returned.
        return new String[]{getShopId(), "%" + (filter == null ? "" : filter) + "%"};
    }

    /**
     * 检测相同的VALUE
     */
    private boolean existsForValue(String sValue) {
        // A null value returns false without any query, so an unset value never counts as a
        // duplicate. The column comes from the checkColumn field, which the caller must set first.
        // The result is true when the check query returns at least one row, and the cursor is
        // closed before returning.
        if (null == sValue) {
            return false;
        }
        setCheckValue(sValue);
        Cursor temp = executeQuery();
        boolean result = temp.moveToFirst();
        temp.close();
        return result;
    }

    /**
     * 检测相同的Text值
     */
    private boolean existsByColumn(String sColumn, String sValue) {
        // Either argument being null returns false without a query. Otherwise the result is true
        // when the query staged by setCheckCondition finds a row. checkNumberUnique calls it with
        // the new number first and the record id second.
        if (null == sColumn) {
            return false;
        }
        if (sValue == null) {
            return false;
        }
        setCheckCondition(sColumn, sValue);

        Cursor temp = executeQuery();
        boolean result = temp.moveToFirst();
        temp.close();
        return result;
    }

    /**
     * Works like existsByColumn, but first sets checkColumn to the mobile column before
     * setCheckCondition builds the query. The field keeps that value after the call, so a later
     * existsForValue needs its own checkColumn assignment. checkMobileUnique passes the new mobile
     * first and the id second.
     */
    private boolean existsByMobile(String sColumn, String sValue) {
        if (null == sColumn) {
            return false;
        }
        if (sValue == null) {
            return false;
        }
        checkColumn = "sContactMobilePhone";
        setCheckCondition(sColumn, sValue);

        Cursor temp = executeQuery();
        boolean result = temp.moveToFirst();
        temp.close();
        return result;
    }

    /**
     * @return 有效会员积分总和
     */
    public String sumPoints(String startTime) throws Exception {
      // Despite its name, a non-blank startTime is inserted as the contents of an _id IN list:
      // "12,15" sums the points of just those two rows, while a blank value sums all active
      // members. The result is the single aggregate row in queryAsJson's format.
      if (StringUtils.isBlank(startTime)) {
            super.setWhere(" sIsMember='Y' and bIsActive='Y' ");
      } else {
          super.setWhere(" sIsMember='Y' and bIsActive='Y' and _id in (" + startTime + ")");
      }
        super.setSelect("sum(fPoints) fPoints ");
        return super.queryAsJson();
    }

    /**
     * @return 有效会员积分总和
     */
    public Cursor queryPoints(String startTime) {
        // Uses the same conditions as sumPoints but returns the open cursor, which the caller must
        // close.
        if (StringUtils.isBlank(startTime)) {
          super.setWhere(" sIsMember='Y' and bIsActive='Y' ");
        } else {
          super.setWhere(" sIsMember='Y' and bIsActive='Y' and _id in (" + startTime + ")");
        }
        super.setSelect("sum(fPoints) fPoints ");
        return super.executeQuery();
    }

    /**
     * Parses the text with StringUtils.toLong and formats it through formatMillis, so the result
     * follows formatMillis's pattern and time zone rules.
     */
    public static String formatDateText(String longcost, String formatStr) {
        return formatMillis(StringUtils.toLong(longcost), formatStr);
    }

    /**
     * 根据id查询会员信息
     */
    public ArrayList<VipTableDef> findById(String id) {
        // Both the id and the current shop must match, so a row of another shop yields an empty
        // list rather than an error. A null cursor is turned into an exception with a message
        // here, instead of failing later in the loop.
        setQueryWhere("_id = ? and nShopID = ?", new String[]{id, getShopId()});
        Cursor cursor = executeQuery();
        if (cursor == null) {
            throw new NullPointerException("wrong sql");
        }

        ArrayList<VipTableDef> result = new ArrayList<>();
        // Each matching row becomes its own VipTableDef; with no match the returned list is empty.
        while (cursor.moveToNext()) {
            VipTableDef vipTableDef = new VipTableDef();
            TableSchema.fillFromCursor(cursor, vipTableDef);
            result.add(vipTableDef);
        }
        cursor.close();
        return result;
    }

    @Override
    public boolean create() {
        // The insert runs only when checkDuplicates passes. On that path the create message is set
        // after super.create whatever super.create returned. On the duplicate path checkDuplicates
        // has already set the failure message.
        boolean result = true;
        if (checkDuplicates()) {
            result = super.create();
            setResultMessage(context.getString(R.string.ud_createMsg2), false);
        } else {
            result = false;
        }
        // Runs on both paths, so staged values never carry into the next create or update on this
        // DAO.
        clearValues();
        return result;
    }

    /**
     * 更新会员修改标记
     */
    public boolean setUpdatedFlag(boolean updated, String id) {
        // Writes "1" or "0" to nIsUpdated for one row of the current shop. It always returns true,
        // because failures from execSQL come out as exceptions rather than as a false result.
        String sql = "UPDATE " + getTableName() + " set nIsUpdated = ? Where _id = ? and nShopID = ?";
        getDatabase().execSQL(sql, new Object[]{updated ? "1" : "0",id, getShopId()});
        return true;
    }

    private boolean prepareQuery(String sQueryText, int action_id, boolean fuzzy) {
        // Action ids 3 and 4 take the two-value shop arguments and every other id takes
        // buildQueryArgs. For text "abc": action 3 gives {shop,"abc"}, and action 1 without fuzzy
        // gives {shop,"abc","abc"}. setActionId must run before getActionWhere, since the where
        // text is chosen by the action. The number of ? in that text must equal the argument
        // count.
        String[] args = action_id != 3 && action_id != 4 ? buildQueryArgs(sQueryText, fuzzy) : buildShopArgs(sQueryText);
        setActionId(action_id);
        return super.setQueryWhere(getActionWhere(), args);
    }

    public Cursor queryCursor(String searchText, int action_id, int nPageSize) {
        // Uses non-fuzzy arguments and appends the limit clause for the page size. The caller owns
        // the returned cursor.
        prepareQuery(searchText, action_id, false);
        super.setQuerySuffix(getLimitClause(nPageSize));
        return super.executeQuery();
    }

    /**
     * Instance wrapper over the static formatDateText, used by the export rows.
     */
    public String formatDate(String longcost, String formatStr) {
        return formatDateText(longcost, formatStr);
    }

    public boolean updateSpareField3(String id, String ShopID) {
        // Despite the parameter names, the first argument is the value stored into sSpareField3,
        // the second is matched against _id, and the shop comes from getShopId. nUpdateFlag rises
        // by 2, and a null counts as 0, so null becomes 2 and 3 becomes 5. nIsUpdated is reset to
        // 0.
        String sql = "UPDATE " + getTableName() + " set sSpareField3 = ? ,  nUpdateFlag=case when nUpdateFlag is null then 2 else nUpdateFlag+2 end , nIsUpdated=0 Where _id = ? and nShopID = ? ";
        getDatabase().execSQL(sql, new Object[]{id, ShopID, getShopId()});
        return true;
    }

    public boolean updateRecord(long nID) {
        // Stages the target id, then the values in pendingUpdate, then markUpdated, and only then
        // runs executeUpdate and returns its result.
        setUpdateId(nID);
        applyUpdate(pendingUpdate);
        markUpdated();

        return super.executeUpdate();
    }

    public Cursor queryById(long id) {
        // Selects the row by id through the inherited query state; the caller must close the
        // cursor.
        super.setQueryId(id);
        return super.executeQuery();
    }

    /**
     * 是否有效的会员
     */
    public boolean isActiveVip(long nID) {
        // True only when a row matches the shop, the id and bIsActive='Y'. The try block closes
        // the cursor before rethrowing any failure, swallowing errors from close itself so the
        // original error surfaces. The normal path closes it after reading.
        setQueryWhere(" nShopID=? and _id=? and bIsActive='Y' ",
                new String[]{getShopId(), String.valueOf(nID)}
        );
        Cursor c = executeQuery();
        boolean result;
        try {
            result = c.moveToFirst();
        } catch (Throwable e) {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignored) {
                }
            }
            throw e;
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    protected boolean checkDuplicates() {
        // The number is checked before the mobile, and the first match sets its message and
        // returns false, so a duplicate number is reported without checking the mobile. A value
        // that getValue returns as null passes, since existsForValue treats null as no match.
        // checkColumn is left on the mobile column afterwards.
        checkColumn = "sNumber";
        if (existsForValue(getValue(checkColumn))) {
            setResultMessage(context.getString(R.string.pos_number_already_exists), false);
            return false;
        }

        checkColumn = "sContactMobilePhone";
        if (existsForValue(getValue(checkColumn))) {
            setResultMessage(context.getString(R.string.pos_mobile_already_exists), false);
            return false;
        }

        return true;
    }

    /**
     * 判断指定的的会员级别是否未被使用
     */
    public boolean isTypeUnused(long member_level_id) {
        // True when no active row of the current shop uses this level id, meaning the level can be
        // treated as free.
        setSelect("_id");
        setWhere("bIsActive='Y' and nShopID=" + getShopId() + " and nBPartnerType=" + member_level_id);
        Cursor cursor = super.executeQuery();
        if (cursor == null) {
            cursor.close();
            return true;
        }
        try {
            return !cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /**
     * 导出会员
     */
    public ArrayList<HashMap<String, String>> listExportRows() {
        // Exports every active row of the shop whether or not sIsMember is 'Y'. The map keys are
        // localized resource strings, so they change with the device language, and HashMap does
        // not keep their order.
        super.setWhere("bIsActive='Y' and nShopID=" + getShopId());

        Cursor c = super.executeQuery();
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        while (c.moveToNext()) {
            HashMap<String, String> item = new HashMap<String, String>();
            // Edition two exports six raw column strings. The other branch also writes formatted
            // money, consume totals and the last-consume date.
            if (DbQueryHelper.AppConfig.isEditionTwo()) {
                item.put(context.getString(R.string.export_vip_name), c.getString(c.getColumnIndex("sName")));
                item.put(context.getString(R.string.export_vip_mobile), c.getString(c.getColumnIndex("sContactMobilePhone")));
                item.put(context.getString(R.string.export_vip_birthday), c.getString(c.getColumnIndex("sSpareField1")));
                item.put(context.getString(R.string.export_vip_amount), c.getString(c.getColumnIndex("fAmount")));
                item.put(context.getString(R.string.export_vip_number), c.getString(c.getColumnIndex("sNumber")));
                item.put(context.getString(R.string.export_vip_point), c.getString(c.getColumnIndex("fPoints")));
                data.add(item);
            } else {
                String amount = NumberFormatter.instance.formatValueGrouped(c.getDouble(c.getColumnIndex("fAmount")), true, false);
                String giftAmount = NumberFormatter.instance.formatValueGrouped(c.getDouble(c.getColumnIndex("fSpareField2")), true, false);

                item.put(context.getString(R.string.export_vip_name), c.getString(c.getColumnIndex("sName")));
                item.put(context.getString(R.string.export_vip_mobile), c.getString(c.getColumnIndex("sContactMobilePhone")));
                item.put(context.getString(R.string.export_vip_birthday), c.getString(c.getColumnIndex("sSpareField1")));
                // The principal is the balance minus the gift part, computed from the two
                // formatted strings: fAmount 150 with fSpareField2 50 gives 100.
                item.put(context.getString(R.string.pos_principal), NumberFormatter.instance.formatGrouped(StringUtils.instance.toDouble(amount) - StringUtils.instance.toDouble(giftAmount)));
                item.put(context.getString(R.string.pos_member_charge_print_amount_gift), giftAmount);
                item.put(context.getString(R.string.pos_vip_total_consume_title), NumberFormatter.instance.formatValueGrouped(c.getDouble(c.getColumnIndex("fSpareField1")), true, false));
                // The last-consume time in nSpareField3 is formatted with the day pattern from
                // resources.
                item.put(context.getString(R.string.pos_vip_latest_consume), formatDate("" + c.getLong(c.getColumnIndex("nSpareField3")), context.getString(R.string.pos_pos_SimpleDateFormatDay)));
                item.put(context.getString(R.string.pos_vip_consume_times), "" + c.getLong(c.getColumnIndex("nSpareField2")));
                item.put(context.getString(R.string.export_vip_amount), amount);
                item.put(context.getString(R.string.export_vip_number), c.getString(c.getColumnIndex("sNumber")));
                item.put(context.getString(R.string.export_vip_point), c.getString(c.getColumnIndex("fPoints")));
                data.add(item);
            }
        }
        c.close();
        return data;
    }

    public boolean updateRecordSafely(long id) {
        // Runs whatever update values are currently staged against this id. Any exception is
        // printed and reported as false instead of being thrown.
        try {
            setUpdateId(id);
            return super.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 会员总数， 总额
     * @return 0 ：count, 1 ：amount
     */
    public double[] sumMemberTotals() {
        // Only the first two columns of the aggregate row are copied: index 0 is the member count
        // and index 1 is the sum of fAmount. If no row comes back, both stay 0.
        super.setSelect("count(*),sum(fAmount),sum(fSpareField2)");
        super.setWhere("bIsActive='Y' and sIsMember='Y' and nShopID=" + getShopId());
        Cursor c = super.executeQuery();
        double[] doubleArray = new double[2];
        while (c.moveToNext()) {
            doubleArray[0] = c.getDouble(0);
            doubleArray[1] = c.getDouble(1);
        }
        c.close();
        return doubleArray;
    }

    public BirthdayFormatter findMember(String card) {
        // The card argument is matched against _id, not against sNumber, and goes into the where
        // text as is. When nothing matches, the method returns null. fPoints is read through
        // getInt, so the entity holds a whole number.
        super.setWhere(" _id= " + card);
        Cursor cursor = super.executeQuery();
        BirthdayFormatter vip = new BirthdayFormatter();
        if (cursor.moveToNext()) {
            vip.card = cursor.getString(cursor.getColumnIndex("sNumber"));
            vip.balance = cursor.getDouble(cursor.getColumnIndex("fAmount"));
            vip.ID = cursor.getLong(cursor.getColumnIndex("_id"));
            vip.name = cursor.getString(cursor.getColumnIndex("sName"));
            vip.phone = cursor.getString(cursor.getColumnIndex("sContactMobilePhone"));
            vip.createTime = cursor.getString(cursor.getColumnIndex("nDateTime"));
            vip.lastestTime = cursor.getString(cursor.getColumnIndex("nOperationTime"));
            vip.discount = cursor.getDouble(cursor.getColumnIndex("fDiscount"));
            vip.point = cursor.getInt(cursor.getColumnIndex("fPoints"));
            vip.status = cursor.getString(cursor.getColumnIndex("nSpareField1"));
            vip.setBirthday(cursor.getString(cursor.getColumnIndex("sSpareField1")));
            vip.consumeTimes = cursor.getInt(cursor.getColumnIndex("nSpareField2"));
            vip.totalConsume = cursor.getDouble(cursor.getColumnIndex("fSpareField1"));
            vip.levelName = cursor.getString(cursor.getColumnIndex("sBPartnerTypeName"));
            vip.levelNumber = cursor.getLong(cursor.getColumnIndex("nBPartnerType"));
            vip.address = cursor.getString(cursor.getColumnIndex("sAddress"));
            vip.area = cursor.getString(cursor.getColumnIndex("sField2"));
            vip.landMank = cursor.getString(cursor.getColumnIndex("sField3"));
            vip.isMemBer = "Y".equals(cursor.getString(cursor.getColumnIndex("sIsMember")));
        } else {
            vip = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return vip;
    }

    /**
     * A null value becomes "". The two values fill the shop and search slots of the action 3 and 4
     * where clauses.
     */
    public String[] buildShopArgs(String s) {
        String value = s == null ? "" : s;
        return new String[]{getShopId(), value};
    }

    /**
     * 获取会员列表SQL
     */
    public String getListSqlWithMember(String timeSort){
        // The four ? slots take the shop id and then three LIKE values for number, mobile and
        // name, supplied by getlistSqlWithMember1Arg. nConsumeTime falls back to the creation time
        // when nSpareField3 is null or 0. month reads the text from position 6 of the birthday as
        // a number, so "1990-05-12" gives 5; when that is 0, as for "5-12", the whole string is
        // read, which also gives 5. day takes the last two characters minus any dash: "12" stays
        // 12 and "5-3" gives 3. timeSort is appended unchanged after ORDER BY.
        String sqlWithMember = "select t_bpartner._id,t_bpartner.sNumber "
                + ",t_bpartner.sName "
                + ",t_bpartner.sContactMobilePhone "
                + ",t_bpartner.fAmount "
                + ",t_bpartner.nSpareField2  "
                + " , t_bpartner.sSpareField1 "
                + ",ifnull(t_bpartner.fPoints,0)  "
                + " as fPoints "
                + ",(case  when  t_bpartner.nSpareField3  is null or t_bpartner.nSpareField3=0  "
                + " then  t_bpartner.nDateTime "
                + " else t_bpartner.nSpareField3 end ) as nConsumeTime"
                + ",t_bpartner.fSpareField1 "
                + ",CASE (substr(t_bpartner.sSpareField1, 6) + 0)WHEN 0 THEN  "
                + " substr(t_bpartner.sSpareField1, 1) + 0 "
                + " ELSE "
                + " substr(t_bpartner.sSpareField1, 6) + 0 "
                + " END AS month, replace(substr(t_bpartner.sSpareField1, length(t_bpartner.sSpareField1)-1),'-','') day "
                + " ,t_bpartner.sField1 "
                + " , t_bpartner.nDateTime  nDateTime "
                + "from  t_bpartner  where  t_bpartner.nShopID=? "
                + " and t_bpartner.sIsMember='Y' "
                + "and t_bpartner.bIsActive='Y'  "
                + " and (  "
                + " t_bpartner.sNumber like ?   "
                + " or t_bpartner.sContactMobilePhone like ?"
                + " or t_bpartner.sName like ?"
                + ")   "
                + "order by " + timeSort;
       // Logs the assembled statement at debug level.
       Logger2.instance.debug("getListSqlWithDoc", sqlWithMember);
        return sqlWithMember;
    }

    /**
     * 获取会员列表的sql参数
     */
    public String[] getlistSqlWithMember1Arg(String aKey) {
        // A null key becomes "". The key is not wrapped in %, so the three LIKE tests act as
        // equality unless the caller adds wildcards: "138" matches only a value equal to "138".
        if (aKey == null) {
            aKey = "";
        }
        return new String[]{getShopId(), aKey, aKey, aKey};
    }

    public Cursor findVipListByMemberId(final String orederString) {
        // Adds only the ORDER BY and runs whatever select and where text is already staged on this
        // DAO.
        super.setOrderBy(orederString);
        return super.executeQuery();
    }

    /**
     * 获取客户列表SQL
     */
    public String getListSqlWithDoc(String timeSort){
        String sqlWithDoc;
        // Edition two sums customer documents. The subquery keeps undeleted rows of types 100001
        // and 100015 with a positive partner id and groups them by order number. Each order adds
        // +1 and its amount for type 100001, and -1 and minus its amount for the other type, while
        // a customer with no orders gets 0 from the null type. Orders of 30 and 20 of type 100001
        // plus one of 10 of the other type give count 1 and amount 40. Here timeSort is prefixed
        // with "tb.", so it must be a bare column name, and this branch returns without logging.
        if(DbQueryHelper.AppConfig.isEditionTwo()){
            sqlWithDoc = "select tb._id,tb.sContactMobilePhone"
                    + ",tb.sName"
                    + ",tb.nSpareField5"
                    + ",tb.sField2"
                    + ",tb.sAddress"
                    + ",tb.sField3"
                    + ",tb.sBPartnerTypeName"
                    + ",tb.sSpareField1"
                    + ",tb.fAmount"
                    + ",sum(case when nProductTransacType is null then 0 when nProductTransacType=100001 then 1 else -1 end) count "
                    + ",sum(case when nProductTransacType is null then 0 when nProductTransacType=100001 then amount else -amount end) amount "
                    + "from t_bpartner tb "
                    + "left join (select sOrderNo,nBpartnerID,sum(fAmount) amount,nProductTransacType from t_productdoc where (nDeletionFlag is null or nDeletionFlag=0) and nProductTransacType in(100001,100015) and nBpartnerID>0 group by sOrderNo)tp on "
                    + " tb._id=tp.nBPartnerID where tb.nShopID=? and tb.bIsCustomer='Y' and  tb.bIsActive='Y' group by tb._id order by tb." + timeSort;
            return sqlWithDoc;
        }else {
            // The other edition reads customer rows without documents. It repeats the birthday
            // month/day and consume-time expressions of getListSqlWithMember, and takes timeSort
            // as a full ORDER BY expression.
            sqlWithDoc = "select t_bpartner._id,t_bpartner.sNumber "
                    + ",t_bpartner.sName"
                    + ",t_bpartner.nSpareField5"
                    + ",t_bpartner.sField2"
                    + ",t_bpartner.sAddress"
                    + ",t_bpartner.sField3"
                    + ",t_bpartner.sBPartnerTypeName"
                    + ",t_bpartner.sSpareField1"
                    + ",t_bpartner.sContactMobilePhone "
                    + ",t_bpartner.fAmount "
                    + ",t_bpartner.nSpareField2  "
                    + " , t_bpartner.sSpareField1 "
                    + ",ifnull(t_bpartner.fPoints,0)  "
                    + " as fPoints "
                    + ",(case  when  t_bpartner.nSpareField3  is null or t_bpartner.nSpareField3=0  "
                    + " then  t_bpartner.nDateTime "
                    + " else t_bpartner.nSpareField3 end ) as nConsumeTime"
                    + ",t_bpartner.fSpareField1 "
                    + ",CASE (substr(t_bpartner.sSpareField1, 6) + 0)WHEN 0 THEN  "
                    + " substr(t_bpartner.sSpareField1, 1) + 0 "
                    + " ELSE "
                    + " substr(t_bpartner.sSpareField1, 6) + 0 "
                    + " END AS month, replace(substr(t_bpartner.sSpareField1, length(t_bpartner.sSpareField1)-1),'-','') day  "
                    + ",t_bpartner.sField1 "
                    + " , t_bpartner.nDateTime  nDateTime "
                    + "from  t_bpartner  where  t_bpartner.nShopID=? "
                    + " and t_bpartner.bIsCustomer='Y'" + " and t_bpartner.bIsActive='Y'   "
                    + "order by "  + timeSort;
        }
        Logger2.instance.debug("getListSqlWithDoc", sqlWithDoc);
        return sqlWithDoc;
    }

    /**
     * 查询客户的sql参数
     */
    public String[] getlistSqlWithDocArg(String aKey) {
        // Both statements of getListSqlWithDoc have exactly one placeholder, the shop id.
        return new String[]{getShopId()};
    }

    /**
     * 通过会员id查询会员信息
     */
    public VipEntity findVip(String memberId) {
        // memberId is matched against _id, with no shop filter. It returns null when nothing
        // matches, and the finally block closes the cursor on every path. isActive is only
        // assigned when bIsActive holds text, so an empty value leaves the entity's default.
        // nowTime records the current millis at read time.
        super.setWhere(" _id= " + memberId);
        Cursor cursor = super.executeQuery();
        VipEntity vip = null;
        try {
            if (cursor != null && cursor.moveToNext()) {
                vip = new VipEntity();
                vip.card = cursor.getString(cursor.getColumnIndex("sNumber"));
                vip.balance = cursor.getDouble(cursor.getColumnIndex("fAmount"));
                vip.ID = cursor.getLong(cursor.getColumnIndex("_id"));
                vip.name = cursor.getString(cursor.getColumnIndex("sName"));
                vip.phone = cursor.getString(cursor.getColumnIndex("sContactMobilePhone"));
                vip.createTime = cursor.getString(cursor.getColumnIndex("nDateTime"));
                vip.lastestTime = cursor.getString(cursor.getColumnIndex("nOperationTime"));
                vip.remark = cursor.getString(cursor.getColumnIndex("sField1"));
                vip.discount = cursor.getDouble(cursor.getColumnIndex("fDiscount"));
                vip.point = cursor.getInt(cursor.getColumnIndex("fPoints"));
                vip.status = cursor.getString(cursor.getColumnIndex("nSpareField1"));
                vip.setBirthday(cursor.getString(cursor.getColumnIndex("sSpareField1")));
                vip.consumeTimes = cursor.getInt(cursor.getColumnIndex("nSpareField2"));
                vip.totalConsume = cursor.getDouble(cursor.getColumnIndex("fSpareField1"));
                vip.levelName = cursor.getString(cursor.getColumnIndex("sBPartnerTypeName"));
                vip.levelNumber = cursor.getLong(cursor.getColumnIndex("nBPartnerType"));
                vip.loginPassword = cursor.getString(cursor.getColumnIndex("sSpareField2"));
                vip.endTime = NumberFormatter.instance.formatNumber(cursor.getDouble(cursor.getColumnIndex("fSpareField3")), false);
                vip.nowTime = System.currentTimeMillis() + "";
                String temp = cursor.getString(cursor.getColumnIndex("bIsActive"));
                if(!TextUtils.isEmpty(temp)) {
                    vip.isActive = "Y".equals(temp);
                }
            } else {
                vip = null;
            }
        } finally {
            if(null!=cursor){cursor.close();}
        }
        return vip;
    }

    /**
     * 修改手机号时检查新手机号是否已被使用
     */
    public boolean checkMobileUnique(String oldMobile, String newMobile, String id) {
        // The lookup runs only when the mobile changed, so keeping the same number passes without
        // a query. On a match the error message is set and false is returned.
        if (!oldMobile.equals(newMobile) && existsByMobile(newMobile, id)) {
            setErrorMessage(context.getString(R.string.pos_mobile_already_exists));
            return false;
        }
        return true;
    }

    public String queryMemberListJson(String searchText, int action_id, String orderBy) throws Exception {
        prepareQuery(searchText, action_id, false);
        // Uses non-fuzzy arguments from prepareQuery. The select list adds the same nConsumeTime
        // fallback as the member list SQL and maps a null fPoints to 0. orderBy is appended as the
        // query suffix.
        super.setSelect("_id,sNumber,sName,sContactMobilePhone,fAmount,sSpareField1,nSpareField2,sSpareField3,fSpareField1,ifnull(fPoints,0) as fPoints,(case  when  nSpareField3 is null or nSpareField3=0   then  nDateTime else nSpareField3 end ) as nConsumeTime,nSpareField1,sBPartnerTypeName,nUpdateFlag, fDiscount, nBPartnerType,sField1,nDateTime,fSpareField3 ");
        super.setQuerySuffix(orderBy);
        return super.queryAsJson();
    }

    /**
     * 修改编号时检查新编号是否已被使用
     */
    public boolean checkNumberUnique(String oldNumber, String newNumber, String id) {
        // The lookup runs only when the number changed; an unchanged number passes without a
        // query.
        if (!oldNumber.equals(newNumber) && existsByColumn(newNumber, id)) {
            setErrorMessage(context.getString(R.string.pos_already_exists));
            return false;
        }
        return true;
    }

    public String queryCustomerListJson(String searchText, int action_id, String orderBy) throws Exception {
        // Passes fuzzy=true, so the staged where clause receives nine arguments: the shop id and
        // eight %text% patterns.
        prepareQuery(searchText, action_id, true);
        super.setSelect("_id,sContactMobilePhone,sName,nSpareField5,sField2,sAddress,sField3,nUpdateFlag,sBPartnerTypeName,sSpareField1,fAmount,nDateTime");
        super.setQuerySuffix(orderBy);
        return super.queryAsJson();
    }

    /**
     * Action 4 gets two values, {shop, text}, and every other action gets three, {shop, text,
     * text}. A null text becomes "".
     */
    public String[] buildSearchArgs(String s, int action_id) {
        if (s == null) {
            s = "";
        }
        return action_id == 4 ? new String[]{getShopId(), s} : new String[]{getShopId(), s, s};
    }

    /**
     * 模糊查询时除店铺id外的8个参数均为 %关键字%
     */
    public String[] buildQueryArgs(String s, boolean fuzzy) {
        if (s == null) {
            s = "";
        }
        // The array size follows the mode: three slots when fuzzy is off, and nine when it is on.
        // Without fuzzy, slots 1 and 2 hold the raw text. With fuzzy, slots 1 to 8 are all
        // overwritten with "%text%", so "ab" gives {shop, "%ab%" ×8}.
        String[] args = new String[fuzzy ? 9 : 3];
        args[0] = getShopId();
        args[1] = s;
        args[2] = s;
        if (fuzzy) {
            args[1] = "%" + s + "%";
            args[2] = "%" + s + "%";
            args[3] = "%" + s + "%";
            args[4] = "%" + s + "%";
            args[5] = "%" + s + "%";
            args[6] = "%" + s + "%";
            args[7] = "%" + s + "%";
            args[8] = "%" + s + "%";
        }
        return args;
    }

    /**
     * 通过Id更新信息
     */
    public boolean updateAmountById(long id, double valueNew) {
        // Replaces the balance with the decimal text of valueNew, e.g. 12.5 becomes "12.5".
        // Exceptions are printed and reported as false.
        try {
            setUpdateId(id);
            putValue("fAmount", "" + valueNew);
            return super.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新会员类型名
     */
    public boolean updateTypeName(long id, String newTypeName) {
        // Renames the level on every row of the current shop that has this level id, and adds the
        // update-flag assignments from getUpdateFlagsSql so those rows are marked as changed. Any
        // failure returns false.
        try {
            //更新会员类型
            String sql = "update t_bpartner set sBPartnerTypeName = ?, " + getUpdateFlagsSql() + " where nBPartnerType = " + id
                    + " and nShopID = " + getShopId();
            getDatabase().execSQL(sql, new Object[]{newTypeName});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 累加会员消费信息，必要时调整会员等级
     */
    public boolean addConsume(long id, double amount, int times, double amount_all, int points) {
        // Adds a purchase to one member. The level check runs only when amount_all > 0 and
        // automatic level adjustment is on. That check reads the member's running total and the
        // current level number from the t_string row of field type 26 that matches nBPartnerType,
        // using -1 when there is none. The balance, count, total, points and last-consume time
        // then change in a single UPDATE. Any failure is printed and returns false.
        try {
            String temp="";
            if(amount_all>0&& AppConfiguration.getInstance().isAutoAdjustMemberLevel()){//累计消费总额大于0且已开启自动调整会员等级
                String level_sql="select t_bpartner.fSpareField1,ifnull(t_string.nSpareField1,-1) from t_bpartner left join t_string on t_string.nFieldType = 26 and t_string._id=t_bpartner.nBPartnerType where t_bpartner._id="+id+" and t_bpartner.nShopID="+getShopId();
                Cursor cursor=getDatabase().rawQuery(level_sql,null);
                if(cursor.moveToFirst()){
                    // With this small addition, a float sum such as 999.9999999 still reaches a
                    // threshold of 1000.
                    double total=cursor.getDouble(0)+amount_all+0.00001;//累加后的累计消费总额，加一小量避免浮点误差
                    int count=cursor.getInt(1);//当前会员等级编号

                    //查询出所有级别
                    MemberRankDao memberRankDao=new MemberRankDao(context);
                    List<MemberRank> levels=memberRankDao.getRankList();
                    // The rank DAO is closed right after its list is read; only the in-memory list
                    // is used afterwards.
                    memberRankDao.close();
                    // Scans from the last level to the first and takes the first one that the new
                    // total reaches and whose number is above the current level. Example: a total
                    // of 900 plus 200 gives 1100.00001; with levels numbered 1, 2 and 3 at amounts
                    // 0, 1000 and 5000 and current level 1, level 3 fails, so level 2 is chosen,
                    // and its id, name and discount go into temp. setStatusCode(100) is called
                    // only when a level is chosen.
                    for (int i=levels.size()-1;i>=0;i--){
                        MemberRank level=levels.get(i);
                        //累计消费总额达到该级别的累计消费额，且该级别高于当前级别
                        if(total>=level.getRankAmount()&&count<level.getNumber()){
                            temp=",nBPartnerType="+level.getId()+",sBPartnerTypeName='"+level.getRankName()+"', fDiscount="+level.getRankDiscount();
                            setStatusCode(100);
                            break;
                        }
                    }
                }
                cursor.close();
            }
            // Appends the level fields in temp when one was chosen. fPoints treats null as 0, so
            // null plus 5 gives 5.
            String query="update t_bpartner set fAmount=fAmount+"+amount+",nSpareField2=nSpareField2+"+times+",fSpareField1=fSpareField1+"+amount_all+",fPoints=case when fPoints is null then "+points+" else fPoints+"+points+" end"+
                    ",nSpareField3="+System.currentTimeMillis()+temp+","+getUpdateFlagsSql()+" where _id="+id+" and nShopID="+getShopId();
            TrackLogger.INSTANCE.logDebug("修改会员信息的SQL语句：",query);
            getDatabase().execSQL(query);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches only on _id, with no shop condition, and writes the sum as the new balance.
     */
    public boolean updateAmount(long id, double sum) {
        putValue("fAmount", sum + " ");
        setUpdateWhere(" _id = ? ", new String[]{"" + id});
        return super.executeUpdate();
    }

    public static String formatMillis(long mills, String sFormat) {
        // Builds a new SimpleDateFormat on each call and uses the device's default locale and time
        // zone, so the same millis can print differently on different devices.
        SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
        return sdf.format(new Date(mills));
    }

    public int importVips(ArrayList<VipEntity> vips, ArrayList<StringBuffer> failReasonSBs) {
        // baseTime seeds the ids of the charge documents and is incremented before each use, so
        // they get baseTime+1, baseTime+2 and so on. failReasonSBs is read at the same index as
        // vips, so it needs at least as many entries.
        long baseTime = System.currentTimeMillis();
        for (StringBuffer failReasonSB : failReasonSBs) {
            failReasonSB.length();
        }
        //默认会员等级
        MemberRankDao memberRankDao = new MemberRankDao(context);
        // Every imported member gets the first level in this list, so the list must hold at least
        // one level.
        List<MemberRank> memberRankList = memberRankDao.getRankList();
        memberRankDao.close();

        // All inserts share one transaction. setTransactionSuccessful is reached only when the
        // loop finishes, so an exception part-way causes endTransaction to drop every insert of
        // the batch.
        beginTransaction();
        int count = 0;
        try {
            for (int i = 0; i < vips.size(); i++) {
                if (vips.get(i) != null) {
                    // duplicates stays true only when neither the number nor the mobile matches an
                    // existing row. Both checks run, so one entry can collect two failure reasons.
                    // Null entries are skipped without a reason and are not counted.
                    boolean duplicates = true;
                    VipEntity vipEntity = vips.get(i);
                    checkColumn = "sNumber";
                    if (existsForValue(vipEntity.card)) {
                        failReasonSBs.get(i).append(context.getString(R.string.pos_number_already_exists) + " ");
                        duplicates = false;// same Number
                    }

                    checkColumn = "sContactMobilePhone";
                    if (existsForValue(vipEntity.phone)) {
                        failReasonSBs.get(i).append(context.getString(R.string.pos_mobile_already_exists)+ " ");
                        duplicates = false;
                    }
                    if (duplicates) {
                        count++;
                        // The row is stored as an active member with bIsCustomer and bIsVendor set
                        // to "N", its name copied into the contact person, and its balance, points
                        // and birthday taken from the entity.
                        getDatabase().execSQL("insert into t_bpartner(" +
                                "_id"
                                + ",sNumber"
                                + ",sName"
                                + ",bIsActive"
                                + ",sContactPerson"
                                + ",sContactMobilePhone"
                                + ",nDateTime"
                                + ",nUserID"
                                + ",nShopID"
                                + ",nIsUpdated"
                                + ",nOperationTime"
                                + ",sPlatform"
                                + ",fAmount"
                                + ",sIsMember"
                                + ",nBPartnerType"
                                + ",sBPartnerTypeName"
                                + ",fDiscount"
                                + ",sSpareField1"
                                + ",fPoints"
                                + ",bIsCustomer"
                                + ",bIsVendor"
                                + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{vipEntity.ID, vipEntity.card, vipEntity.name, "Y", vipEntity
                                        .name, vipEntity.phone, System.currentTimeMillis(), getUserId(), getShopId(), 0
                                        , System.currentTimeMillis(), "Android", vipEntity.balance, "Y", memberRankList.get(0)
                                        .getId(), memberRankList.get(0).getRankName(), memberRankList.get(0).getRankDiscount(),vipEntity.getBirthday(),
                                        vipEntity.point,"N","N"});
                        // An opening charge document is written only when the balance or the
                        // points are non-zero. It records an old amount of 0 and the balance as
                        // both the charge and the new amount, and stores the points in
                        // nSpareField1.
                        if (vipEntity.balance != 0 || vipEntity.point != 0) {

                            getDatabase().execSQL("insert into t_bpartner_chargedoc(" +
                                    "_id"
                                    + ",nBPartnerID"
                                    + ",sBPartnerNumber"
                                    + ",sBPartnerMobile"
                                    + ",sBPartnerName"
                                    + ",nChargeType"
                                    + ",fOldAmount"
                                    + ",fChargeAmount"
                                    + ",fNewAmount"
                                    + ",nDateTime"
                                    + ",nShopID"
                                    + ",nUserID"
                                    + ",nIsUpdated"
                                    + ",nOperationTime"
                                    + ",sPlatform"
                                    + ",fReceived"
                                    + ",nWarehouseID"
                                    + ",nSpareField1"
                                    + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{++baseTime, vipEntity.ID, vipEntity.card,
                                            vipEntity.phone, vipEntity.name, 370011L, 0, vipEntity
                                            .balance, vipEntity.balance, System.currentTimeMillis(), getShopId(), getUserId(), 0,
                                            System.currentTimeMillis(), "Android", vipEntity.balance, getShopId(),vipEntity.point});
                        }
                    }
                }
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }

        // Counts only the members actually inserted; rejected and null entries are not included.
        return count;
    }


    /**
     *  更新会员信息（从云端下载信息）
     */
    public boolean updateFromJson(JSONObject object)  {
        try {
            // Overwrites all 46 non-id columns of the row whose _id matches. The value list below
            // must follow the placeholder order exactly, 46 values plus the id, 47 in total.
            // optString turns a missing key into an empty string, so absent fields clear the
            // stored value. When no row matches, nothing changes and the method still returns
            // true; exceptions return false.
            String update = "update t_bpartner set " +
                    "sNumber = ?, " +
                    "sName = ?, " +
                    "sName2 = ?, " +
                    "sAddress = ?, " +
                    "bIsActive = ?, " +
                    "bIsVendor = ?, " +
                    "bIsCustomer = ?, " +
                    "sContactPerson = ?, " +
                    "sContactMobilePhone = ?, " +
                    "sContactFAX = ?, " +
                    "sContactFixedPhone = ?, " +
                    "sContactEmail = ?, " +
                    "sContactIM = ?, " +
                    "sText = ?, " +
                    "sField1 = ?, " +
                    "sField2 = ?, " +
                    "sField3 = ?, " +
                    "nDateTime = ?, " +
                    "nUserID = ?, " +
                    "nShopID = ?, " +
                    "nUpdateFlag = ?, " +
                    "nDeletionFlag = ?, " +
                    "nIsUpdated = ?, " +
                    "nOperationTime = ?, " +
                    "sPlatform = ?, " +
                    "nBPartnerType = ?, " +
                    "sBPartnerTypeName = ?, " +
                    "fDiscount = ?, " +
                    "fAmount = ?, " +
                    "fPoints = ?," +
                    "sIsMember = ?, " +
                    "sSpareField1 = ?, " +
                    "sSpareField2 = ?, " +
                    "sSpareField3 = ?, " +
                    "sSpareField4 = ?, " +
                    "sSpareField5 = ?, " +
                    "nSpareField1 = ?, " +
                    "nSpareField2 = ?, " +
                    "nSpareField3 = ?, " +
                    "nSpareField4 = ?, " +
                    "nSpareField5 = ?, " +
                    "fSpareField1 = ?, " +
                    "fSpareField2 = ?, " +
                    "fSpareField3 = ?, " +
                    "fSpareField4 = ?, " +
                    "fSpareField5 = ?" +
                    " where " +
                    "_id" + " = ?"
                    ;
            getDatabase().execSQL(update, new Object[]{
                    object.optString("sNumber"), object.optString("sName"), object.optString("sName2"), object.optString("sAddress"),
                    object.optString("bIsActive"), object.optString("bIsVendor"), object.optString("bIsCustomer"), object.optString("sContactPerson"),
                    object.optString("sContactMobilePhone"), object.optString("sContactFAX"), object.optString("sContactFixedPhone"), object.optString("sContactEmail"),
                    object.optString("sContactIM"), object.optString("sText"), object.optString("sField1"), object.optString("sField2"),
                    object.optString("sField3"), object.optString("nDateTime"), object.optString("nUserID"), object.optString("nShopID"),
                    object.optString("nUpdateFlag"), object.optString("nDeletionFlag"), object.optString("nIsUpdated"), object.optString("nOperationTime"),
                    object.optString("sPlatform"), object.optString("nBPartnerType"), object.optString("sBPartnerTypeName"), object.optString("fDiscount"),
                    object.optString("fAmount"), object.optString("fPoints"), object.optString("sIsMember"), object.optString("sSpareField1"),
                    object.optString("sSpareField2"), object.optString("sSpareField3"), object.optString("sSpareField4"), object.optString("sSpareField5"),
                    object.optString("nSpareField1"), object.optString("nSpareField2"), object.optString("nSpareField3"), object.optString("nSpareField4"),
                    object.optString("nSpareField5"), object.optString("fSpareField1"), object.optString("fSpareField2"), object.optString("fSpareField3"),
                    object.optString("fSpareField4"), object.optString("fSpareField5"), object.optString("_id")});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
