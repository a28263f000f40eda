/*
 * Reads and writes product rows for the current shop through the inherited table model, joining
 * extension, unit-string and parent-product tables where a screen needs more than the base row.
 * Before an insert or update, the edition code from the application picks which uniqueness checks
 * run: edition 1 checks the paired codes and the scale code, and edition 2 checks the barcode and
 * the product number. A failed check stores a localized error message. Most methods first set the
 * inherited where, column and table settings and then call query or update. Because every call
 * shares those settings, calls on one instance have to run one after another.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.base.ProductTableModel;
import com.ixsalia.db.schema.TableSchema.Column;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ProductItem;
import com.ixsalia.db.entity.ProductUnitEntity;
import com.ixsalia.db.pinyin.PinyinConverter;
import com.ixsalia.db.pinyin.PinyinConverter.PinyinResult;
import com.ixsalia.db.util.TrackLogger;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ZeroChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * DAO for the product table that layers shop-scoped queries, code-uniqueness validation,
 * shortcut-key filling and stock and price updates onto the inherited table model; every query it
 * builds adds an nShopID condition taken from getShopId.
 */
public class
ProductDao extends ProductTableModel {
    /**
     * Each descriptor pairs a database column name with its value type; the name prefix matches
     * the type, with s for String, n for Long and f for Double, except nStockQty, which is read as
     * Double.
     */
    public static final Column<Long> idColumn = Column.ofLong("_id");

    public static final Column<Long> shopIdColumn = Column.ofLong("nShopID");

    public static final Column<String> productNameColumn = Column.ofString("sProductName");

    public static final Column<String> productDescriptionColumn = Column.ofString("sProductDescription");

    public static final Column<Long> productTypeColumn = Column.ofLong("nProductType");

    public static final Column<Long> productStatusColumn = Column.ofLong("nProductStatus");

    public static final Column<Double> showPriceColumn = Column.ofDouble("fShowPrice");

    public static final Column<Double> buyPriceColumn = Column.ofDouble("fBuyPrice");

    public static final Column<Double> stockPriceColumn = Column.ofDouble("fStockPrice");

    public static final Column<Double> salePriceColumn = Column.ofDouble("fSalePrice");

    public static final Column<String> barcodeColumn = Column.ofString("sBarcode");

    public static final Column<String> imageColumn = Column.ofString("sImage");

    public static final Column<Long> productUnitColumn = Column.ofLong("nProductUnit");

    public static final Column<Double> stockQtyColumn = Column.ofDouble("nStockQty");

    public static final Column<Long> currencyColumn = Column.ofLong("nCurrency");

    public static final Column<Long> userIdColumn = Column.ofLong("nUserID");

    public static final Column<String> textColumn = Column.ofString("sText");

    public static final Column<Long> updateFlagColumn = Column.ofLong("nUpdateFlag");

    public static final Column<String> supplierColumn = Column.ofString("sSupplier");

    public static final Column<Long> isUpdatedColumn = Column.ofLong("nIsUpdated");

    public static final Column<Long> operationTimeColumn = Column.ofLong("nOperationTime");

    public static final Column<String> platformColumn = Column.ofString("sPlatform");

    public static final Column<String> productNumberColumn = Column.ofString("sProductNumber");

    public static final Column<Double> discountSalePriceColumn = Column.ofDouble("fDiscountSalePrice");

    public static final Column<Long> foodCategoryColumn = Column.ofLong("nFoodCategory");

    /**
     * Spare columns come in three groups of five, one group per value type; sSpareField2 and
     * sSpareField4 hold the numeric shortcut keys written by initShortcutKeys, and fSpareField1 is
     * the threshold hasLowStockFood compares stock against.
     */
    public static final Column<String> spareTextField1Column = Column.ofString("sSpareField1");
    public static final Column<String> spareTextField2Column = Column.ofString("sSpareField2");
    public static final Column<String> spareTextField3Column = Column.ofString("sSpareField3");
    public static final Column<String> spareTextField4Column = Column.ofString("sSpareField4");
    public static final Column<String> spareTextField5Column = Column.ofString("sSpareField5");

    public static final Column<Long> spareLongField1Column = Column.ofLong("nSpareField1");
    public static final Column<Long> spareLongField2Column = Column.ofLong("nSpareField2");
    public static final Column<Long> spareLongField3Column = Column.ofLong("nSpareField3");
    public static final Column<Long> spareLongField4Column = Column.ofLong("nSpareField4");
    public static final Column<Long> spareLongField5Column = Column.ofLong("nSpareField5");

    public static final Column<Double> spareDoubleField1Column = Column.ofDouble("fSpareField1");
    public static final Column<Double> spareDoubleField2Column = Column.ofDouble("fSpareField2");
    public static final Column<Double> spareDoubleField3Column = Column.ofDouble("fSpareField3");
    public static final Column<Double> spareDoubleField4Column = Column.ofDouble("fSpareField4");
    public static final Column<Double> spareDoubleField5Column = Column.ofDouble("fSpareField5");

    static {
        // Collects all 40 descriptors in declaration order, with the five columns starting at id
        // first, then the remaining product fields and finally the spare text, long and double
        // groups.
        ArrayList<Column<?>> columns = new ArrayList<>();
        columns.add(idColumn);
        columns.add(shopIdColumn);
        columns.add(productNameColumn);
        columns.add(productDescriptionColumn);
        columns.add(productTypeColumn);
        columns.add(productStatusColumn);
        columns.add(showPriceColumn);
        columns.add(buyPriceColumn);
        columns.add(stockPriceColumn);
        columns.add(salePriceColumn);
        columns.add(barcodeColumn);
        columns.add(imageColumn);
        columns.add(productUnitColumn);
        columns.add(stockQtyColumn);
        columns.add(currencyColumn);
        columns.add(userIdColumn);
        columns.add(textColumn);
        columns.add(updateFlagColumn);
        columns.add(supplierColumn);
        columns.add(isUpdatedColumn);
        columns.add(operationTimeColumn);
        columns.add(platformColumn);
        columns.add(productNumberColumn);
        columns.add(discountSalePriceColumn);
        columns.add(foodCategoryColumn);
        columns.add(spareTextField1Column);
        columns.add(spareTextField2Column);
        columns.add(spareTextField3Column);
        columns.add(spareTextField4Column);
        columns.add(spareTextField5Column);
        columns.add(spareLongField1Column);
        columns.add(spareLongField2Column);
        columns.add(spareLongField3Column);
        columns.add(spareLongField4Column);
        columns.add(spareLongField5Column);
        columns.add(spareDoubleField1Column);
        columns.add(spareDoubleField2Column);
        columns.add(spareDoubleField3Column);
        columns.add(spareDoubleField4Column);
        columns.add(spareDoubleField5Column);
        Collections.unmodifiableCollection(columns);
    }

    /**
     * Set to false by isProductNumberTaken when the product number is already used by another
     * active product in this shop, so a caller can tell that failure apart from a barcode clash
     * after validation returns false.
     */
    public boolean codeAvailable = true;

    /**
     * The context is kept by the base model; this class later uses it only to load error-message
     * strings.
     */
    public ProductDao(Context context) {
        super(context);
    }

    /**
     * 新增商品，校验不通过时返回 false
     */
    @Override
    public boolean insert() {
        // Validation runs before anything is written, and every false it returns has set an error
        // message first; needsPostSave is called after the base insert whether or not that insert
        // succeeded, and the insert result is returned unchanged.
        if (validateForInsert()) {
            boolean exce = super.insert();
            needsPostSave();
            return exce;
        } else {
            return false;
        }
    }

    /**
     * 商品查询
     *
     * @param productType     品类id
     * @param productName     商品名称
     * @param isNeedFoodOnly  为 true 时只查询 nFoodCategory=0 的商品
     * @param isNeedSpareText 为 true 时关联 t_product_special 表
     * @return cursor
     */
    protected Cursor querySearchProducts(String productType, String productName, boolean isNeedFoodOnly, boolean isNeedSpareText) {
        // Every column is qualified with T_PRODUCT because the joined extension and string tables
        // also have _id and other shared names. A null productType drops the type filter. A name
        // such as "tea" becomes the pattern "%tea%", which is bound three times, once each for
        // name, sText and product number.
        StringBuilder sb = new StringBuilder("(T_PRODUCT.nProductStatus=600001 or T_PRODUCT.nProductStatus=600002) ");
        ArrayList<String> args = new ArrayList<>();
        if (productType != null) {
            sb.append(" and T_PRODUCT.nProductType=?");
            args.add(productType);
        }
        if (!"".equals(productName)) {
            String pattern = "%" + productName + "%";
            sb.append(" and " + "(T_PRODUCT.sProductName like ? or T_PRODUCT.sText like ? or T_PRODUCT.sProductNumber like ?)");
            args.add(pattern);
            args.add(pattern);
            args.add(pattern);
        }

        // The food flag narrows the category to 0 only; otherwise categories 0 and 2 are both
        // allowed, and category 1 is excluded in both cases.
        if (isNeedFoodOnly) {
            sb.append(" and T_PRODUCT.nFoodCategory=0 ");
        } else {
            sb.append(" and (T_PRODUCT.nFoodCategory=0 or T_PRODUCT.nFoodCategory=2)");
        }
        // The bound arguments were added in the same order as their placeholders were appended:
        // type first, then the three name patterns. The shop id is concatenated into the text
        // rather than bound.
        setWhere(sb.append(" and T_PRODUCT.nShopID=" + getShopId()).toString(), args.toArray(new String[0]));
        // The unit string join only matches t_string rows whose nFieldType is 254 or 255. The
        // t_product_special join is added only when spare text is requested, so callers that pass
        // false cannot read its columns.
        setTables(" T_PRODUCT" +
                " left join T_PRODUCT_EXT1 on T_PRODUCT_EXT1._id = T_PRODUCT._id " +
                " left join t_product_ext2  on T_PRODUCT._id = t_product_ext2._id " +
                " left join t_string  on t_string.nFieldType in (254,255) and t_product.nProductUnit = t_string._id " +
                (isNeedSpareText ? " LEFT JOIN t_product_special ON t_product_special._id = t_product._id " : ""));

        return super.query();
    }

    // 检查这些编码是否已被其他商品使用
    private boolean existsByCodes(String[] productID) {
        // A null array means there is nothing to check, so it counts as no clash. Otherwise any
        // returned row, meaning the cursor can move to a first row, counts as the codes already
        // being used.
        if (productID == null) {
            return false;
        }
        prepareCodesQuery(productID);
        Cursor cursor = query();
        if (cursor == null) return false;
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * 检查商品编码是否存在
     *
     * @return true 编码已存在; false 不冲突
     */
    private boolean isProductNumberTaken(String productNumber, String productId) {
        // A null or empty product number never clashes. Only rows in the two active statuses are
        // counted. When editing product 42, the extra "_id!=42" condition keeps the product's own
        // current number from matching itself.
        if (productNumber == null || productNumber.length() == 0) {
            return false;
        }
        String whereClause = " nShopID=" + getShopId()
                + " and sProductNumber=?"
                + " and (nProductStatus=600001 or nProductStatus=600002 )";
        if (productId != null) {
            whereClause += " and _id!=" + productId;
        }
        super.setWhere(whereClause, new String[]{productNumber});
        Cursor cursor = query();
        boolean result = cursor.moveToFirst();
        cursor.close();
        if (result) {
            // Both the error message and the codeAvailable flag are set only on a clash, so a
            // later successful check leaves them as they were.
            setErrorMessage(context.getString(R.string.pos_product_exit_code));//编码重复
            codeAvailable = false;
        }
        return result;
    }

    /**
     * Used on update, so both the barcode and the id of the product being edited are required; if
     * either is null, the check reports no clash instead of querying.
     */
    private boolean existsForPair(String sSpareTextField1, String productId) {
        if (sSpareTextField1 == null) {
            return false;
        }
        if (productId == null) {
            return false;
        }
        prepareBarcodeExcludingIdQuery(sSpareTextField1, productId);
        Cursor cursor = query();
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * The finally block closes the cursor even if moveToFirst throws, and a null cursor reads as
     * the barcode being free.
     */
    private boolean isBarcodeTaken(String barcode) {
        if (barcode == null) {
            return false;
        }
        prepareBarcodeQuery(barcode);
        Cursor cursor = null;
        try {
            cursor = query();
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // 检查秤码是否已被其他商品使用
    public boolean isScaleCodeTaken(String str, String productId) {
        if (str == null) {
            return false;
        }
        prepareScaleCodeExcludingIdQuery(str, productId);
        Cursor cursor = query();
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Returns sSpareField1 for one product of this shop, or "" when no row matches or the query
     * throws. The shop id and product id are both bound as arguments.
     */
    public String getSpareText1(long productId) {
        String productTaste = "";
        try {
            String productID = String.valueOf(productId);
            setWhere(" nShopID=?  and _id=? ", new String[]{getShopId(), productID});
            Cursor cursor = super.query();
            if (cursor.moveToNext()) {
                productTaste = cursor.getString(cursor.getColumnIndex("sSpareField1"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            //数据查询有异常
        }
        return productTaste;
    }

    /**
     * Same lookup as queryByIdFiltered with the flag fixed to false.
     */
    public Cursor queryById(long nID) {
        prepareIdQuery(nID, false);
        return super.query();
    }

    /**
     * The edition code string is converted to an int. Edition 1 checks both code columns together,
     * and edition 2 checks the barcode and then the product number. Any other value skips
     * validation and returns true.
     */
    protected boolean validateForInsert() {
        String onlineVersion = DbApplication.Companion.getInstance().getEditionCode();
        int type = StringUtils.toInt(onlineVersion);
        switch (type) {
            case 1: {
                String[] codes = new String[]{getValue(codeColumns[0]), getValue(codeColumns[1])};
                if (existsByCodes(codes)) {
                    setErrorMessage(context.getString(R.string.pos_product_exit));
                    return false;
                }
                // The scale-code query is reached only when scales are enabled and the code is
                // neither zero nor empty, because the && conditions stop at the first false one.
                String str = super.getValue(scaleCodeColumn);
                if (com.ixsalia.db.AppConfiguration.getInstance().isScaleEnabled()
                        && !ZeroChecker.instance.isZeroOrEmpty(str) && existsByScaleCode(str)) {
                    setErrorMessage(context.getString(R.string.pos_product_exit_scale_code));
                    return false;
                }
                break;
            }
            case 2: {
                if (isBarcodeTaken(getValue(codeColumns[0]))) {
                    setErrorMessage(context.getString(R.string.pos_product_exit));
                    return false;
                }
                // No message is set here because isProductNumberTaken has already set its own
                // message when it returns true.
                if (isProductNumberTaken(getValue("sProductNumber"), null)) {
                    return false;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Mirrors validateForInsert, but reads the id of the row being edited so each uniqueness check
     * can leave that row out.
     */
    protected boolean validateForUpdate() {
        String onlineVersion = DbApplication.Companion.getInstance().getEditionCode();
        int type = StringUtils.toInt(onlineVersion);
        String id;
        switch (type) {
            case 1: {
                String[] codes = new String[]{super.getValue(codeColumns[0]), super.getValue(codeColumns[1])};
                id = getValue(super.getIdColumn());
                // The paired-code check runs only when both codes are non-null.
                if (codes[0] != null && codes[1] != null && existsByCodesAndNumber(codes, id)) {
                    setErrorMessage(context.getString(R.string.pos_product_exit));
                    return false;
                }

                if (com.ixsalia.db.AppConfiguration.getInstance().isScaleEnabled()) {
                    String scaleCode = super.getValue(scaleCodeColumn);
                    // The scale-code query runs whenever scales are enabled, but a match blocks
                    // the update only when the code is neither zero nor empty.
                    if (isScaleCodeTaken(scaleCode, id) && !ZeroChecker.instance.isZeroOrEmpty(scaleCode)) {
                        setErrorMessage(context.getString(R.string.pos_product_exit_scale_code));
                        return false;
                    }
                }
                break;
            }
            case 2: {
                String barcode = super.getValue(codeColumns[0]);
                id = getValue(super.getIdColumn());
                // existsForPair reports no clash when the barcode or the id is null, so an update
                // without an id passes this check.
                if (existsForPair(barcode, id)) {
                    setErrorMessage(context.getString(R.string.pos_product_exit));
                    return false;
                }
                if (isProductNumberTaken(getValue("sProductNumber"), id)) {
                    return false;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Counts category-1 products in status 600001 for this shop and reports whether there is at
     * least one. setRawWhere takes no bound arguments, so the shop id is concatenated into the
     * text.
     */
    public boolean hasFoodProducts() {
        setColumns("count(*)");
        setRawWhere("nFoodCategory=1 and nProductStatus=600001 and nShopID=" + getShopId());
        Cursor cursor = super.query();
        cursor.moveToFirst();
        boolean result = cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * Used on insert, so it has no id to exclude; a null code reports no clash without querying.
     */
    protected boolean existsByScaleCode(String str) {
        if (str == null) {
            return false;
        }
        prepareScaleCodeQuery(str);
        Cursor cursor = query();
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Fills the numeric short-pinyin and full-pinyin shortcut keys into sSpareField2 and
     * sSpareField4 for every product missing either key, skipping status 600003 and category 1.
     * Column 0 of the cursor is _id and column 1 is sProductName, following the setColumns order.
     */
    public boolean initShortcutKeys() {
        long currentTimeMillis = System.currentTimeMillis();
        setColumns("_id,sProductName");
        setWhere("(sSpareField2 is null or sSpareField2 = '' or sSpareField4 is null or sSpareField4 = '')  and nProductStatus!=? and nShopID=? and (nFoodCategory=0 or nFoodCategory=2)", new String[]{"600003", getShopId()});
        Cursor mCursor = query();
        int count = mCursor.getCount();
        boolean result = true;
        TrackLogger.INSTANCE.logInfo("初始化商品数字快捷键数量：", count + "");
        // With no rows, no transaction is opened and the method returns true. Otherwise all
        // updates share one transaction.
        if (count > 0) {
            beginTransaction();
            while (mCursor.moveToNext()) {
                PinyinResult pinyinResult = PinyinConverter.INSTANCE.toPinyinResult(mCursor.getString(1));
                putValue("sSpareField2", pinyinResult.getNumberOfJianpin());
                putValue("sSpareField4", pinyinResult.getNumberOfQuanpin());
                setUpdateWhere("_id=? and nShopID=?", new String[]{mCursor.getLong(0) + "", getShopId()});
                // The first failed update stops the loop, so the transaction ends without being
                // marked successful and the method returns false.
                if (!update()) {
                    result = false;
                    break;
                }
            }
            TrackLogger.INSTANCE.logInfo("初始化商品数字快捷键一共耗时：", (System.currentTimeMillis() - currentTimeMillis) + "");
            if (result) {
                setTransactionSuccessful();
                TrackLogger.INSTANCE.logInfo("initProductNumberName", "初始化商品数字快捷键成功了");
            }
            endTransaction();
        }
        mCursor.close();
        return result;
    }

    /**
     * Reads the comma-separated attribute group ids stored in the ext1 table's sSpareField9 for
     * one active product. The result is "" when no row matches and null when the column itself is
     * null.
     */
    public String getAttributeGroupIds(String product_id) {
        setColumns("tp._id,ext.sSpareField9 attributeGroupIDs");
        setTables(" t_product tp left join t_product_ext1  ext on tp._id = ext._id ");
        setWhere("tp._id=? and tp.nShopID=?  and (tp.nProductStatus=600001 or tp.nProductStatus=600002) ", new String[]{product_id + "", getShopId()});
        Cursor mCursor = super.query();
        String ids = "";
        if (mCursor != null && mCursor.moveToFirst()) {
            ids = mCursor.getString(mCursor.getColumnIndex("attributeGroupIDs"));
        }
        // Cleans up doubled and trailing commas. For example, "3,,5," becomes "3,5," after the
        // replace and then "3,5" after the trailing comma is dropped.
        if (null != ids) {
            if (ids.contains(",,"))
                ids = ids.replace(",,", ",");
            if (ids.endsWith(","))
                ids = ids.substring(0, ids.length() - 1);
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return ids;
    }

    /**
     * The comparison is made per row, so a category-1 active product counts when its nStockQty is
     * at or below its own fSpareField1; the result is true if any product qualifies.
     */
    public boolean hasLowStockFood() {
        setColumns("count(*)");
        setRawWhere("nFoodCategory=1 and nProductStatus=600001 and nStockQty<=fSpareField1 and nShopID=" + getShopId());
        Cursor cursor = super.query();
        cursor.moveToFirst();
        boolean result = cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    //查询参数商品分类下的商品
    public Cursor queryByProductTypes(String in) {
        ArrayList<String> args = new ArrayList<>();
        args.add(getShopId());
        String where = " nShopID=? and nProductType in ( " + listPlaceholders(in, args) + " ) and ( nProductStatus=600001 or nProductStatus=600002 )";
        String[] whereArgus = args.toArray(new String[0]);
        setWhere(where, whereArgus);
        return super.query();
    }

    /**
     * Appends one trimmed value to args for each placeholder, in order, so callers must add any
     * earlier arguments before calling it. String.split drops trailing empty parts, so "3,7,"
     * yields two placeholders, while "" yields one placeholder bound to "".
     */
    private static String listPlaceholders(String csv, ArrayList<String> args) {
        StringBuilder sb = new StringBuilder();
        for (String part : csv.split(",")) {
            if (sb.length() > 0) sb.append(',');
            sb.append('?');
            args.add(part.trim());
        }
        return sb.toString();
    }

    /**
     * 折扣售价为空时用售价填充
     */
    public void fillDiscountSalePrice() {
        StringBuilder builder = new StringBuilder();
        builder.append("update t_product set fDiscountSalePrice=fSalePrice,");
        builder.append(getSyncUpdateSql());
        builder.append(" where (fDiscountSalePrice is null or fDiscountSalePrice=0 or fDiscountSalePrice='') and nShopID=").append(getShopId());
        getDatabase().execSQL(builder.toString());
    }

    /**
     * 判断这些编码是否已被其他商品使用
     *
     * @param str       需要检测的编码
     * @param productId 需要修改的商品的id
     * @return true 编码已存在; false 不冲突
     */
    private boolean existsByCodesAndNumber(String[] str, String productId) {
        if (str == null || str.length == 0) {
            return false;
        }
        if (productId == null) {
            return false;
        } else {
            prepareCodesExcludingIdQuery(str, productId);
            Cursor cursor = query();
            boolean result = cursor.moveToFirst();
            cursor.close();
            return result;
        }
    }

    /**
     * Same as queryById, but passes the caller's flag through to prepareIdQuery.
     */
    public Cursor queryByIdFiltered(long id, boolean isFlag) {
        prepareIdQuery(id, isFlag);
        return super.query();
    }

    /**
     * ifnull treats a NULL stock as 0, so adding 2.5 to an empty stock gives 2.5, and a negative
     * addQty lowers the stock. Any exception is printed and reported as false.
     */
    public boolean addStockQty(long product_id, double addQty) {
        try {
            StringBuilder mStringBuilder = new StringBuilder("update t_product set nStockQty=ifnull(nStockQty, 0)+" + addQty + " where _id=" + product_id + " and nShopID=" + getShopId());
            String sql = mStringBuilder.toString();
            getDatabase().execSQL(sql);
            return true;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    /**
     * 按商品id查询商品<br>
     * @param productType 逗号分隔的商品id
     * @param foodCategoryInSingleQuotation 为 true 时只查询 nFoodCategory=0 的商品
     * @return cursor
     */
    protected Cursor queryByIds(String productType, boolean foodCategoryInSingleQuotation) {
        StringBuilder sb = new StringBuilder("(t_product.nProductStatus=600001 or t_product.nProductStatus=600002)");
        ArrayList<String> args = new ArrayList<>();
        if (null != productType) {
            sb.append(" and t_product._id in (" + listPlaceholders(productType, args) + ")");
        }
        if (foodCategoryInSingleQuotation) {
            sb.append(" and t_product.nFoodCategory=0 ");
        } else {
            sb.append(" and (t_product.nFoodCategory=0 or t_product.nFoodCategory=2)");
        }
        setWhere(sb.append(" and t_product.nShopID=" + getShopId()).toString(), args.toArray(new String[0]));
        return super.query();
    }

    /**
     * 根据商品id集合查询商品id对应的商品名称
     *
     * @param names    商品id是key，商品名称是value
     */
    public ArrayList<ProductEntity> fillProductNames(ArrayList<ProductEntity> entities, @NonNull HashMap<Long, String> names) {
        ArrayList<ProductEntity> result = new ArrayList<>();
        int len = entities.size();
        names.clear();
        if (len > 0) {
            setColumns("p._id,p.sProductName,p.nProductStatus,p.nProductType,p.sSpareField5, u._id as unitId, u.sFieldName as unitName, u.nFieldType as unitType");
            setTables(" T_PRODUCT p left join T_STRING u on p.nProductUnit = u._id ");
            for (int i = 0; i < len; i++) {
                ProductEntity entity = entities.get(i);
                long productId = entity.getID();
                setWhere("p._id=? and p.nShopID=? and (p.nProductStatus=600001 or p.nProductStatus=600002) ",
                        new String[]{productId + "", getShopId()});
                Cursor mCursor = super.query();
                // The while loop ends with an unconditional break, so it reads at most the first
                // row.
                while (mCursor.moveToFirst()) {
                    String nameFromDatabase = mCursor.getString(1);
                    String nameFromProductList = entity.getName();
                    // A listed name made of a prefix, a dash and the database name counts as
                    // unchanged and is kept. For example, with "Combo-Tea" and "Tea", no names
                    // entry is added and "Combo-Tea" is used; with "Tea" and "Green Tea", names
                    // gets "Green Tea" and the entity takes it.
                    boolean treatItAsDeleted = nameFromProductList.endsWith("-" + nameFromDatabase) && (nameFromProductList.length() > (nameFromDatabase.length() + 1));
                    if (!nameFromDatabase.equals(nameFromProductList) && !treatItAsDeleted)
                        names.put(productId, nameFromDatabase);
                    // Cursor indexes follow the setColumns order: 0 is _id, 1 is the name, 2 is
                    // status, 3 is type and 4 is sSpareField5. The unit columns are read by alias
                    // in readProductUnit.
                    ProductEntity productEntity = new ProductEntity(mCursor.getLong(0), treatItAsDeleted ? nameFromProductList : nameFromDatabase, mCursor.getString(4), entity.getQuantity()
                            , mCursor.getInt(2), mCursor.getLong(3));
                    productEntity.setProductUnitEntity(readProductUnit(mCursor));
                    productEntity.setsTaste(entity.getsTaste());
                    productEntity.setAttributeRuleEntities(entity.getAttributeRuleEntities());
                    result.add(productEntity);
                    break;
                }
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * 根据传入的的productItems中productId，查询相应的typeId和productName2，
     * 并填充到ProductItem中
     */
    public void fillTypeAndNames(ArrayList<ProductItem> items) {
        int len = items.size();
        if (len > 0) {
            setColumns("_id,nProductType,sSpareField5");
            for (ProductItem item : items) {
                setWhere("_id=? and nShopID=? and (nProductStatus=600001 or nProductStatus=600002) ",
                        new String[]{item.getProductId() + "", getShopId()});
                Cursor mCursor = super.query();
                while (mCursor.moveToFirst()) {
                    long productType = mCursor.getLong(1);
                    String productName2 = mCursor.getString(2);
                    item.setTypeId(productType);
                    item.setProductName2(productName2);
                    break;
                }
                mCursor.close();
            }
        }
    }

    /**
     * The cursor must be on a row and must expose the aliases unitId, unitName and unitType. A
     * unitId of 0 yields the empty unit (0, "", 0) without reading the other two columns.
     */
    public ProductUnitEntity readProductUnit(Cursor cursor) {
        if (cursor.getLong(cursor.getColumnIndex("unitId")) == 0) {
            return new ProductUnitEntity(0, "", 0);
        } else {
            return new ProductUnitEntity(cursor.getLong(cursor.getColumnIndex("unitId")), cursor.getString(cursor.getColumnIndex("unitName")), cursor.getInt(cursor.getColumnIndex("unitType")));
        }
    }

    /**
     * Passes an empty rules list, which loadProductsWithRules checks with isEmpty before any
     * get(i), so no attribute rules are attached.
     */
    public ArrayList<ProductEntity> loadProducts(ArrayList<Long> productIds, ArrayList<String> productNames, @NonNull HashMap<Long, String> names){
        ArrayList<ArrayList<ProductAttributeRuleEntity>> arrayList = new ArrayList<>();
        return loadProductsWithRules(productIds, productNames, names, arrayList);
    }

    /**
     * 根据商品id集合查询商品id对应的商品名称
     *
     * @param names        商品id是key，商品名称是value
     */
    public ArrayList<ProductEntity> loadProductsWithRules(ArrayList<Long> productIds,
                                            ArrayList<String> productNames,
                                            @NonNull HashMap<Long, String> names,
                                            ArrayList<ArrayList<ProductAttributeRuleEntity>> rules) {
        ArrayList<ProductEntity> result = new ArrayList<>();
        int len = productIds.size();
        names.clear();
        if (len > 0) {
            setColumns("tp._id,tp.sProductName,tp.nProductStatus,tp.nProductType,tp.sSpareField5,tpetp.sProductName multiPortionParentName,"
                    + "tpetp._id multiPortionParentID,tp.nStockQty, tpe2.nSpareField2 isSellOff,u._id as unitId, u.sFieldName as unitName, u.nFieldType as unitType");
            // The ext1 row's nSpareField4 links a specification to its parent product row, ext2's
            // nSpareField2 carries the sell-off flag, and T_STRING supplies the unit. Each join
            // condition also restricts the joined row to this shop.
            setTables(" t_product tp\n" +
                    "\n" +
                    " left join T_PRODUCT_EXT1 tpe on \n" +
                    "tp._id = tpe._id and tpe.nShopID=" + getShopId() + "\n" +
                    "\n" +
                    " left join t_product tpetp on \n" +
                    "tpe.nSpareField4  = tpetp._id and tpetp.nShopID=" + getShopId() + "\n" +
                    " left join t_product_ext2 tpe2 on \n" +
                    "tp._id  = tpe2._id and tpe2.nShopID=" + getShopId() + "\n" +
                    " left join T_STRING u on tp.nProductUnit = u._id ");
            for (int i = 0; i < len; i++) {
                long productId = productIds.get(i);
                setWhere("tp._id=? and tp.nShopID=? and (tp.nProductStatus=600001 or tp.nProductStatus=600002) ",
                        new String[]{productId + "", getShopId()});
                Cursor mCursor = super.query();
                while (mCursor.moveToFirst()) {
                    String nameFromDatabase = mCursor.getString(1);
                    String nameFromProductList = productNames.get(i);
                    long specificationId = mCursor.getLong(0);
                    long multiPortionParentID = com.ixsalia.util.helpers.StringUtils.toLong(mCursor.getString(mCursor.getColumnIndex("multiPortionParentID")));
                    String multiPortionParentName = mCursor.getString(mCursor.getColumnIndex("multiPortionParentName"));
                    // A parent id above zero marks the row as a specification. The returned entity
                    // then represents the parent, and the looked-up row becomes its single
                    // specification child, carrying the sell-off flag and stock.
                    boolean isSpecification = multiPortionParentID > 0;
                    boolean isSellOff = mCursor.getInt(mCursor.getColumnIndex("isSellOff")) == 1;
                    double stockQuantity = mCursor.getDouble(mCursor.getColumnIndex("nStockQty"));

                    ProductEntity productEntity;
                    if (isSpecification) {
                        // A specification counts as unchanged if the list shows either its own
                        // name or "Parent-Name". With parent "Pizza" and spec "Large", both
                        // "Large" and "Pizza-Large" leave names untouched.
                        if (!nameFromDatabase.equals(nameFromProductList) &&
                                !String.format("%s-%s",multiPortionParentName, nameFromDatabase).equals(nameFromProductList)){
                            names.put(productId, nameFromDatabase);
                        }
                        productEntity = new ProductEntity(multiPortionParentID, multiPortionParentName, mCursor.getString(4), mCursor.getInt(2), mCursor.getLong(3));
                        if (!rules.isEmpty() && !rules.get(i).isEmpty())
                            productEntity.setAttributeRuleEntities(rules.get(i));
                        productEntity.setProductUnitEntity(readProductUnit(mCursor));
                        productEntity.setSpecificationId(specificationId);
                        productEntity.setQuantity(stockQuantity);

                        ArrayList<ProductEntity> specifications = new ArrayList<>();
                        ProductEntity specification = new ProductEntity(specificationId, nameFromDatabase, multiPortionParentName, 0.0, 0.0, "", 0.0);
                        specification.setSellOff(isSellOff);
                        specification.setQuantity(stockQuantity);
                        specifications.add(specification);
                        productEntity.setSpecificationEntities(specifications);
                    } else {
                        if (!nameFromDatabase.equals(nameFromProductList))
                            names.put(productId, nameFromDatabase);
                        productEntity = new ProductEntity(mCursor.getLong(0), nameFromDatabase, mCursor.getString(4), mCursor.getInt(2), mCursor.getLong(3));
                        if (!rules.isEmpty() && !rules.get(i).isEmpty())
                            productEntity.setAttributeRuleEntities(rules.get(i));
                        productEntity.setProductUnitEntity(readProductUnit(mCursor));
                        productEntity.setQuantity(stockQuantity);
                        productEntity.setSellOff(isSellOff);
                    }
                    result.add(productEntity);
                    break;
                }
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * 根据ids，获取这些商品id对应的商品品类
     */
    @Nullable
    public long[] getProductTypes(long[] ids) {
        setColumns("_id,nProductType");
        String condition = "_id in (" + com.ixsalia.util.helpers.StringUtils.instance.joinLongs(",", ids) + ") " +
                " and nShopID=? ";

        setWhere(condition, new String[]{getShopId()});

        Cursor mCursor = super.query();
        if (mCursor != null) {
            long[] type = new long[mCursor.getCount()];
            int index = 0;
            while (mCursor.moveToNext()) {
                type[index++] = mCursor.getLong(mCursor.getColumnIndex("nProductType"));
            }
            mCursor.close();
            return type;
        } else {
            return null;
        }
    }

    /**
     * Writes categoryUuid into sSpareField3 for one product of this shop and returns the inherited
     * update result.
     */
    public boolean updateSpareField3(long productId, String categoryUuid) {
        setUpdateWhere("_id=? and nSHopID=?", new String[]{productId + "", getShopId()});
        putValue("sSpareField3", categoryUuid);
        return super.update();
    }

    /**
     * Hook that insert calls after the base insert; it returns false here, and insert ignores its
     * result.
     */
    protected boolean needsPostSave() {
        return false;
    }

    /**
     * Overridable hook that returns true here.
     */
    protected boolean isSyncEnabled() {
        return true;
    }
}
