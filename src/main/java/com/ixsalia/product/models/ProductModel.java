/*
 * Gives direct SQLite access for products. getUnavailableProducts reads ids from t_product,
 * getProductTypeById scans ProductTypeDao's list, and updateAttributeGroupId writes t_product_ext1
 * with raw SQL over the connection from connectDatabase.
 */
package com.ixsalia.product.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.cursor.BaseModel;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.shop.PreferenceManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品表（t_product 及其扩展表 t_product_ext1）的读写：定时任务查询暂不可售的商品，属性组设置写回商品的属性组。
 */
public class ProductModel extends BaseModel {

    public ProductModel(Context context) {
        super(context);
    }

    /**
     * 本店在架但暂不可售（nProductStatus=600002）的商品 ID
     */
    public List<Long> getUnavailableProducts() {
        List<Long> ids = new ArrayList<>();
        SQLiteDatabase db = connectDatabase();
        // The shop id from PreferenceManager2 is bound as a parameter, and the cursor closes when
        // the try block ends. No matching rows give an empty list.
        try (Cursor cursor = db.rawQuery("select _id from t_product where nShopID=? and nProductStatus=600002",
                new String[]{new PreferenceManager2(context).getShopId()})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    /**
     * The shop's product type with this id (hidden and no-discount types too), or null when it has none.
     */
    public ProductTypeEntity getProductTypeById(long typeId) {
        // A linear scan that returns the first type whose ID matches.
        for (ProductTypeEntity type : new ProductTypeDao(context).loadProductTypes(true, true)) {
            if (type.ID == typeId) {
                return type;
            }
        }
        return null;
    }

    /**
     * 商品的属性组 ID 列表（逗号分隔）存在 t_product_ext1.sSpareField9，与 ProductDao.getAttributeGroupIds 读的是同一列
     */
    public boolean updateAttributeGroupId(String productId, String attributeGroupIds) {
        SQLiteDatabase db = connectDatabase();
        // The row is matched by _id alone and the ids string is written as given, so an id with no
        // ext1 row changes nothing.
        db.execSQL("update t_product_ext1 set sSpareField9=? where _id=?",
                new Object[]{attributeGroupIds, productId});
        return true;
    }
}
