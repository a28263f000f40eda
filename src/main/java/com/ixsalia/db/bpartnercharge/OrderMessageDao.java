/*
 * Maps the T_ORDER_MESSAGE table of order-related messages and builds two reads over it. The
 * static columns are gathered into one read-only list that the nested table definition passes to
 * the schema base class. buildQuery does not run SQL itself; it returns a SqlQuery with the SQL
 * text, a comma-joined argument string and the selected column names for a caller to execute.
 * countMessages runs its own count on the shared database and returns it directly.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.cursor.BaseModel;
import com.ixsalia.db.entity.SqlQuery;
import com.ixsalia.db.schema.BaseDao2;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.schema.TableSchema.Column;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OrderMessageDao extends BaseDao2 {
    /**
     * 订单相关消息
     */
    public static int messageType = 6666;

    /**
     * Binds the table name to allColumns, so the schema base class sees exactly the columns listed
     * in the static block, in that order.
     */
    public static class OrderMessageTable extends TableSchema.TableDef {
        public OrderMessageTable() {
            super("T_ORDER_MESSAGE", OrderMessageDao.allColumns);
        }
    }

    public static final Column<Long> columnId = Column.longColumn("_id");
    public static final Column<Long> columnOrderId = Column.longColumn("nOrderID");                         // 订单ID
    public static final Column<String> columnDeviceName = Column.stringColumn("sDeviceName");                      // 设备名称
    public static final Column<String> columnMessage = Column.stringColumn("sMessage");                         // 消息
    public static final Column<String> columnBrand = Column.stringColumn("sBrand");                           // 品牌
    public static final Column<Integer> columnMessageType = Column.intColumn("nMessageType");                    // 消息类型
    public static final Column<Long> columnUserPhone = Column.longColumn("nUserPhone");                        // User Phone
    public static final Column<Integer> columnDeviceType = Column.intColumn("nDeviceType");                     // 设备类型
    public static final Column<String> columnIsActive = Column.stringColumn("nIsActive");
    public static final Column<Long> columnShopId = Column.longColumn("nShopID");
    public static final Column<Long> columnUserId = Column.longColumn("nUserID");
    public static final Column<Long> columnDateTime = Column.longColumn("nDateTime");
    public static final Column<Long> columnUpdateFlag = Column.longColumn("nUpdateFlag");
    public static final Column<Long> columnIsUpdated = Column.longColumn("nIsUpdated");
    public static final Column<Long> columnOperationTime = Column.longColumn("nOperationTime");
    public static final Column<String> columnPlatform = Column.stringColumn("sPlatform");
    public static final Column<String> columnSpareField1 = Column.stringColumn("sSpareField1");
    public static final Column<String> columnSpareField2 = Column.stringColumn("sSpareField2");
    public static final Column<String> columnSpareField3 = Column.stringColumn("sSpareField3");
    public static final Column<String> columnSpareField4 = Column.stringColumn("sSpareField4");
    public static final Column<String> columnSpareField5 = Column.stringColumn("sSpareField5");
    public static final Column<Long> columnSpareFiled1 = Column.longColumn("nSpareFiled1");
    public static final Column<Long> columnSpareFiled2 = Column.longColumn("nSpareFiled2");
    public static final Column<Long> columnSpareFiled3 = Column.longColumn("nSpareFiled3");
    public static final Column<Long> columnSpareFiled4 = Column.longColumn("nSpareFiled4");
    public static final Column<Long> columnSpareFiled5 = Column.longColumn("nSpareFiled5");
    public static final Column<Double> columnFloatSpare1 = Column.doubleColumn("fSpareFiled1");
    public static final Column<Double> columnFloatSpare2 = Column.doubleColumn("fSpareFiled2");
    public static final Column<Double> columnFloatSpare3 = Column.doubleColumn("fSpareFiled3");
    public static final Column<Double> columnFloatSpare4 = Column.doubleColumn("fSpareFiled4");
    public static final Column<Double> columnFloatSpare5 = Column.doubleColumn("fSpareFiled5");

    /**
     * Filled once in the static block below and wrapped read-only, so callers cannot add or remove
     * columns from the table definition.
     */
    public static final Collection<TableSchema.Column> allColumns;
    static {
        List<TableSchema.Column> columns = new ArrayList<TableSchema.Column>();
        columns.add(columnId);
        columns.add(columnOrderId);// 订单ID
        columns.add(columnDeviceName);// 设备名称
        columns.add(columnMessage);// 消息
        columns.add(columnBrand);// 品牌
        columns.add(columnMessageType);// 消息类型
        columns.add(columnUserPhone);// User Phone
        columns.add(columnDeviceType);// 设备类型
        columns.add(columnIsActive);
        columns.add(columnShopId);
        columns.add(columnUserId);
        columns.add(columnDateTime);
        columns.add(columnUpdateFlag);
        columns.add(columnIsUpdated);
        columns.add(columnOperationTime);
        columns.add(columnPlatform);
        columns.add(columnSpareField1);
        columns.add(columnSpareField2);
        columns.add(columnSpareField3);
        columns.add(columnSpareField4);
        columns.add(columnSpareField5);
        columns.add(columnSpareFiled1);
        columns.add(columnSpareFiled2);
        columns.add(columnSpareFiled3);
        columns.add(columnSpareFiled4);
        columns.add(columnSpareFiled5);
        columns.add(columnFloatSpare1);
        columns.add(columnFloatSpare2);
        columns.add(columnFloatSpare3);
        columns.add(columnFloatSpare4);
        columns.add(columnFloatSpare5);
        allColumns = Collections.unmodifiableCollection(columns);

    }


    public OrderMessageDao(Context context) {
        super(context);
    }

    /**
     * orderTypeList must be non-null, because equals is called on it directly; "0" means no
     * order-type filter. A non-numeric cashierId makes Long.parseLong throw NumberFormatException,
     * which leaves through the throws clause.
     */
    public SqlQuery buildQuery(final String orderTypeList, final String cashierId, final String[] dateArray) throws Exception {
        SqlQuery processDate = new SqlQuery();
        // The SQL placeholders and args must stay in step: each ? added below is matched by one
        // comma-terminated value appended to args in the same order.
        processDate.sql += " select _id,sMessage,nSpareFiled1,nSpareFiled2,sSpareField1,nDateTime from t_order_message where  nShopID=? and nMessageType = ? and nSpareFiled1 = ?  ";
        // 参数以逗号拼接，最后去掉末尾的逗号
        processDate.args += DbQueryHelper.getInstance().getShopId() + ",";
        processDate.args += messageType + ",";
        processDate.args += "1,";

        if (!orderTypeList.equals("0")) {
            processDate.sql += "and nSpareFiled2 in ( ";
            for (String orderType : orderTypeList.split(",")) {
                processDate.sql += "?,";
            }
            // One placeholder is added per comma-separated order type and the trailing comma is
            // dropped, so each value in orderTypeList binds as its own argument.
            processDate.sql = processDate.sql.substring(0, processDate.sql.length() - 1);
            processDate.sql += ") ";
            processDate.args += orderTypeList + ",";
        }
        // A null, zero or negative cashier id adds no user filter, so rows from every user of the
        // shop are returned.
        if (cashierId != null && Long.parseLong(cashierId) > 0) {
            processDate.sql += " and nUserID=? ";
            processDate.args += cashierId + ",";
        }
        // dateArray must hold at least two values; index 0 is the lower bound and index 1 the
        // upper bound, both inclusive under SQL BETWEEN.
        if (dateArray != null) {
            processDate.sql += " and (nDateTime between ? and ?) ";
            processDate.args += dateArray[0] + ",";
            processDate.args += dateArray[1] + ",";
        }
        // Every appended value ends with a comma, so one trim leaves a clean list. Example: shop
        // S, orderTypeList "2,5", cashierId "0", dateArray null gives the filter "nSpareFiled2 in
        // ( ?,?)" and args "S,6666,1,2,5".
        processDate.args = processDate.args.substring(0, processDate.args.length() - 1);
        processDate.sql += " order by nDateTime DESC";
        // Lists the same six columns as the select clause, so a reader of the result can fetch
        // them by name.
        processDate.columns += "_id,sMessage,nSpareFiled1,nSpareFiled2,sSpareField1,nDateTime";
        return processDate;
    }

    /**
     * 查询消息提示个数
     */
    public long countMessages() {
        // Stays 0 when the query fails or returns no row, so callers cannot tell an error apart
        // from an empty count.
        long cnt = 0;
        // The count is aliased as "count" so it can be read back by name below. This filter tests
        // nSpareFiled2 = 1, while buildQuery tests nSpareFiled1 = 1.
        String sql = "select count(*) count from " + getTableName()
                + " where  nShopID = ?  and nMessageType = ? and nSpareFiled2 = ? ";

        List<String> selectionArgs = new ArrayList();
        // Bound in placeholder order: shop id, type code as text, then the literal "1".
        String[] params = {getShopId(), "" + messageType, "1"};
        Cursor cursor = null;
        try {
            // Runs on the shared database held by BaseModel, not on a handle owned by this DAO.
            cursor = BaseModel.sharedDatabase.rawQuery(sql, params);
            if (cursor.moveToFirst()) {
                cnt = cursor.getLong(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The close sits in its own try so a failure while closing is only logged and the
            // count already read is still returned.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cnt;
    }
}
