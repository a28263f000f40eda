/*
 * Creates, updates and deletes product attribute groups through a base DAO that holds staged
 * column values and a result message. Callers stage values with putValue, and then save or
 * modifyGroup checks that the pending name is not used by another row before inserting or
 * updating. Each path sets a user-facing message for its outcome.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.R;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.schema.BaseTableDao;
import com.ixsalia.db.sync.DbSyncHelper2;

public class AttributeGroupDao extends BaseTableDao {
    public AttributeGroupDao(Context context) {
        super(context);
        setTableType(5);
    }

    /**
     * True when another row already has this name, ignoring the row with excludedId. A null name
     * counts as free, while a null cursor counts as taken, which blocks the write.
     */
    private boolean isNameTakenForId(String fieldName, long excludedId) {
        if (fieldName == null) {
            return false;
        }
        prepareNameQuery(fieldName, excludedId);
        Cursor cursor = queryCursor();
        if (cursor == null) {
            return true;
        }
        boolean nameTaken = cursor.moveToFirst();
        cursor.close();
        return nameTaken;
    }

    /**
     * Same check over all rows, used when inserting, where there is no existing row to exclude.
     */
    private boolean isNameTaken(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        prepareNameQuery(fieldName);
        Cursor cursor = queryCursor();
        if (cursor == null) {
            return true;
        }
        boolean nameTaken = cursor.moveToFirst();
        cursor.close();
        return nameTaken;
    }

    @Override
    public boolean save() {
        boolean saved = false;
        // On a duplicate name, validateName has already set the message and nothing is inserted;
        // the success message is built only after a successful insert.
        if (validateName()) {
            saved = insertRecord();
            if (saved) {
                setResultMessage(context.getString(R.string.attribute_group_titlebar) + " " + getDisplayName() + " " + context.getString(R.string.ud_createMsg2));
            }
        }
        isValid();
        return saved;
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    /**
     * 添加新的属性组
     */
    public boolean addGroup(ProductAttributeGroupEntity group) {
        putValue("_id", group.getGroupID() + "");
        putValue("nFieldType", 185 + "");
        putValue("sFieldName", group.getGroupName());
        putValue("nSpareField1", group.isMandatorySelect() ? "1" : "0");
        // Stored inverted: a multiple-select group writes "0" and a single-select group writes
        // "1".
        putValue("nSpareField2", group.isMultipleSelect() ? "0" : "1");
        putValue("nSpareField3", group.getAttributeType() + "");
        boolean isAdd = save();
        if (isAdd) {
            // The sync log entry is written only after the insert succeeds.
            DbSyncHelper2.INSTANCE.logStringEntry(group.getGroupID(), "创建规格组", 7);
        }
        return isAdd;
    }

    public boolean updateGroup(ProductAttributeGroupEntity group) {
        boolean isModify;
        // Values are staged before modifyGroup runs, and the transaction is marked successful only
        // when the update succeeds.
        beginTransaction();
        putValue("sFieldName", group.getGroupName());
        putValue("nSpareField1", group.isMandatorySelect() ? "1" : "0");
        putValue("nSpareField2", group.isMultipleSelect() ? "0" : "1");
        isModify = modifyGroup(group.getGroupID());
        if (isModify) {
            setTransactionSuccessful();
        }
        endTransaction();
        return isModify;
    }

    public boolean deleteGroup(long groupID) {
        boolean isDelete;
        setId(groupID);
        putValue(keyField, keyValue);
        isDelete = super.delete();
        // Both outcomes set a message; the success text is formatted with the sFieldName value
        // taken from getValue.
        setResultMessage(isDelete ? String.format(context.getString(R.string.attribute_group_delete_success),getValue("sFieldName")) : context.getString(R.string.attribute_group_delete_fail));
        return isDelete;
    }

    public boolean modifyGroup(long id) {
        boolean isModify = false;
        String shopId = getShopId();
        // The row is loaded before the name check and loaded again after it, right before
        // updateRecord; isReady is always true here, so the check always runs.
        selectById(id, shopId);
        if (isReady()) {
            if (isNameTakenForId(getPendingName(), id)) {
                setResultMessage(context.getString(R.string.pos_product_exit));
                return false;
            }
            selectById(id, shopId);
            isModify = updateRecord();
            setResultMessage(isModify ? context.getString(R.string.attribute_group_titlebar) + " " + getDisplayName() + " " + context.getString(R.string.ud_updateMsg2) : context.getString(R.string.attribute_group_titlebar) + " " + getDisplayName() + " " + context.getString(R.string.ud_updateMsg3));
        }
        isSupported();
        return isModify;
    }

    @Override
    protected boolean validateName() {
        if (isNameTaken(getPendingName())) {
            setResultMessage(context.getString(R.string.pos_product_exit));
            return false;
        }
        return true;
    }

    @Override
    protected boolean isSupported() {
        return true;
    }

    @Override
    protected boolean isReady() {
        return true;
    }
}
