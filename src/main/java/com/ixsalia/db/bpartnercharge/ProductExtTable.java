/*
 * Keeps one shop's product extension rows in t_product_ext1 in step with a comma-separated list of
 * product ids, and wraps the inherited save and update with overridable permission hooks.
 * syncExtendIds first reads which of the given ids already have a row for the current shop. Inside
 * one transaction it then marks those rows enabled, inserts rows for the ids that had none, and
 * marks the shop's other type-1 rows disabled. The id list is split once and reused as bind
 * arguments for every statement, with the shop id appended last to match the trailing nShopID=? in
 * each clause.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixsalia.db.schema.ProductExt1Table;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProductExtTable extends ProductExt1Table {
    /**
     * Each constant pairs a column name with its value type; syncExtendIds writes nSpareField1,
     * nExtendType and the others by literal name, so a renamed column must be changed in those SQL
     * strings too.
     */
    public static final TableSchema.Column<Long> ID=TableSchema.Column.ofLong("_id");
    public static final TableSchema.Column<Long> SHOP_ID=TableSchema.Column.ofLong("nShopID");
    public static final TableSchema.Column<Long> USER_ID=TableSchema.Column.ofLong("nUserID");
    public static final TableSchema.Column<Long> EXTEND_TYPE=TableSchema.Column.ofLong("nExtendType");
    public static final TableSchema.Column<Long> UPDATE_FLAG=TableSchema.Column.ofLong("nUpdateFlag");
    public static final TableSchema.Column<Long> IS_UPDATED=TableSchema.Column.ofLong("nIsUpdated");
    public static final TableSchema.Column<Long> OPERATION_TIME=TableSchema.Column.ofLong("nOperationTime");
    public static final TableSchema.Column<String> PLATFORM=TableSchema.Column.ofString("sPlatform");
    public static final TableSchema.Column<String> S_SPARE_FIELD_1=TableSchema.Column.ofString("sSpareField1");
    public static final TableSchema.Column<String> S_SPARE_FIELD_2=TableSchema.Column.ofString("sSpareField2");
    public static final TableSchema.Column<String> S_SPARE_FIELD_3=TableSchema.Column.ofString("sSpareField3");
    public static final TableSchema.Column<String> S_SPARE_FIELD_4=TableSchema.Column.ofString("sSpareField4");
    public static final TableSchema.Column<String> S_SPARE_FIELD_5=TableSchema.Column.ofString("sSpareField5");
    public static final TableSchema.Column<String> S_SPARE_FIELD_6=TableSchema.Column.ofString("sSpareField6");
    public static final TableSchema.Column<String> S_SPARE_FIELD_7=TableSchema.Column.ofString("sSpareField7");
    public static final TableSchema.Column<String> S_SPARE_FIELD_8=TableSchema.Column.ofString("sSpareField8");
    public static final TableSchema.Column<String> S_SPARE_FIELD_9=TableSchema.Column.ofString("sSpareField9");
    public static final TableSchema.Column<String> S_SPARE_FIELD_10=TableSchema.Column.ofString("sSpareField10");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_1=TableSchema.Column.ofLong("nSpareField1");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_2=TableSchema.Column.ofLong("nSpareField2");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_3=TableSchema.Column.ofLong("nSpareField3");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_4=TableSchema.Column.ofLong("nSpareField4");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_5=TableSchema.Column.ofLong("nSpareField5");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_6=TableSchema.Column.ofLong("nSpareField6");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_7=TableSchema.Column.ofLong("nSpareField7");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_8=TableSchema.Column.ofLong("nSpareField8");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_9=TableSchema.Column.ofLong("nSpareField9");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_10=TableSchema.Column.ofLong("nSpareField10");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_1=TableSchema.Column.ofDouble("fSpareField1");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_2=TableSchema.Column.ofDouble("fSpareField2");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_3=TableSchema.Column.ofDouble("fSpareField3");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_4=TableSchema.Column.ofDouble("fSpareField4");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_5=TableSchema.Column.ofDouble("fSpareField5");

    static {
        // Gathers every column declared above into a local list, in declaration order.
        List<TableSchema.Column<?>> all = new ArrayList<>();

        all.add(ID);
        all.add(SHOP_ID);
        all.add(USER_ID);
        all.add(EXTEND_TYPE);
        all.add(UPDATE_FLAG);
        all.add(IS_UPDATED);
        all.add(OPERATION_TIME);
        all.add(PLATFORM);
        all.add(S_SPARE_FIELD_1);
        all.add(S_SPARE_FIELD_2);
        all.add(S_SPARE_FIELD_3);
        all.add(S_SPARE_FIELD_4);
        all.add(S_SPARE_FIELD_5);
        all.add(S_SPARE_FIELD_6);
        all.add(S_SPARE_FIELD_7);
        all.add(S_SPARE_FIELD_8);
        all.add(S_SPARE_FIELD_9);
        all.add(S_SPARE_FIELD_10);
        all.add(N_SPARE_FIELD_1);
        all.add(N_SPARE_FIELD_2);
        all.add(N_SPARE_FIELD_3);
        all.add(N_SPARE_FIELD_4);
        all.add(N_SPARE_FIELD_5);
        all.add(N_SPARE_FIELD_6);
        all.add(N_SPARE_FIELD_7);
        all.add(N_SPARE_FIELD_8);
        all.add(N_SPARE_FIELD_9);
        all.add(N_SPARE_FIELD_10);
        all.add(F_SPARE_FIELD_1);
        all.add(F_SPARE_FIELD_2);
        all.add(F_SPARE_FIELD_3);
        all.add(F_SPARE_FIELD_4);
        all.add(F_SPARE_FIELD_5);

        Collections.unmodifiableCollection(all);
    }

    public ProductExtTable(Context context) {
        super(context);
    }

    /**
     * 保存记录，{@link #canInsert()}为false时不保存。
     *
     * @return 是否保存成功
     * @see #afterInsert()
     */
    @Override
    public boolean save() {
        // Stays false when canInsert refuses, so callers cannot tell a refused save from a failed
        // one.
        boolean isInsert = false;
        if (canInsert()) {
            isInsert = super.save();
            // Runs whenever the insert was allowed, even if super.save returned false; its return
            // value is ignored.
            afterInsert();
        }
        return isInsert;
    }

    /**
     * 更新记录。
     * {@link #canUpdate()},是否允许保存更新,子类可以重写这个方法进行判断，默认可以更新数据
     *
     * @return 是否更新成功
     * @see #isSyncEnabled()
     */
    @Override
    public boolean update() {
        boolean isUpdate = false;
        if (canUpdate()) {
            // syncExtendIds calls super.update directly, so its updates skip canUpdate and
            // isSyncEnabled.
            isUpdate = super.update();
            // Called after the inherited update whether or not a row changed; its result is not
            // used here.
            isSyncEnabled();
        }
        return isUpdate;
    }

    /**
     * 操作门店商品是否启用（nSpareField1为1时启用,为0时不启用）
     * <p>
     * 已存在的、在ids中的商品置为启用；ids中不存在的商品新增并默认启用；
     * 不在ids中的商品置为不启用
     *
     * @param ids sIds(要更新的商品id)
     */
    public void syncExtendIds(String ids) {
        // Set by any step that changed data; only then is the transaction marked successful.
        boolean isEdit = false;

        // Only _id is read back from the cursor below.
        selectColumns("_id");

        // ids must not be null; for example "5, 7" gives the two arguments "5" and "7".
        String[] idArgs = splitIds(ids);
        String idPlaceholders = placeholders(idArgs.length);
        // With two ids the clause becomes "_id in (?,?) and nShopID=?" with arguments
        // ["5","7",shopId].
        setQueryWhere(" _id in (" + idPlaceholders + ")  and nShopID=?", appendArg(idArgs, getShopId()));
        Cursor ids_cursor = query();    //此门店原本有的商品Id数组(在传过来的id范围之内)
        StringBuffer spareIds = new StringBuffer();
        while (ids_cursor.moveToNext()) {
            // Builds a comma-terminated list of existing ids, for example "5,".
            spareIds.append(ids_cursor.getString(ids_cursor.getColumnIndex("_id")) + ",");
        }
        ids_cursor.close();


        // Everything from here to endTransaction is one unit: an exception from any statement
        // skips setTransactionSuccessful, and the finally block still ends the transaction.
        beginTransaction();
        try {

        //更新跟sIds有交集的值
        if (!TextUtils.isEmpty(spareIds)) {
            Logger.debug(TableSchema.TAG, "sbUpdateIds" + spareIds.toString(), new Object[0]);
            spareIds.substring(0, spareIds.length() - 1);
            // This update also requires nExtendType = 1, which the lookup query did not, so an
            // existing row of another type is counted as existing but is not enabled.
            setUpdateWhere("_id in (" + idPlaceholders + ") and nShopID=? and nExtendType = 1",
                    appendArg(idArgs, getShopId()));
            putValue("nSpareField1", "1");
            isEdit = super.update();
        }

        //比较sIds与数据库存在的数据，若不存，则新增到数据库
        List<String> lists = CollectionUtils.difference(spareIds.toString().split(","), idArgs);
        StringBuffer sbInsertIds = new StringBuffer();
        for (String str : lists) {  //得到应该插入到数据库新增的id
            sbInsertIds.append(str + ",");
        }

        if (!TextUtils.isEmpty(sbInsertIds)) {
            Logger.debug(TableSchema.TAG, "sbInsertIds" + sbInsertIds.toString(), new Object[0]);
            // Re-splits the joined list, so each element is one id to insert.
            String[] insertids = sbInsertIds.toString().split(",");
            for (int i = 0; i < insertids.length; i++) {
                String id = insertids[i];
                //默认启用（产品id,门店id,用户id,nExtendType=1,nUpdateFlag=2,nIsUpdated=0,nOperationTime,'android'）
                String sql = "insert into t_product_ext1(_id, nShopID,nUserID,nExtendType,nUpdateFlag" +
                        ",nIsUpdated,nOperationTime,sPlatform,nSpareField1) VALUES("
                        + "?, ?, ?, 1, 2, 0, ?, 'android', 1)";
                // One raw insert per id, with the id trimmed, the current shop and user ids, and
                // the current time in milliseconds as the operation time.
                getDatabase().execSQL(sql, new Object[]{id.trim(), getShopId(), getUserId(), System.currentTimeMillis()});
                isEdit = true;
            }
        }

        // The disable step runs only when at least one requested id already existed for this shop;
        // if every id was newly inserted, other rows keep their current nSpareField1.
        if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(spareIds)) {
            //不在sIds中的商品，置为不启用（nSpareField1 = 0）
            Logger.debug(TableSchema.TAG, "productIDs" + ids.toString(), new Object[0]);
            setUpdateWhere("_id not in ( " + idPlaceholders + " )  and nSHopID=? and nExtendType = 1",
                    appendArg(idArgs, getShopId()));
            putValue("nSpareField1", "0");
            // super.update() is evaluated first so it always runs; writing isEdit first would skip
            // it once isEdit is true.
            isEdit = super.update() || isEdit;
        }

        if (isEdit) {
            setTransactionSuccessful();
        }
        } finally {
            // Commits the changes if the transaction was marked successful and otherwise discards
            // them.
            endTransaction();
        }
    }

    /**
     * Trims each element, so " 5 , 7" gives ["5","7"]; String.split drops trailing empty elements
     * but keeps inner ones, so "5,,7" gives ["5","","7"].
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Returns count question marks joined by commas, for example 3 gives "?,?,?"; 0 gives an empty
     * string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Returns a new array one longer with last at the end, for example ["5","7"] plus "9" gives
     * ["5","7","9"]; the input array is left unchanged.
     */
    private static String[] appendArg(String[] args, String last) {
        String[] result = Arrays.copyOf(args, args.length + 1);
        result[args.length] = last;
        return result;
    }

    /**
     * 保存数据之后执行，子类根据情况重写
     */
    protected boolean afterInsert() {
        // Default hook does nothing; save ignores the returned value.
        return false;
    }

    /**
     * 是否允许保存
     */
    protected boolean canInsert() {
        // Default allows every insert; an override returning false makes save return false without
        // touching the database.
        return true;
    }

    /**
     * 是否允许保存更新
     */
    protected boolean canUpdate() {
        // Default allows every update through update(); syncExtendIds does not consult it.
        return true;
    }
}
