/*
 * Removes a sold quantity of one product from the per-batch stock rows of t_chain_stock and
 * records which batches it came from. stockOutAt drains batches with flag 2 first, then positive
 * batches with flag 1, oldest _id first. Any shortfall is booked as negative stock, either on the
 * newest flag-1 row or on a new row. Each deduction is summed into totalQuantity and totalAmount,
 * instance state reset by loadProduct, so one instance must not run two stock-outs at once. The
 * taken batches become detail rows through insertStockRecords, and the sums give the average price
 * that updateProductStock stores on the document row, with ids drawn from the process-wide counter
 * lastFlash.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.DbApplication;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.R;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.StockEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.schema.ChainStockTable;
import com.ixsalia.db.schema.TableSchema.Column;
import com.ixsalia.util.StringUtils2;
import com.ixsalia.util.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The Column constants name the t_chain_stock columns, while the SQL in the methods below writes
 * the column names as literal strings.
 */
public class ChainStockOut extends ChainStockTable {

    public static final Column<Long> ID = Column.ofLong("_id");
    public static final Column<Long> companyId = Column.ofLong("nCompanyID");
    public static final Column<Long> areaId = Column.ofLong("nAreaID");
    public static final Column<Long> warehouseId = Column.ofLong("nWarehouseID");
    public static final Column<Long> batchFlag = Column.ofLong("nBatchFlag");
    public static final Column<Long> batchId = Column.ofLong("nBatchID");
    public static final Column<String> batchName = Column.ofString("sBatchName");
    public static final Column<Long> parentBatchId = Column.ofLong("nParentBatchID");
    public static final Column<Long> productId = Column.ofLong("nProductID");
    public static final Column<String> productName = Column.ofString("sProductName");
    public static final Column<Double> costPrice = Column.ofDouble("fCostPrice");
    public static final Column<Double> quantity = Column.ofDouble("fQuantity");
    public static final Column<Long> productUnit = Column.ofLong("nProductUnit");
    public static final Column<Long> dateTime = Column.ofLong("nDateTime");
    public static final Column<Long> operationTime = Column.ofLong("nOperationTime");
    public static final Column<Long> isActive = Column.ofLong("nIsActive");
    public static final Column<Long> status = Column.ofLong("nStatus");
    public static final Column<Long> isUpdated = Column.ofLong("nIsUpdated");
    public static final Column<Long> updateFlag = Column.ofLong("nUpdateFlag");
    public static final Column<String> spareText1 = Column.ofString("sSpareField1");
    public static final Column<String> spareText2 = Column.ofString("sSpareField2");
    public static final Column<String> spareText3 = Column.ofString("sSpareField3");
    public static final Column<String> spareText4 = Column.ofString("sSpareField4");
    public static final Column<String> spareText5 = Column.ofString("sSpareField5");
    public static final Column<Long> spareLong1 = Column.ofLong("nSpareField1");
    public static final Column<Long> spareLong2 = Column.ofLong("nSpareField2");
    public static final Column<Long> spareLong3 = Column.ofLong("nSpareField3");
    public static final Column<Long> spareLong4 = Column.ofLong("nSpareField4");
    public static final Column<Long> spareLong5 = Column.ofLong("nSpareField5");
    public static final Column<Double> spareDouble1 = Column.ofDouble("fSpareField1");
    public static final Column<Double> spareDouble2 = Column.ofDouble("fSpareField2");
    public static final Column<Double> spareDouble3 = Column.ofDouble("fSpareField3");
    public static final Column<Double> spareDouble4 = Column.ofDouble("fSpareField4");
    public static final Column<Double> spareDouble5 = Column.ofDouble("fSpareField5");

    static {
        Column.ofLong("nShopID");
        ArrayList<Column<?>> list = new ArrayList<>();
        list.add(ID);
        list.add(companyId);
        list.add(areaId);
        list.add(warehouseId);
        list.add(batchFlag);
        list.add(batchId);
        list.add(batchName);
        list.add(parentBatchId);
        list.add(productId);
        list.add(productName);
        list.add(costPrice);
        list.add(quantity);
        list.add(productUnit);
        list.add(dateTime);
        list.add(operationTime);
        list.add(isActive);
        list.add(status);
        list.add(isUpdated);
        list.add(updateFlag);
        list.add(spareText1);
        list.add(spareText2);
        list.add(spareText3);
        list.add(spareText4);
        list.add(spareText5);
        list.add(spareLong1);
        list.add(spareLong2);
        list.add(spareLong3);
        list.add(spareLong4);
        list.add(spareLong5);
        list.add(spareDouble1);
        list.add(spareDouble2);
        list.add(spareDouble3);
        list.add(spareDouble4);
        list.add(spareDouble5);
        Collections.unmodifiableCollection(list);
    }

    /**
     * Set from configuration by loadProduct. When true, every deduction is valued at
     * productCostPrice instead of the batch's own fCostPrice, and a shortfall is valued as well.
     */
    boolean costMode =false;
    /**
     * Running sums for the current stock-out, reset in loadProduct; totalAmount / totalQuantity
     * becomes the document's fStockPrice.
     */
    private double totalQuantity;
    private double totalAmount;
    private double productCostPrice;
    /**
     * Last id handed out, shared by all instances and only changed inside the synchronized static
     * methods, so ids keep rising across threads.
     */
    private static long lastFlash;

    public ChainStockOut(Context context) {
        super(context);
    }

    /**
     * 重置累计数量与金额，并读取商品的成本价
     *
     * @return 如果商品已删除，则返回 false
     */
    private boolean loadProduct(long nProductID) {
        // Totals are cleared here, so loadProduct must run before any accumulate call of a new
        // stock-out.
        totalQuantity = 0;
        totalAmount = 0;
        // Read on every call, so a configuration change applies from the next stock-out.
        costMode = AppConfiguration.getInstance().isUseProductCostPrice();

        ChargeRecordDb chargeRecordDb = new ChargeRecordDb(context);

        ProductEntity productInfo = chargeRecordDb.queryProduct(nProductID);
        if (null != productInfo) {
            productCostPrice = productInfo.getCostPrice();
        } else {
            // A missing product stops the stock-out before any stock row is touched; the message
            // is shown and the caller gets false.
            showMessage(context.getString(R.string.product_deleted_can_not_refund));
            return false;
        }
        return true;
    }

    private void updateProductStock(long lProductDocID) {
        // fStockPrice is the weighted average cost of what was taken, and 0.0 is stored when
        // totalQuantity is 0 because the division then gives NaN. For example, 3 units at 2.0 plus
        // 2 at 4.0 give totalAmount 14 and totalQuantity 5, so fStockPrice is 2.8 and fStockAmount
        // 14. The row is matched by document id and current shop.
        String sSql = "update  t_productdoc set nUpdateFlag=nUpdateFlag+2,nOperationTime="
                + System.currentTimeMillis() + ",nIsUpdated=0,fStockPrice=" + StringUtils2.NumberFormatUtil.ifNanOrInfinite(totalAmount / totalQuantity, 0.0) + ",fStockAmount=" + totalAmount
                + " where _id=" + lProductDocID + " and nShopID=" + getShopId();
        getDatabase().execSQL(sSql);
    }

    @Override
    public boolean submit() {
        return super.submit();
    }

    /**
     * @param lProductDocID 单据ID
     */
    public void stockOut(ProductEntity productEntity,  int amount,long lProductDocID) {
        // Takes a fresh id from nextFlash, which becomes the _id of any new stock row and the
        // first id of the detail rows.
        stockOutAt(productEntity,  amount, lProductDocID, nextFlash());
    }

    //获取批次
    public StockEntity findStock(long productId, int baseBatch, int mode) {
        // Matches only active rows (nStatus=0) of the current shop's warehouse; mode 1 picks the
        // newest _id, any other mode the oldest.
        String sql = "select * from t_chain_stock where nWarehouseID=" + getShopId()
                + " and nProductID=" + productId + " and nStatus=0 and nBatchFlag= " + baseBatch + orderBy(mode) + "  LIMIT 0,1";
        Cursor cursor = getDatabase().rawQuery(sql, null);
        // readStock returns null when no row matches, so callers must handle a null result.
        StockEntity result = readStock(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public int maxBatchId(long productId) {
        int result = 0;
        // Looks across all batch flags, so a new batch number is one above any active batch of the
        // product; the result is 0 when there is none.
        String sql = "select * from t_chain_stock where nWarehouseID=" + getShopId() + " and nProductID=" + productId + " and nStatus=0  order by nBatchID desc LIMIT 0,1";
        Cursor cursor = getDatabase().rawQuery(sql, null);

        if (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex("nBatchID"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public double firstCostPrice(long productId) {
        double result = 0;
        // Cost price of the oldest (lowest _id) flag-1 batch that still has positive quantity; 0
        // when no such batch exists.
        String sql = "select fCostPrice from t_chain_stock where nWarehouseID=" + getShopId() + " and nProductID=" + productId
                + " and nBatchFlag= 1 and fQuantity>0 and nStatus=0 order by _id asc";
        Cursor cursor = getDatabase().rawQuery(sql, null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                result = cursor.getDouble(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * @param lProductDocID 单据ID
     */
    public void stockOutAt(ProductEntity productEntity,  int amount, long lProductDocID, long nFlash) {
        // loadProduct resets the totals and loads productCostPrice; a deleted product ends the
        // call with no stock or document change.
        if (!loadProduct(productEntity.getID())) {
            return;
        }
        double minuendQuantity;
        ArrayList<StockEntity> detail_list = new ArrayList<>();
        // Promotional entries are deducted by their sales volume, other products by their
        // quantity.
        if (productEntity instanceof PosActivityProductEntity) {
            Logger2.Companion.log("stockOut", "PosActivityProductEntity");
            minuendQuantity = ((PosActivityProductEntity) productEntity).getSalesVolumes();


        } else {
            minuendQuantity = productEntity.getQuantity();
        }

        // First pass: batches with nBatchFlag 2, oldest _id first.
        ArrayList<StockEntity> detail_list_temp = queryStocks(productEntity.getID(), 2, 0);
        for (StockEntity stock : detail_list_temp) {

            if (stock == null) {//如果没有库存了
                continue;
            } else if (!(stock.getQuantity() >= minuendQuantity)) {//如果库存不够
                StockEntity.StockEntityBuilder detailStock = new StockEntity.StockEntityBuilder(stock.getBatchID(), stock.getQuantity(), costMode ? productCostPrice : stock.getCostPrice(), productEntity.getID(), productEntity.getSupplierId());
                detail_list.add(detailStock.build());

                accumulate(stock.getQuantity(), costMode ? productCostPrice : stock.getCostPrice());
                minuendQuantity = minuendQuantity - stock.getQuantity();

                stock.setQuantity(0);
                updateStock(stock);
                continue;
            } else {//如果找到了库存,而且库存够
                // The batch covers the rest: subtract, record only the amount taken (dStock minus
                // the new quantity), and stop scanning.
                double dStock = stock.getQuantity();

                stock.setQuantity(stock.getQuantity() - minuendQuantity);

                accumulate(dStock - stock.getQuantity(), costMode ? productCostPrice : stock.getCostPrice());
                updateStock(stock);

                StockEntity.StockEntityBuilder detailStock = new StockEntity.StockEntityBuilder(stock.getBatchID(), dStock - stock.getQuantity(), costMode ? productCostPrice : stock.getCostPrice(), productEntity.getID(), productEntity.getSupplierId());
                detail_list.add(detailStock.build());

                minuendQuantity = 0;
                break;
            }
        }

        //库存还不够,就用进过库的负库存来减
        if (minuendQuantity > 0) {
            // Second pass over flag-1 batches, oldest first; rows with zero or negative quantity
            // are skipped so existing negative stock is not drawn from.
            detail_list_temp = queryStocks(productEntity.getID(), 1, 0);
            A:
            for (StockEntity stock : detail_list_temp) {
                if (stock.getQuantity() <= 0) {
                    continue;
                } else if (stock.getQuantity() >= minuendQuantity) {//如果库存够
                    double dStock = stock.getQuantity();

                    stock.setQuantity(stock.getQuantity() - minuendQuantity);

                    accumulate(dStock - stock.getQuantity(), costMode ? productCostPrice : stock.getCostPrice());
                    updateStock(stock);

                    StockEntity.StockEntityBuilder detailStock = new StockEntity.StockEntityBuilder(stock.getBatchID(), dStock - stock.getQuantity(), costMode ? productCostPrice : stock.getCostPrice(), productEntity.getID(), productEntity.getSupplierId());
                    detail_list.add(detailStock.build());

                    minuendQuantity = 0;

                    break A;
                } else if (stock.getQuantity() < minuendQuantity) {//如果库存不够
                    StockEntity.StockEntityBuilder detailStock = new StockEntity.StockEntityBuilder(stock.getBatchID(), stock.getQuantity(), costMode ? productCostPrice : stock.getCostPrice(), productEntity.getID(), productEntity.getSupplierId());
                    detail_list.add(detailStock.build());

                    accumulate(stock.getQuantity(), costMode ? productCostPrice : stock.getCostPrice());
                    minuendQuantity = minuendQuantity - stock.getQuantity();

                    stock.setQuantity(0);
                    updateStock(stock);
                }
            }
        }
        //各个批次已经没有库存了
        if (minuendQuantity > 0) {
            // This is the shortfall left after both passes. In cost mode it is valued at the
            // product cost price. Otherwise the amount is zeroed and the quantity set to the whole
            // requested quantity, so updateProductStock stores fStockPrice 0 and fStockAmount 0,
            // even for the part taken from batches.
            if (costMode) {
                accumulate(minuendQuantity, productCostPrice);
            } else {
                totalAmount = 0;
                if (productEntity instanceof PosActivityProductEntity) {
                    totalQuantity = ((PosActivityProductEntity) productEntity).getSalesVolumes();

                } else {
                    totalQuantity = productEntity.getQuantity();
                }
            }

            // The newest flag-1 row decides where the shortfall goes. With no row, a new negative
            // batch is inserted; a negative row is deepened; a zero or positive row gets a new
            // negative batch after it.
            StockEntity stock = findStock(productEntity.getID(), 1, 1);
            if (stock == null) {//没有负库存的负负库存
                // The new batch number is one above the highest active one, and its _id is nFlash,
                // the same value the first detail row below receives.
                int maxBatch = maxBatchId(productEntity.getID());

                put("_id", "" + nFlash);
                put("nCompanyID", DbQueryHelper.AppConfig.getInstance().getCompanyId());
                put("nAreaID", DbQueryHelper.AppConfig.getInstance().getAreaId());
                put("nWarehouseID", "" + DbQueryHelper.AppConfig.getInstance().getWarehouseId());
                put("nProductID", "" + productEntity.getID());
                put("nProductUnit", "" + 400001);
                put("sProductName", "" + productEntity.getName());
                // fQuantity holds the shortfall as a negative number and fStock its positive size;
                // for a shortfall of 2 these are -2.0 and 2.0.
                put("fQuantity", "" + -1d * minuendQuantity);
                put("nBatchFlag", "1");
                put("nBatchID", "" + (maxBatch + 1));
                put("fStock", "" + minuendQuantity);
                put("nDateTime", "" + System.currentTimeMillis());

                // The detail row for the new batch is added only when the insert succeeds. Detail
                // rows and updateProductStock are written either way.
                if (submit()) {
                    StockEntity.StockEntityBuilder detailStock = new StockEntity.StockEntityBuilder(maxBatch + 1,//获取自增Id
                            -1d * minuendQuantity, costMode ? productCostPrice : 0D, productEntity.getID(), productEntity.getSupplierId());
                    detail_list.add(detailStock.build());
                }
                Logger2.Companion.log("insertDocStockRecord", "8");
                insertStockRecords(detail_list, lProductDocID, 1, nFlash);
            } else if (stock.getQuantity() < 0) {//如果有负库存
                //改负库存
                stock.setQuantity(stock.getQuantity() - minuendQuantity);
                // A quantity of -3 with a shortfall of 2 became -5 on the previous line. fStock
                // grows by 2 here, and updateStock writes fStock only when it is non-zero.
                stock.setNegativeStock(stock.getNegativeStock() +minuendQuantity);
                updateStock(stock);

                // The detail row records the shortfall as a negative quantity against this batch,
                // valued at 0 unless cost mode is on.
                StockEntity.StockEntityBuilder detailStock = new StockEntity.StockEntityBuilder(stock.getBatchID(), -1 * minuendQuantity, costMode ? productCostPrice : 0D, productEntity.getID(), productEntity.getSupplierId());
                detail_list.add(detailStock.build());
                Logger2.Companion.log("insertDocStockRecord", "9");
                insertStockRecords(detail_list, lProductDocID, 1, nFlash);
            } else {//有新负库存(增负库存)
                int maxBatch = maxBatchId(productEntity.getID());

                // This branch is the only one that sets fCostPrice, taken from the product's stock
                // price.
                put("_id", "" + nFlash);//记录时间
                put("nCompanyID", DbQueryHelper.AppConfig.getInstance().getCompanyId());
                put("nAreaID", DbQueryHelper.AppConfig.getInstance().getAreaId());
                put("nWarehouseID", "" + DbQueryHelper.AppConfig.getInstance().getWarehouseId());
                put("nProductID", "" + productEntity.getID());
                put("nProductUnit", "" + 400001);
                put("sProductName", "" + productEntity.getName());
                put("fQuantity", "" + -1d * minuendQuantity);
                put("fCostPrice", "" + productEntity.getStockPrice());
                put("nBatchFlag", "1");
                put("nBatchID", "" + (maxBatch + 1));
                put("fStock", "" + minuendQuantity);
                put("nDateTime", "" + System.currentTimeMillis());

                if (submit()) {
                    StockEntity.StockEntityBuilder detailStock = new StockEntity.StockEntityBuilder(maxBatch + 1,//获取自增Id
                            -1d * minuendQuantity, costMode ? productCostPrice : 0D, productEntity.getID(), productEntity.getSupplierId());
                    detail_list.add(detailStock.build());
                }
                Logger2.Companion.log("insertDocStockRecord", "10");
                insertStockRecords(detail_list, lProductDocID, 1, nFlash);
            }
        } else {
            // No shortfall, so only the batches drawn from are recorded.
            Logger2.Companion.log("insertDocStockRecord", "11");
            insertStockRecords(detail_list, lProductDocID, 1, nFlash);
        }
        // Runs on every path past loadProduct, after the detail rows, using the totals gathered
        // above.
        updateProductStock(lProductDocID);
    }

    @Nullable
    public StockEntity readStock(Cursor cursor) {
        // Reads only the cursor's next row and leaves closing to the caller. Unlike readStockList,
        // it loads fStock as the negative stock and reads no supplier id.
        StockEntity stock = null;
        if (cursor.moveToNext()) {
            StockEntity.StockEntityBuilder stockBuilder = new StockEntity.StockEntityBuilder(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("nBatchID")),
                    cursor.getInt(cursor.getColumnIndex("nBatchFlag")),
                    cursor.getDouble(cursor.getColumnIndex("fCostPrice")),
                    cursor.getDouble(cursor.getColumnIndex("fQuantity")),
                    cursor.getLong(cursor.getColumnIndex("nProductID")));
            stockBuilder.withParentBatchID(cursor.getInt(cursor.getColumnIndex("nParentBatchID")));
            stockBuilder.withStockAmount(cursor.getDouble(cursor.getColumnIndex("fStockAmount")));
            stock = stockBuilder.build();
            stock.setNegativeStock(cursor.getDouble(cursor.getColumnIndex("fStock")));
        }
        return stock;
    }

    public void updateStock(StockEntity stock) {
        // Writes the entity's quantity back to its row, matched by _id and by the current shop as
        // nWarehouseID. fStock is set only when the entity's negative stock is non-zero; otherwise
        // the stored value stays. nUpdateFlag rises by 2 and nIsUpdated is reset, as on the
        // document row.
        String sSql = "update t_chain_stock set nUpdateFlag=nUpdateFlag+2,nOperationTime="
                + System.currentTimeMillis() + ",nIsUpdated=0," +
                "fQuantity=" + stock.getQuantity() +
                (stock.getNegativeStock() != 0 ? ",fStock="+stock.getNegativeStock() : "")+
                " where _id=" + stock.getID() +
                " and nWarehouseID=" + getShopId();
        getDatabase().execSQL(sSql);
    }

    //获取库存 orderNum是1 为 desc降序排序 否则是asc升序排序
    public ArrayList<StockEntity> queryStocks(long productId, int isNormal, int orderNum) {
        ArrayList<StockEntity> list = new ArrayList<>();
        // isNormal is compared with nBatchFlag; stockOutAt passes 2 for its first pass and 1 for
        // its second.
        String sql = "select * from t_chain_stock where nWarehouseID=" + getShopId() + " and nProductID=" + productId + " and nStatus=0 and nBatchFlag= " + isNormal + orderBy(orderNum);
        Cursor cursor = getDatabase().rawQuery(sql, null);
        list = readStockList(cursor);
        AppConfiguration.getInstance().isUseProductCostPrice();
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Builds one entity per remaining row. The supplier id comes from nSpareField1, and fStock is
     * not read.
     */
    public ArrayList<StockEntity> readStockList(Cursor cursor) {
        ArrayList<StockEntity> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            StockEntity.StockEntityBuilder stockBuilder = new StockEntity.StockEntityBuilder(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("nBatchID")),
                    cursor.getInt(cursor.getColumnIndex("nBatchFlag")),
                    cursor.getDouble(cursor.getColumnIndex("fCostPrice")),
                    cursor.getDouble(cursor.getColumnIndex("fQuantity")),
                    cursor.getLong(cursor.getColumnIndex("nProductID")));
            stockBuilder.withParentBatchID(cursor.getInt(cursor.getColumnIndex("nParentBatchID")));
            stockBuilder.withStockAmount(cursor.getDouble(cursor.getColumnIndex("fStockAmount")));
            stockBuilder.withSupplierID(cursor.getLong(cursor.getColumnIndex("nSpareField1")));
            list.add(stockBuilder.build());
        }
        return list;
    }

    /**
     * Uses the absolute quantity, so a negative amount still raises both sums: accumulate(-2, 3.0)
     * adds 2 to totalQuantity and 6.0 to totalAmount.
     */
    private void accumulate(double quantity, double costPrice) {
        totalQuantity += Math.abs(quantity);
        totalAmount += Math.abs(quantity) * costPrice;
    }

    public void insertStockRecords(ArrayList<StockEntity> list,
                                   long lProductDocID, int source, long lFlash) {
        // One table helper is filled and submitted once per entry, then closed after the loop.
        ProductDocBase detailStockTable   = new ProductDocBase(context);
        for (int j = 0; j < list.size(); j++) {
            Logger2.Companion.log("insertDocStockRecord", "nBatchID:" + list.get(j).getBatchID() + ",fQuantity:" + list.get(j).getQuantity());
            // Entries get consecutive ids starting at lFlash, which also fills nOperationTime and
            // nDateTime; for lFlash 1000 and three entries the ids are 1000, 1001 and 1002.
            detailStockTable.put("_id", "" + lFlash);
            detailStockTable.put("nOperationTime", "" + lFlash);
            detailStockTable.put("nDateTime", "" + lFlash);
            detailStockTable.put("nBatchID", "" + list.get(j).getBatchID());
            // source becomes nStockMode; stockOutAt always passes 1.
            detailStockTable.put("nStockMode", "" + source);
            detailStockTable.put("nProductDocID", "" + lProductDocID);
            detailStockTable.put("fQuantity", "" + list.get(j).getQuantity());
            detailStockTable.put("nShopID", "" + getShopId());
            detailStockTable.put("nUserID", "" + getUserId());
            detailStockTable.put("nExtendType", "" + DbApplication.Companion.getInstance().getEditionCode());
            // Product id, supplier id and cost price go into the spare fields of the detail row.
            detailStockTable.put("nSpareField1", "" + list.get(j).getProductId());
            detailStockTable.put("nSpareField2", "" + list.get(j).getSupplierID());
            detailStockTable.put("fSpareField1", "" + list.get(j).getCostPrice());
            detailStockTable.submit();
            lFlash++;
        }
        detailStockTable.close();
        // Raises the shared counter to the last id used (1002 in the example), so the next
        // nextFlash returns a larger id. With an empty list it passes lFlash - 1, which cannot
        // lower the counter.
        markFlashUsed(lFlash - 1);
    }

    private static synchronized long nextFlash() {
        // Returns the current time unless that is not above the last id, in which case it returns
        // last + 1; two calls in the same millisecond 5000 give 5000 and 5001.
        lastFlash = Math.max(System.currentTimeMillis(), lastFlash + 1);
        return lastFlash;
    }

    private static synchronized void markFlashUsed(long flash) {
        // Only raises the counter and never lowers it, so the next nextFlash returns a value above
        // flash.
        lastFlash = Math.max(lastFlash, flash);
    }

    public String orderBy(int mode) {
        String orderBy1;
        // Only mode 1 gives descending _id order; 0 and every other value give ascending.
        if (mode == 0 || mode != 1) {
            orderBy1 = " order by _id asc";
        } else {
            orderBy1 = " order by _id desc";
        }
        return orderBy1;
    }
}
