/*
 * Manages tax types in T_TAX and their links to products in the tax product table, all scoped to
 * the current shop through getShopIdStr(). The saving and removal methods update the tax row and
 * its product links inside one transaction on getDb(), and commit only if every step returns true.
 * Link rows are soft-deleted by setting sIsActive to 'N' rather than removed. The read methods
 * either set columns and a where clause on this object and call query(), or build raw SQL. They
 * map the result rows to ProductTaxEntity, TaxRecord or TaxRow objects. listByProduct can also
 * filter taxes by t_string field names collected by joinFieldNames.
 */
package com.ixsalia.db.bpartnercharge;

import static com.ixsalia.db.schema.TableSchema.Column.doubleColumn;
import static com.ixsalia.db.schema.TableSchema.Column.intColumn;
import static com.ixsalia.db.schema.TableSchema.Column.longColumn;
import static com.ixsalia.db.schema.TableSchema.Column.stringColumn;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.db.entity.TaxRecord;
import com.ixsalia.db.schema.BaseTable;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.schema.TaxProductTable;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class TaxDao extends BaseTable {
    public final static TableSchema.Column<Long> rowId                  = longColumn("_id");
    public final static TableSchema.Column<String> name                 = stringColumn("sName");
    public final static TableSchema.Column<Double> value                = doubleColumn("fValue");
    public final static TableSchema.Column<Integer> type                = intColumn("nType");
    public final static TableSchema.Column<Long> updateFlag             = longColumn("nUpdateFlag");
    public final static TableSchema.Column<Integer> isClosed            = intColumn("nIsClosed");// 0表示使用中，1表示封存使用
    public final static TableSchema.Column<String> isActive             = stringColumn("sIsActive");
    public final static TableSchema.Column<Long> shopId                 = longColumn("nShopID");
    public final static TableSchema.Column<Long> userId                 = longColumn("nUserID");
    public final static TableSchema.Column<Long> dateTime               = longColumn("nDateTime");
    public final static TableSchema.Column<Integer> isUpdated           = intColumn("nIsUpdated");
    public final static TableSchema.Column<Long> operationTime          = longColumn("nOperationTime");
    public final static TableSchema.Column<String> platform             = stringColumn("sPlatform");

    /**
     * The 13 columns in declaration order, made read-only and passed to TaxRow as the T_TAX
     * schema.
     */
    public final static Collection<TableSchema.Column> columns;

    static {
        final ArrayList<TableSchema.Column> columnList = new ArrayList<>();
        columnList.add(rowId);
        columnList.add(name);
        columnList.add(value);
        columnList.add(type);
        columnList.add(updateFlag);
        columnList.add(isClosed);
        columnList.add(isActive);
        columnList.add(shopId);
        columnList.add(userId);
        columnList.add(dateTime);
        columnList.add(isUpdated);
        columnList.add(operationTime);
        columnList.add(platform);
        columns = Collections.unmodifiableCollection(columnList);
    }

    /**
     * Row definition for T_TAX, filled from a cursor by fillRow in findRowsById.
     */
    public static class TaxRow extends TableSchema.TableDef {
        public TaxRow() {
            super("T_TAX", columns);
        }
    }

    public TaxDao(Context context) {
        super(context);
    }

    /**
     * Updates the name, rate, type and closed flag of tax rowId, deactivates the links for
     * deletedProductIds, and activates or inserts links for productIds. Returns true only when the
     * whole transaction was committed.
     */
    public boolean saveWithProducts(long rowId, String taxName, String taxRate, String taxType,String taxIsClosed, long[] productIds, long[] deletedProductIds) throws Exception {
        final TaxProductTable taxProductTable = new TaxProductTable(context);
        final TaxProductTable taxProductTable2 = new TaxProductTable(context);
        boolean close = false;
        //开始同时修改
        getDb().beginTransaction();
        try {
            putValue("sName", taxName);
            putValue("fValue", taxRate);
            putValue("nType", taxType);
            putValue("nIsClosed", taxIsClosed);
            setUpdateWhere("_id = ?", new String[]{String.valueOf(rowId)});
            // Each following step runs only while close is still true, so a failed tax update
            // skips all link changes.
            close = execUpdate();// 保存税种信息
            if (deletedProductIds!=null && close) {
                for (long deletedProductId : deletedProductIds) {
                    taxProductTable.putValue("sIsActive", "N");
                    // When no link exists, findTaxProductId returns 0 and the update targets _id
                    // 0.
                    taxProductTable.setUpdateWhere("_id = ?", new String[]{"" + findTaxProductId(deletedProductId, rowId)});
                    // execUpdate is called before the && so that it runs every time. Once any step
                    // returns false, close stays false.
                    close = taxProductTable.execUpdate() && close;// 删除税种商品
                }
            }
            if (productIds != null && close) {
                // One timestamp is taken for the whole loop so that new link ids are distinct:
                // with now 1000 and three products, the ids are 1000, 1001 and 1002.
                long now = System.currentTimeMillis();
                for (int i = 0; i < productIds.length; i++) {
                    long id = findTaxProductId(productIds[i], rowId);
                    // A positive id means a link for this product and tax already exists, so it is
                    // reactivated instead of inserted again.
                    if (id > 0) {
                        taxProductTable.putValue("sIsActive", "Y");
                        taxProductTable.setUpdateWhere("_id = ?", new String[]{String.valueOf(id)});
                        close = taxProductTable.execUpdate() && close;// 更新税种商品表
                    } else {
                        // Inserts go through the second table object, so the _id, nTaxID,
                        // nProductID and nDateTime values are never put on the object used for
                        // updates.
                        taxProductTable2.putValue("_id", String.valueOf(now +i));
                        taxProductTable2.putValue("nTaxID", String.valueOf(rowId));
                        taxProductTable2.putValue("nProductID", String.valueOf(productIds[i]));
                        taxProductTable2.putValue("nDateTime", String.valueOf(now +i));
                        close = taxProductTable2.save() && close;// 保存税种商品信息
                    }

                }
            }
            // Without setTransactionSuccessful, the endTransaction in finally rolls back the work
            // done in the transaction.
            if (close) {
                getDb().setTransactionSuccessful();
            }
        } catch (Exception e) {
            // Any exception makes the method return false, and the finally block still ends the
            // transaction.
            close = false;
        } finally {
            getDb().endTransaction();
        }
        // Both helper tables are closed after the transaction has ended, whatever the outcome.
        taxProductTable.close();
        taxProductTable2.close();
        return close;
    }


    /**
     * Looks up the link _id for a product and tax in the current shop without checking sIsActive,
     * so deactivated links are found too. Only the first matching row is used.
     */
    public long findTaxProductId(long productId, long taxId) {
        TableSchema table = null;
        try {
            table = new TaxProductTable(context);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        table.selectColumns("_id");
        table.setWhere("nProductID = ? and nShopID=? and nTaxID=?", new String[]{productId +"", table.getShopIdStr(), taxId+""});
        Cursor cursor = table.query();
        long ret;
        if (cursor.moveToNext()) {
            ret = cursor.getLong(cursor.getColumnIndex("_id"));
        } else {
            // 0 means no link. saveWithProducts depends on this to choose an insert.
            ret = 0l;
        }
        cursor.close();
        table.close();
        return ret;
    }

    /**
     * @param needClosed true - 读取未封存的。false - 读取全部的
     * @return ArrayList
     */
    public ArrayList<ProductTaxEntity> listActive(boolean needClosed) {
        ArrayList<ProductTaxEntity> productTaxEntities = new ArrayList<ProductTaxEntity>();
        // Columns and the where clause are set on this object and used by the query() call that
        // follows, so the two calls have to stay in this order.
        selectColumns("_id,sName,fValue,nIsClosed");

        if(needClosed) {
            setWhere("sIsActive='Y'and nShopID=? and nIsClosed=0", new String[]{getShopIdStr()});
        }else {
            setWhere("sIsActive='Y'and nShopID=?", new String[]{getShopIdStr()});
        }
        Cursor cursor = query();
        while (cursor.moveToNext()) {
            ProductTaxEntity tax = new ProductTaxEntity(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("sName")),
                    cursor.getDouble(cursor.getColumnIndex("fValue")),
                    cursor.getInt(cursor.getColumnIndex("nIsClosed")));
            productTaxEntities.add(tax);
        }
        cursor.close();
        return productTaxEntities;
    }

    /**
     * Same filtering as listActive, but reads nType instead of nIsClosed and builds TaxRecord
     * objects.
     */
    public ArrayList<TaxRecord> listActiveTypes(boolean needClosed) {
        ArrayList<TaxRecord> taxs = new ArrayList<>();
        selectColumns("_id,sName,fValue,nType");
        if(needClosed) {
            setWhere("sIsActive='Y'and nShopID=? and nIsClosed=0",new String[]{getShopIdStr()});
        }else {
            setWhere("sIsActive='Y'and nShopID=?",new String[]{getShopIdStr()});
        }
        Cursor cursor = query();
        while (cursor.moveToNext()) {
            TaxRecord tax = new TaxRecord(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("sName")),
                    cursor.getDouble(cursor.getColumnIndex("fValue")),
                    cursor.getInt(cursor.getColumnIndex("nType")));
            taxs.add(tax);
        }
        cursor.close();
        return taxs;
    }

    /**
     * 删除税种号，并且删除对应的商品
     */
    public boolean deactivate(long taxId) {
        // Removes a tax softly: the T_TAX row and then its active product links are set to
        // sIsActive 'N' in one transaction on getDb().
        TaxProductTable taxProductTable=null;
        BaseTable taxTable = null;
        boolean close = false;
        try {
            taxTable =new BaseTable(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            taxProductTable = new TaxProductTable(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //开始同时修改
            getDb().beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //下面是二个表中同时根据税种号进行删除
            taxTable.putValue("sIsActive", "N");
            taxTable.setUpdateWhere("_id = ?", new String[]{String.valueOf(taxId)});
            // The links are changed only if the tax update returned true. The transaction is
            // committed only if both updates returned true.
            close = taxTable.execUpdate();
            if (close) {
                taxProductTable.putValue("sIsActive", "N");
                // Only links that are still active are matched, so links deactivated earlier are
                // left as they are.
                taxProductTable.setUpdateWhere("nTaxID = ? and sIsActive='Y'", new String[]{String.valueOf(taxId)});
                close = taxProductTable.execUpdate();
            }
            if (close) {
                getDb().setTransactionSuccessful();
            }
        } catch (Exception e) {
            close=false;
        } finally {
            try {
                getDb().endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        taxProductTable.close();
        taxTable.close();
        return close;
    }

    /**
     * 根据税种识id来获取指定税种
     */
    @Nullable
    public ProductTaxEntity findById(long id) {
        // Returns null when no row matches this id in the current shop. Otherwise the result is
        // built from six named columns of the cursor.
        Cursor returnCursor = queryById(id, getShopIdStr());
        ProductTaxEntity result = null;
        if (returnCursor.moveToNext()) {
            result = new ProductTaxEntity (returnCursor.getLong(returnCursor.getColumnIndex("id")),
                    returnCursor.getString(returnCursor.getColumnIndex("sName")),
                    returnCursor.getDouble(returnCursor.getColumnIndex("fValue")),
                    returnCursor.getInt(returnCursor.getColumnIndex("nType")),
                    returnCursor.getInt(returnCursor.getColumnIndex("nIsClosed")),
                    returnCursor.getInt(returnCursor.getColumnIndex("applicatable")));
        }
        returnCursor.close();
        return result;
    }

    /**
     * "统计当前可用个数"
     * @return 可以个数
     */
    public int countActive(){
        int icount = 0;
        // Counts taxes that are active, not closed, and in this shop. The count is aliased to
        // taxsize so that it can be read by name, and the result is 0 if the cursor has no row.
        selectColumns("count(0) as taxsize");
        setWhere("sIsActive='Y' and nIsClosed=0 and nShopID=?", new String[]{getShopIdStr()});
        Cursor cursor = query();
        if (cursor.moveToNext()) {
            icount = cursor.getInt(cursor.getColumnIndex("taxsize"));
        }
        cursor.close();
        return icount;
    }


    /**
     * Returns the product ids with an active link to this tax in the current shop, in cursor
     * order. The array is empty when the query returns null.
     */
    public long[] getProductIds(long taxId) {
        TableSchema table = null;
        try {
            table = new TaxProductTable(context);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        long[] productIds = {};
        table.selectColumns("t_tax_product._id,t_tax_product.nProductID");
        table.setWhere("t_tax_product.nTaxID = ? and t_tax_product.nShopID=? and t_tax_product.sIsActive='Y'", new String[]{""+taxId, table.getShopIdStr()});
        // The inner join drops links whose product is missing from t_product or whose
        // nProductStatus equals 600003.
        table.setFromTable("t_tax_product inner join  t_product on t_tax_product.nProductID=t_product._id and t_product.nProductStatus<>600003");
        Cursor cursor = table.query();
        if (cursor != null) {
            // The array is sized from getCount() before the loop, so each row fills one slot in
            // order.
            productIds = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                productIds[i] = cursor.getLong(cursor.getColumnIndex("nProductID"));
                i++;
            }
            cursor.close();
        }
        table.close();
        if (productIds.length>0) {
        }
        return productIds;
    }

    /**
     * 检查是否已存在同名的有效税种
     * @param taxName 税种名称
     * @return 检查结果
     */
    public boolean existsByName(String taxName) {
        selectColumns("_id");
        setWhere("sName=? and nShopID=? and sIsActive='Y'", new String[]{taxName, getShopIdStr()});
        Cursor cursor = query();
        try {
            // The result is computed before finally closes the cursor. True means at least one
            // active tax in this shop has this exact name.
            return  cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /**
     * 拼接字段值中包含指定税种id的 t_string 记录的字段名，以逗号分隔
     */
    String joinFieldNames(String taxId) {
        // Keeps t_string rows with nFieldType 87 whose sFieldValue contains taxId anywhere as a
        // substring.
        final String sql = "select sFieldName from t_string where  nFieldType=87 and sIsActive='Y'  and nShopID=" + getShopIdStr() + " and sFieldValue like '%"+taxId+"%'";
        StringBuffer fieldNames = new StringBuffer();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (cursor.moveToNext()) {
            if (!StringUtils.isBlank(fieldNames.toString()))
                fieldNames.append(",");
            // Each sFieldName is passed through StringUtils.toLong before being appended, and a
            // comma is added before every value after the first.
            fieldNames.append(StringUtils.toLong(cursor.getString(0)));
        }
        cursor.close();
        return fieldNames.toString();
    }

    /**
     * Returns full T_TAX rows for this id in the current shop, each copied by fillRow into a new
     * TaxRow.
     */
    public ArrayList<TaxRow> findRowsById(String rowId) {
        setWhere("_id = ? and nShopID = ?", new String[] { rowId, this.getShopIdStr() });
        Cursor cursor = query();
        if (cursor == null)
            throw new NullPointerException("wrong sql");
        ArrayList<TaxRow> ret = new ArrayList<>();

        while (cursor.moveToNext()) {
            TaxRow row = new TaxRow();
            fillRow(cursor, row);
            ret.add(row);
        }
        cursor.close();
        return ret;
    }

    /**
     * Lists the active, open taxes of the current shop. When productId is positive, only taxes
     * with an active link to that product are listed.
     */
    public ArrayList<ProductTaxEntity>listByProduct(long productId,String fieldName){
        boolean hasId = productId >0;
        ArrayList<ProductTaxEntity> productTaxEntities = new ArrayList<ProductTaxEntity>();
        Cursor cursor=null;
        StringBuilder sql = new StringBuilder("select t_tax._id,t_tax.sName,t_tax.fValue,t_tax.nType from t_tax ");
        // A productId of 0 or less skips the join, so every active, open tax of the shop is
        // listed.
        if (productId>0) {
            sql.append("inner join t_tax_product on t_tax._id=t_tax_product.nTaxID and t_tax_product.sIsActive='Y' ");
            sql.append("where t_tax_product.nProductID=");
            sql.append(productId);
            sql.append(" and ");
        }else{
            sql.append(" where ");
        }
        sql.append(" t_tax.sIsActive='Y' and t_tax.nIsClosed = ").append(0).append(" and ");
        sql.append("t_tax.nShopID = ").append(this.getShopIdStr());
        try {
            cursor = getDb().rawQuery(sql.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (cursor.moveToNext()) {
            long curId = cursor.getLong(0);
            // The field-name filter applies only when the DbQueryHelper flag is on and a product
            // was given; otherwise every row is kept.
            if (DbQueryHelper.Flags.isTaxFieldFilterEnabled() && hasId) {
                String v = joinFieldNames(curId + "");
                // A tax is kept if no field names are recorded for it, or if the joined names
                // contain fieldName as a substring. For example, a fieldName of "1" also matches
                // "12".
                if (StringUtils.isBlank(v) || v.contains(fieldName)) {
                    ProductTaxEntity newAdd = new ProductTaxEntity (curId,
                            cursor.getString(1),
                            cursor.getDouble(2),
                            cursor.getInt(3), 0, 0);
                    productTaxEntities.add(newAdd);
                }
            } else {
                ProductTaxEntity newAdd = new ProductTaxEntity(curId,
                        cursor.getString(1),
                        cursor.getDouble(2),
                        cursor.getInt(3), 0, 0);
                productTaxEntities.add(newAdd);
            }
        }
        cursor.close();
        return productTaxEntities;
    }

    public ArrayList<ProductTaxEntity> findByIds(Collection<Long> productTaxIds) {
        ArrayList<ProductTaxEntity> productTaxEntities = new ArrayList<ProductTaxEntity>();
        Cursor cursor=null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT _id, sName, fValue, nType FROM T_TAX ");
        // The ids are joined with commas into an IN list. There is no shop or sIsActive condition,
        // so any matching T_TAX row is returned.
        sql.append("WHERE _id in (").append(StringUtils.instance.joinCollection(",", productTaxIds)).append(")");
        try {
            cursor = getDb().rawQuery(sql.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (cursor.moveToNext()) {
            ProductTaxEntity newAdd = new ProductTaxEntity(cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getDouble(2),
                    cursor.getInt(3), 0, 0);
            productTaxEntities.add(newAdd);

        }
        cursor.close();
        return productTaxEntities;
    }
}
