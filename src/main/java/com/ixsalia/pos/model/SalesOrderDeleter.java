/*
 * Reverses and removes sales orders stored in per-user SQLite tables. deleteOrder marks an order's
 * product, header, extension, payment and member-charge rows through executeDeleteSql, then writes
 * mirror-image copies under a new order number built by cursorToValues. It also adjusts stock and,
 * when allowed, the member totals in the main database. deleteOrderInTransaction instead flags the
 * order, and every order linked to it through t_productdoc_ext1.sSpareField4, inside one
 * transaction without writing copies. The query methods read those links back: queryOrderNos and
 * buildOrderQuery follow sSpareField4 in each direction, and queryOrderItemsWithFilter assembles
 * an OrderSettlementReport for an order plus its linked orders.
 */
package com.ixsalia.pos.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.BaseDbHelper;
import com.ixsalia.db.entity.BpartnerDocEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.productext.ProductExtDb;
import com.ixsalia.diamond.R;
import com.ixsalia.entity.ReturnInfo;
import com.ixsalia.models.SerialNumberModel;
import com.ixsalia.report.models.OrderSettlementReport;
import com.ixsalia.report.models.ProductInfoParser;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.StringUtils;
import app.jaldevia.TrackLogger;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Database access (getDatabase, getMainDb, getUserId, getShopId and the transaction calls) comes
 * from BaseDbHelper; instances keep no fields of their own.
 */
public class SalesOrderDeleter extends BaseDbHelper {
    public SalesOrderDeleter(Context context) {
        super(context);
    }

    /**
     * Builds the reversal in a fixed order: first the header copy, then for each product line the
     * extension copy, product copy and stock change, then payment copies, then member-charge
     * copies and the member update. No transaction is opened here, so rows already written stay in
     * place when a later step returns a failure. isModify selects how the originals are flagged
     * and whether member-charge copies keep the old order number and time. A missing order still
     * gets its header, payment and charge rows flagged before the failure is returned.
     */
    @NonNull
    public DeleteResult deleteOrder(String orderNo, long userId, boolean fromLocalDb, @Nullable Double deductedBpartnerFChargeSum, boolean isModify, boolean isDeleteBpartnerAccount, ReturnInfo charge_return_data, BpartnerDocEntity bpartnerDoc, String overrideNewOrderNo) {
        try {
            boolean hasProductDoc = false;
            // One timestamp serves as the operation time of every write and as the first _id
            // handed out to copied rows.
            final long time = System.currentTimeMillis();
            // Next _id for a copied row, advanced only after each product, payment and charge
            // copy; e.g. with time 1000 the header copy and the first line's extension and product
            // copies all get 1000, and the second line starts at 1001.
            long lastRecordId = time;
            // Running gift balance from the member record; each charge copy below adds that row's
            // reversed fsparefield5 to it.
            Double usableGiftAmount = bpartnerDoc == null ? null : bpartnerDoc.canUseGiftAmount;
            final Long usablePoint = bpartnerDoc == null ? null : bpartnerDoc.point;
            SQLiteDatabase db = getDatabase(userId, userId);

            ChargeRecordDb chargeRecordDb = new ChargeRecordDb(context);
            ProductExtDb productExtDb = new ProductExtDb(context);
            Cursor cursor;
            //查询t_productdoc表
            final StringBuilder sqlStringBuilder = new StringBuilder();
            // Shared by every reversed product line as its ssparefield1 value.
            String serialNumber = SerialNumberModel.createSerialNumber();
            // The originals are flagged before they are read back; the select below has no
            // deletion filter, so it still returns them.
            executeDeleteSql(db, sqlStringBuilder, isModify, "sOrderNo", orderNo, "t_productdoc", "nDeletionFlag", time, null);
            cursor = db.rawQuery("select * from t_productdoc where sOrderNo = ?", new String[]{orderNo});
            Date date = new Date(time);
            long orderTime = date.getTime();
            // Without an override, the reversal order number is generated from the same moment as
            // time.
            String newOrderNo = overrideNewOrderNo == null ? CommonUtil.createOrderNo(false, date) : overrideNewOrderNo;
            {
                //同步回冲t_productdoc_header表的ndeletionflag删除标识字段
                executeDeleteSql(db, sqlStringBuilder, isModify, "sorderno", orderNo, "t_productdoc_header", "ndeletionflag", time, null);
                // Only the first header row is copied, re-keyed to the new order number with the
                // return data serialized into ssparefield1; a failed insert is only logged and
                // does not stop the deletion.
                Cursor tProductdocHeaderSqlCursor = db.query("t_productdoc_header", null, "sOrderNo=?", new String[]{orderNo}, null, null, null);
                if (tProductdocHeaderSqlCursor.moveToFirst()) {
                    ContentValues tProductdocHeader = cursorToValues(tProductdocHeaderSqlCursor, null, time, lastRecordId);
                    tProductdocHeader.put("sorderno", newOrderNo);
                    tProductdocHeader.put("ssparefield1", ReturnInfo.toJson(charge_return_data));
                    long tProductdocHeaderInsertID = db.insert("t_productdoc_header", null, tProductdocHeader);
                    CommonUtil.log("生成标题头交易表时插入数据的返回值：" + tProductdocHeaderInsertID);
                }
                tProductdocHeaderSqlCursor.close();
            }

            // Each original product line yields one reversed line; hasProductDoc records that at
            // least one existed.
            while (cursor.moveToNext()) {
                hasProductDoc = true;
                String strId = "" + cursor.getLong(cursor.getColumnIndex("_id"));
                //同步回冲t_productdoc_ext1表的ndeletionflag删除标识字段
                {
                    // Flags the extension row whose _id equals the product line's _id;
                    // queryOrderItemsWithFilter joins ext1 to t_productdoc on the same equality.
                    executeDeleteSql(db, sqlStringBuilder, isModify, "_id", strId, "t_productdoc_ext1", "ndeletionflag", time, null);
                    Cursor cursorTwo = db.query("t_productdoc_ext1", null, "nProductDocID=?", new String[]{strId}, null, null, null);
                    // Stays 0 when the line has no extension row, so a missing extension is not a
                    // failure; only a negative insert result aborts.
                    long insertID = 0;
                    if (cursorTwo.moveToFirst()) {
                        ContentValues values = cursorToValues(cursorTwo, null, time, lastRecordId);
                        // ssparefield4 carries the original order number, the link that
                        // queryOrderNos, buildOrderQuery and the item query follow. nproductdocid
                        // and _id both take the not-yet-advanced lastRecordId, which is exactly
                        // the _id the product copy below receives.
                        values.put("ssparefield4", orderNo);
                        values.put("nproductdocid", lastRecordId);
                        values.put("nextendtype", "1");
                        insertID = db.insert("t_productdoc_ext1", null, values);
                    }
                    cursorTwo.close();
                    CommonUtil.log("生成拓展交易表时插入数据的返回值：" + insertID);

                    if (insertID < 0) {
                        cursor.close();
                        productExtDb.close();
                        chargeRecordDb.close();
                        return new DeleteResult("生成拓展交易表回冲记录失败");
                    }
                }

                // Post-increment: this copy gets the same id as its extension copy, then the
                // counter moves on.
                ContentValues productDocValues = cursorToValues(cursor, null, time, lastRecordId++);
                // Transaction type 100001 becomes 100015; any other type is copied unchanged.
                if (productDocValues.getAsLong("nproducttransactype") == 100001L) {
                    productDocValues.put("nproducttransactype", 100015);
                }

                // The stock direction is flipped: 300002 becomes 300001, and every other value,
                // including 300001, becomes 300002.
                if (productDocValues.getAsLong("nstcokdirection") == 300002L) {
                    productDocValues.put("nstcokdirection", 300001);
                } else {
                    productDocValues.put("nstcokdirection", 300002);
                }
                productDocValues.put("ssparefield1", serialNumber);                        //流水号
                // orderTime is incremented per line, so reversed lines get distinct, ascending
                // ndatetime values in cursor order.
                productDocValues.put("ndatetime", orderTime++);
                productDocValues.put("sorderno", newOrderNo);
                // Stored as text with a leading minus sign, e.g. 12.5 becomes "-12.5".
                productDocValues.put("fsparefield2", "-" + StringUtils.instance.toDouble(productDocValues.get("fsparefield2").toString()));

                long productDocInsertID = db.insert("t_productdoc", null, productDocValues);
                CommonUtil.log("生成商品交易表时插入数据的返回值：" + productDocInsertID);
                if (productDocInsertID < 0) {
                    cursor.close();
                    productExtDb.close();
                    chargeRecordDb.close();
                    return new DeleteResult("生成商品交易表回冲记录失败");
                }

                // Stock changes only for products with an id above 0 and a non-zero quantity.
                long nproductid = productDocValues.getAsLong("nproductid");
                if (nproductid > 0) {
                    double nProductQty = productDocValues.getAsDouble("nproductqty");
                    if (0 != nProductQty) {
                        // The sign follows the flipped direction: a copy that now points to 300002
                        // lowers stock, and any other raises it. E.g. an original 300002 line of
                        // qty 3 becomes 300001 and adds 3 back.
                        if (300002L == productDocValues.getAsLong("nstcokdirection")) {
                            nProductQty *= -1;
                        }

                        // The stock quantity is written first and then its timestamp. Either
                        // failure ends the deletion with a message, and rows written so far are
                        // kept.
                        if (!chargeRecordDb.changeStockQty(nproductid, nProductQty)) { //修改库存失败
                            return new DeleteResult("修改商品库存失败");
                        } else {
                            //修改库存成功，继续修改库存时间
                            Pair<Boolean, Boolean> stockTimeResult = productExtDb.saveSpareField(nproductid + "", System.currentTimeMillis());
                            // Only the second flag of the returned pair, whether the stock time
                            // was saved, is checked.
                            if (!stockTimeResult.second) { //修改库存时间失败
                                return new DeleteResult(RootApplication.getApplicationInstance()
                                        .getString(R.string.pos_activity_settlement_fail_product_qty_stock_time));
                            }
                        }
                    }
                }
            }
            // The helpers are closed only after every product line has been handled.
            cursor.close();

            productExtDb.close();
            chargeRecordDb.close();

            {
                // Payment rows are always flagged; copies are written only when
                // isDeleteBpartnerAccount is set.
                executeDeleteSql(db, sqlStringBuilder, isModify, "sText", orderNo, "t_accountdoc", "ndeletionflag", time, null);
                if (isDeleteBpartnerAccount) {
                    Cursor accountDocSqlCursor = db.rawQuery("select * from T_ACCOUNTDOC where sText = ?", new String[]{orderNo});
                    // cursorToValues negates nmoneydirection in each payment copy.
                    String[] newThreeValues = new String[]{"nmoneydirection"};
                    while (accountDocSqlCursor.moveToNext()) {
                        ContentValues accountDocValues = cursorToValues(accountDocSqlCursor, newThreeValues, time, lastRecordId++);
                        // 800001 and 800002 are swapped; any other type becomes 800001.
                        if (accountDocValues.getAsLong("naccounttransactype") == 800001L) {
                            accountDocValues.put("naccounttransactype", 800002);
                        } else {
                            accountDocValues.put("naccounttransactype", 800001);
                        }
                        accountDocValues.put("stext", newOrderNo);
                        // Unlike product and charge copies, all payment copies share the same
                        // ndatetime.
                        accountDocValues.put("ndatetime", date.getTime());
                        long tMoneyDocInsertID = db.insert("t_accountdoc", null, accountDocValues);
                        if (tMoneyDocInsertID < 0) {
                            accountDocSqlCursor.close();
                            return new DeleteResult("生成支付表回冲记录失败");
                        }
                    }
                    accountDocSqlCursor.close();
                }
            }//查询T_ACCOUNTDOC表

            // Member-charge rows are handled only when the caller supplied the member balance,
            // which seeds the foldamount/fnewamount chain.
            if (deductedBpartnerFChargeSum != null) { //有会员信息
                //1.把删除会员交易表全的老数据设置标志字段
                String sqlNot = "";
                // Unless payment rows are also reversed, charges of type 370005 are neither
                // flagged nor copied, because the same condition goes into both statements.
                if (!isDeleteBpartnerAccount) {
                    sqlNot += " and nChargeType!=370005";
                }
                // For this table the flag column is sSpareField1, and executeDeleteSql also sets
                // sSpareField2 to 1.
                executeDeleteSql(db, sqlStringBuilder, isModify, "sText", orderNo,
                        "t_bpartner_chargedoc", "sSpareField1", time, sqlNot);

                //2.把会员交易表的数据重新插入一份。然后重新计算会员信息。
                cursor = db.rawQuery("select * from  t_bpartner_chargedoc where sText = ? "
                        + sqlNot
                        + " order by nDateTime desc,_id desc ", new String[]{orderNo});
                // Rows are walked newest first (nDateTime, then _id, descending), so balance
                // fields are chained backward from the current balance.
                if (cursor.getCount() > 0) { //有会员交易表的记录信息。
                    long bpartnerID = 0;
                    // Running balance: it starts at the supplied value and moves by each copy's
                    // reversed fsparefield5.
                    double bpartnerAmount = deductedBpartnerFChargeSum == null ? 0 : deductedBpartnerFChargeSum;
                    double bpartnerFreceived = 0;
                    double totalFchargeamount = 0;//入账
                    int totalNsparefield1 = 0;//增加积分
                    long totalFSpareField3 = 0;//累计积分
                    // These three columns come out negated in every copy.
                    String[] noThreeFields = new String[]{"fchargeamount", "freceived", "nsparefield1"};
                    while (cursor.moveToNext()) {
                        ContentValues values = cursorToValues(cursor, noThreeFields, time, lastRecordId++);
                        //1.更新会员交易记录表。
                        double originalFChargeSum = 0;//原来余额
                        double newFChargeSum = 0;//变动后余额
                        if (deductedBpartnerFChargeSum != null) {
                            // E.g. a balance of 100 and an original fchargeamount of -30 give
                            // foldamount 100 and fnewamount 130.
                            originalFChargeSum = bpartnerAmount;//原来余额
                            newFChargeSum = bpartnerAmount + values.getAsDouble("fchargeamount");//变动后余额
                        } else {
                            CommonUtil.log("回冲会员支付方式的时候，没有会员信息。理论上不会进来");
                            newFChargeSum = values.getAsDouble("foldamount");
                            originalFChargeSum = values.getAsDouble("fnewamount");
                        }
                        values.put("foldamount", originalFChargeSum);//原来余额
                        values.put("fnewamount", newFChargeSum);        //变动后余额
                        //2、更新 赠送金额以及赠送累计
                        double newFsparefield2;
                        double newFsparefield5;
                        double correctedGiftAmount;
                        // Gift fields chain across rows: with a usable gift of 50 and an original
                        // fsparefield5 of 10, the copy gets fsparefield5 -10, fsparefield2 50 and
                        // fsparefield4 40, and the next row starts from 40.
                        if (usableGiftAmount != null) {
                            newFsparefield5 = -values.getAsDouble("fsparefield5");
                            newFsparefield2 = usableGiftAmount;
                            correctedGiftAmount = newFsparefield2 + newFsparefield5;
                            usableGiftAmount = correctedGiftAmount;//更新会员卡赠送字段
                        } else {
                            // Without a member gift balance, the row's own fsparefield2 and
                            // fsparefield4 values trade places in the copy.
                            CommonUtil.log("回冲会员支付方式的时候，没有会员信息。理论上不会进来");
                            newFsparefield5 = -values.getAsDouble("fsparefield5");
                            newFsparefield2 = values.getAsDouble("fsparefield4");
                            correctedGiftAmount = values.getAsDouble("fsparefield2");
                        }
                        values.put("fsparefield2", newFsparefield2);
                        values.put("fsparefield4", correctedGiftAmount);
                        values.put("fsparefield5", newFsparefield5);
                        //4、增量积分数
                        totalNsparefield1 = (int) (totalNsparefield1 + values.getAsLong("nsparefield1"));
                        //3，计算更新后的累计积分。
                        //累计积分：积分之前的累计积分    -  变动
                        if (!isModify) {
                            // When isModify is false, the copies move to the new order number and
                            // continue the ndatetime sequence after the product lines; when it is
                            // true, they keep the original order number and time.
                            values.put("stext", newOrderNo);              //单据号
                            values.put("ndatetime", orderTime++);           //日期时间
                        }
                        // nsparefield1 is already negated, so cumulative points drop by the
                        // original increment, e.g. fsparefield3 120 and original nsparefield1 20
                        // give 100; the cast truncates any fraction.
                        totalFSpareField3 = (long) (values.getAsDouble("fsparefield3") + values.getAsLong("nsparefield1"));
                        values.put("fsparefield3", totalFSpareField3);
                        //5、累计费用
                        double c = -values.getAsDouble("fchargeamount");
                        if (c == 0) {
                            bpartnerFreceived = bpartnerFreceived + values.getAsDouble("freceived");
                        } else {
                            bpartnerFreceived = bpartnerFreceived + c;
                        }
                        totalFchargeamount = totalFchargeamount - c + newFsparefield5;
                        //6、赠送累计
                        bpartnerAmount = bpartnerAmount + newFsparefield5;
                        // The member id comes from the first copied row that has a positive
                        // nbpartnerid.
                        if (bpartnerID == 0 && values.getAsLong("nbpartnerid") > 0) {
                            bpartnerID = values.getAsLong("nbpartnerid");
                        }
                        double nbpartnerInsertID = db.insert("t_bpartner_chargedoc", null, values);
                        if (nbpartnerInsertID < 0) {
                            cursor.close();
                            return new DeleteResult("生成会员交易表回冲记录失败");
                        }
                    }
                    //修改会员信息 T_BPARTNER
                    if (bpartnerID != 0 && !fromLocalDb) {
                        // This update runs against the main database, not the per-user one, and
                        // only when a member id was found and fromLocalDb is false. Totals are
                        // concatenated into the SQL text, and nSpareField2 drops by one per
                        // reversed order, not per row.
                        StringBuilder updateBPartnerSQLStringBuilder = new StringBuilder();
                        updateBPartnerSQLStringBuilder.append("update T_BPARTNER set ");
                        updateBPartnerSQLStringBuilder.append("[fAmount]=[fAmount]+ ");

                        updateBPartnerSQLStringBuilder.append(totalFchargeamount);
                        updateBPartnerSQLStringBuilder.append(",nSpareField2=nSpareField2-1");
                        updateBPartnerSQLStringBuilder.append(",fSpareField1=fSpareField1+");
                        updateBPartnerSQLStringBuilder.append(bpartnerFreceived);
                        //  新增积分值目为负数
                        updateBPartnerSQLStringBuilder.append(",fPoints = fPoints+");
                        updateBPartnerSQLStringBuilder.append(totalNsparefield1);
                        updateBPartnerSQLStringBuilder.append(",");

                        // The text from getUpdateFlagSql is appended after the comma as the last
                        // part of the SET list.
                        updateBPartnerSQLStringBuilder.append(getUpdateFlagSql());
                        updateBPartnerSQLStringBuilder.append(" where _id = ");
                        updateBPartnerSQLStringBuilder.append(bpartnerID);
                        CommonUtil.log("修改会员信息的SQL语句：" + updateBPartnerSQLStringBuilder.toString());
                        SQLiteDatabase mainDb = getMainDb();
                        mainDb.execSQL(updateBPartnerSQLStringBuilder.toString());
                    }
                }
                cursor.close();
            }//查询t_bpartner_chargedoc表

            // On success, the result carries time, the user id, the next unused record id, and the
            // new order number as message. Without product lines, the caller is told to download
            // transaction data first, with a separate text when isModify is set.
            if (hasProductDoc) {
                return new DeleteResult(time, userId, lastRecordId, newOrderNo);
            } else {
                return new DeleteResult(RootApplication.getAppContext()
                        .getString(isModify ? com.ixsalia.vip.R.string.please_download_transaction_data_and_retry_delete
                                : com.ixsalia.vip.R.string.please_download_transaction_data_and_retry));
            }
        } catch (Throwable e) {
            // Any Throwable, such as unboxing a null column value from a copy, ends here as a
            // generic failure.
            e.printStackTrace();
            TrackLogger.INSTANCE.logThrowable(e);
            return new DeleteResult("删除订单时，未知错误");
        }
    }

    /**
     * Flags, without copying, the order and each order whose extension rows point back to it
     * through sSpareField4, all inside one transaction. Every table is flagged with isModify true,
     * so deletion flags become 1 and nUpdateFlag rises by 10000. Stock, member and payment totals
     * are left untouched. On success, startTime and endTime both hold the operation time and
     * lastRecordId is 0.
     */
    public DeleteResult deleteOrderInTransaction(String orderNo, String shopId) {
        // 开启事务
        beginTransaction();
        try {
            final long _shopId = StringUtils.toLong(shopId);
            SQLiteDatabase sqLiteDatabase = getDatabase(_shopId, _shopId);
            final long time = System.currentTimeMillis();
            final StringBuilder sqlStringBuilder = new StringBuilder();

            // Extension rows are flagged first, found through the _id values of this order's
            // product lines.
            deleteExtByOrder(orderNo, sqLiteDatabase, time, sqlStringBuilder);

            executeDeleteSql(sqLiteDatabase, sqlStringBuilder, true, "sOrderNo", orderNo, "t_productdoc", "nDeletionFlag", time, null);

            executeDeleteSql(sqLiteDatabase, sqlStringBuilder, true, "sOrderNo", orderNo, "t_productdoc_header", "nDeletionFlag", time, null);

            executeDeleteSql(sqLiteDatabase, sqlStringBuilder, true, "sText", orderNo, "t_accountdoc", "nDeletionFlag", time, null);

            executeDeleteSql(sqLiteDatabase, sqlStringBuilder, true, "sText", orderNo, "t_bpartner_chargedoc", "sSpareField1", time, null);
            // queryOrderNos opens its own handle from the same shop id and returns an empty list
            // on error, in which case only the original order is flagged.
            for (String linkedOrderNo : queryOrderNos(orderNo, _shopId)) {
                deleteExtByOrder(linkedOrderNo, sqLiteDatabase, time, sqlStringBuilder);
                executeDeleteSql(sqLiteDatabase, sqlStringBuilder, true, "sOrderNo", linkedOrderNo, "t_productdoc", "nDeletionFlag", time, null);
                executeDeleteSql(sqLiteDatabase, sqlStringBuilder, true, "sOrderNo", linkedOrderNo, "t_productdoc_header", "nDeletionFlag", time, null);
                executeDeleteSql(sqLiteDatabase, sqlStringBuilder, true, "sText", linkedOrderNo, "t_accountdoc", "nDeletionFlag", time, null);
                executeDeleteSql(sqLiteDatabase, sqlStringBuilder, true, "sText", linkedOrderNo, "t_bpartner_chargedoc", "sSpareField1", time, null);
            }

            // Reached only when every update succeeded; an exception skips it, so the finally
            // block ends the transaction without marking it successful.
            setTransactionSuccessful();
            return new DeleteResult(time, time, 0);
        } catch (Throwable t) {
            t.printStackTrace();
            return new DeleteResult("删除订单时，未知错误");
        } finally {
            // 结束事务
            endTransaction();
        }
    }


    /**
     * 查询关联的原订单
     * @param orderNo 订单号
     * @param userId 用于打开数据库的编号
     * @return first为原订单号，second为原订单的nDateTime；查不到时返回null
     */
    public Pair<String, String> queryOrderPair(String orderNo, String userId){
        long numericUserId = StringUtils.toLong(userId);
        Cursor cursor = null;
        Pair<String, String> result = null;
        try {
            SQLiteDatabase db = getDatabase(numericUserId, numericUserId);
            // Runs buildOrderQuery: the inner select takes the sSpareField4 link from this order's
            // extension rows, and the outer select returns that linked order's number and time in
            // the current shop. Only the first row is used.
            cursor = db.rawQuery(buildOrderQuery().toString(), new String[]{orderNo});
            if (cursor.moveToNext()) {
                result = new Pair<>(cursor.getString(0), cursor.getString(1));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds the same report as queryOrderItems, limited to lines whose deletion flag is 1 and
     * with no stock-direction filter.
     */
    public OrderSettlementReport queryDeletedOrder(String orderNo, String loginUserId) {
        return queryOrderItemsWithFilter(orderNo, loginUserId, false, " AND (t_productdoc.nDeletionFlag = 1) ");
    }

    /**
     * Column 0 is doc.sOrderNo, which equals orderNo for every matched row, so the result is true
     * exactly when the order has a non-deleted line with direction 300001 and orderNo is not
     * blank.
     */
    public boolean hasOutgoingStock(String orderNo, String loginUserId) {
        final long lLoginUserId = StringUtils.toLong(loginUserId);
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getDatabase(lLoginUserId, lLoginUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String sSql = "select distinct  doc.sOrderNo, ext.sSpareField4"
                + " from t_productdoc doc"
                + " left join t_productdoc_ext1 ext"
                + " on doc._id=ext.nProductDocID"
                + "   where (doc.nDeletionFlag ISNULL OR doc.nDeletionFlag != 1) "
                + "and doc.sOrderNo = ? "
                + "and doc.nStcokDirection = 300001 ";
        boolean result = false;
        Cursor cursor = sqLiteDatabase.rawQuery(sSql, new String[]{orderNo});
        if (cursor.moveToFirst()) {
            result = !StringUtils.isBlank(cursor.getString(0));
        }
        cursor.close();

        return result;
    }

    /**
     * The inner select is a scalar subquery, so SQLite compares against its first row when several
     * links exist. The shop id is concatenated into the text, and orderNo stays the single bound
     * parameter.
     */
    @NonNull
    public StringBuilder buildOrderQuery() {
        return new StringBuilder()
                .append("select distinct doc.sOrderNo ,doc.nDateTime FROM  t_productdoc doc ")
                .append("where doc.sOrderNo = (")
                .append("SELECT distinct ext.sSpareField4 ")
                .append("FROM t_productdoc_ext1 ext INNER JOIN t_productdoc doc ON doc._id = ext.nProductDocID ")
                .append("WHERE doc.sOrderNo=?  and ext.sSpareField4 is not null  and length(ext.sSpareField4) >0 )  and doc.nShopID="
                        + this.getShopId());
    }

    /**
     * 将Cursor指向的记录转成ContentValues
     *
     * @param cursor      cursor对象
     * @param newThreeValues 指定需要取反的字段
     * @param time        时间戳，用做nOperationTime字段；
     * @param id          新记录的_id
     * @return 返回取出的record
     */
    @NonNull
    private ContentValues cursorToValues(Cursor cursor, String[] newThreeValues, long time, long id) {
        // Column names are lowercased, so callers read and overwrite keys such as
        // nproducttransactype regardless of schema case.
        ContentValues values = new ContentValues();
        for (int j = 0; j < cursor.getColumnCount(); j++) {
            String colomName = cursor.getColumnName(j).toLowerCase();
            if (CommonUtil.isInArray(colomName, newThreeValues)) {
                // Negated columns keep integer type when stored as integers; every other storage
                // type is negated as a double.
                if (cursor.getType(j) == Cursor.FIELD_TYPE_INTEGER) {
                    values.put(colomName, -cursor.getLong(j));
                } else {
                    values.put(colomName, -cursor.getDouble(j));
                }
            } else {
                switch (cursor.getType(j)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        values.put(colomName, cursor.getLong(j));
                        break;

                    case Cursor.FIELD_TYPE_FLOAT:
                        values.put(colomName, cursor.getDouble(j));
                        break;

                    // Text, null and other types go through getString.
                    default:
                        values.put(colomName, cursor.getString(j));
                        break;
                }
            }
        }
        // _id, nuserid and noperationtime are always replaced last, so copies carry the new id,
        // current user and operation time; _id is stored as a string.
        values.put("_id", id + "");
        values.put("nuserid", getUserId());
        values.put("noperationtime", time);
        return values;
    }

    /**
     * 删除拓展表内的信息
     *
     * @param orderNo      订单号
     * @param sqLiteDatabase 操作的数据库的链接
     * @param time         本条操作所处的时间戳
     * @param builder 用来构造sql语句的StringBuilder
     */
    private void deleteExtByOrder(String orderNo, SQLiteDatabase sqLiteDatabase, long time, StringBuilder builder) {
        // Only _id is read; each id flags the extension row with the same _id.
        Cursor cursor = sqLiteDatabase.query("t_productdoc", new String[]{"_id"}, "sOrderNo=?", new String[]{orderNo}, null, null, null);
        while (cursor.moveToNext()) {
            executeDeleteSql(sqLiteDatabase, builder, true, "_id", "" + cursor.getLong(0), "t_productdoc_ext1", "nDeletionFlag", time, null);
        }
        cursor.close();
    }


    /**
     * 删除时使用的sql语句
     *
     * @param sqLiteDatabase       操作的数据库的链接
     * @param sqlStringBuilder     StringBuilder对象
     * @param isModify             为true时把删除标识字段置为1，否则只累加nUpdateFlag
     * @param primaryKey           作为条件的字段
     * @param orderNo              条件字段对应的值
     * @param tableName            表名
     * @param deleteIdentifyField  删除标识字段
     * @param newTime              本条操作所处的时间戳
     * @param additionalConditions 附加的where条件，可为空
     */
    private void executeDeleteSql(SQLiteDatabase sqLiteDatabase, StringBuilder sqlStringBuilder, boolean isModify, String primaryKey, String orderNo, String tableName, String deleteIdentifyField, long newTime, String additionalConditions) {
        // The builder is shared with the caller and cleared here, so its content is valid only
        // until the next call.
        sqlStringBuilder.setLength(0);
        sqlStringBuilder.append("update ");
        sqlStringBuilder.append(tableName);
        // nIsUpdated is reset to 0 on every flagged row.
        sqlStringBuilder.append(" set nIsUpdated = 0,");
        if("t_bpartner_chargedoc".equalsIgnoreCase(tableName)) {
            sqlStringBuilder.append("sSpareField2= 1,");
        }
        // E.g. a row with nUpdateFlag 100 becomes 10100 under isModify and 200 otherwise; a null
        // flag counts from 0.
        if (isModify) {
            sqlStringBuilder.append(deleteIdentifyField + "= 1,nUpdateFlag= case when nUpdateFlag is null then 10000 else "
                    + "nUpdateFlag+10000 end");
        } else {
            sqlStringBuilder.append("nUpdateFlag= case when nUpdateFlag is null then 100 else "
                    + "nUpdateFlag+100 end");
        }
        sqlStringBuilder.append(",nOperationTime=");
        sqlStringBuilder.append(newTime);
        sqlStringBuilder.append(" where ");
        // The single placeholder is bound to the orderNo argument, whatever column primaryKey
        // names.
        sqlStringBuilder.append(primaryKey + "= ? ");
        // additionalConditions is appended as raw text after the placeholder, so it must begin
        // with its own connector, such as " and".
        if (additionalConditions != null && additionalConditions.length() > 0) {
            sqlStringBuilder.append(additionalConditions);
        }
        CommonUtil.log(SalesOrderDeleter.class.getSimpleName() + "/executeDeleteSQL执行删除订单SQL语句：" + sqlStringBuilder);
        sqLiteDatabase.execSQL(sqlStringBuilder.toString(), new Object[]{orderNo});
    }

    public OrderSettlementReport queryOrderItems(String orderNo, String loginUserId, boolean stockout) {
        // Excludes lines flagged deleted; stockout additionally keeps only lines with direction
        // 300001.
        return queryOrderItemsWithFilter(orderNo, loginUserId, stockout, " AND (t_productdoc.nDeletionFlag ISNULL OR t_productdoc.nDeletionFlag != 1) "
                + (stockout ? " and t_productdoc.nStcokDirection=300001" : ""));
    }

    private OrderSettlementReport queryOrderItemsWithFilter(String orderNo, String loginUserId, boolean stockout, String filter) {
        final long lLoginUserId = StringUtils.toLong(loginUserId);
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getDatabase(lLoginUserId, lLoginUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sqlStringBuilder = new StringBuilder();
        sqlStringBuilder.append("select ");
        // 从 t_productdoc 中获取数据
        sqlStringBuilder.append("t_productdoc.nProductTransacType nProductTransacType");   // 0
        sqlStringBuilder.append(",t_productdoc.sProductName sProductName");                // 1
        sqlStringBuilder.append(",t_productdoc.nProductQty nProductQty");                  // 2
        sqlStringBuilder.append(",t_productdoc.fSpareField1 fSpareField1");                // 3
        sqlStringBuilder.append(",t_productdoc.fAmount fAmount");                          // 4

        sqlStringBuilder.append(",t_productdoc.nDateTime nDateTime");                      // 5
        sqlStringBuilder.append(",t_productdoc.nSpareField2 nSpareField2");                // 6
        sqlStringBuilder.append(",t_productdoc.sHeaderText sHeaderText");                  // 7
        sqlStringBuilder.append(",t_productdoc.fSpareField4 fSpareField4");                // 8

        sqlStringBuilder.append(",t_productdoc.sItemNo sItemNo");                          // 9
        sqlStringBuilder.append(",t_productdoc.nProductID nProductID");                    // 10
        sqlStringBuilder.append(",t_product.sSpareField5 sSpareField5");                   // 11
        sqlStringBuilder.append(",t_product.nProductType nProductType");                   // 12
        sqlStringBuilder.append(",t_productdoc.nSpareField3 nSpareField3");                // 13

        sqlStringBuilder.append(",t_productdoc.nPhysicalInventoryID nPhysicalInventoryID"); // 14
        sqlStringBuilder.append(",t_productdoc.nStcokDirection nStcokDirection");          // 15
        sqlStringBuilder.append(",t_productdoc.fReceived fReceived");                      // 16
        sqlStringBuilder.append(",t_productdoc.sSpareField1 sSpareField1");                // 17
        sqlStringBuilder.append(",t_productdoc.sSpareField2 sSpareField2");                // 18
        sqlStringBuilder.append(",t_productdoc.nSpareField5 nSpareField5");                // 19
        sqlStringBuilder.append(",t_productdoc.sSpareField3 sSpareField3");                // 20
        sqlStringBuilder.append(",t_productdoc.fDiscount fDiscount");                      // 21, 折扣
        sqlStringBuilder.append(",t_productdoc._id as productDocID");                      // 22
        sqlStringBuilder.append(",t_productdoc.fSpareField5 fSpareField5");                // 23

        sqlStringBuilder.append(",t_productdoc.sOrderNo originOrder,t_productdoc.fSpareField2,ext1.sSpareField7 productInfo "); // 24

        sqlStringBuilder.append(" from t_productdoc ");
        sqlStringBuilder.append(" left join t_product on t_product._id=t_productdoc.nProductID and t_product.nShopID=t_productdoc.nShopID ");
        // ext1 is joined on equal _id, the pairing deleteOrder keeps by giving each extension copy
        // its product copy's _id.
        sqlStringBuilder.append(" left join T_PRODUCTDOC_EXT1 ext1 on ext1._id=t_productdoc._id and ext1.nShopID=t_productdoc.nShopID ");
        // Matches the order itself plus every order whose extension rows carry this order number
        // in sSpareField4, so reversal orders made by deleteOrder appear with it; both
        // placeholders bind orderNo.
        sqlStringBuilder.append(" where (t_productdoc.sOrderNo=? or t_productdoc.sOrderNo "
        +  "IN (SELECT doc.sOrderNo FROM T_PRODUCTDOC doc WHERE doc._id IN ("
        +  "SELECT ext.nProductDocID FROM T_PRODUCTDOC_EXT1 ext WHERE ext.sSpareField4=?)))");
        sqlStringBuilder.append(" and t_productdoc.nProductTransacType in(");
        sqlStringBuilder.append("100001,100015,100045,100047,100060,100066,100068,100069,100070");
        sqlStringBuilder.append(")");
        sqlStringBuilder.append(filter);
        // Ordering by transaction type makes the lowest-type line the first row, which fixes the
        // report header.
        sqlStringBuilder.append(" order by t_productdoc.nProductTransacType");

        Logger.d("order business model sql==" + sqlStringBuilder.toString());
        Cursor cursor = sqLiteDatabase.rawQuery(sqlStringBuilder.toString(), new String[]{orderNo, orderNo});

        // Stays null when no line matches.
        OrderSettlementReport result = null;
        for (boolean first = true; cursor.moveToNext(); ) {
            int productTransacType = cursor.getInt(0);
            // Header values come from the first row only.
            if (first) {
                int iguaranteeType = cursor.getInt(6);
                String customerRemark = cursor.getString(7);
                String productMemo;
                // When column 6 is 7, 14 or 17, the memo comes from nSpareField5. Otherwise
                // sHeaderText is parsed, falling back to nPhysicalInventoryID when the parsed text
                // is blank.
                if (iguaranteeType == 7 || iguaranteeType == 14 || iguaranteeType == 17) {
                    productMemo = cursor.getString(19);
                } else {
                    productMemo = new ProductInfoParser().parse(customerRemark);
                    if (StringUtils.isBlank(productMemo)) {
                        productMemo = null;
                    }

                    if (StringUtils.isBlank(productMemo)) {
                        productMemo = cursor.getString(14);
                    }
                }

                String transactionNumber = cursor.getString(17);
                String actualPerson = cursor.getString(20);
                // With stockout, the report type is forced to 100001 whatever the first row's
                // type.
                result = new OrderSettlementReport(cursor.getString(cursor.getColumnIndex("originOrder")),
                        stockout ? 100001 : productTransacType,
                        cursor.getLong(5),
                        cursor.getInt(6),
                        customerRemark,
                        productMemo,
                        transactionNumber,
                        actualPerson);
                result.setDiscount(cursor.getDouble(cursor.getColumnIndex("fSpareField2")));
                first = false;
            }
            // Called for every row, so the report ends with the last row's sSpareField2.
            result.setActualPerson(cursor.getString(18));
            String productName = cursor.getString(1);
            double productCount = cursor.getDouble(2);
            double sparefieldPrice = cursor.getDouble(3);
            double productPrice = cursor.getDouble(4);
            String remark = cursor.getString(cursor.getColumnIndex(
                    "productInfo")
            );

            {
                final int productType = cursor.getInt(15);
                // A line counts as stock-out when its direction is 300002.
                final boolean isStockOut = productType == 300002;
                final long nproductid = cursor.getLong(10);
                result.addItem(
                        productTransacType,
                        isStockOut,
                        nproductid,
                        productName,
                        cursor.getString(11),
                        productCount,
                        sparefieldPrice,
                        productPrice,
                        cursor.getDouble(8),
                        cursor.getInt(9),
                        cursor.getLong(12),
                        cursor.getInt(13),
                        cursor.getDouble(16),
                        cursor.getDouble(21),//折扣
                        cursor.getLong(22),
                        cursor.getInt(cursor.getColumnIndex("fSpareField5")),
                        remark
                );
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the distinct order numbers whose product lines carry orderNo in their extension
     * sSpareField4; the list is empty when nothing matches or the query fails.
     */
    public List<String> queryOrderNos(String orderNo, long shopId) {
        List<String> ret = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteDatabase sqLiteDatabase = getDatabase(shopId, shopId);
            StringBuilder sql = new StringBuilder().append("SELECT distinct doc.sOrderNo ")
                    .append("FROM t_productdoc_ext1 ext INNER JOIN t_productdoc doc ON doc._id = ext.nProductDocID ")
                    .append("WHERE ext.sSpareField4=? ");
            cursor = sqLiteDatabase.rawQuery(sql.toString(), new String[]{orderNo});
            while (cursor.moveToNext()) {
                ret.add(cursor.getString(0));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return ret;
    }



    /**
     * A non-static inner class with private constructors, so only SalesOrderDeleter creates
     * results. Failures set errorMessage and leave message empty, while successes leave
     * errorMessage null.
     */
    public class DeleteResult{
        public final boolean success;
        public final String errorMessage;
        public final long startTime;
        public final long endTime;
        public final long lastRecordId;
        public final String message;

        /** The number of the reversing order written (message holds it on success). */
        public String getReturnOrderNo() { return message; }

        private DeleteResult(String errorMessage) {
            this.errorMessage = errorMessage;
            this.success = false;
            this.startTime = 0;
            this.endTime = 0;
            this.lastRecordId = 0;
            this.message = "";
        }

        /**
         * Used by deleteOrderInTransaction, so message stays empty.
         */
        private DeleteResult(long startTime, long endTime, long lastRecordId) {
            this(startTime, endTime, lastRecordId , "");
        }

        private DeleteResult(long startTime, long endTime, long lastRecordId, String message) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.success = true;
            errorMessage = null;
            this.message = message;
            this.lastRecordId = lastRecordId;
        }
    }

}
