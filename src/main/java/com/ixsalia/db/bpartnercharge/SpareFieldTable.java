/*
 * Declares typed column constants for a product extension table that has string, long and double
 * spare fields, and wraps the inherited save and update with hooks that subclasses can override.
 * save runs the inherited insert only when canInsert allows it and then calls afterInsert. update
 * runs the inherited update only when canUpdate allows it and then calls isSyncEnabled. By default
 * both hooks allow the operation, so the class acts like its parent until a subclass overrides
 * canInsert, canUpdate or afterInsert.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;

import com.ixsalia.db.schema.ProductExt2Table;
import com.ixsalia.db.schema.TableSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpareFieldTable extends ProductExt2Table {
    /**
     * Each constant pairs a column name with its value type; unlike the t_product_ext1 wrapper
     * there is no nExtendType column here.
     */
    public static final TableSchema.Column<Long> ID = TableSchema.Column.ofLong("_id");
    public static final TableSchema.Column<Long> SHOP_ID = TableSchema.Column.ofLong("nShopID");
    public static final TableSchema.Column<Long> USER_ID = TableSchema.Column.ofLong("nUserID");
    public static final TableSchema.Column<Long> UPDATE_FLAG = TableSchema.Column.ofLong("nUpdateFlag");
    public static final TableSchema.Column<Long> IS_UPDATED = TableSchema.Column.ofLong("nIsUpdated");
    public static final TableSchema.Column<Long> OPERATION_TIME = TableSchema.Column.ofLong("nOperationTime");

    static {
        TableSchema.Column.ofLong("nDateTime");
    }

    public static final TableSchema.Column<String> PLATFORM = TableSchema.Column.ofString("sPlatform");
    public static final TableSchema.Column<String> S_SPARE_FIELD_1 = TableSchema.Column.ofString("sSpareField1");
    public static final TableSchema.Column<String> S_SPARE_FIELD_2 = TableSchema.Column.ofString("sSpareField2");
    public static final TableSchema.Column<String> S_SPARE_FIELD_3 = TableSchema.Column.ofString("sSpareField3");
    public static final TableSchema.Column<String> S_SPARE_FIELD_4 = TableSchema.Column.ofString("sSpareField4");
    public static final TableSchema.Column<String> S_SPARE_FIELD_5 = TableSchema.Column.ofString("sSpareField5");
    public static final TableSchema.Column<String> S_SPARE_FIELD_6 = TableSchema.Column.ofString("sSpareField6");
    public static final TableSchema.Column<String> S_SPARE_FIELD_7 = TableSchema.Column.ofString("sSpareField7");
    public static final TableSchema.Column<String> S_SPARE_FIELD_8 = TableSchema.Column.ofString("sSpareField8");
    public static final TableSchema.Column<String> S_SPARE_FIELD_9 = TableSchema.Column.ofString("sSpareField9");
    public static final TableSchema.Column<String> S_SPARE_FIELD_10 = TableSchema.Column.ofString("sSpareField10");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_1 = TableSchema.Column.ofLong("nSpareField1");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_2 = TableSchema.Column.ofLong("nSpareField2");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_3 = TableSchema.Column.ofLong("nSpareField3");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_4 = TableSchema.Column.ofLong("nSpareField4");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_5 = TableSchema.Column.ofLong("nSpareField5");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_6 = TableSchema.Column.ofLong("nSpareField6");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_7 = TableSchema.Column.ofLong("nSpareField7");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_8 = TableSchema.Column.ofLong("nSpareField8");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_9 = TableSchema.Column.ofLong("nSpareField9");
    public static final TableSchema.Column<Long> N_SPARE_FIELD_10 = TableSchema.Column.ofLong("nSpareField10");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_1 = TableSchema.Column.ofDouble("fSpareField1");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_2 = TableSchema.Column.ofDouble("fSpareField2");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_3 = TableSchema.Column.ofDouble("fSpareField3");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_4 = TableSchema.Column.ofDouble("fSpareField4");
    public static final TableSchema.Column<Double> F_SPARE_FIELD_5 = TableSchema.Column.ofDouble("fSpareField5");

    static {
        // Gathers every column declared in this class into a local list, in declaration order.
        List<TableSchema.Column<?>> all = new ArrayList<>();

        all.add(ID);
        all.add(SHOP_ID);
        all.add(USER_ID);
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

    /**
     * Passes the context straight to the parent table, which owns the database access.
     */
    public SpareFieldTable(Context context) {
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
        // Stays false when canInsert refuses, so a refused save and a failed save return the same
        // value.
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
        // Stays false when canUpdate refuses, and then neither the inherited update nor
        // isSyncEnabled runs.
        boolean isUpdate = false;
        if (canUpdate()) {
            isUpdate = super.update();
            // Called after every allowed update, whether or not a row changed; its result is not
            // used here.
            isSyncEnabled();
        }
        return isUpdate;
    }

    /**
     * 保存数据之后执行，子类根据情况重写
     */
    protected boolean afterInsert() {
        // Default hook does nothing and returns false; save ignores this value.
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
        // Default allows every update; an override returning false makes update return false and
        // skips isSyncEnabled.
        return true;
    }
}
