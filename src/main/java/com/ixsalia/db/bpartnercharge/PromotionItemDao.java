/*
 * Stores and edits the rows that link a promotion to products, product categories, discount values
 * and gift tiers, all kept in one promotion-item table through BaseDao's staged-value calls. Each
 * add method opens a transaction, stages columns with setValue, and calls insert once per row. It
 * gives each row an _id that starts at a supplied value and rises by one per row; the short
 * overloads use the current time in milliseconds as that start. The nItemType column tells the row
 * kinds apart. Update methods stage new values plus a selection on promotion, product, shop and
 * not-deleted, then call update once per product. Any exception raised inside a transaction is
 * printed and turned into a false result.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixsalia.db.entity.DiscountRuleEntity;
import com.ixsalia.db.entity.GiftPlayLadderEntity;
import com.ixsalia.db.entity.GiftProductEntity;
import com.ixsalia.db.entity.ProductDiscountEntity;
import com.ixsalia.db.entity.ProductFullGiftEntity;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.schema.BaseDao;
import com.ixsalia.db.schema.TableSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes pass column names to setValue as literal strings, not through these constants; nDateTime,
 * written by every insert here, has no constant.
 */
public class PromotionItemDao extends BaseDao {
    public static final TableSchema.Column<Long> ID = TableSchema.Column.longColumn("_id");
    public static final TableSchema.Column<Long> SHOP_ID = TableSchema.Column.longColumn("nShopID");
    public static final TableSchema.Column<Long> PROMOTION_ID = TableSchema.Column.longColumn("nPromotionID");
    public static final TableSchema.Column<Long> PRODUCT_ID = TableSchema.Column.longColumn("nProductID");
    /**
     * Written as 0 by the discount methods and 1 by the full-gift and fit-product gift methods,
     * while addProductGifts takes it from its entity.
     */
    public static final TableSchema.Column<Integer> PRODUCT_USE_TYPE = TableSchema.Column.intColumn("nProductUseType");
    public static final TableSchema.Column<Double> PRODUCT_GIFT_QTY = TableSchema.Column.doubleColumn("fProductGiftQty");
    public static final TableSchema.Column<Double> PRODUCT_BUY_QTY = TableSchema.Column.doubleColumn("fProductBuyQty");
    public static final TableSchema.Column<Double> PRODUCT_PROMOTION_TOTAL_QTY = TableSchema.Column.doubleColumn("fProductPromotionTotalQty");
    public static final TableSchema.Column<Double> DISCOUNT_PRICE = TableSchema.Column.doubleColumn("fDiscountPrice");
    public static final TableSchema.Column<Double> DISCOUNT = TableSchema.Column.doubleColumn("fDiscount");
    //    1：按固定值打折；0：按比例打折
    public static final TableSchema.Column<Integer> PRODUCT_DISCOUNT_TYPE = TableSchema.Column.intColumn("nProductDiscountType");
    public static final TableSchema.Column<Long> USER_ID = TableSchema.Column.longColumn("nUserID");
    public static final TableSchema.Column<String> TEXT = TableSchema.Column.stringColumn("sText");
    /**
     * Row kind: 1 for categories and fit products, 2 for product discounts, full gifts, promotion
     * gift products and gift products, 3 for ladder tiers, and whatever the rule supplies in
     * addDiscounts.
     */
    public static final TableSchema.Column<Long> ITEM_TYPE = TableSchema.Column.longColumn("nItemType");
    public static final TableSchema.Column<String> IS_ACTIVE = TableSchema.Column.stringColumn("sIsActive");
    public static final TableSchema.Column<Long> DELETION_FLAG = TableSchema.Column.longColumn("nDeletionFlag");
    public static final TableSchema.Column<Long> UPDATE_FLAG = TableSchema.Column.longColumn("nUpdateFlag");
    public static final TableSchema.Column<Long> IS_UPDATED = TableSchema.Column.longColumn("nIsUpdated");
    public static final TableSchema.Column<Long> OPERATION_TIME = TableSchema.Column.longColumn("nOperationTime");
    public static final TableSchema.Column<String> PLATFORM = TableSchema.Column.stringColumn("sPlatform");
    public static final TableSchema.Column<String> SPARE_FIELD_1 = TableSchema.Column.stringColumn("sSpareField1");
    public static final TableSchema.Column<String> SPARE_FIELD_2 = TableSchema.Column.stringColumn("sSpareField2");
    public static final TableSchema.Column<String> SPARE_FIELD_3 = TableSchema.Column.stringColumn("sSpareField3");
    public static final TableSchema.Column<String> SPARE_FIELD_4 = TableSchema.Column.stringColumn("sSpareField4");
    public static final TableSchema.Column<String> SPARE_FIELD_5 = TableSchema.Column.stringColumn("sSpareField5");
    public static final TableSchema.Column<Long> LONG_SPARE_FIELD_1 = TableSchema.Column.longColumn("nSpareField1");
    public static final TableSchema.Column<Long> LONG_SPARE_FIELD_2 = TableSchema.Column.longColumn("nSpareField2");
    public static final TableSchema.Column<Long> LONG_SPARE_FIELD_3 = TableSchema.Column.longColumn("nSpareField3");
    public static final TableSchema.Column<Long> LONG_SPARE_FIELD_4 = TableSchema.Column.longColumn("nSpareField4");
    public static final TableSchema.Column<Long> LONG_SPARE_FIELD_5 = TableSchema.Column.longColumn("nSpareField5");
    /**
     * Holds the original price on product-discount rows, the product quantity on full-gift rows
     * and the minimum buy count on fit-product gift rows.
     */
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD_1 = TableSchema.Column.doubleColumn("fSpareField1");
    /**
     * Written only by addFullGifts, with the total free quantity.
     */
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD_2 = TableSchema.Column.doubleColumn("fSpareField2");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD_3 = TableSchema.Column.doubleColumn("fSpareField3");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD_4 = TableSchema.Column.doubleColumn("fSpareField4");
    public static final TableSchema.Column<Double> DOUBLE_SPARE_FIELD_5 = TableSchema.Column.doubleColumn("fSpareField5");

    static {
        ArrayList<TableSchema.Column<?>> list = new ArrayList<>();
        list.add(ID);
        list.add(SHOP_ID);
        list.add(PROMOTION_ID);
        list.add(PRODUCT_ID);
        list.add(PRODUCT_USE_TYPE);
        list.add(PRODUCT_GIFT_QTY);
        list.add(PRODUCT_BUY_QTY);
        list.add(PRODUCT_PROMOTION_TOTAL_QTY);
        list.add(DISCOUNT_PRICE);
        list.add(DISCOUNT);
        list.add(PRODUCT_DISCOUNT_TYPE);
        list.add(USER_ID);
        list.add(TEXT);
        list.add(ITEM_TYPE);
        list.add(IS_ACTIVE);
        list.add(DELETION_FLAG);
        list.add(UPDATE_FLAG);
        list.add(IS_UPDATED);
        list.add(OPERATION_TIME);
        list.add(PLATFORM);
        list.add(SPARE_FIELD_1);
        list.add(SPARE_FIELD_2);
        list.add(SPARE_FIELD_3);
        list.add(SPARE_FIELD_4);
        list.add(SPARE_FIELD_5);
        list.add(LONG_SPARE_FIELD_1);
        list.add(LONG_SPARE_FIELD_2);
        list.add(LONG_SPARE_FIELD_3);
        list.add(LONG_SPARE_FIELD_4);
        list.add(LONG_SPARE_FIELD_5);
        list.add(DOUBLE_SPARE_FIELD_1);
        list.add(DOUBLE_SPARE_FIELD_2);
        list.add(DOUBLE_SPARE_FIELD_3);
        list.add(DOUBLE_SPARE_FIELD_4);
        list.add(DOUBLE_SPARE_FIELD_5);
        Collections.unmodifiableCollection(list);
    }

    public PromotionItemDao(Context context) {
        super(context);
    }

    /**
     * Inserts one tier row per ladder entry, storing the consumption amount as the buy quantity
     * and the gift amount as the gift quantity.
     */
    public boolean addGiftPlayLadders(@Nullable ArrayList<GiftPlayLadderEntity> ladderList, String promotionId, long startId) {
        // A null list returns true without opening a transaction; an empty list opens one, inserts
        // nothing and still returns true.
        if (ladderList == null) {
            return true;
        }
        boolean result = true;
        beginTransaction();
        try {
            // Staged once before the loop, so every tier insert in this call reuses the same item
            // type instead of setting it per row.
            setValue("nItemType", "3");
            for (GiftPlayLadderEntity ladder : ladderList) {
                // Ids are consecutive: with startId 1000 and three tiers the rows get 1000, 1001
                // and 1002.
                setValue("_id", String.valueOf(startId));
                setValue("fProductBuyQty", ladder.getConsumptionAmount() + "");
                setValue("nPromotionID", promotionId + "");
//                赠送商品id为零充当占位使用
                setValue("nProductID", 0 + "");
                setValue("nDateTime", System.currentTimeMillis() + "");
                setValue("fProductGiftQty", ladder.getGiftAmount() + "");
                super.insert();
                startId++;
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Records which product categories the promotion covers, with a per-category discount stored
     * in fDiscount.
     */
    public boolean addProductTypes(@Nullable ArrayList<ProductTypeEntity> typeList, String promotionId, long startId) {
        boolean result = true;
        beginTransaction();
        try {
            setValue("nItemType", "1");
//            添加适合活动的商品分类数据
            if(typeList != null && typeList.size() != 0) {
                for (ProductTypeEntity type : typeList) {
                    // Here nProductID holds the category's item id rather than a product id.
                    setValue("_id", String.valueOf(startId));
                    setValue("nProductID", type.getIdOfItem() + "");
                    setValue("nPromotionID", promotionId + "");
                    setValue("nDateTime", System.currentTimeMillis() + "");
                    setValue("fDiscount", type.getTypeDiscount() + "");
                    super.insert();
                    startId++;
                }
//            分类列表为空时写入占位数据
            }else {
                // The placeholder row takes its _id from the clock, not from startId, so it does
                // not follow the caller's id sequence.
                setValue("_id", System.currentTimeMillis() + "");
                // Product id -1 with a discount of 100 marks a promotion that has no category
                // list.
                setValue("nProductID", -1 + "");
                setValue("nPromotionID", promotionId + "");
                setValue("nDateTime", System.currentTimeMillis() + "");
                setValue("fDiscount", 100 + "");
                super.insert();
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Writes one fixed-value discount row per entry in the promotion's discount list, keeping the
     * origin price, quantity and purchased quantity next to the discounted price.
     */
    public boolean addProductDiscounts(PromotionEntity promotionEntity, String promotionId, long startId) {
        // Called outside the try, so a null promotionEntity throws to the caller instead of
        // returning false.
        ArrayList<ProductDiscountEntity> productDiscountList = promotionEntity.getProductDiscountList();
        boolean result = true;
        beginTransaction();
        try {
            setValue("nItemType", "2");
            // A null list fails here, inside the try, and is reported as false.
            for (ProductDiscountEntity productType : productDiscountList) {
                setValue("_id", String.valueOf(startId));
                setValue("nDateTime", System.currentTimeMillis() + "");
                setValue("fDiscount", productType.getDiscount() + "");
                setValue("fDiscountPrice", productType.getDiscountPrice() + "");
                setValue("nProductID", productType.getId() + "");
                setValue("nPromotionID", promotionId + "");
                // Always 1 (fixed value) here, whatever the entry holds, even though both
                // fDiscount and fDiscountPrice are written.
                setValue("nProductDiscountType", "1");
                setValue("fSpareField1", productType.getOriginPrice() + "");
                setValue("fProductGiftQty", productType.getQuantity() + "");
                setValue("fProductBuyQty", productType.getPurchasedQuantity() + "");
                setValue("nProductUseType", "0");
                super.insert();
                startId++;
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Starts the id sequence at the current millisecond, e.g. a call made at time T gives the
     * tiers ids T, T+1, T+2.
     */
    public boolean addGiftPlayLadders(@Nullable ArrayList<GiftPlayLadderEntity> ladderList, String promotionId) {
        return addGiftPlayLadders(ladderList, promotionId, System.currentTimeMillis());
    }

    public boolean addProductTypes(@Nullable ArrayList<ProductTypeEntity> typeList, String promotionId) {
        return addProductTypes(typeList, promotionId, System.currentTimeMillis());
    }

    /**
     * Changes only fDiscount on the category rows already stored for this promotion, one update
     * per category.
     */
    public boolean updateProductTypeDiscounts(ArrayList<ProductTypeEntity> typeList, String promotionId) {
        beginTransaction();
        try {
            for (ProductTypeEntity type : typeList) {
                setValue("fDiscount", type.getTypeDiscount() + "");
                // Limits the update to the current shop's rows whose deletion flag is not 1; a
                // category with no matching row is skipped without error.
                setSelection("nPromotionID=? and nProductID=? and nShopID=? and nDeletionFlag<>1",
                        new String[]{promotionId + "", type.getIdOfItem() + "",getShopId()});
                super.update();
            }
            setTransactionSuccessful();
            // Returning inside the try still runs endTransaction in finally.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            endTransaction();
        }
    }

    /**
     * Stores buy-X-get-Y rows per product: the buy quantity, the free quantity, the product
     * quantity in fSpareField1 and the total free quantity in fSpareField2.
     */
    public boolean addFullGifts(PromotionEntity promotionEntity, String promotionId, long startId) {
        // Read before the transaction opens, so a null promotionEntity throws to the caller; a
        // null list throws inside the try and yields false.
        ArrayList<ProductFullGiftEntity> productFullGiftList = promotionEntity.getProductFullGiftList();
        boolean result = true;
        beginTransaction();
        try {
            setValue("nItemType", "2");
            for (ProductFullGiftEntity product : productFullGiftList) {
                setValue("_id", String.valueOf(startId));
                setValue("nDateTime", System.currentTimeMillis() + "");
                setValue("nProductID", product.getId() + "");
                setValue("nPromotionID", promotionId + "");
                setValue("fProductBuyQty", product.getBuyQuantity() + "");
                setValue("fProductGiftQty", product.getFreeQuantity() + "");
                setValue("fSpareField1", product.getQuantity() + "");
                setValue("fSpareField2", product.getFreeTotalQuantity() + "");
                setValue("nProductUseType", "1");
                super.insert();
                startId++;
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Writes one gift-product row followed by one row per qualifying product, all holding the same
     * promotion-level thresholds.
     */
    public boolean addFitProductGifts(PromotionEntity promotionEntity, String promotionId, long startId) {
        // A null getFitProduct() throws here, before any transaction starts.
        long[] productIds = promotionEntity.getFitProduct().getProductIds();
        // With no qualifying products nothing is written, not even the gift-product row, and the
        // result is true.
        if (productIds == null || productIds.length == 0) {
            return true;
        }
        boolean result = true;
        beginTransaction();
        try {
            long productID = promotionEntity.getProductID();
            // Post-increment gives the gift row startId and the product rows the ids after it:
            // startId 500 with two products gives 500 (type 2), then 501 and 502 (type 1).
            addGiftRow(2, promotionEntity, promotionId, startId++, productID);
            for (int i = 0, length = productIds.length; i < length; i++) {
                long productId = productIds[i];
                addGiftRow(1, promotionEntity, promotionId, startId++, productId);
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * @param itemType         赠品类型，1：满赠规则对应符合商品；2：满赠规则对应赠送商品
     * @param promotionEntity    对应的赠品信息，数值来自于此对象
     * @param startId         为ID赋予的值
     * @param productId      商品ID
     */
    private void addGiftRow(int itemType, PromotionEntity promotionEntity, String promotionId, long startId, long productId) {
        // Set on every row because one call mixes item types 2 and 1 in the same transaction;
        // staging it once would give the product rows the gift row's type.
        setValue("nItemType", itemType + "");
        setValue("_id", String.valueOf(startId));
        setValue("nProductID", productId + "");
        setValue("nPromotionID", promotionId);
        // Each row copies the entity's gift amount, minimum buy amount, minimum buy count and
        // total gift count, so rows in one call differ only in item type, id and product id.
        setValue("fProductGiftQty", promotionEntity.getGiftAmount() + "");
        setValue("fProductBuyQty", promotionEntity.getMinBuyAmount() + "");
        setValue("fSpareField1", promotionEntity.getMinBuyNum() + "");
        setValue("fProductPromotionTotalQty", promotionEntity.getGiftProductTotalNum() + "");
        setValue("nProductUseType", "1");
        setValue("nDateTime", System.currentTimeMillis() + "");
        super.insert();
    }

    /**
     * Uses the current time in milliseconds as the first row id.
     */
    public boolean addDiscounts(DiscountRuleEntity discountRuleEntity, String promotionId) {
        return addDiscounts(discountRuleEntity, promotionId, System.currentTimeMillis());
    }

    /**
     * Writes discount rows for a rule: fDiscount holds the rate when the discount type is 0,
     * fDiscountPrice holds the fixed price otherwise, and the other column is left unset.
     */
    public boolean addDiscounts(DiscountRuleEntity discountRuleEntity, String promotionId, long startId) {
        boolean result = true;
        beginTransaction();
        try {
            long[] productIds = discountRuleEntity.getProductIds();
            setValue("nItemType", discountRuleEntity.getItemType() + "");
//            1：按固定值打折；0：按比例打折
            int discountType = discountRuleEntity.getDiscountType();
            // A rule with no product ids gets a single row with product id -1, meaning the
            // discount is not tied to particular products.
            if (productIds == null || productIds.length == 0) {
                if (discountType == 0) {
                    setValue("fDiscount", discountRuleEntity.getDiscount() + "");
                } else {
                    setValue("fDiscountPrice", discountRuleEntity.getDiscountPrice() + "");
                }
                setValue("nDateTime", System.currentTimeMillis() + "");
                setValue("_id", startId + "");
//              占位使用
                setValue("nProductID", -1 + "");
                setValue("nPromotionID", promotionId + "");
                setValue("nProductDiscountType", discountType + "");
                setValue("fProductPromotionTotalQty", 0 + "");
                setValue("nProductUseType", "0");
                super.insert();
                // Marks success and returns inside the try; endTransaction still runs in finally.
                setTransactionSuccessful();
                return true;
            }
            for (long productId : productIds) {
                // Post-increment hands out startId, startId+1 and so on, one id per product.
                setValue("_id", String.valueOf(startId++));
                setValue("nDateTime", System.currentTimeMillis() + "");
                if (discountType == 0) {
                    setValue("fDiscount", discountRuleEntity.getDiscount() + "");
                } else {
                    setValue("fDiscountPrice", discountRuleEntity.getDiscountPrice() + "");
                }
                setValue("nProductID", productId + "");
                setValue("nPromotionID", promotionId + "");
                setValue("nProductDiscountType", discountRuleEntity.getDiscountType() + "");
                setValue("fProductPromotionTotalQty", 0 + "");
                setValue("nProductUseType", "0");
                super.insert();
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Rewrites the discount on the existing rows of each listed product, choosing the rate or the
     * fixed price by the rule's discount type as addDiscounts does.
     */
    public boolean updateDiscounts(List<Long> pid_list, String promotionId, DiscountRuleEntity discountEntity) {
        boolean result = true;
        beginTransaction();
        try {
            // A null list fails inside the try and gives false; an empty list commits nothing and
            // gives true.
            for (long productId : pid_list) {
                if (discountEntity.getDiscountType() == 0) {
                    setValue("fDiscount", discountEntity.getDiscount() + "");
                } else {
                    setValue("fDiscountPrice", discountEntity.getDiscountPrice() + "");
                }
                // The product and promotion ids are staged with the same values the selection
                // matches, so those columns keep their values.
                setValue("nProductID", productId + "");
                setValue("nPromotionID", promotionId + "");
                setValue("nProductDiscountType", discountEntity.getDiscountType() + "");
                setValue("fProductPromotionTotalQty", 0 + "");
                setValue("nProductUseType", "0");
                // Rows flagged as deleted (nDeletionFlag 1) and rows of other shops are left
                // unchanged.
                setSelection("nPromotionID=? and nProductID=? and nShopID=? and nDeletionFlag<>1",
                        new String[]{promotionId + "", productId + "",getShopId()});
                super.update();
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Starts the row ids at the current time in milliseconds.
     */
    public boolean addProductGifts(GiftProductEntity productGift, String promotionId) {
        return addProductGifts(productGift, promotionId, System.currentTimeMillis());
    }

    /**
     * Inserts one gift row per product id, all with the same gift quantity, buy quantity and use
     * type from productGift.
     */
    public boolean addProductGifts(GiftProductEntity productGift, String promotionId, long startId) {
        boolean result = true;
        beginTransaction();
        try {
            long[] productList = productGift.getProductIds();
            setValue("nItemType", "2");
            // A null id array fails inside the try and returns false; an empty array commits no
            // rows and returns true.
            for (long product : productList) {
                setValue("_id", String.valueOf(startId));
                setValue("nProductID", product + "");
                setValue("nPromotionID", promotionId);
                setValue("fProductGiftQty", productGift.getGiftQuantity() + "");
                setValue("fProductBuyQty", productGift.getBuyQuantity() + "");
                setValue("fProductPromotionTotalQty", 0 + "");
                setValue("nProductUseType", productGift.getProductUseType() + "");
                setValue("nDateTime", System.currentTimeMillis() + "");
                super.insert();
                startId++;
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Changes the gift and buy quantities on each listed product's current, undeleted row in this
     * shop, and resets the promotion total quantity to 0.
     */
    public boolean updateProductGifts(List<Long> pid_list, String promotionId, GiftProductEntity productGiftParams) {
        boolean result = true;
        beginTransaction();
        try {
            for (long productId : pid_list) {
                setValue("nProductID", productId + "");
                setValue("nPromotionID", promotionId);
                setValue("fProductGiftQty", productGiftParams.getGiftQuantity() + "");
                setValue("fProductBuyQty", productGiftParams.getBuyQuantity() + "");
                // nProductUseType is not staged here, so an update keeps the use type the row was
                // inserted with.
                setValue("fProductPromotionTotalQty", 0 + "");
                setSelection("nPromotionID=? and nProductID=? and nShopID=? and nDeletionFlag<>1",
                        new String[]{promotionId + "", productId + "",getShopId()});
                super.update();
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            endTransaction();
        }
        return result;
    }
}
