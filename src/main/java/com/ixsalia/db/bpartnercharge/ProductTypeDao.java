package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.schema.BaseTableDao;

import java.util.ArrayList;

/**
 * The shop's product types: T_STRING rows of field type 1. sFieldName holds the name, sSpareField1
 * the second name, sSpareField2 the attribute group ids; nSpareField1 is 1 when the type keeps
 * stock, nSpareField2 0 when it shows on the till, nSpareField3 its place in the list and
 * nSpareField4 1 when its products take no discount. The type edit dialog also keeps the type's code in
 * sFieldValue and its hot-sale rule (0-2) in nSpareField5.
 */
public class ProductTypeDao extends BaseTableDao {
    public static final int TYPE_PRODUCT_TYPE = 1;

    public ProductTypeDao(Context context) {
        super(context);
        setTableType(TYPE_PRODUCT_TYPE);
    }

    /** The ids of the shop's types whose products take no discount. */
    public ArrayList<Long> loadNotDiscountProductIds() {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor c = getDatabase().rawQuery("select _id from T_STRING where nFieldType=? and nShopID=? and sIsActive='Y' and nSpareField4=1",
                new String[]{String.valueOf(TYPE_PRODUCT_TYPE), getShopId()});
        try {
            while (c.moveToNext()) ids.add(c.getLong(0));
        } finally {
            c.close();
        }
        return ids;
    }

    /** Whether the type's products take discount (nSpareField4 0) or not (1); the row goes to the server with the next sync. */
    public boolean setSupportDiscount(long typeId, boolean discount) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("nSpareField4", discount ? 0 : 1);
        v.put("nUpdateFlag", 1);
        v.put("nOperationTime", System.currentTimeMillis());
        return getDatabase().update("T_STRING", v, "_id=? and nFieldType=? and nShopID=?",
                new String[]{String.valueOf(typeId), String.valueOf(TYPE_PRODUCT_TYPE), getShopId()}) > 0;
    }

    /** Sets the type's attribute group ids (sSpareField2, comma-separated); the row goes to the server with the next sync. */
    public boolean updateAttributeGroupIds(long typeId, String attributeGroupIds) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("sSpareField2", attributeGroupIds);
        v.put("nUpdateFlag", 1);
        v.put("nOperationTime", System.currentTimeMillis());
        return getDatabase().update("T_STRING", v, "_id=? and nFieldType=? and nShopID=?",
                new String[]{String.valueOf(typeId), String.valueOf(TYPE_PRODUCT_TYPE), getShopId()}) > 0;
    }

    /** The shop's types in list order; those hidden from the till only withHidden, those without discount only withNotDiscount. */
    public ArrayList<ProductTypeEntity> loadProductTypes(boolean withHidden, boolean withNotDiscount) {
        ArrayList<ProductTypeEntity> types = new ArrayList<>();
        Cursor c = getDatabase().rawQuery("select _id, sFieldName, sSpareField1, nSpareField1, nSpareField2, nSpareField3, nSpareField4, sSpareField2"
                        + " from T_STRING where nFieldType=? and nShopID=? and sIsActive='Y' order by nSpareField3, _id",
                new String[]{String.valueOf(TYPE_PRODUCT_TYPE), getShopId()});
        try {
            while (c.moveToNext()) {
                boolean shown = c.getInt(4) == 0;
                boolean discount = c.getInt(6) != 1;
                if ((!shown && !withHidden) || (!discount && !withNotDiscount)) continue;
                ProductTypeEntity type = new ProductTypeEntity(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3) == 1, shown);
                type.sort = c.getInt(5);
                type.isSupportDiscount = discount;
                type.setAttributeGroupIDs(c.getString(7));
                types.add(type);
            }
        } finally {
            c.close();
        }
        return types;
    }

    /**
     * The shop's types as loadProductTypes gives them, those among the chosen ones (by id) marked
     * as taking the promotion (isSupportPromotion); only the chosen ones when chosenOnly.
     */
    public ArrayList<ProductTypeEntity> queryProductTypesFiltered(boolean withHidden, boolean withNotDiscount,
                                                                  java.util.List<ProductTypeEntity> chosen, boolean chosenOnly) {
        ArrayList<ProductTypeEntity> types = new ArrayList<>();
        for (ProductTypeEntity type : loadProductTypes(withHidden, withNotDiscount)) {
            for (ProductTypeEntity c : chosen) {
                if (c.ID == type.ID) type.isSupportPromotion = true;
            }
            if (type.isSupportPromotion || !chosenOnly) types.add(type);
        }
        return types;
    }

    /** Adds a type of the shop (stock "1"/"0", isUpper "0" shows it on the till); false, with getErrorMessage, when not written. */
    public boolean insertType(String name, String name2, String stock, String typeCode, String isUpper, String groupIds) {
        putNewValue("sFieldName", name);
        putNewValue("sSpareField1", name2);
        putNewValue("nSpareField1", stock);
        putNewValue("sFieldValue", typeCode);
        putNewValue("nSpareField2", isUpper);
        putNewValue("sSpareField2", groupIds);
        return insertRecord();
    }

    /** The column's value in the row last inserted by this DAO. */
    public String getLastValue(String column) {
        Cursor c = getDatabase().rawQuery("select " + column + " from T_STRING where rowid=?", new String[]{String.valueOf(getRowId())});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Changes the type's names, code, till flag, hot-sale rule and groups; the row goes to the server with the next sync. */
    public boolean updateType(long id, String name, String name2, String typeCode, String isUpper, int hotSaleRule, String groupIds) {
        setId(id);
        putNewValue("sFieldName", name);
        putNewValue("sSpareField1", name2);
        putNewValue("sFieldValue", typeCode);
        if (isUpper != null) putNewValue("nSpareField2", isUpper);
        putNewValue("nSpareField5", String.valueOf(hotSaleRule));
        putNewValue("sSpareField2", groupIds);
        return updateRecord();
    }

    /** As updateType, with the stock flag written when it changed; no other rows to sync than the type's. */
    public android.util.Pair<Boolean, ArrayList<com.ixsalia.db.sync.SyncRequest>> updateTypeWithStock(long id, String name, String name2,
            String stock, boolean stockChanged, String typeCode, String isUpper, int hotSaleRule, String groupIds) {
        if (stockChanged) putNewValue("nSpareField1", stock);
        return new android.util.Pair<>(updateType(id, name, name2, typeCode, isUpper, hotSaleRule, groupIds), new ArrayList<>());
    }

    public android.util.Pair<Boolean, ArrayList<com.ixsalia.db.sync.SyncRequest>> updateTypeWithStock(long id, String name, String name2,
            String stock, boolean stockChanged, String typeCode, int hotSaleRule, String groupIds) {
        return updateTypeWithStock(id, name, name2, stock, stockChanged, typeCode, null, hotSaleRule, groupIds);
    }

    /** Marks the type deleted (sIsActive 'N'); the row goes to the server with the next sync. */
    public boolean deleteType(long id) {
        setId(id);
        return delete();
    }
}
