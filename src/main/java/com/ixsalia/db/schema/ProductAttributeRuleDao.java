/*
 * Reads and writes product attribute rules, which are T_STRING rows of field type 44, together
 * with their attribute groups, which are T_STRING rows of field type 185 in the same table; a
 * rule's nSpareField1 holds its group's _id. Each method first sets the inherited query or write
 * state (columns, tables, where clause, order or pending values) and then calls query, insert,
 * update or delete, so calls on one instance should not overlap. Writes check for name clashes
 * first, and a successful write is then logged through DbSyncHelper2. Read methods turn cursor
 * rows into ProductAttributeRuleEntity and ProductAttributeGroupEntity objects.
 * listGroupsWithAttributes also folds groups 1, 2 and 3 into a single bucket through
 * resolveGroupId.
 */
package com.ixsalia.db.schema;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.db.util.TrackLogger;
import com.ixsalia.util.StringUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商品属性规则表
 */
public class ProductAttributeRuleDao extends BaseTableDao {
    public ProductAttributeRuleDao(Context context) {
        super(context);
        // Ties this DAO to field type 44, the value the rule queries below also pass for
        // nFieldType.
        setFieldType(44);
    }

    private boolean hasSameSpec(String name, String skey, String groupId) {
        // Matches active type-44 rows in this shop with the same sFieldName inside the same group
        // (nSpareField1). When the name argument is not null, it is appended as an _id to exclude,
        // so an update does not clash with its own row. Because it is concatenated into the SQL,
        // it must be a numeric id.
        setWhere("nFieldType = ? and nShopID = ? and sIsActive='Y' and sFieldName = ? and nSpareField1 = ? " + (name == null ? "" : " and _id!=" + name),
                new String[]{"44", getShopId(), skey, groupId});
        Cursor cursor = query();
        // moveToFirst is true when at least one clashing row exists.
        boolean existFlag = cursor.moveToFirst();
        cursor.close();
        return existFlag;
    }

    private boolean updateRow(long _id) {
        // Updates the row with this _id using the values already put. Any exception is printed and
        // turned into false, which makes deleteSpecsChecked stop its loop.
        try {
            setRowId(_id);
            return super.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected String getGroupId() {
        // Reads nSpareField1 from the pending values, so it only gives the target group after
        // addAttribute or updateAttribute has put it.
        return getValue("nSpareField1");
    }

    /**
     * 新增规格
     */
    public boolean addSpec(String productId, String name, String groupTypekey, String price, String startDate, String endDate) {
        // productId becomes the row's _id. Every value is put before validateInsert runs, because
        // the validation reads the pending name.
        putValue("_id", productId);
        putValue("nFieldType", "44");
        putValue("sFieldName", name);
        putValue("sFieldValue", price);
        putValue("nSpareField1", groupTypekey);
        putValue("sSpareField3", startDate);
        putValue("sSpareField4", endDate);
        // validateInsert checks the name against every active rule in the shop, not only those in
        // groupTypekey. On a clash it sets the error message and nothing is inserted.
        if (validateInsert()) {
            boolean result = super.insert();
            if (result) {
                // On success, afterInsert fires onDataChanged, and then the insert is logged under
                // the key parsed to a long.
                afterInsert();
                DbSyncHelper2.INSTANCE.logStringEntry(StringUtils2.toLong(productId), "创建规格", 7);
            }
            return result;
        } else {
            return false;
        }
    }

    public boolean updateSpec(String key, String name, String groupTypekey, String price, String startDate, String endDate) {
        boolean result = false;
        // The update touches only the row with _id equal to key in the current shop.
        // validateUpdate excludes that row, so saving with an unchanged name succeeds.
        setUpdateWhere("_id=? and nShopID=?", new String[]{key, getShopId()});
        putValue("_id", key);
        putValue("nFieldType", "44");
        putValue("sFieldName", name);
        putValue("sFieldValue", price);
        putValue("nSpareField1", groupTypekey);
        putValue("sSpareField3", startDate);
        putValue("sSpareField4", endDate);
        if (validateUpdate()) {
            result = super.update();
            if (result) {
                // afterUpdate does nothing in this class, so unlike addSpec an update does not
                // call onDataChanged.
                afterUpdate();
                DbSyncHelper2.INSTANCE.logStringUpdate(StringUtils2.toLong(key), "修改规格", 7);
            }
        }

        return result;
    }

    @Override
    protected boolean afterInsert() {
        // Inserts from addSpec and addAttribute both end here, so every successful insert signals
        // a data change.
        onDataChanged();
        return true;
    }

    @Override
    protected boolean validateInsert() {
        // A null key means no row is excluded, so any active rule in the shop with the same name
        // blocks the insert, whatever its group.
        if (hasSameName(null, getNameValue())) {
            setErrorMessage(context.getString(R.string.pos_product_exit));
            return false;
        }
        return true;
    }

    public Cursor queryById(long id) {
        // Both placeholders of the inherited id where clause receive the same id.
        super.setWhere(getQueryByIdWhere(), new String[]{"" + id, "" + id});
        return query();
    }

    @Override
    protected boolean validateUpdate() {
        // Excludes the row's own id, as read through getIdColumn, so only a different row with the
        // same name counts as a clash.
        if (hasSameName(getValue(getIdColumn()), getNameValue())) {
            setErrorMessage(context.getString(R.string.pos_product_exit));
            return false;
        }
        return true;
    }

    public String getFieldNameById(long id) {
        Cursor cursor = queryById(id);
        // Returns an empty string when no row has this id.
        String fieldName = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("sFieldName")) : "";
        cursor.close();
        return fieldName;
    }

    public boolean deleteSpec(String key) {
        // Deletes by _id within the current shop through the update-where clause. The removal is
        // logged only when the delete succeeds, and a false result stops deleteByIds.
        setUpdateWhere("_id=? and nShopID=?", new String[]{key, getShopId()});
        boolean result = super.delete();
        if (result) {
            afterUpdate();
            DbSyncHelper2.INSTANCE.logStringRemove(StringUtils2.toLong(key), "删除属性", 7);
        }
        return result;
    }

    public Cursor querySpecsByIds(String id) {
        // id is a comma-separated list of group ids inserted as-is into the IN clause; for example
        // "3,5" gives nSpareField1 in ( 3,5 ). Only the shop id is bound as a parameter. No
        // columns are set here, which lets existsInIds select count(*) first.
        setWhere(" nShopID=? and nSpareField1 in ( " + id + " ) and nFieldType = 44 and sIsActive = 'Y' ", new String[]{getShopId()});
        return super.query();
    }

    /**
     * 查询分组为 0~4 且 sSpareField3 为空或包含给定字符串的属性详细信息
     */
    public ArrayList<ProductAttributeRuleEntity> listAttributeRules(String id) {
        ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities = new ArrayList<>();
        // Column 3 maps a 13-character group id to type 4 and otherwise passes the group id
        // through; for example nSpareField1 2 gives type 2. The where clause below keeps only
        // groups 0 to 4, so here the 13-character branch never matches.
        setColumns("tc._id,tc.sFieldName,tc.sFieldValue,(case when length(tc.nSpareField1) = 13 then 4 else tc.nSpareField1 end),tc.sSpareField3,tp.nSpareField1 isMandatorySelect,tc.nSpareField1 groupID,tc.nSpareField4 isAllowMultiSelect,tc.nSpareField5 isDefaultSelect, tc.sSpareField4 attributeCoding,tp.sFieldName groupName");
        // Single quotes in id are doubled so the text stays inside the LIKE literal. A null id
        // becomes the text "null", and % or _ in id still act as wildcards. Rules with an empty or
        // null sSpareField3 are always included.
        setWhere("tc.nFieldType=? and tc.nShopID=? and tc.sIsActive='Y' and tc.nSpareField1 in (0,1,2,3,4)  and (tc.sSpareField3 like '%"
                        + String.valueOf(id).replace("'", "''") + "%' or tc.sSpareField3='' or tc.sSpareField3 is null )  ",
                new String[]{"44", getShopId()});
        setOrderBy("tc._id");
        // The left join keeps rules that have no active group of type 185 in this shop; for those
        // rules the group columns read as null.
        setTables(" T_STRING tc left join T_STRING tp on tc.nSpareField1 = tp._id  and tp.nFieldType = 185 and tp.sIsActive = 'Y' and tp.nShopID =" + getShopId() + " ");
        Cursor cursor = query();
        while (cursor.moveToNext()) {
            // Positional reads follow the setColumns order: 0 is _id, 1 is the name, 2 is the
            // price read as a double, 3 is the type and 4 is sSpareField3.
            ProductAttributeRuleEntity e = new ProductAttributeRuleEntity(cursor.getLong(0), cursor.getString(1), 0
                    , cursor.getInt(3), cursor.getDouble(2), cursor.getString(4));
            // The rule counts as removable unless its group's nSpareField1 is exactly 1.
            e.isCanRemove = cursor.getLong(cursor.getColumnIndex("isMandatorySelect")) != 1;
            e.groupTypeID = cursor.getLong(cursor.getColumnIndex("groupID"));
            // isDefault marks rules whose group name is blank or missing, such as those with no
            // joined group.
            e.isDefault = StringUtils2.isBlank(cursor.getString(cursor.getColumnIndex("groupName")));
            e.isDefaultSelect = cursor.getInt(cursor.getColumnIndex("isDefaultSelect")) == 1;
            e.isAllowMultipleSelect = cursor.getInt(cursor.getColumnIndex("isAllowMultiSelect")) == 1;
            e.coding = cursor.getString(cursor.getColumnIndex("attributeCoding"));
            productAttributeRuleEntities.add(e);
        }
        cursor.close();
        return productAttributeRuleEntities;
    }

    /**
     * @param ids ids拼接字符串
     * @return 属性组
     * @Description: 获取属性组以及组内的属性详细信息
     */
    public Map<Long, ProductAttributeGroupEntity> mapGroupsWithRules(String ids) {
        // The LinkedHashMap keeps groups in the query's tp._id order, and rows of one group add to
        // the same list.
        Map<Long, ProductAttributeGroupEntity> mProductAttributeGroupEntity = new LinkedHashMap<>();
        setColumns(" tc._id,tc.sFieldName,tc.sFieldValue,(case when length(tc.nSpareField1) = 13 then 4 else tc.nSpareField1 end) nSpareField1,tc.sSpareField3,tp._id groupID,tp.sFieldName groupName,tp.nSpareField1 isMandatorySelect,tp.nSpareField2 isMultipleSelect,tc.nSpareField4 isAllowMultiSelect,tc.nSpareField5 isDefaultSelect , tc.sSpareField4 attributeCoding");
        // Returns only active groups in this shop whose nSpareField1 is 1 and whose id is in the
        // comma-separated ids, which are inserted as-is. Therefore groupIsMandatorySelect is true
        // for every group read below.
        setWhere(" tp.nFieldType = 185 and tp.sIsActive = 'Y' and tp.nShopID = " + getShopId() + " and tp.nSpareField1 = 1 and tp._id in (" + ids + ") ", new String[]{});
        setOrderBy(" tp._id ");
        // The groups drive the left join, so a group with no active rules still yields one row
        // whose rule columns are null.
        setTables(" T_STRING tp left join T_STRING tc on tp._id = tc.nSpareField1 and tc.sIsActive = 'Y' and tc.nFieldType = 44 and tc.nShopID =" + getShopId() + " ");
        Cursor cursor = null;
        try {
            cursor = query();
            while (cursor.moveToNext()) {
                ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntityArrayList = null;
                long groupTypeId = cursor.getLong(cursor.getColumnIndex("groupID"));
                String groupTypeName = cursor.getString(cursor.getColumnIndex("groupName"));
                boolean groupIsMandatorySelect = cursor.getLong(cursor.getColumnIndex("isMandatorySelect")) == 1;
                // A stored 0 means multiple selection is allowed; any other value gives false.
                boolean groupIsMultipleSelect = cursor.getLong(cursor.getColumnIndex("isMultipleSelect")) == 0;
                // The group entity keeps the type read from the first row of that group.
                int attributeType = cursor.getInt(3);
                if (mProductAttributeGroupEntity.containsKey(groupTypeId)) {
                    productAttributeRuleEntityArrayList = mProductAttributeGroupEntity.get(groupTypeId).getProductAttributeRuleEntities();
                } else {
                    productAttributeRuleEntityArrayList = new ArrayList<>();
                    ProductAttributeGroupEntity productAttributeGroupEntity = new ProductAttributeGroupEntity(groupTypeId, groupTypeName, attributeType, groupIsMandatorySelect, groupIsMultipleSelect, productAttributeRuleEntityArrayList);
                    mProductAttributeGroupEntity.put(groupTypeId, productAttributeGroupEntity);
                }
                long ruleId = cursor.getLong(0);
                // The null rule row of an empty group reads as id 0 and is skipped, so that group
                // keeps an empty rule list.
                if (ruleId > 0) {
                    ProductAttributeRuleEntity productAttributeRuleEntity = new ProductAttributeRuleEntity(ruleId, cursor.getString(1), 1, attributeType, cursor.getDouble(2), cursor.getString(4));
                    productAttributeRuleEntity.groupTypeID = groupTypeId;
                    productAttributeRuleEntity.isCanRemove = false;
                    productAttributeRuleEntity.isDefault = StringUtils2.isBlank(groupTypeName);
                    productAttributeRuleEntity.isDefaultSelect = cursor.getInt(cursor.getColumnIndex("isDefaultSelect")) == 1;
                    productAttributeRuleEntity.isAllowMultipleSelect = cursor.getInt(cursor.getColumnIndex("isAllowMultiSelect")) == 1;
                    productAttributeRuleEntity.coding = cursor.getString(cursor.getColumnIndex("attributeCoding"));
                    productAttributeRuleEntityArrayList.add(productAttributeRuleEntity);
                }
            }

        } catch (Exception e) {
            // On error the exception is printed and whatever map was built so far is returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mProductAttributeGroupEntity;
    }

    protected boolean validateAttributeInsert() {
        // Unlike validateInsert, this check is limited to the pending group, so the same name may
        // exist in different groups.
        if (hasSameSpec(null, getNameValue(), getGroupId())) {
            setErrorMessage(context.getString(R.string.pos_product_exit));
            return false;
        }
        return true;
    }

    public boolean existsInIds(String ids) {
        // count(*) always yields exactly one row, so getInt(0) reads 0 when no rule in the listed
        // groups matches.
        setColumns("count(*)");
        Cursor cursor = querySpecsByIds(ids);
        cursor.moveToFirst();
        boolean result = cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    protected boolean validateAttributeUpdate() {
        if (hasSameSpec(getValue(getIdColumn()), getNameValue(), getGroupId())) {
            setErrorMessage(context.getString(R.string.pos_product_exit));
            return false;
        }
        return true;
    }

    public ArrayList<ProductAttributeGroupEntity> listAttributeGroups() {
        ArrayList<ProductAttributeGroupEntity> productAttributeGroupEntities = new ArrayList<>();
        // attributeType applies the same 13-character rule to the group row's own nSpareField1.
        // Rows sort by nSpareField3 and then by id.
        setColumns(" _id groupID" +
                ",sFieldName groupName" +
                ",nSpareField1 isMandatorySelect" +
                ",nSpareField2 isMultipleSelect" +
                ",(case when length(nSpareField1) = 13 then 4 else nSpareField1 end)  attributeType" +
                ",nSpareField3 groupSort ");
        setWhere("nFieldType=? and nShopID=? and sIsActive='Y' ", new String[]{"185", getShopId()});
        setOrderBy("groupSort,groupID");
        Cursor cursor = null;
        try {
            cursor = query();
            while (cursor.moveToNext()) {
                long groupId = cursor.getLong(cursor.getColumnIndex("groupID"));
                String groupTypeName = cursor.getString(cursor.getColumnIndex("groupName"));
                boolean isMandatorySelect = cursor.getLong(cursor.getColumnIndex("isMandatorySelect")) == 1;
                // As in mapGroupsWithRules, a stored 0 means multiple selection is allowed.
                boolean isMultipleSelect = cursor.getLong(cursor.getColumnIndex("isMultipleSelect")) == 0;
                long attributeType = cursor.getLong(cursor.getColumnIndex("attributeType"));
                ProductAttributeGroupEntity productAttributeGroupEntity = new ProductAttributeGroupEntity(groupId, groupTypeName, attributeType, isMandatorySelect, isMultipleSelect);
                productAttributeGroupEntities.add(productAttributeGroupEntity);
            }

        } catch (Exception e) {
            // On error the groups read so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return productAttributeGroupEntities;
    }

    public ArrayList<ProductAttributeRuleEntity> listAllRules() {
        ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities = new ArrayList<>();
        // Uses the same columns and mapping as listAttributeRules but filters by neither group nor
        // sSpareField3, so a 13-character group id does map to type 4 here.
        setColumns("tc._id,tc.sFieldName,tc.sFieldValue,(case when length(tc.nSpareField1) = 13 then 4 else tc.nSpareField1 end),tc.sSpareField3,tp.nSpareField1 isMandatorySelect,tc.nSpareField1 groupID,tc.nSpareField4 isAllowMultiSelect,tc.nSpareField5 isDefaultSelect, tc.sSpareField4 attributeCoding,tp.sFieldName groupName");
        setWhere("tc.nFieldType=? and tc.nShopID=? and tc.sIsActive='Y'", new String[]{"44", getShopId()});
        setOrderBy("tc._id");
        setTables(" T_STRING tc left join T_STRING tp on tc.nSpareField1 = tp._id  and tp.nFieldType = 185 and tp.sIsActive = 'Y' and tp.nShopID =" + getShopId() + " ");
        Cursor cursor = query();
        while (cursor.moveToNext()) {
            ProductAttributeRuleEntity e = new ProductAttributeRuleEntity(cursor.getLong(0), cursor.getString(1), 0
                    , cursor.getInt(3), cursor.getDouble(2), cursor.getString(4));
            e.isCanRemove = cursor.getLong(cursor.getColumnIndex("isMandatorySelect")) != 1;
            e.groupTypeID = cursor.getLong(cursor.getColumnIndex("groupID"));
            e.isDefault = StringUtils2.isBlank(cursor.getString(cursor.getColumnIndex("groupName")));
            e.isDefaultSelect = cursor.getInt(cursor.getColumnIndex("isDefaultSelect")) == 1;
            e.isAllowMultipleSelect = cursor.getInt(cursor.getColumnIndex("isAllowMultiSelect")) == 1;
            e.coding = cursor.getString(cursor.getColumnIndex("attributeCoding"));
            productAttributeRuleEntities.add(e);
        }
        cursor.close();
        return productAttributeRuleEntities;
    }

    public boolean addAttribute(String key, String name, String groupTypeKey, String price, boolean isDefaultSelect, boolean isAllowMultipleSelect, String code) {
        // key becomes the new _id. The two flags are stored as "1" or "0", and the read methods
        // turn them back with == 1.
        putValue("_id", key);
        putValue("nFieldType", "44");
        putValue("sFieldName", name);
        putValue("sFieldValue", price);
        putValue("nSpareField1", groupTypeKey);
        putValue("nSpareField4", isAllowMultipleSelect ? "1" : "0");
        putValue("nSpareField5", isDefaultSelect ? "1" : "0");
        putValue("sSpareField4", code);
        // The group-scoped name check reads the nSpareField1 value just put, so the putValue calls
        // must come first.
        if (validateAttributeInsert()) {
            boolean result = super.insert();
            if (result) {
                afterInsert();
                DbSyncHelper2.INSTANCE.logStringEntry(StringUtils2.toLong(key), "创建属性", 7);
            }
            return result;
        } else {
            return false;
        }
    }

    public boolean updateAttribute(String key, String name, String groupTypeKey, String price, boolean isDefaultSelect, boolean isAllowMultiSelect, String code) {
        boolean result = false;
        // The update is limited to key in this shop. validateAttributeUpdate excludes this row and
        // looks only within groupTypeKey.
        setUpdateWhere("_id=? and nShopID=?", new String[]{key, getShopId()});
        putValue("_id", key);
        putValue("nFieldType", "44");
        putValue("sFieldName", name);
        putValue("sFieldValue", price);
        putValue("nSpareField1", groupTypeKey);
        putValue("nSpareField4", isAllowMultiSelect ? "1" : "0");
        putValue("nSpareField5", isDefaultSelect ? "1" : "0");
        putValue("sSpareField4", code);
        if (validateAttributeUpdate()) {
            result = super.update();
            if (result) {
                afterUpdate();
                DbSyncHelper2.INSTANCE.logStringUpdate(StringUtils2.toLong(key), "修改属性", 7);
            }
        }

        return result;
    }

    public boolean deleteByIds(long... ids) {
        // Deletes all or nothing: the loop stops at the first failed deleteSpec and the
        // transaction is left unmarked. With an empty ids array the result stays true and an empty
        // transaction is marked successful.
        beginTransaction();
        boolean result = true;
        for (int i = 0; i < ids.length; i++) {
            result = deleteSpec(ids[i] + "");
            if (!result) {
                break;
            }
        }
        if (result) {
            setTransactionSuccessful();
        }
        endTransaction();
        return result;
    }

    private boolean hasSameName(String key, String skey) {
        // Matches active type-44 rows in the shop with the same name in any group. A non-null key
        // is appended as an _id to exclude.
        setWhere("nFieldType = ? and nShopID = ? and sIsActive='Y' and sFieldName = ? " + (key == null ? "" : " and _id!=" + key), new String[]{"44", getShopId(), skey});
        Cursor cursor = query();
        boolean existFlag = cursor.moveToFirst();
        cursor.close();
        return existFlag;
    }

    private ArrayList<String> findDuplicateNames(String _id, String[] productAttributeName, String groupId) {
        // Builds one placeholder per name and binds the arguments in the same order as the SQL.
        // For example, names {"A","B"}, groupId "5" and _id "9" give sFieldName in (?,?) and
        // nSpareField1 = ? and _id!=?, with arguments 44, shop, A, B, 5, 9.
        StringBuilder namePlaceholders = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();
        whereArgs.add("44");
        whereArgs.add(getShopId());
        for (int i = 0; i < productAttributeName.length; i++) {
            namePlaceholders.append(i == 0 ? "?" : ",?");
            whereArgs.add(productAttributeName[i]);
        }
        whereArgs.add(groupId);
        if (_id != null) {
            whereArgs.add(_id);
        }
        setColumns("sFieldName");
        setWhere("nFieldType = ? and nShopID = ? " +
                "and sIsActive='Y' and sFieldName in (" + namePlaceholders + ") " +
                "and nSpareField1 = ? " + (_id == null ? "" : " and _id!=?"), whereArgs.toArray(new String[0]));
        Cursor cursor = null;
        ArrayList<String> productAttributeNames = new ArrayList<>();

        try {
            cursor = query();
            while (cursor.moveToNext()) {
                // Every matching row adds its name, so one name can appear more than once.
                String attrName = cursor.getString(cursor.getColumnIndex("sFieldName"));
                productAttributeNames.add(attrName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return productAttributeNames;
    }

    public ArrayList<ProductAttributeGroupEntity> listGroupsWithAttributes(
            String _ids, String keyword, String groupId, boolean isPromotionAndTaste) {
        // Buckets are keyed by the merged group id and keep the order in which they first appear.
        Map<Long, ProductAttributeGroupEntity> mProductAttributeGroupEntity = new LinkedHashMap<>();
        // With isPromotionAndTaste, a 13-character group id reads as type 4; otherwise the raw
        // nSpareField1 is the type. sortAttributeType orders groups as 13 characters to 3, 0 to 4,
        // 4 to 2 and anything else to 1; for example groups 0, 2, 4 and a 13-character id come out
        // in the order 2, 4, 13-character, 0.
        setColumns(
                " tc._id,tc.sFieldName,tc.sFieldValue,"
                        + (isPromotionAndTaste ?
                        "(case when length(tc.nSpareField1) = 13 then 4 else tc.nSpareField1 end) attributeType,"
                        :
                        "tc.nSpareField1 attributeType,"
                )
                        + "tc.sSpareField3, (case when length(tc.nSpareField1) = 13 then 3 when tc.nSpareField1 = 0 then 4 when tc.nSpareField1 = 4 then 2 else 1 end) sortAttributeType, "
                        + " tc.nSpareField1 groupID,tp.sFieldName groupName,tp.nSpareField1 isMandatorySelect,tp.nSpareField2 isMultipleSelect"
                        + ",tc.nSpareField4 isAllowMultiSelect,tc.nSpareField5 isDefaultSelect, tc.sSpareField4 attributeCoding,tp.nSpareField3 groupSort "
        );
        // groupId and _ids are comma-separated lists inserted as-is. The keyword filter on
        // sSpareField3, with quotes doubled, applies only to rules whose group id is shorter than
        // 13 characters. Rules with longer group ids pass whatever the keyword is.
        setWhere(
                "tc.nFieldType=? and tc.nShopID=? and tc.sIsActive='Y' "
                        + (StringUtils2.isBlank(groupId) ? "" : " and tc.nSpareField1 in (" + groupId + ")")
                        + (StringUtils2.isBlank(_ids) ? "" : " and tc._id in (" + _ids + ")")
                        + " and ( (length(tc.nSpareField1) < 13  "
                        + (StringUtils2.isBlank(keyword) ? ""
                        : " and (tc.sSpareField3 like '%" + keyword.replace("'", "''")
                                + "%' or tc.sSpareField3='' or tc.sSpareField3 is null )"
                        ) + " ) or length(tc.nSpareField1) >= 13 ) ",
                new String[]{"44", getShopId()});

        setOrderBy(" sortAttributeType,groupSort,groupID ");
        setTables(" T_STRING tc left join T_STRING tp on tc.nSpareField1 = tp._id  and tp.nFieldType = 185 and tp.sIsActive = 'Y' and tp.nShopID =" + getShopId() + " ");
        Cursor cursor = null;
        try {
            cursor = query();
            while (cursor.moveToNext()) {
                ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntityArrayList = null;
                long groupTypeId = cursor.getLong(cursor.getColumnIndex("groupID"));
                int attributeType = cursor.getInt(3);
                // The resolved name uses this row's type, so a blank group name falls back to a
                // default string for types 0 to 4.
                String groupTypeName = resolveGroupName(cursor.getString(cursor.getColumnIndex("groupName")), attributeType);

                boolean groupIsMandatorySelect = cursor.getLong(cursor.getColumnIndex("isMandatorySelect")) == 1;
                boolean groupIsMultipleSelect = cursor.getLong(cursor.getColumnIndex("isMultipleSelect")) == 0;
                cursor.getLong(cursor.getColumnIndex("groupSort"));
                // Groups 1, 2 and 3 may be folded into a bucket that already exists, so their
                // rules share one group entity.
                long mergedGroupId = resolveGroupId(groupTypeId, mProductAttributeGroupEntity);

                if (mProductAttributeGroupEntity.containsKey(mergedGroupId)) {
                    productAttributeRuleEntityArrayList = mProductAttributeGroupEntity.get(mergedGroupId).getProductAttributeRuleEntities();
                } else {
                    productAttributeRuleEntityArrayList = new ArrayList<>();
                    // A new bucket takes its id, name, type and flags from the row that creates
                    // it, and later rows merged into it do not change them.
                    ProductAttributeGroupEntity productAttributeGroupEntity = new ProductAttributeGroupEntity(mergedGroupId, groupTypeName, attributeType, groupIsMandatorySelect, groupIsMultipleSelect, productAttributeRuleEntityArrayList);
                    mProductAttributeGroupEntity.put(mergedGroupId, productAttributeGroupEntity);
                }
                long ruleId = cursor.getLong(0);
                if (ruleId > 0) {
                    ProductAttributeRuleEntity productAttributeRuleEntity = new ProductAttributeRuleEntity(ruleId, cursor.getString(1), 1, attributeType, cursor.getDouble(2), cursor.getString(4));
                    // The rule keeps its own group id even when it sits in a merged bucket.
                    productAttributeRuleEntity.groupTypeID = groupTypeId;
                    productAttributeRuleEntity.isCanRemove = false;
                    productAttributeRuleEntity.isDefault = StringUtils2.isBlank(groupTypeName);
                    productAttributeRuleEntity.isDefaultSelect = cursor.getInt(cursor.getColumnIndex("isDefaultSelect")) == 1;
                    productAttributeRuleEntity.isAllowMultipleSelect = cursor.getInt(cursor.getColumnIndex("isAllowMultiSelect")) == 1;
                    productAttributeRuleEntity.coding = cursor.getString(cursor.getColumnIndex("attributeCoding"));
                    productAttributeRuleEntityArrayList.add(productAttributeRuleEntity);
                }
            }

        } catch (Exception e) {
            // Errors are reported through TrackLogger as well as printed, and the buckets built so
            // far are returned.
            TrackLogger.INSTANCE.reportError(e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(mProductAttributeGroupEntity.values());
    }

    /**
     * 分组 1、2、3 合并到已存在的其中一组（优先 3，其次 2、1）
     */
    public long resolveGroupId(long groupId, Map<Long, ProductAttributeGroupEntity> mProductAttributeGroupEntity) {
        // With a null or empty map the group id is returned unchanged, so the first row always
        // opens its own bucket.
        if (mProductAttributeGroupEntity == null
                || mProductAttributeGroupEntity.isEmpty()) {
            return groupId;
        }
        // Ids 1, 2 and 3 join an existing bucket, preferring 3, then 2, then 1. For example, if
        // rows for group 2 and then group 3 arrive, group 3 is placed in bucket 2 because 3 does
        // not exist yet. Once one of these buckets exists, no second one is created. If none
        // exists, the id is returned as it is.
        if (groupId == 3L || groupId == 2L || groupId == 1L) {
            if (mProductAttributeGroupEntity.containsKey(3L)) {
                return 3L;
            } else if (mProductAttributeGroupEntity.containsKey(2L)) {
                return 2L;
            } else if (mProductAttributeGroupEntity.containsKey(1L)) {
                return 1L;
            }
        }
        return groupId;
    }

    public String resolveGroupName(String groupName, int attrType) {
        // Non-blank names are returned unchanged. A blank name takes the default string resource
        // for type 0, for type 4, or for types 1 to 3. Any other type returns the blank name as it
        // is.
        if (StringUtils2.isBlank(groupName)) {
            if (attrType == 0) {
                return DbApplication.Companion.getInstance().getString(R.string.attribute_addon_name_default);
            } else if (attrType == 4) {
                return DbApplication.Companion.getInstance().getString(R.string.attribute_taste_name_default);
            } else if (attrType == 3
                    || attrType == 2
                    || attrType == 1) {
                return DbApplication.Companion.getInstance().getString(R.string.attribute_promotion_name_default);
            }
        }
        return groupName;
    }

    public ArrayList<ProductAttributeRuleEntity> listRulesByIds(Collection<Long> ids) {
        ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities = new ArrayList<>();
        setColumns("tc._id,tc.sFieldName,tc.sFieldValue,(case when length(tc.nSpareField1) = 13 then 4 else tc.nSpareField1 end),tc.sSpareField3,tp.nSpareField1 isMandatorySelect,tc.nSpareField1 groupID,tc.nSpareField4 isAllowMultiSelect,tc.nSpareField5 isDefaultSelect, tc.sSpareField4 attributeCoding,tp.sFieldName groupName ");

        // ids are joined with commas into the IN clause. Rows come back ordered by _id, not in the
        // order of the collection.
        setWhere("tc.nFieldType=? " +
                "and tc.nShopID=? and tc.sIsActive='Y' and tc._id in (" + StringUtils2.Companion.joinCollection(",", ids) + ") ", new String[]{"44", getShopId()});

        setOrderBy("tc._id");
        setTables(" T_STRING tc left join T_STRING tp on tc.nSpareField1 = tp._id  and tp.nFieldType = 185 and tp.sIsActive = 'Y' and tp.nShopID =" + getShopId() + " ");
        Cursor cursor = query();
        while (cursor.moveToNext()) {
            ProductAttributeRuleEntity e = new ProductAttributeRuleEntity(cursor.getLong(0), cursor.getString(1), 0
                    , cursor.getInt(3), cursor.getDouble(2), cursor.getString(4));
            e.isCanRemove = cursor.getLong(cursor.getColumnIndex("isMandatorySelect")) != 1;
            e.groupTypeID = cursor.getLong(cursor.getColumnIndex("groupID"));
            e.isDefault = StringUtils2.isBlank(cursor.getString(cursor.getColumnIndex("groupName")));
            e.isDefaultSelect = cursor.getInt(cursor.getColumnIndex("isDefaultSelect")) == 1;
            e.isAllowMultipleSelect = cursor.getInt(cursor.getColumnIndex("isAllowMultiSelect")) == 1;
            e.coding = cursor.getString(cursor.getColumnIndex("attributeCoding"));
            productAttributeRuleEntities.add(e);
        }
        cursor.close();
        return productAttributeRuleEntities;
    }

    public ArrayList<ProductAttributeRuleEntity> listRulesForEdit(String attributeGroupId, String keyword
            , HashMap<Long, ProductAttributeRuleEntity> productAttributeRuleEntityCheckedHashMap) {
        String searchText = "";
        // The keyword filters rule names with a LIKE match, and single quotes are doubled.
        if (!StringUtils2.isBlank(keyword)) {
            searchText = " and (tc.sFieldName like '%" + keyword.replace("'", "''") + "%')";
        }
        ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities = new ArrayList<>();
        setColumns(" tc._id attributeID" +
                ",tc.sFieldName attributeName" +
                ",tc.sFieldValue attributeValue" +
                ",(case when length(tc.nSpareField1) = 13 then 4 else tc.nSpareField1 end) attributeType" +
                ", tc.nSpareField1 groupID" +
                ",tp.sFieldName groupName" +
                ",tp.nSpareField1 isMandatorySelect" +
                ",tp.nSpareField2 isMultipleSelect " +
                ",tc.nSpareField4 isAllowMultiSelect" +
                ",tc.nSpareField5 isDefaultSelect" +
                ", tc.sSpareField4 attributeCoding");
        // The conditions on tp sit in the where clause rather than in the join, so only rules
        // whose group is an active type-185 row in this shop are returned. attributeGroupId is
        // inserted as-is when it is not blank.
        setWhere("tc.nFieldType=? and tc.nShopID=? and tc.sIsActive='Y' "
                + "and tp.nFieldType = 185 and tp.sIsActive = 'Y' and tp.nShopID = ? "
                + (StringUtils2.isBlank(attributeGroupId) ? " " : "  and tc.nSpareField1 = " + attributeGroupId) + searchText, new String[]{"44", getShopId(), getShopId()});

        // The join itself only links each group's _id to its rules' nSpareField1; every other
        // filter comes from the where clause. No order is set.
        setTables(" T_STRING tp left join T_STRING tc on   tp._id = tc.nSpareField1  ");
        Cursor cursor = null;
        try {
            cursor = query();
            while (cursor.moveToNext()) {
                long groupTypeId = cursor.getLong(cursor.getColumnIndex("groupID"));
                // The type is read as a string and parsed with StringUtils2.toInt.
                int attributeType = StringUtils2.toInt(cursor.getString(cursor.getColumnIndex("attributeType")));
                String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                String attributeName = cursor.getString(cursor.getColumnIndex("attributeName"));
                String attributeValue = cursor.getString(cursor.getColumnIndex("attributeValue"));
                int isMandatorySelect = cursor.getLong(cursor.getColumnIndex("isMandatorySelect")) == 1 ? 1 : 0;
                long isMultipleSelectL = cursor.getLong(cursor.getColumnIndex("isMultipleSelect"));
                int isMultipleSelect = isMultipleSelectL < 0 ? -1 : (isMultipleSelectL == 0 ? 0 : 1);
                long attributeId = cursor.getLong(cursor.getColumnIndex("attributeID"));

                ProductAttributeRuleEntity productAttributeRuleEntity = new ProductAttributeRuleEntity(
                        attributeId, attributeName, 1, attributeType, StringUtils2.Companion.toDouble(attributeValue));
                productAttributeRuleEntity.isCanRemove = (isMandatorySelect == 0);
                productAttributeRuleEntity.groupTypeID = groupTypeId;
                productAttributeRuleEntity.groupName = groupName;
                productAttributeRuleEntity.isDefault = StringUtils2.isBlank(groupName);
                productAttributeRuleEntity.isDefaultSelect = cursor.getInt(cursor.getColumnIndex("isDefaultSelect")) == 1;
                productAttributeRuleEntity.isAllowMultipleSelect = cursor.getInt(cursor.getColumnIndex("isAllowMultiSelect")) == 1;
                productAttributeRuleEntity.coding = cursor.getString(cursor.getColumnIndex("attributeCoding"));
                // Rules found in the caller's map are marked isEditCheck, and the map entry is
                // replaced with this fresh entity, so the caller's map is changed in place.
                if (productAttributeRuleEntityCheckedHashMap != null && productAttributeRuleEntityCheckedHashMap.containsKey(attributeId)) {
                    productAttributeRuleEntity.isEditCheck = true;
                    productAttributeRuleEntityCheckedHashMap.put(attributeId, productAttributeRuleEntity);
                }
                productAttributeRuleEntities.add(productAttributeRuleEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return productAttributeRuleEntities;
    }

    /**
     * 把给定属性移到分组 oldGroupId；该分组中已有同名属性（_id 为 groupId 的除外）时失败
     *
     * @param sFieldNameAttributeIDs 属性id
     * @param productAttributeNames  商品属性名称
     */
    public boolean deleteSpecsChecked(String groupId, long[] sFieldNameAttributeIDs, String[] productAttributeNames, String oldGroupId) {
        // groupId is passed as the _id to exclude and oldGroupId as the group to search. Any name
        // that already exists there aborts before anything is written, and the error message lists
        // those names separated by commas.
        ArrayList<String> productAttributeNamesTemp = findDuplicateNames(groupId, productAttributeNames, oldGroupId);
        if (!productAttributeNamesTemp.isEmpty()) {
            String[] productAttributeNamesList = productAttributeNamesTemp.toArray(new String[productAttributeNamesTemp.size()]);
            String duplicateNames = StringUtils2.Companion.joinWithComma(productAttributeNamesTemp);
            setErrorMessage(duplicateNames + context.getString(R.string.pos_product_exit));
            return false;
        }
        boolean result = true;
        // The transaction opens only after the duplicate check passes. Only if every row update
        // succeeds is it marked successful.
        beginTransaction();
        for (int i = 0; i < sFieldNameAttributeIDs.length; i++) {
            // The target group value is put before each updateRow, so every row update carries it.
            putValue("nSpareField1", oldGroupId);
            result = updateRow(sFieldNameAttributeIDs[i]);
            if (!result) {
                break;
            }
        }
        if (result) {
            setTransactionSuccessful();
        }
        endTransaction();
        return result;
    }

    @Override
    protected boolean afterUpdate() {
        return true;
    }
}
