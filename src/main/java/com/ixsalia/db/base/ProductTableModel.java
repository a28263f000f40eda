package com.ixsalia.db.base;

import android.content.Context;

import com.ixsalia.db.schema.TableSchema;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The product table (T_PRODUCT) of the shop: the lookups by id, barcode, product number and scale
 * code that the product DAO's checks run, and the row values put before insert() or update().
 * update() runs the subclass's validateForUpdate() first, insert() is guarded by the subclass.
 */
public abstract class ProductTableModel extends TableSchema {
    private static final String ACTIVE = "(nProductStatus=600001 or nProductStatus=600002)";

    /** The two codes a product is found by: the barcode and the product number. */
    @SuppressWarnings("unchecked")
    protected static final Column<String>[] codeColumns = new Column[]{Column.ofString("sBarcode"), Column.ofString("sProductNumber")};
    /** The code a label scale knows the product by. */
    protected static final Column<String> scaleCodeColumn = Column.ofString("nSpareField3");
    private static final Column<Long> ID_COLUMN = Column.ofLong("_id");

    public ProductTableModel(Context context) {
        super(context);
    }

    @Override
    protected void defineSchema() {
        setTableName("T_PRODUCT");
        setPrimaryKey("_id");
        try {
            fieldInfo.put("IXSALIA_FIELD_NAMES", "_id,nShopID,sProductName,sProductDescription,nProductType,nProductStatus,"
                    + "fShowPrice,fBuyPrice,fStockPrice,fSalePrice,sBarcode,sImage,nProductUnit,nStockQty,nCurrency,nUserID,"
                    + "sText,nUpdateFlag,sSupplier,nIsUpdated,nOperationTime,sPlatform,sProductNumber,fDiscountSalePrice,"
                    + "nFoodCategory,sSpareField1,sSpareField2,sSpareField3,sSpareField4,sSpareField5,nSpareField1,nSpareField2,"
                    + "nSpareField3,nSpareField4,nSpareField5,fSpareField1,fSpareField2,fSpareField3,fSpareField4,fSpareField5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Column<Long> getIdColumn() { return ID_COLUMN; }

    public String getValue(Column<?> column) { return getNewValue(column.getName()); }

    public String getValue(String name) { return getNewValue(name); }

    public void setTables(String tables) { setFromTable(tables); }

    /** A where clause that carries its values in its text. */
    public void setRawWhere(String where) { setWhere(where, null); }

    public void setErrorMessage(String message) { showMessage(message); }

    /** The sync bookkeeping of a changed product row, as assignments for an update's set clause. */
    public String getSyncUpdateSql() {
        return "nUpdateFlag=case when nUpdateFlag is null then 2 else nUpdateFlag+2 end, nIsUpdated=0, nOperationTime=" + System.currentTimeMillis();
    }

    protected boolean validateForInsert() { return true; }

    protected boolean validateForUpdate() { return true; }

    protected boolean needsPostSave() { return false; }

    @Override
    public boolean update() {
        return validateForUpdate() && super.update();
    }

    /** Writes the values put without the checks of validateForUpdate (a change of no code). */
    protected boolean updateWithoutChecks() {
        return super.update();
    }

    /** The product of the id in this shop; isFlag keeps only products on sale or sold out. */
    public void prepareIdQuery(long id, boolean isFlag) {
        setFromTable(null);
        setColumns("*");
        setWhere("_id=? and nShopID=?" + (isFlag ? " and " + ACTIVE : ""), new String[]{String.valueOf(id), getShopId()});
    }

    /** Products of the shop that have the barcode codes[0] or the product number codes[1]. */
    public void prepareCodesQuery(String[] codes) {
        prepareCodes(codes, null);
    }

    /** As prepareCodesQuery, other products than the one of the id. */
    public void prepareCodesExcludingIdQuery(String[] codes, String id) {
        prepareCodes(codes, id);
    }

    private void prepareCodes(String[] codes, String exceptId) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder match = new StringBuilder();
        for (int i = 0; i < codes.length && i < codeColumns.length; i++) {
            if (codes[i] == null || codes[i].isEmpty()) continue;
            if (match.length() > 0) match.append(" or ");
            match.append(codeColumns[i].getName()).append("=?");
            args.add(codes[i]);
        }
        if (match.length() == 0) match.append("0");
        prepare("(" + match + ")", args, exceptId);
    }

    public void prepareBarcodeQuery(String barcode) {
        prepareColumn(codeColumns[0], barcode, null);
    }

    public void prepareBarcodeExcludingIdQuery(String barcode, String id) {
        prepareColumn(codeColumns[0], barcode, id);
    }

    public void prepareScaleCodeQuery(String scaleCode) {
        prepareColumn(scaleCodeColumn, scaleCode, null);
    }

    public void prepareScaleCodeExcludingIdQuery(String scaleCode, String id) {
        prepareColumn(scaleCodeColumn, scaleCode, id);
    }

    private void prepareColumn(Column<?> column, String value, String exceptId) {
        ArrayList<String> args = new ArrayList<>();
        args.add(value);
        prepare(column.getName() + "=?", args, exceptId);
    }

    private void prepare(String match, ArrayList<String> args, String exceptId) {
        StringBuilder where = new StringBuilder(match).append(" and nShopID=? and ").append(ACTIVE);
        args.add(getShopId());
        if (exceptId != null) {
            where.append(" and _id<>?");
            args.add(exceptId);
        }
        setFromTable(null);
        setColumns("*");
        setWhere(where.toString(), args.toArray(new String[0]));
    }
}
