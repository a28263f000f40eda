package com.ixsalia.db.productext;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.R;
import com.ixsalia.db.bpartnercharge.ProductDao;
import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.util.helpers.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The products of the shop as the till, the product editor and the meal set picker read and write
 * them: lookups by id, code and text, stock changes, adding, editing and deleting products.
 * A product row becomes a ProductEntity (a FoodProductEntity for a meal set, nFoodCategory 2) with
 * its attribute groups and price type (T_PRODUCT_EXT1) and its sell-off state (t_product_ext2).
 */
public class ChargeRecordDb extends ProductDao {
    private static final String ACTIVE = "(T_PRODUCT.nProductStatus=600001 or T_PRODUCT.nProductStatus=600002)";
    private static final String COLUMNS = "T_PRODUCT._id,T_PRODUCT.sProductName,T_PRODUCT.sSpareField5,T_PRODUCT.fSalePrice,"
            + "T_PRODUCT.nStockQty,T_PRODUCT.nProductStatus,T_PRODUCT.nProductType,T_PRODUCT.sBarcode,T_PRODUCT.sProductNumber,"
            + "T_PRODUCT.fDiscountSalePrice,T_PRODUCT.sSpareField1,T_PRODUCT.sSpareField3,T_PRODUCT.nFoodCategory,"
            + "T_PRODUCT.fStockPrice,T_PRODUCT.fBuyPrice,T_PRODUCT.sProductDescription,"
            + "T_PRODUCT_EXT1.sSpareField9 attributeGroupIDs,T_PRODUCT_EXT1.sSpareField2 priceType,"
            + "t_product_ext2.nSpareField2 sellOff,t_product_ext2.fSpareField1 sellOffQty";
    private static final String TABLES = " T_PRODUCT left join T_PRODUCT_EXT1 on T_PRODUCT_EXT1._id = T_PRODUCT._id "
            + " left join t_product_ext2 on T_PRODUCT._id = t_product_ext2._id and t_product_ext2.nShopID = T_PRODUCT.nShopID ";

    /** True when the last add or edit failed because another product of the shop has the name. */
    public boolean nameError;

    public ChargeRecordDb(Context context) {
        super(context);
    }

    private void selectProducts(String where, String... args) {
        setColumns(COLUMNS);
        setTables(TABLES);
        setWhere(where + " and T_PRODUCT.nShopID=?", append(args, getShopId()));
    }

    private static String[] append(String[] args, String last) {
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = last;
        return all;
    }

    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(i == 0 ? "?" : ",?");
        return sb.toString();
    }

    private static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static double number(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0.0 : c.getDouble(i);
    }

    private static long integer(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0L : c.getLong(i);
    }

    /** The product of the cursor's row. */
    private static ProductEntity read(Cursor c) {
        long id = integer(c, "_id");
        String name = text(c, "sProductName");
        String name2 = text(c, "sSpareField5");
        int status = (int) number(c, "nProductStatus");
        long type = integer(c, "nProductType");
        ProductEntity product;
        if ((int) number(c, "nFoodCategory") == 2) {
            product = new FoodProductEntity(id, name, name2, number(c, "fSalePrice"), status, type,
                    number(c, "fDiscountSalePrice"), text(c, "sSpareField3"));
        } else {
            String barcode = text(c, "sBarcode");
            product = new ProductEntity(id, name, name2, number(c, "fSalePrice"), number(c, "nStockQty"), status, type,
                    barcode == null ? "" : barcode, number(c, "fDiscountSalePrice"), text(c, "sSpareField1"), number(c, "fStockPrice"));
        }
        product.itemNo = text(c, "sProductNumber");
        product.costPrice = number(c, "fBuyPrice");
        product.productDescription = text(c, "sProductDescription");
        String groups = text(c, "attributeGroupIDs");
        product.attributeGroupID = groups == null ? "" : groups;
        String priceType = text(c, "priceType");
        product.priceType = (int) StringUtils.INSTANCE.toDouble(priceType);
        product.setSellOff((int) number(c, "sellOff") == 1);
        return product;
    }

    private ArrayList<ProductEntity> readAll(Cursor cursor) {
        ArrayList<ProductEntity> products = new ArrayList<>();
        try {
            while (cursor.moveToNext()) products.add(read(cursor));
        } finally {
            cursor.close();
        }
        return products;
    }

    private ProductEntity readFirst(Cursor cursor) {
        ArrayList<ProductEntity> products = readAll(cursor);
        return products.isEmpty() ? null : products.get(0);
    }

    /** The product of the id on sale or sold out, else null. */
    public ProductEntity queryProduct(long productId) {
        selectProducts("T_PRODUCT._id=? and " + ACTIVE, String.valueOf(productId));
        return readFirst(query());
    }

    /** The product whose barcode or product number is the code, else null. */
    public ProductEntity getProductByCode(String code) {
        selectProducts("(T_PRODUCT.sBarcode=? or T_PRODUCT.sProductNumber=?) and " + ACTIVE, code, code);
        return readFirst(query());
    }

    /** The specifications (portions) of a multi-portion product. */
    public ArrayList<ProductEntity> getProductsById(long parentId) {
        selectProducts("T_PRODUCT_EXT1.nSpareField4=? and " + ACTIVE, String.valueOf(parentId));
        return readAll(query());
    }

    /** The products of the ids, in the order of the ids; ids without a product are left out. */
    public ArrayList<ProductEntity> getProductsByIds(List<Long> productIds) {
        ArrayList<ProductEntity> products = new ArrayList<>();
        for (Long id : productIds) {
            ProductEntity product = queryProduct(id);
            if (product != null) products.add(product);
        }
        return products;
    }

    /** The products of the comma-separated ids by id; foodOnly leaves meal sets out. */
    public HashMap<Long, ProductEntity> queryProductMap(String commaIds, boolean foodOnly) {
        setColumns(COLUMNS);
        setTables(TABLES);
        HashMap<Long, ProductEntity> map = new HashMap<>();
        for (ProductEntity product : readAll(queryByIds(commaIds, foodOnly))) {
            map.put(product.getID(), product);
        }
        return map;
    }

    /** The type's products on sale or sold out that also meet the filter (a where clause on T_PRODUCT; blank: none). */
    public ArrayList<ProductEntity> queryProductsByType(long typeId, String filter) {
        selectProducts("T_PRODUCT.nProductType=? and " + ACTIVE + (filter == null || filter.trim().isEmpty() ? "" : " and " + filter),
                String.valueOf(typeId));
        return readAll(query());
    }

    /** Products whose name, pinyin text or number holds the query; in code mode, whose barcode or number starts with it. */
    public ArrayList<ProductEntity> searchProducts(String query, boolean isCodeMode) {
        if (isCodeMode) {
            selectProducts("(T_PRODUCT.sBarcode like ? or T_PRODUCT.sProductNumber like ?) and " + ACTIVE
                    + " and (T_PRODUCT.nFoodCategory=0 or T_PRODUCT.nFoodCategory=2)", query + "%", query + "%");
            return readAll(query());
        }
        setColumns(COLUMNS);
        return readAll(querySearchProducts(null, query == null ? "" : query, false, false));
    }

    /** Products whose barcode, number, scale code or digit shortcut (initials or full pinyin) is the query. */
    public ArrayList<ProductEntity> searchProductsExactly(String query) {
        selectProducts("(T_PRODUCT.sBarcode=? or T_PRODUCT.sProductNumber=? or T_PRODUCT.nSpareField3=? "
                        + "or T_PRODUCT.sSpareField2=? or T_PRODUCT.sSpareField4=?) and " + ACTIVE
                        + " and (T_PRODUCT.nFoodCategory=0 or T_PRODUCT.nFoodCategory=2)",
                query, query, query, query, query);
        return readAll(query());
    }

    /**
     * The products with a sell-off record of a state from 1 (sold out) to maxState (2: a limited
     * quantity left), of one type or of all types (typeId 0); the quantity is the one left to sell.
     */
    public ArrayList<ProductEntity> queryProducts(long typeId, String shopId, int maxState) {
        setColumns(COLUMNS);
        setTables(TABLES);
        ArrayList<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("t_product_ext2.nSpareField2>=1 and t_product_ext2.nSpareField2<=? and " + ACTIVE);
        args.add(String.valueOf(maxState));
        if (typeId != 0) {
            where.append(" and T_PRODUCT.nProductType=?");
            args.add(String.valueOf(typeId));
        }
        where.append(" and T_PRODUCT.nShopID=?");
        args.add(shopId);
        setWhere(where.toString(), args.toArray(new String[0]));
        Cursor cursor = query();
        ArrayList<ProductEntity> products = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ProductEntity product = read(cursor);
                product.setQuantity(number(cursor, "sellOffQty"));
                products.add(product);
            }
        } finally {
            cursor.close();
        }
        return products;
    }

    /** Adds qty (negative: takes it) to the product's stock; false when no product of the shop has the id. */
    public boolean changeStockQty(long productId, double qty) {
        return writeStock("nStockQty=ifnull(nStockQty,0)+?", qty, productId);
    }

    /** Sets the product's stock; the id of the change, or null when nothing was written. */
    public String updateQuantity(long productId, String productName, double quantity) {
        return writeStock("nStockQty=?", quantity, productId) ? UUID.randomUUID().toString() : null;
    }

    /** As updateQuantity; nothing is written when the stock is already the quantity. */
    public String updateQuantity(long productId, String productName, double quantity, double oldQuantity) {
        if (quantity == oldQuantity) {
            return UUID.randomUUID().toString();
        }
        return updateQuantity(productId, productName, quantity);
    }

    private boolean writeStock(String assignment, double qty, long productId) {
        Cursor cursor = getDatabase().rawQuery("select 1 from T_PRODUCT where _id=? and nShopID=?",
                new String[]{String.valueOf(productId), getShopId()});
        boolean exists;
        try {
            exists = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        if (!exists) {
            return false;
        }
        getDatabase().execSQL("update T_PRODUCT set " + assignment + "," + getSyncUpdateSql() + " where _id=? and nShopID=?",
                new Object[]{qty, productId, getShopId()});
        return true;
    }

    /** True when the price is no higher than the sale price of every product of the ids. */
    public boolean applyDiscount(long[] productIds, double price) {
        if (productIds == null || productIds.length == 0) {
            return true;
        }
        String[] args = new String[productIds.length + 2];
        for (int i = 0; i < productIds.length; i++) args[i] = String.valueOf(productIds[i]);
        args[productIds.length] = getShopId();
        args[productIds.length + 1] = String.valueOf(price);
        Cursor cursor = getDatabase().rawQuery("select 1 from T_PRODUCT where _id in (" + placeholders(productIds.length)
                + ") and nShopID=? and ifnull(fSalePrice,0)<cast(? as real) limit 1", args);
        try {
            return !cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The meal sets of the shop that hold the product. */
    public long[] queryComboParentIds(long productId, String shopId) {
        Cursor cursor = getDatabase().rawQuery("select _id,sSpareField3 from T_PRODUCT where nFoodCategory=2 and nShopID=? and "
                + "(nProductStatus=600001 or nProductStatus=600002)", new String[]{shopId});
        ArrayList<Long> parents = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                if (mealSetHolds(cursor.getString(1), productId)) parents.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        long[] ids = new long[parents.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = parents.get(i);
        return ids;
    }

    private static boolean mealSetHolds(String groupsJson, long productId) {
        if (groupsJson == null || groupsJson.isEmpty()) return false;
        try {
            JSONArray groups = new JSONArray(groupsJson);
            for (int i = 0; i < groups.length(); i++) {
                JSONArray products = groups.getJSONObject(i).optJSONArray("products");
                for (int j = 0; products != null && j < products.length(); j++) {
                    if (products.getJSONObject(j).optLong("nProductID") == productId) return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /** Marks the products deleted (status 600003) at the time given, for the sync. */
    public boolean deleteProducts(long[] productIds, long deleteTime, String deleteDateTime) {
        for (long id : productIds) {
            setUpdateWhere("_id=? and nShopID=?", new String[]{String.valueOf(id), getShopId()});
            putValue("nProductStatus", "600003");
            putValue("nOperationTime", String.valueOf(deleteTime));
            putValue("nIsUpdated", "0");
            if (!updateWithoutChecks()) {
                setErrorMessage(context.getString(R.string.pos_product_delete_fail));
                return false;
            }
        }
        return true;
    }

    private boolean isNameTaken(String name, String exceptId) {
        Cursor cursor = getDatabase().rawQuery("select 1 from T_PRODUCT where sProductName=? and nShopID=? and _id<>? and "
                + "(nProductStatus=600001 or nProductStatus=600002) limit 1", new String[]{name, getShopId(), exceptId});
        try {
            nameError = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        if (nameError) {
            setErrorMessage(context.getString(R.string.pos_product_exit));
        }
        return nameError;
    }

    private void putProduct(String name, String typeId, String price, String code, String memberPrice, String name2, String unitId) {
        putValue("sProductName", name);
        putValue("nProductType", typeId);
        putValue("fSalePrice", price);
        putValue("sBarcode", code);
        putValue("fDiscountSalePrice", memberPrice == null || memberPrice.isEmpty() ? price : memberPrice);
        putValue("sSpareField5", name2);
        putValue("nProductUnit", unitId);
    }

    /** Adds a product on sale to the shop; false with the reason (getErrorMessage, nameError) when refused. */
    public boolean addProduct(String productId, String name, String typeId, String price, String qty, String code,
                              String memberPrice, String name2, String unitId) {
        if (isNameTaken(name, productId)) {
            return false;
        }
        long now = System.currentTimeMillis();
        putValue("_id", productId);
        putProduct(name, typeId, price, code, memberPrice, name2, unitId);
        putValue("nStockQty", qty);
        putValue("nProductStatus", "600001");
        putValue("nFoodCategory", "0");
        putValue("nShopID", getShopId());
        putValue("nUserID", getUserId());
        putValue("nOperationTime", String.valueOf(now));
        putValue("nUpdateFlag", "1");
        putValue("nIsUpdated", "0");
        putValue("sPlatform", "android");
        boolean added = insert();
        if (!added) clearValues();
        return added;
    }

    /**
     * Writes the product's edited fields; nothing when unchanged. The stock is written only when
     * the quantity entered differs from the one shown (oldQty), so sales since are kept otherwise.
     */
    public boolean updateProduct(String productId, String name, String typeId, String price, String qty, double oldQty,
                                 String code, String memberPrice, String name2, boolean unchanged, String unitId, long updateTime) {
        if (unchanged) {
            return true;
        }
        if (isNameTaken(name, productId)) {
            return false;
        }
        putValue("_id", productId);
        putProduct(name, typeId, price, code, memberPrice, name2, unitId);
        if (qty != null && !qty.isEmpty() && Double.parseDouble(qty) != oldQty) {
            putValue("nStockQty", qty);
        }
        putValue("nOperationTime", String.valueOf(updateTime));
        putValue("nIsUpdated", "0");
        setUpdateWhere("_id=? and nShopID=?", new String[]{productId, getShopId()});
        boolean updated = update();
        if (!updated) clearValues();
        return updated;
    }

    /** Takes the listed specifications that are not of the type out of their multi-portion product. */
    public void unbindComboChildren(String commaIds, String typeId) {
        String[] ids = commaIds.split(",");
        String[] args = new String[ids.length + 2];
        for (int i = 0; i < ids.length; i++) args[i] = ids[i].trim();
        args[ids.length] = getShopId();
        args[ids.length + 1] = typeId;
        getDatabase().execSQL("update T_PRODUCT_EXT1 set nSpareField4=0 where _id in (select _id from T_PRODUCT where _id in ("
                + placeholders(ids.length) + ") and nShopID=? and nProductType<>?)", args);
    }

    /** Whether the type still has products of the shop on sale or sold out. */
    public boolean hasChildType(String typeId) {
        Cursor c = getDatabase().rawQuery("select 1 from T_PRODUCT where T_PRODUCT.nProductType=? and " + ACTIVE
                + " and T_PRODUCT.nShopID=? limit 1", new String[]{typeId, getShopId()});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
