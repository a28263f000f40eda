/*
 * Reads order header data from the t_productdoc_header table for one order number and the current
 * shop. loadHeaderDetail builds its SQL with buildHeaderQuery and its arguments with
 * buildQueryArgs. It then turns the first row's three columns into a PromotionResultEntity: a
 * promotion summary, an order remark and return info. findNotUpdatedHeaders sets a where clause on
 * the inherited query state and maps every matching row into a ProductDocHeaderTable.
 */
package com.ixsalia.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixsalia.db.bpartnercharge.ProductDocHeaderDao;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.entity.PromotionResultEntity;
import com.ixsalia.entity.PromotionSummaryEntity;
import com.ixsalia.entity.ReturnInfo;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.util.helpers.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 订单主表
 *
 */
public class ProductDocHeaderModel extends ProductDocHeaderDao {
    public ProductDocHeaderModel(Context context) {
        super(context);
    }

    /**
     * 查找订单号的优惠和整单备注
     *
     * @param orderNo 订单号
     * @param shopID  shopID
     * @return 如果未查找到或解析失败, 返回null
     */
    public PromotionResultEntity loadHeaderDetail(String orderNo, String shopID) {
        // Stays null unless a row is found and parsing reaches the builder, because every
        // exception below is caught and only logged.
        PromotionResultEntity result = null;
        try {
            long shopId = StringUtils.toLong(shopID);
            SQLiteDatabase db = getDatabase(shopId, shopId);
            StringBuilder sql = new StringBuilder();
            buildHeaderQuery(sql);
            // Argument order matches the placeholders: the order number, then getShopId(). The
            // shopID parameter only chooses the database.
            final Cursor cursor = db.rawQuery(sql.toString(), buildQueryArgs(orderNo));
            if (cursor != null) {
                try {
                    // Only the first row is read, and the query already limits the result to one
                    // row.
                    if (cursor.moveToFirst()) {
                        //orderPromotionRecord, text, returnedInfo
                        try {
                            PromotionSummaryEntity orderPromotionRecordEntity;
                            // Column 0 is sSpareField2, following the select order in
                            // buildHeaderQuery.
                            String s = cursor.getString(0);
                            if (!TextUtils.isEmpty(s)) {
                                okio.Buffer buffer = new okio.Buffer();
                                buffer.writeUtf8(s);
                                com.squareup.moshi.JsonReader reader = com.squareup.moshi.JsonReader.of(buffer);
                                // Lenient mode lets the Moshi reader accept JSON that is not
                                // strictly well formed.
                                reader.setLenient(true);
                                orderPromotionRecordEntity = JsonUtils2.fromJson(reader, PromotionSummaryEntity.class);
                            } else {
                                orderPromotionRecordEntity = null;
                            }

                            String text;
                            try {
                                // sText holds a JSON object, and only its orderRemark key is kept.
                                // A missing key gives "", while null or malformed text throws and
                                // gives null, so the two cases stay distinct.
                                JSONObject orderPromotionRecord = new JSONObject(cursor.getString(1));
                                text = orderPromotionRecord.optString("orderRemark", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                text = null;
                            }

                            ReturnInfo returnInfo;
                            String returnInfoJson = cursor.getString(2);
                            // Column 2 is sSpareField1. An empty or null value skips parsing and
                            // leaves returnInfo null.
                            if (!TextUtils.isEmpty(returnInfoJson)) {
                                returnInfo = ReturnInfo.fromJson(returnInfoJson);
                            } else {
                                returnInfo = null;
                            }

                            // Any part that was absent is passed to the builder as null.
                            result = new PromotionResultEntity.Builder()
                                    .withOrderPromotionRecordEntity(orderPromotionRecordEntity)
                                    .withText(text)
                                    .withReturnedInfoEntity(returnInfo)
                                    .build();
                        } catch (IOException e) {
                            // A parse IOException from Moshi or ReturnInfo leaves result null.
                            e.printStackTrace();
                        }
                    }
                } finally {
                    // Runs even when parsing throws, so the cursor is always released once opened.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 构建查询语句
     *
     * @param builder 查询语句
     */
    public void buildHeaderQuery(StringBuilder builder) {
        //orderPromotionRecord, text, returnedInfo
        builder.append("select sSpareField2,sText,sSpareField1");
        // Column order must match the indexes 0, 1 and 2 read in loadHeaderDetail, so reordering
        // the select breaks that mapping.
        builder.append(" from ");
        builder.append("t_productdoc_header");
        builder.append("  where sOrderNo = ?  and nShopID = ?");
        // "limit 0,1" means offset 0 and count 1.
        builder.append("  limit 0,1 ");
    }

    @NonNull
    public String[] buildQueryArgs(String orderNo) {
        return new String[]{orderNo, getShopId()};
    }

    public ArrayList<ProductDocHeaderTable> findNotUpdatedHeaders(String orderNo, long timestamp) {
        // The timestamp is bound as its decimal string, so 1700 becomes "1700" and must equal
        // nOperationTime exactly.
        setWhere("sOrderNo = ? and nShopID = ? and nIsUpdated=0 and nOperationTime=?", new String[]{orderNo, getShopId(), "" + timestamp});
        Cursor cursor = isActive();
        ArrayList<ProductDocHeaderTable> tables = new ArrayList<>();
        // The loop starts before the first row, so no matching rows return an empty list.
        while (cursor.moveToNext()) {
            ProductDocHeaderTable table = new ProductDocHeaderTable();
            // Fills a fresh table object from the current row, so each list entry is independent.
            TableSchema.fromCursor(cursor, table);
            tables.add(table);
        }
        cursor.close();
        return tables;
    }
}
