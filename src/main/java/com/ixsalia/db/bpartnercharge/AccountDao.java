/*
 * Reads and updates payment account rows on top of a base account DAO that owns the queries,
 * transactions and row updates. getAccounts runs loadAccounts with pickColor: loadAccounts maps
 * query rows to PayType objects, keeps only selected ones when init is set, and gives each kept
 * account a color from a fixed cycle. saveAll writes each item's selectedNow flag back inside one
 * transaction, and getAccountName reads a single name for a shop. The static column descriptors
 * list the table's columns, and this DAO reports sync as off.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.entity.PayType;
import com.ixsalia.db.schema.BaseAccountDao;
import com.ixsalia.db.schema.TableSchema;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.functions.Function1;

public class AccountDao extends BaseAccountDao {
    public AccountDao(Context context) {
        super(context);
    }
    /**
     * Column descriptors, one per table column and typed by the value it holds; the static block
     * below gathers them in this declaration order.
     */
    public static final TableSchema.Column<Long> ID = TableSchema.Column.ofLong("_id");
    public static final TableSchema.Column<Long> SHOP_ID = TableSchema.Column.ofLong("nShopID");
    public static final TableSchema.Column<Long> ACCOUNT_ID = TableSchema.Column.ofLong("nAccountID");
    public static final TableSchema.Column<Long> ACCOUNT_TYPE = TableSchema.Column.ofLong("nAccountType");
    public static final TableSchema.Column<String> ACCOUNT_NAME = TableSchema.Column.ofString("sAccountName");
    public static final TableSchema.Column<Double> ACCOUNT_VALUE = TableSchema.Column.ofDouble("fAccountValue");
    public static final TableSchema.Column<Long> DATE_TIME = TableSchema.Column.ofLong("nDateTime");
    public static final TableSchema.Column<Long> USER_ID = TableSchema.Column.ofLong("nUserID");
    public static final TableSchema.Column<String> TEXT = TableSchema.Column.ofString("sText");
    public static final TableSchema.Column<Long> UPDATE_FLAG = TableSchema.Column.ofLong("nUpdateFlag");
    public static final TableSchema.Column<Long> IS_UPDATED = TableSchema.Column.ofLong("nIsUpdated");
    public static final TableSchema.Column<Long> OPERATION_TIME = TableSchema.Column.ofLong("nOperationTime");
    public static final TableSchema.Column<String> PLATFORM = TableSchema.Column.ofString("sPlatform");
    public static final TableSchema.Column<Long> WAREHOUSE_ID = TableSchema.Column.ofLong("nWarehouseID");
    public static final TableSchema.Column<String> IS_ACTIVE = TableSchema.Column.ofString("sIsActive");
    public static final TableSchema.Column<String> SPARE_TEXT_1 = TableSchema.Column.ofString("sSpareField1");
    public static final TableSchema.Column<String> SPARE_TEXT_2 = TableSchema.Column.ofString("sSpareField2");
    public static final TableSchema.Column<String> SPARE_TEXT_3 = TableSchema.Column.ofString("sSpareField3");
    public static final TableSchema.Column<String> SPARE_TEXT_4 = TableSchema.Column.ofString("sSpareField4");
    public static final TableSchema.Column<String> SPARE_TEXT_5 = TableSchema.Column.ofString("sSpareField5");
    public static final TableSchema.Column<Long> SPARE_LONG_1 = TableSchema.Column.ofLong("nSpareField1");
    public static final TableSchema.Column<Long> SPARE_LONG_2 = TableSchema.Column.ofLong("nSpareField2");
    public static final TableSchema.Column<Long> SPARE_LONG_3 = TableSchema.Column.ofLong("nSpareField3");
    public static final TableSchema.Column<Long> SPARE_LONG_4 = TableSchema.Column.ofLong("nSpareField4");
    public static final TableSchema.Column<Long> SPARE_LONG_5 = TableSchema.Column.ofLong("nSpareField5");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_1 = TableSchema.Column.ofDouble("fSpareField1");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_2 = TableSchema.Column.ofDouble("fSpareField2");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_3 = TableSchema.Column.ofDouble("fSpareField3");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_4 = TableSchema.Column.ofDouble("fSpareField4");
    public static final TableSchema.Column<Double> SPARE_DOUBLE_5 = TableSchema.Column.ofDouble("fSpareField5");


    static {
        ArrayList<TableSchema.Column<?>> columns = new ArrayList<>();
        columns.add(ID);
        columns.add(SHOP_ID);
        columns.add(ACCOUNT_ID);
        columns.add(ACCOUNT_TYPE);
        columns.add(ACCOUNT_NAME);
        columns.add(ACCOUNT_VALUE);
        columns.add(DATE_TIME);
        columns.add(USER_ID);
        columns.add(TEXT);
        columns.add(UPDATE_FLAG);
        columns.add(IS_UPDATED);
        columns.add(OPERATION_TIME);
        columns.add(PLATFORM);
        columns.add(WAREHOUSE_ID);
        columns.add(IS_ACTIVE);
        columns.add(SPARE_TEXT_1);
        columns.add(SPARE_TEXT_2);
        columns.add(SPARE_TEXT_3);
        columns.add(SPARE_TEXT_4);
        columns.add(SPARE_TEXT_5);
        columns.add(SPARE_LONG_1);
        columns.add(SPARE_LONG_2);
        columns.add(SPARE_LONG_3);
        columns.add(SPARE_LONG_4);
        columns.add(SPARE_LONG_5);
        columns.add(SPARE_DOUBLE_1);
        columns.add(SPARE_DOUBLE_2);
        columns.add(SPARE_DOUBLE_3);
        columns.add(SPARE_DOUBLE_4);
        columns.add(SPARE_DOUBLE_5);
        Collections.unmodifiableCollection(columns);
    }

    /**
     * Returns false unconditionally, so anything the base class gates on this flag stays off for
     * accounts.
     */
    @Override
    public boolean isSyncEnabled()
    {
        return false;
    }

    /**
     * Thirteen color values that pickColor hands out in order; adding or removing one changes
     * which color each position gets.
     */
    public static final int[] TEXT_COLORS = new int[]{-2140854, -22444, -9843340, -9325331, -3566125, -10497569, -12503, -1213011, -7085675, -3878029, -12341009, -222653, -492420};
    /**
     * Wraps the position with a remainder, so the 14th account (i = 13) gets TEXT_COLORS[0] again
     * and i = 14 gets the second entry. A negative i gives a negative remainder and throws, so
     * callers must count from zero.
     */
    public static int pickColor(int i) {
        return TEXT_COLORS[i % TEXT_COLORS.length];
    }

    /**
     * Passes pickColor as the color function, but colors are assigned only when init is true;
     * isQueryAll chooses the full query over the default one.
     */
    public ArrayList<PayType> getAccounts(boolean init, boolean isQueryAll) {
        return loadAccounts(init, isQueryAll, AccountDao::pickColor);
    }

    @Override
    public boolean updateName(long accountId, String newAccountName) {
        return super.updateName(accountId, newAccountName);
    }

    @Override
    public boolean deleteById(long accountId) {
        return super.deleteById(accountId);
    }

    /**
     * Returns the first row's name, or null when the query for the shop yields no row; any further
     * rows are ignored.
     */
    public String getAccountName(String shopId) {
        String accountName = null;
        Cursor cursor = queryAccount(shopId);
        if (cursor.moveToFirst()) {
            accountName = cursor.getString(cursor.getColumnIndex("sAccountName"));
        }
        cursor.close();
        return accountName;
    }

    /**
     * Reads the accounts. With init set, only selected accounts are returned and each one gets a color.
     */
    private ArrayList<PayType> loadAccounts(boolean init, boolean isQueryAll, final Function1<Integer, Integer> color) {
        ArrayList<PayType> accounts = new ArrayList<>();
        // The base class decides which rows each query returns; both must include the four columns
        // read below.
        Cursor c = isQueryAll ? queryAllAccounts() : queryAccounts();
        boolean isFirst = true;
        int columnID = -1;
        int columnName = -1;
        int columnAccountID = -1;
        int columnIsSelect = -1;
        int counter = 0;
        while (c.moveToNext()) {
            // Column indexes are looked up once, on the first row, and reused for every later row;
            // with no rows the loop body never runs and an empty list is returned.
            if (isFirst) {
                columnID = c.getColumnIndex("_id");
                columnName = c.getColumnIndex("sAccountName");
                columnAccountID = c.getColumnIndex("nAccountID");
                columnIsSelect = c.getColumnIndex("nSpareField1");
                isFirst = false;
            }
            // nSpareField1 holds the selection flag, and only the value 1 counts as selected.
            boolean isSelect = c.getInt(columnIsSelect) == 1;
            if (init && !isSelect) {
                continue;
            }
            PayType account = new PayType(
                    c.getLong(columnID),
                    c.getString(columnName),
                    c.getInt(columnAccountID),
                    isSelect);
            if (init) {
                // counter rises only for kept rows, so colors stay consecutive: if rows 1 and 3
                // are selected and row 2 is not, they get color positions 0 and 1.
                account.textColorOrBackgroundID = color.invoke(counter++);
            }
            accounts.add(account);
        }
        c.close();
        return accounts;
    }

    public boolean saveAll(ArrayList<PayType> items) {
        // An empty or null list counts as success, and no transaction is opened.
        if (items == null || items.isEmpty()) {
            return true;
        }
        try {
            // All updates run in one transaction. If updateSelected fails for any item, the method
            // returns before setTransactionSuccessful, so endTransaction in finally closes the
            // transaction unmarked and later items are not tried.
            beginTransaction();
            for (PayType item : items) {
                if (!updateSelected(item.ID, item.selectedNow)) {
                    return false;
                }
            }
            setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            // An exception from any update is printed and reported as false; the finally block
            // still ends the transaction.
            e.printStackTrace();
            return false;
        } finally {
            endTransaction();
        }
    }
}
