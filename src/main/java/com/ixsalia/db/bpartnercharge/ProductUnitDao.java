/*
 * Stores, reads and soft-deletes product units for the current shop through the inherited table
 * helper. Each write first loads column values with setField and then calls an insert, update or
 * delete. Inserts and renames are refused when another row already has the same name, and each
 * path leaves a user-facing result message. When the database shop setting is on, a successful
 * create, update or delete also records a sync log entry after the write. Reads return only active
 * rows of type 254 or 255 for the shop, ordered by id.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.R;
import com.ixsalia.db.ShopSettingsHolder;
import com.ixsalia.db.entity.ProductUnitEntity;
import com.ixsalia.db.schema.BaseTableDao;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.util.StringUtils2;

import java.util.ArrayList;

/**
 * 商品单位Dao
 *
 */
public class ProductUnitDao extends BaseTableDao {
    public ProductUnitDao(Context context) {
        super(context);
    }

    /**
     * 判断除excludeId以外是否存在名称为unitName的商品单位
     *
     * @param unitName  商品单位名称
     * @param excludeId 排除的单位ID
     * @return true：存在；false：不存在
     */
    private boolean checkExistsWithId(String unitName, long excludeId) {
        // A null name counts as not existing, so it never blocks the caller's rename.
        if (unitName == null) {
            return false;
        }
        prepareNameQueryExcludingId(unitName, excludeId);

        Cursor unitCursor = executeQuery();
        // A null cursor counts as a match, so modifyUnit then refuses the rename.
        if (unitCursor == null) {
            return true;
        }

        // moveToFirst is true as soon as one matching row exists; the cursor is closed before
        // returning.
        boolean exists = unitCursor.moveToFirst();
        unitCursor.close();
        return exists;
    }

    /**
     * 判断名称为unitName的商品单位是否存在
     *
     * @param unitName 商品单位名称
     * @return true：存在；false：不存在
     */
    private boolean checkExists(String unitName) {
        if (unitName == null) {
            return false;
        }
        // Same rule as checkExistsWithId but with no excluded id, since on insert no existing row
        // is the unit itself.
        prepareNameQuery(unitName);

        Cursor unitCursor = executeQuery();
        if (unitCursor == null) {
            return true;
        }

        boolean exists = unitCursor.moveToFirst();
        unitCursor.close();
        return exists;
    }

    @Override
    public boolean save() {
        boolean result = false;
        // The insert runs only when the name is free; otherwise result stays false and
        // isNameAvailable has already set the duplicate message.
        if (isNameAvailable()) {
            result = super.doInsert();

            if (result) {
                String strHeadResult;
                strHeadResult = context.getString(R.string.unit_ui_titlebar) + " " + getDisplayName() + " " + context.getString(R.string.ud_createMsg2);
                setResultMessage(strHeadResult);
            }
        }
        // afterSave runs whether or not the insert happened.
        afterSave();
        return result;
    }

    public boolean addUnit(ProductUnitEntity unit) {
        // The entity's own id is written as _id. sFieldValue is not set here, unlike in saveUnits.
        setField("_id", "" + unit.getId());
        setField("sFieldName", unit.getName());
        setField("nFieldType", "" + unit.getType());
        boolean result = save();
        // Sync logging needs both the shop setting and a successful insert.
        if (ShopSettingsHolder.getInstance().isDbShopOpen()) {
            if (result) {
                DbSyncHelper2.INSTANCE.logStringEntry(unit.getId(), "创建商品单位", 7);
            }
        }
        return result;
    }

    public boolean updateUnit(ProductUnitEntity unit) {
        beginTransaction();
        // Only sFieldName is set, so a rename leaves the unit's type unchanged.
        setField("sFieldName", unit.getName());
        boolean result = modifyUnit(unit.getId());
        boolean isDbShopOpen = ShopSettingsHolder.getInstance().isDbShopOpen();
        // The transaction is marked successful only when modifyUnit returns true. On false,
        // including a duplicate name, it ends unmarked.
        if (result) {
            setTransactionSuccessful();
        }
        endTransaction();
        // Logging happens only after the transaction has ended.
        if (isDbShopOpen) {
            if (result) {
                DbSyncHelper2.INSTANCE.logStringUpdate(unit.getId(), "修改商品单位", 7);
            }
        }
        return result;
    }

    /**
     * 根据单位类型查询
     *
     * @param unitType 254查询类型为254的单位；其他值查询类型为255的单位
     */
    public ArrayList<ProductUnitEntity> getUnitsByType(int unitType) {
        // Example: 254 returns system units; 0, 255 or any other value falls through to the type
        // 255 units.
        if (unitType == 254) {
            return getSystemUnits();
        }
        return getAllUnits();
    }

    @Override
    protected boolean isNameAvailable() {
        // Any existing row with the name loaded by setField blocks the insert and sets the
        // duplicate message.
        if (checkExists(getNameValue())) {
            String strTemp = context.getString(R.string.pos_product_exit);
            setResultMessage(strTemp);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 删除商品单位
     *
     * @param unitId 单位ID
     * @return true：删除成功；false：删除失败
     */
    public boolean deleteUnit(long unitId) {
        boolean result;
        String strHeadResult;

        setId(unitId);
        setField(deleteMarkField, deleteMarkValue);
        result = super.delete();
        if (result) {
            // The success message inserts the current sFieldName field value into the format
            // string.
            strHeadResult = String.format(context.getString(R.string.prodcut_unit_delete_success), getFieldValue("sFieldName"));
        } else {
            strHeadResult = context.getString(R.string.prodcut_type_delete_fail);
        }
        setResultMessage(strHeadResult);
        if (ShopSettingsHolder.getInstance().isDbShopOpen()) {
            if (result) {
                DbSyncHelper2.INSTANCE.logStringRemove(unitId, "删除商品单位", 7);
            }
        }
        return result;
    }

    /**
     * 修改商品单位名称
     *
     * @param unitId 单位ID
     * @return true：修改成功；false：修改失败
     */
    public boolean modifyUnit(long unitId) {
        String shopId = getShopId();
        boolean result = false;
        String strTemp;

        // The update condition targets this id within the current shop.
        setUpdateCondition(unitId, shopId);
        if (beforeUpdate()) {
            // Excluding unitId lets a unit keep its own name while still rejecting a name used by
            // another unit. This early return skips afterUpdate.
            if (checkExistsWithId(getNameValue(), unitId)) {
                strTemp = context.getString(R.string.pos_product_exit);
                setResultMessage(strTemp);
                return false;
            }

            // The condition is set again because the name check prepared its own query in between.
            setUpdateCondition(unitId, shopId);
            result = super.doUpdate();

            if (result) {
                strTemp = context.getString(R.string.unit_ui_titlebar) + " " + getDisplayName() + " " + context.getString(R.string.ud_updateMsg2);
            } else {
                strTemp = context.getString(R.string.unit_ui_titlebar) + " " + getDisplayName() + " " + context.getString(R.string.ud_updateMsg3);
            }

            setResultMessage(strTemp);
        }
        afterUpdate();
        return result;
    }

    @Override
    protected boolean beforeUpdate() {
        // Always true, so modifyUnit always goes on to the name check.
        return true;
    }

    @Override
    protected boolean afterUpdate() {
        return true;
    }

    @Override
    protected boolean afterSave() {
        // Always true; save ignores this return value.
        return true;
    }

    public ArrayList<ProductUnitEntity> getAllUnits() {
        // 255 selects the ordinary units; getSystemUnits below uses 254.
        return queryUnits("255");
    }

    public ArrayList<ProductUnitEntity> getSystemUnits() {
        return queryUnits("254");
    }

    private ArrayList<ProductUnitEntity> queryUnits(String unitType) {
        ArrayList<ProductUnitEntity> unitEntities = new ArrayList<>();
        // The column order fixes the cursor indexes read below: 0 id, 1 name, 2 type, 3
        // sFieldValue.
        super.setSelectColumns("_id,sFieldName,nFieldType,sFieldValue");
        super.setOrderBy(" _id asc ");
        // The type string goes straight into the IN list, and only active rows of the current shop
        // are returned.
        setWhere(" nFieldType in (" + unitType + ") and sIsActive='Y' and nShopID="
                + getShopId());
        try {
            Cursor cursor = super.executeQuery();
            try {
                while (cursor.moveToNext()) {
                    long unitId = cursor.getLong(0);
                    String unitName = cursor.getString(1);
                    // Type and sFieldValue are read as strings and converted with
                    // StringUtils2.toInt, becoming the entity's type and default.
                    int type = StringUtils2.toInt(cursor.getString(2));
                    int defaultType = StringUtils2.toInt(cursor.getString(3));
                    unitEntities.add(new ProductUnitEntity(unitId, unitName, type, defaultType));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller gets the rows read so far,
            // possibly an empty list.
            e.printStackTrace();
        }
        return unitEntities;
    }

    public void saveUnits(ArrayList<ProductUnitEntity> unitEntities) {
        // All units are inserted in one transaction. The fields are set again on each pass, so
        // each insert uses this entity's values.
        beginTransaction();
        try {
            ProductUnitEntity unitEntity;
            for (int i = 0; i < unitEntities.size(); i++) {
                unitEntity = unitEntities.get(i);
                setField("_id", "" + unitEntity.getId());
                setField("sFieldName", unitEntity.getName());
                setField("nFieldType", "" + unitEntity.getType());
                setField("sFieldValue", "" + unitEntity.getDefault());
                // The save result is ignored, so a duplicate name skips that unit without stopping
                // the loop, and the transaction is still marked successful.
                save();
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs even after an exception, which leaves the transaction unmarked.
            endTransaction();
        }
    }
}
