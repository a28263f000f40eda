/*
 * Holds a held order as a header, a list of base product lines and a list of timestamped add-on
 * batches, and turns it into merged views, database rows and tax totals. createPendingOrder builds
 * lines from cart entities and appends them to baseProducts, and addPayToOrder copies settlement
 * pay data into the header. merge() combines base lines and every batch into one
 * PendingOrderDetail. In that process extractMealSet first pulls each meal-set parent and its
 * following children out of a list, plain lines are combined through a comparator chosen by merge
 * type, and meal sets are combined index by index and appended last. toOrderTableRows numbers the
 * merged lines and writes one row per line, filling header columns before product columns. Fields
 * and lists are public and mutable, and most copies share nested objects.
 */
package com.ixsalia.pos.hold;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.BaseDbHelper;
import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductAttribute;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.db.entity.ProductUnitEntity;
import com.ixsalia.db.product.ShopProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.infrastructure.R;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.pos.DoubleUtils;
import com.ixsalia.pos.SpecificationJsonWriter;
import com.ixsalia.pos.model.orders.PendingOrderDetail;
import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ZeroChecker;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂单的完整订单数据, 包含基础订单信息, 以及对应的增量加单信息.
 */
@Keep
public class PendingFullOrderDetail implements Serializable {
    /**
     * Order-level data. copy(), merge() and coverPendingOrder each give their result a new Header
     * object, so scalar edits on those results do not reach this order.
     */
    public Header header = new Header();
    /**
     * Lines of the first submission, in cart order. createPendingOrder appends here even when
     * adding to an existing order. extractMealSet relies on each meal-set parent being directly
     * followed by its children in this list.
     */
    @NonNull
    public ArrayList<Product> baseProducts = new ArrayList<>();
    /**
     * Later add-on batches. merge() applies them on top of baseProducts in list order, and
     * hasScanOrderPending and flattenProducts scan them after the base lines.
     */
    @NonNull
    public ArrayList<ModifyEntry> modifyEntries = new ArrayList<ModifyEntry>();
    /**
     * Shared empty instance with a default header and empty lists; its fields are public, so a
     * write through NONE is seen everywhere NONE is used.
     */
    public static PendingFullOrderDetail NONE = new PendingFullOrderDetail();

    /**
     * Empty annotation with SOURCE retention: it has no members and is dropped at compile time, so
     * it places no check on the int values it might mark.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderType {
    }

    /**
     * 普通不打印
     */
    public static final int PRINT_NORMAL = -1;

    /**
     * 打印所有
     */
    public static final int PRINT_ALL = 0;
    /**
     * 打印挂单
     */
    public static final int PRINT_PENDING = 1;
    /**
     * 打印加价页
     */
    public static final int PRINT_EXTRA_FEE = 2;

    /**
     * 合并方式按照商品名称价格合并
     */
    public static final int MERGE_BY_NAME_PRICE = 0;

    /**
     * 合并方式按照订单状态合并
     */
    public static final int MERGE_BY_ORDER_STATUS = 1;

    /**
     * 订单ORDER_STATUS状态  订单创建完成
     */
    public static final int ORDER_STATE_CREATE_COMPLETE = 0;
    /**
     * 订单ORDER_STATUS状态  订单修改
     */
    public static final int ORDER_STATE_EDIT_COMPLETE = 1;


    /**
     *     订单ORDER_STATUS状态  点餐完成
     */
    public static final int ORDER_STATE_ORDER_COMPLETE = 2;


    /**
     *       订单ORDER_STATUS状态  全部完成
     */
    public static final int ORDER_STATE_ALL_COMPLETE = 3;
    /**
     *       订单ORDER_STATUS状态  已结账
     */
    public static final int ORDER_STATE_PAID = 4;

    /**
     * Not carried over by copy(), by either copy constructor or by coverPendingOrder; within this
     * class only toString reads it.
     */
    public ModifyEntry orderModifyEntry;

    /**
     * 复制订单, 商品和加单记录都会复制为新的对象
     *
     * @return 复制后的订单
     */
    public PendingFullOrderDetail copy() {
        // Copies down to Product level: every Product and ModifyEntry in the result is a new
        // object. Product copies still share taxList, tastesEntities and the meal-set JSON with
        // the source, the Header copy shares notes and its Dates, and modifyTime is the same Date.
        // orderModifyEntry is left null in the copy.
        PendingFullOrderDetail copiedDetail = new PendingFullOrderDetail();
        copiedDetail.header = new Header(header);
        copiedDetail.baseProducts = new ArrayList<>();
        for (Product product : baseProducts) {
            copiedDetail.baseProducts.add(new Product(product));
        }
        copiedDetail.modifyEntries = new ArrayList<>();
        for (ModifyEntry modifyEntry : modifyEntries) {
            ModifyEntry copiedEntry = new ModifyEntry();
            copiedEntry.modifyTime = modifyEntry.modifyTime;
            copiedEntry.products = new ArrayList<>();
            for (Product product : modifyEntry.products) {
                copiedEntry.products.add(new Product(product));
            }
            copiedDetail.modifyEntries.add(copiedEntry);
        }
        return copiedDetail;
    }

    /**
     * 转换为外界订单实体对象
     * @return 外界订单实体对象
     */
    public PendingOrderDetail coverPendingOrder() {
        // Lists base lines, then every batch's lines in batch order, without combining anything,
        // unlike merge(). Base lines are new copies, while batch lines are added as the same
        // objects, so editing one of those in the result also edits this order.
        PendingOrderDetail pendingOrderDetail = new PendingOrderDetail();
        pendingOrderDetail.header = new Header(header);
        for (Product product : baseProducts) {
            pendingOrderDetail.products.add(new Product(product));
        }
        for (ModifyEntry modifyEntry : modifyEntries) {
            pendingOrderDetail.products.addAll(modifyEntry.products);
        }
        return pendingOrderDetail;
    }

    /**
     * 扁平化加单数据, 将基础订单和所有的加单数据扁平化显示
     *
     * @return 扁平化加单数据
     */
    public ArrayList<Product> flattenProducts() {
        // Returns the same Product objects, base lines first, then each batch's lines in batch
        // order. The list itself is new, so adding to it or removing from it leaves this order
        // untouched, but editing a line does not.
        ArrayList<Product> flatProducts = new ArrayList<>();
        flatProducts.addAll(baseProducts);
        for (ModifyEntry modifyEntry : modifyEntries) {
            flatProducts.addAll(modifyEntry.products);
        }
        return flatProducts;
    }

    /**
     * 将合并后的订单转换为订单表的行, 每个商品一行
     *
     * @return 订单表的行
     */
    public ArrayList<BaseDbHelper.Row> toOrderTableRows() {
        ArrayList<BaseDbHelper.Row> rows = new ArrayList<>();
        int itemNo = 1;
        // merge() runs with MERGE_BY_NAME_PRICE and returns fresh Product objects, so setItemNo
        // below numbers the merged copies, not the stored lines. Because merge() appends meal sets
        // after all plain lines, merged lines A, B, set M, children s1, s2 are numbered 1, 2, 3,
        // 3, 3.
        for (Product product : merge().products) {
            BaseDbHelper.Row row = new BaseDbHelper.Row();
            // Header columns go in first. Product.fillRow then reads the EXTRA_JSON written here
            // to add productsSpareField1, and a non-null product warehouseId overwrites the
            // header's WAREHOUSE_ID.
            header.fillRow(row);
            // 套餐子商品沿用所属套餐的序号
            if (product.category != 3) {
                product.setItemNo(itemNo);
                itemNo++;
            } else {
                // A child line takes itemNo - 1, the number just given to the preceding parent,
                // and does not advance the counter.
                product.setItemNo(itemNo - 1);
            }
            product.fillRow(row);
            // Set after both fillRow calls, on every row this method produces.
            row.column(BaseDbHelper.ORDER_ROW_FLAG).setValue("Y");
            rows.add(row);
        }
        return rows;
    }


    /**
     * 将订单中的商品分解成普通商品+多个套餐
     *
     * @param resultingProducts 分解后的普通商品
     * @return 分解后的套餐集合
     */
    public static ArrayList<MealSet> extractMealSet(ArrayList<Product> resultingProducts) {
        // Walks the list once as a small state machine. A parent (category 2) opens a group,
        // children (category 3) join the open group, and the next parent, the next plain line or
        // the end of the list closes it. Every parent and child is removed from the caller's list
        // through the iterator, so on return resultingProducts holds only the other lines. For
        // example, [A, M, s1, s2, B] leaves [A, B] and returns one MealSet named after M that
        // holds copies of M, s1 and s2 with M's orderStatus.
        Product tmpProduct;
        String tmpMealSet = null;
        // Status of the open group, taken from its parent. It is reset to
        // ORDER_STATE_CREATE_COMPLETE whenever a plain line closes a group.
        int orderStatus = PendingFullOrderDetail.ORDER_STATE_CREATE_COMPLETE;

        ArrayList<MealSet> resultingMealSets = new ArrayList<>();
        ArrayList<Product> tmpMealSetProducts = null;
        for (Iterator<Product> iterator = resultingProducts.iterator(); iterator.hasNext(); ) {
            tmpProduct = iterator.next();
            if (tmpProduct.isMealSet()) {
                // A new parent first closes the group that is still open, so back-to-back meal
                // sets with no plain line between them become separate groups.
                if (tmpMealSet != null) {
                    MealSet newMealSet = new MealSet(tmpMealSet, tmpMealSetProducts, orderStatus);
                    // An earlier group equal under MealSet.equals absorbs this one. That means the
                    // same name, the same component names, prices and taxes in the same order, and
                    // the same status. Quantities and both amounts are then added position by
                    // position, so two identical sets of qty 1 become one set of qty 2. Equal
                    // lists have equal sizes, so the index loop stays in bounds.
                    final MealSet existingMealSet = CollectionUtils.findMatch(resultingMealSets, newMealSet, MealSet.comparator);
                    if (existingMealSet != null) {
                        for (int i = 0; i < existingMealSet.products.size(); i++) {
                            Product existingMealSetProduct = existingMealSet.products.get(i);
                            Product newMealSetProduct = tmpMealSetProducts.get(i);
                            existingMealSetProduct.qty += newMealSetProduct.qty;
                            existingMealSetProduct.amountOfAddPrice += newMealSetProduct.amountOfAddPrice;
                            existingMealSetProduct.amountOfNoTax += newMealSetProduct.amountOfNoTax;
                        }
                    } else {
                        resultingMealSets.add(newMealSet);
                    }
                }
                // The parent itself is stored as the group's first element. merge() later reads it
                // as products.get(0) to decide whether the set is kept.
                tmpMealSet = tmpProduct.name;
                tmpMealSetProducts = new ArrayList<>();
                orderStatus = tmpProduct.orderStatus;
                tmpMealSetProducts.add(new Product(tmpProduct));
                iterator.remove();

            } else if (tmpProduct.isSubMealset()) {
                // A child reached with no open group, either before any parent or right after a
                // plain line closed the group, throws with the whole list in the message.
                if (tmpMealSetProducts == null) {
                    throw new NullPointerException("没有套餐Header, 单据状态有误:" + resultingProducts);
                }
                tmpMealSetProducts.add(new Product(tmpProduct));
                iterator.remove();
            } else {
                // Plain lines stay in the caller's list; here they only close a pending group.
                if (tmpMealSet != null) {
                    MealSet newMealSet = new MealSet(tmpMealSet, tmpMealSetProducts, orderStatus);
                    final MealSet existingMealSet = CollectionUtils.findMatch(resultingMealSets, newMealSet, MealSet.comparator);
                    if (existingMealSet != null) {
                        for (int i = 0; i < existingMealSet.products.size(); i++) {
                            Product existingMealSetProduct = existingMealSet.products.get(i);
                            Product newMealSetProduct = tmpMealSetProducts.get(i);
                            existingMealSetProduct.qty += newMealSetProduct.qty;
                            existingMealSetProduct.amountOfAddPrice += newMealSetProduct.amountOfAddPrice;
                            existingMealSetProduct.amountOfNoTax += newMealSetProduct.amountOfNoTax;
                        }
                    } else {
                        resultingMealSets.add(newMealSet);
                    }
                    tmpMealSet = null;
                    tmpMealSetProducts = null;
                    orderStatus = PendingFullOrderDetail.ORDER_STATE_CREATE_COMPLETE;
                }
            }
        }

        // A group still open at the end of the list is closed the same way as in the loop.
        if (tmpMealSet != null) {
            MealSet newMealSet = new MealSet(tmpMealSet, tmpMealSetProducts, orderStatus);
            final MealSet existingMealSet = CollectionUtils.findMatch(resultingMealSets, newMealSet, MealSet.comparator);
            if (existingMealSet != null) {
                for (int i = 0; i < existingMealSet.products.size(); i++) {
                    Product existingMealSetProduct = existingMealSet.products.get(i);
                    Product newMealSetProduct = tmpMealSetProducts.get(i);
                    existingMealSetProduct.qty += newMealSetProduct.qty;
                    existingMealSetProduct.amountOfAddPrice += newMealSetProduct.amountOfAddPrice;
                    existingMealSetProduct.amountOfNoTax += newMealSetProduct.amountOfNoTax;
                }
            } else {
                resultingMealSets.add(newMealSet);
            }
        }
        return resultingMealSets;
    }

    /**
     * 将加单列表合并, 包括普通商品, 部分原材料, 部分套餐的合并, 套餐和原材料合并算法与普通商品不同, 注意
     *
     * @return 合并后的订单
     */
    public PendingOrderDetail merge() {
        return merge(MERGE_BY_NAME_PRICE);
    }

    /**
     * 根据merge方式 合并订单
     * @param mergeType  订单合并的方式 MERGE_BY_ORDER_STATUS :根据状态合并  MERGE_BY_NAME_PRICE :根据 名字+价格合并
     * @return 合并后的订单
     */
    public PendingOrderDetail merge(int mergeType) {
        // Combines in three stages: base lines, then each batch in list order, then meal sets
        // appended at the end. Plain lines are combined into new Product copies held by the
        // result, so stored lines are not changed by the additions. Meal sets are grouped per list
        // by extractMealSet and matched with getMealSetComparator.
        PendingOrderDetail pendingOrderDetail = new PendingOrderDetail();
        pendingOrderDetail.header = new Header(header);
        // extractMealSet removes lines from this list copy, not from baseProducts.
        ArrayList<Product> mergeProducts = new ArrayList<>(baseProducts);
        ArrayList<MealSet> mealSets = PendingFullOrderDetail.extractMealSet(mergeProducts);

        for (Product mergeProduct : mergeProducts) {
            // The comparator returns 0 only for a mergeable pair. Under MERGE_BY_NAME_PRICE, 2 x
            // Tea at 5.0 and 1 x Tea at 5.0 with the same pack flag become 3 x Tea. 2 x Tea and -1
            // x Tea stay as separate lines, because both comparators require quantities of the
            // same sign.
            final Product sameProduct = CollectionUtils.findMatch(pendingOrderDetail.products, mergeProduct, this.getComparator(mergeType));
            if (sameProduct != null) {
                sameProduct.qty += mergeProduct.qty;
                sameProduct.amountOfAddPrice += mergeProduct.amountOfAddPrice;
                sameProduct.amountOfNoTax += mergeProduct.amountOfNoTax;
                // A combined base line whose qty equals zero to 6 decimals is dropped from the
                // result.
                if (DoubleUtils.isEqual(sameProduct.qty, 0.0, 6)) {
                    pendingOrderDetail.products.remove(sameProduct);
                }
            } else {
                // The first occurrence is copied, so later additions change only the result's
                // line.
                pendingOrderDetail.products.add(new Product(mergeProduct));
            }
        }


        for (ModifyEntry modifyEntry : modifyEntries) {
            // Each batch is split on its own list copy, so a meal set only gathers children from
            // the same batch.
            ArrayList<Product> modifyEntryProducts = new ArrayList<>(modifyEntry.products);
            final ArrayList<MealSet> modifyEntryMealSets = PendingFullOrderDetail.extractMealSet(modifyEntryProducts);
            for (Product modifyEntryProduct : modifyEntryProducts) {
                final Product sameProduct = CollectionUtils.findMatch(pendingOrderDetail.products, modifyEntryProduct, this.getComparator(mergeType));
                if (sameProduct != null) {
                    sameProduct.qty += modifyEntryProduct.qty;
                    sameProduct.amountOfAddPrice += modifyEntryProduct.amountOfAddPrice;
                    sameProduct.amountOfNoTax += modifyEntryProduct.amountOfNoTax;
                    // Within batches a combined line is dropped only when its qty is exactly 0.0.
                    if (0 == Double.compare(sameProduct.qty, 0)) {
                        pendingOrderDetail.products.remove(sameProduct);
                    }
                } else {
                    pendingOrderDetail.products.add(new Product(modifyEntryProduct));
                }
            }

            // Meal sets from this batch are matched against all sets gathered so far. A match adds
            // quantities and amounts position by position; otherwise the set is kept as a new one.
            for (MealSet newMealSet : modifyEntryMealSets) {
                final MealSet existingMealSet = CollectionUtils.findMatch(mealSets, newMealSet, this.getMealSetComparator(mergeType));
                if (existingMealSet != null) {
                    for (int i = 0; i < existingMealSet.products.size(); i++) {
                        Product existingMealSetProduct = existingMealSet.products.get(i);
                        Product newMealSetProduct = newMealSet.products.get(i);
                        // Matched sets must list the same component names in the same order; a
                        // mismatch stops the merge with IllegalStateException.
                        if(!existingMealSetProduct.name.equals(newMealSetProduct.name)) {
                            throw new IllegalStateException("套餐商品不对应");
                        }
                        existingMealSetProduct.qty += newMealSetProduct.qty;
                        existingMealSetProduct.amountOfAddPrice += newMealSetProduct.amountOfAddPrice;
                        existingMealSetProduct.amountOfNoTax += newMealSetProduct.amountOfNoTax;
                    }
                } else {
                    mealSets.add(newMealSet);
                }
            }
        }

        // Each set is appended as parent first, then children. A set is left out with all its
        // children when its parent qty sums to near zero, for example parent quantities 1 and -1
        // that were matched and added to 0.
        for (MealSet mealSet : mealSets) {
            if (!ZeroChecker.instance.isNearZero(mealSet.products.get(0).qty)) {
                pendingOrderDetail.products.addAll(mealSet.products);
            }
        }
        return pendingOrderDetail;
    }

    /**
     * Only orderType 3 is checked. The method returns true as soon as any base or batch line has
     * status ORDER_STATE_CREATE_COMPLETE, scanning base lines first. createPendingOrder gives each
     * line status 1 or 2, so only lines whose orderStatus is the default 0 or was set to 0 count.
     */
    public boolean hasScanOrderPending() {
        if (header.orderType != 3) {
            return false;
        }

        for (final Product product : baseProducts) {
            if (product.orderStatus == ORDER_STATE_CREATE_COMPLETE) {
                return true;
            }
        }

        for (final ModifyEntry modifyEntry : modifyEntries) {
            for (final Product product : modifyEntry.products) {
                if (product.orderStatus == ORDER_STATE_CREATE_COMPLETE) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Any value other than MERGE_BY_ORDER_STATUS, including unknown ones, falls back to
     * name-and-price matching.
     */
    public Comparator<Product> getComparator(int mergeType) {
        switch (mergeType) {
            case MERGE_BY_ORDER_STATUS:
                return productStatusComparator;
            case MERGE_BY_NAME_PRICE:
            default://普通需要按照商品名称和价格进行合并
                return productComparator;
        }

    }

    /**
     * Both choices go through MealSet.equals, which already compares orderStatus, so the two
     * comparators accept the same pairs. Unknown values fall back the same way as in
     * getComparator.
     */
    public Comparator<MealSet> getMealSetComparator(int mergeType) {
        switch (mergeType) {
            case MERGE_BY_ORDER_STATUS:
                return MealSet.mealsetByProductStatuscomparator;
            case MERGE_BY_NAME_PRICE:
            default://普通需要按照商品名称和价格进行合并
                return MealSet.comparator;
        }

    }

    //按照订单状态的商品合并规则
    private static Comparator<Product> productStatusComparator = new Comparator<Product>() {
        // Used only as a match test: 0 means mergeable, 1 otherwise, so it gives no ordering and
        // must not be used for sorting. Null arguments, meal-set parents and children never match.
        // A match needs an equal name, prices within ZeroChecker's tolerance, equal orderStatus
        // and quantities of the same sign, so lines with status 1 and status 2 stay apart.
        @Override
        public int compare(Product lhs, Product rhs) {
            if (lhs == null || rhs == null) {
                return 1;
            }
            // 这里返回0, 只表示名字和价格相同, 正负不能决定先后.
            if (lhs.category == 2 || lhs.category == 3) {
                return 1;
            }
            if (rhs.category == 2 || rhs.category == 3) {
                // 不比较套餐子商品
                return 1;
            }

            return lhs.name.equals(rhs.name) &&
                    ZeroChecker.instance.isNearZero(lhs.price - rhs.price) &&
                    lhs.orderStatus ==  rhs.orderStatus &&
                    lhs.qty * rhs.qty > 0
                    ? 0 : 1;
        }
    };

    //普通商品合并规则
    private static Comparator<Product> productComparator = new Comparator<Product>() {
        // Ignores orderStatus but adds two tests: the name is compared with the attribute name
        // string appended in brackets when that string is non-blank, and the pack flag must match.
        // So Tea with an attribute choice and plain Tea at the same price stay apart, as do a
        // packed Tea and an unpacked one.
        @Override
        public int compare(Product lhs, Product rhs) {
            if (lhs == null || rhs == null) {
                return 1;
            }
            // 这里返回0, 只表示名字和价格相同, 正负不能决定先后.
            if (lhs.category == 2 || lhs.category == 3) {
                return 1;
            }
            if (rhs.category == 2 || rhs.category == 3) {
                // 不比较套餐子商品
                return 1;
            }

            String lhsname = lhs.name;
            String lhsAttributeName = lhs.getProductAttributeName();
            if (!StringUtils.isBlank(lhsAttributeName)) {
                lhsname = String.format("%s[%s]", lhsname, lhsAttributeName);
            }

            String rhsname = rhs.name;
            String rhsAttributeName = rhs.getProductAttributeName();
            if (!StringUtils.isBlank(rhsAttributeName)) {
                rhsname = String.format("%s[%s]", rhsname, rhsAttributeName);
            }
            //增加菜品到相同菜品的时候 如果标签不同 不合并
            return lhsname.equals(rhsname) &&
                    ZeroChecker.instance.isNearZero(lhs.price - rhs.price)
                    && lhs.isPack == rhs.isPack &&
                    lhs.qty * rhs.qty > 0
                    ? 0 : 1;
        }
    };

    /**
     * 计算商品集合的含税总税额:
     * 每个商品的小计 = 数量 x 含税单价, 商品税额 = 小计 - 小计 / (1 + 税率%), 累加所有商品税额
     */
    public static double getTotalGst(Collection<Product> productCollection) {
        // Only taxes with nType 1 count, and their values are summed as percentages. For example,
        // qty 2 at 11.5 with rates 10 and 5 gives a subtotal of 23 and tax 23 - 23/1.15 = 3. A
        // line with an empty taxList, or with only nType 0 taxes, adds 0, and a negative qty adds
        // negative tax.
        double totalTaxAmount = 0;
        for (final Product product : productCollection) {
            double taxAmount = product.qty * product.price;
            double totalTaxRate = 0;
            for (final ProductTaxEntity taxEntity : product.taxList) {
                if (taxEntity.getnType() == 1) {
                    totalTaxRate += taxEntity.getfValue();
                } else if (taxEntity.getnType() == 0) {
                    //按金额计税的税种未计入
                    taxEntity.getfValue();
                }
            }
            totalTaxAmount += (taxAmount - taxAmount / (1 + totalTaxRate / 100));
        }
        return totalTaxAmount;
    }

    /**
     * Order-level fields shared by every row written from this order; the copy constructor and
     * fillRow each handle only a subset of them.
     */
    public static class Header implements Serializable {
        public Date createTime;
        public Date operation_time;
        /**
         * Nullable; fillRow writes it as is, including null.
         */
        public Double discount;
        public long userId;
        public long shopId;
        public long warehouseId;
        public long transactionTypeId;
        public long stockDirectionId;
        public int orderType;
        public long delivery;
        /**
         * Free text; fillRow derives TABLE_ID from its first run of digits.
         */
        @Nullable
        public String tableNumber;
        @Nullable
        public String dcbId = null;
        @Nullable
        public String comment;
        @Nullable
        public String orderNo;
        public int tableNumberID;
        @Nullable
        public String operator;
        @Nullable
        public String messageToChef;
        public long partnerID;
        public String partnerName;
        public String partnerMobile;
        public String headerText;
        public String customerMessage;
        public long deliveryPersonID;
        public int deliveryState;
        public ArrayList<String> notes = new ArrayList<>();
        public String todayOrderNo;
        public String orderIndex;
        public int realPeople;
        public String drawerName;
        public String settlementName;
        public ArrayList<PayItem> payItems;
        @Deprecated
        public int actualPerson;
        public String districtName;
        public String settlementID;
        public long firstPayType;
        public double firstPayValue;

        public String firstPayTypeName;
        public long firstSubTypeId;
        public double payAmount;
        public long secondPayType;
        public double secondPayValue;
        public String secondPayTypeName;
        public long secondSubTypeId;
        public double payable;
        public String areaName;
        public String tableName;
        public double pointsDeductionAmount;
        public double serviceCharge;
        public String serviceChargeTax;
        public int orderStatus;
        public long releatedId;
        public int printType = -1;// -1（普通不打印）； 0（所有小票）；1（挂单打印）；2 （加价打印）
        public int payType;
        public Double totalAmount;
        public int tableStatus;
        public String drawerID;
        public boolean nIsFirstOrder = false;
        public String scanOrderID;
        public String tableCost;
        public String tableInfo;
        public String tableTitle;
        public String code;
        /**
         * 区域ID
         */
        public long areaID;

        public Header() {
        }

        /**
         * Shallow copy: Dates, strings and the notes list are shared with other. Fields not
         * assigned here keep their defaults in the copy. These include operator, payItems,
         * firstPayTypeName, firstSubTypeId, secondPayTypeName, secondSubTypeId, payAmount,
         * payable, drawerID, settlementID, districtName and code, so values addPayToOrder sets on
         * pay names and sub type ids are absent from copy() and merge() results.
         */
        public Header(Header other) {
            this.createTime = other.createTime;
            this.operation_time = other.operation_time;
            this.discount = other.discount;
            this.userId = other.userId;
            this.shopId = other.shopId;
            this.warehouseId = other.warehouseId;
            this.transactionTypeId = other.transactionTypeId;
            this.stockDirectionId = other.stockDirectionId;
            this.orderType = other.orderType;
            this.partnerID = other.partnerID;
            this.tableNumber = other.tableNumber;
            this.dcbId = other.dcbId;
            this.comment = other.comment;

            this.orderNo = other.orderNo;
            this.partnerName = other.partnerName;
            this.partnerMobile = other.partnerMobile;
            this.headerText = other.headerText;

            this.delivery = other.delivery;
            this.deliveryPersonID = other.deliveryPersonID;
            this.deliveryState = other.deliveryState;
            this.messageToChef = other.messageToChef;
            this.todayOrderNo = other.todayOrderNo;
            this.orderIndex = other.orderIndex;
            this.realPeople = other.realPeople;
            this.drawerName = other.drawerName;
            this.settlementName = other.settlementName;
            this.firstPayType = other.firstPayType;
            this.secondPayType = other.secondPayType;
            this.secondPayValue = other.secondPayValue;
            this.firstPayValue = other.firstPayValue;

            this.areaName = other.areaName;
            this.tableName = other.tableName;
            this.orderStatus = other.orderStatus;
            this.releatedId = other.releatedId;
            this.payType = other.payType;

            this.totalAmount = other.totalAmount;
            this.tableStatus = other.tableStatus;
            this.pointsDeductionAmount = other.pointsDeductionAmount;
            this.serviceCharge = other.serviceCharge;
            this.serviceChargeTax = other.serviceChargeTax;
            this.printType = other.printType;
            this.scanOrderID = other.scanOrderID;
            this.tableNumberID = other.tableNumberID;
            this.tableCost = other.tableCost;
            this.tableTitle = other.tableTitle;
            this.tableInfo = other.tableInfo;
            this.notes = other.notes;
            this.areaID = other.areaID;
            this.customerMessage = other.customerMessage;
        }

        /**
         * Writes only header columns: times as epoch milliseconds when set, the ids, table data,
         * partner and delivery data, and an EXTRA_JSON object. A null createTime or operation_time
         * leaves that column as it was.
         */
        public void fillRow(BaseDbHelper.Row row) {
            if (createTime != null) {
                row.column(BaseDbHelper.CREATE_TIME).setValue(createTime.getTime());
            }

            if (operation_time != null) {
                row.column(BaseDbHelper.OPERATION_TIME).setValue(operation_time.getTime());
            }
            row.column(BaseDbHelper.DISCOUNT).setValue(discount);
            row.column(BaseDbHelper.USER_ID).setValue(userId);
            row.column(BaseDbHelper.SHOP_ID).setValue(shopId);
            row.column(BaseDbHelper.WAREHOUSE_ID).setValue(warehouseId);
            row.column(BaseDbHelper.TRANSACTION_TYPE_ID).setValue(transactionTypeId);
            row.column(BaseDbHelper.STOCK_DIRECTION_ID).setValue(stockDirectionId);
            if (tableNumber != null) {
                // 取桌号中的第一段数字作为桌台id
                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(tableNumber);
                if (matcher.find()) {
                    long tableId = Long.parseLong(matcher.group());
                    row.column(BaseDbHelper.TABLE_ID).setValue(tableId);
                }
                row.column(BaseDbHelper.TABLE_NUMBER).setValue(tableNumber);
            }
            row.column(BaseDbHelper.DCB_ID).setValue(dcbId);
            row.column(BaseDbHelper.COMMENT).setValue(comment);

            row.column(BaseDbHelper.ORDER_NO).setValue(orderNo);
            row.column(BaseDbHelper.ORDER_TYPE).setValue(orderType);
            row.column(BaseDbHelper.PARTNER_ID).setValue(partnerID);
            row.column(BaseDbHelper.PARTNER_NAME).setValue(partnerName);
            row.column(BaseDbHelper.PARTNER_MOBILE).setValue(partnerMobile);
            row.column(BaseDbHelper.HEADER_TEXT).setValue(headerText);
            row.column(BaseDbHelper.DELIVERY).setValue(delivery);
            row.column(BaseDbHelper.DELIVERY_PERSON_ID).setValue(deliveryPersonID);
            // Stored as a decimal string, so state 2 is written as the text 2.
            row.column(BaseDbHelper.DELIVERY_STATE).setValue(deliveryState + "");

            row.column(BaseDbHelper.SCAN_ORDER_ID).setValue(scanOrderID);

            try {
                // Holds the first and second pay type and value plus the points deduction. It
                // replaces any earlier EXTRA_JSON in the row, and Product.fillRow later adds its
                // own key to it.
                JSONObject payValueJson = new JSONObject();
                payValueJson.put("firstPayType", firstPayType);
                payValueJson.put("firstPayValue", firstPayValue);
                payValueJson.put("secondPayType", secondPayType);
                payValueJson.put("secondPayValue", secondPayValue);
                payValueJson.put("pointsDeductionAmount", pointsDeductionAmount);
                System.out.println("payValueJson.secondPayType:" + secondPayType);
                System.out.println("payValueJson.secondPayValue:" + secondPayValue);
                row.column(BaseDbHelper.EXTRA_JSON).setValue(payValueJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "Header{" +
                    "createTime=" + createTime +
                    ", operation_time=" + operation_time +
                    ", discount=" + discount +
                    ", userId=" + userId +
                    ", shopId=" + shopId +
                    ", warehouseId=" + warehouseId +
                    ", transactionTypeId=" + transactionTypeId +
                    ", stockDirectionId=" + stockDirectionId +
                    ", orderType=" + orderType +
                    ", delivery=" + delivery +
                    ", tableNumber='" + tableNumber + '\'' +
                    ", dcbId='" + dcbId + '\'' +
                    ", comment='" + comment + '\'' +
                    ", orderNo='" + orderNo + '\'' +
                    ", tableNumberID=" + tableNumberID +
                    ", operator='" + operator + '\'' +
                    ", messageToChef='" + messageToChef + '\'' +
                    ", partnerID=" + partnerID +
                    ", partnerName='" + partnerName + '\'' +
                    ", partnerMobile='" + partnerMobile + '\'' +
                    ", headerText='" + headerText + '\'' +
                    ", deliveryPersonID=" + deliveryPersonID +
                    ", deliveryState=" + deliveryState +
                    ", todayOrderNo='" + todayOrderNo + '\'' +
                    ", orderIndex='" + orderIndex + '\'' +
                    ", realPeople=" + realPeople +
                    ", drawerName='" + drawerName + '\'' +
                    ", settlementName='" + settlementName + '\'' +
                    ", payItems=" + payItems +
                    ", actualPerson=" + actualPerson +
                    ", districtName='" + districtName + '\'' +
                    ", firstPayType=" + firstPayType +
                    ", firstPayValue=" + firstPayValue +
                    ", firstPayTypeName='" + firstPayTypeName + '\'' +
                    ", firstSubTypeId=" + firstSubTypeId +
                    ", payAmount=" + payAmount +
                    ", secondPayType=" + secondPayType +
                    ", secondPayValue=" + secondPayValue +
                    ", secondPayTypeName='" + secondPayTypeName + '\'' +
                    ", secondSubTypeId=" + secondSubTypeId +
                    ", payable=" + payable +
                    ", areaName='" + areaName + '\'' +
                    ", tableName='" + tableName + '\'' +
                    ", pointsDeductionAmount=" + pointsDeductionAmount +
                    ", serviceCharge=" + serviceCharge +
                    ", orderStatus=" + orderStatus +
                    ", releatedId=" + releatedId +
                    ", printType=" + printType +
                    ", payType=" + payType +
                    ", totalAmount=" + totalAmount +
                    ", tableStatus=" + tableStatus +
                    ", customerMessage=" + customerMessage +
                    ", serviceChargeTax='" + serviceChargeTax + '\'' +
                    ", scanOrderID='" + scanOrderID + '\'' +
                    ", tableCost='" + tableCost + '\'' +
                    ", code='" + code + '\'' +
                    '}';
        }
    }

    /**
     * Fixed pay type and amount pair, with no setters. The Header copy constructor does not carry
     * payItems.
     */
    public static class PayItem implements Serializable {
        private long payType;
        private double payAmount;

        public PayItem(long payType, double payAmount) {
            this.payType = payType;
            this.payAmount = payAmount;
        }

        public double getPayAmount() {
            return payAmount;
        }

        public long getPayType() {
            return payType;
        }
    }


    /**
     * One add-on batch. merge() treats each batch's products as a unit when grouping meal sets. No
     * constructor sets modifyTime, and copy() passes the same Date on.
     */
    public static class ModifyEntry implements Serializable {
        @NonNull
        public Date modifyTime;
        @NonNull
        public ArrayList<Product> products = new ArrayList<>();

        @Override
        public String toString() {
            return "OrderModifyEntry{" +
                    "modifyTime=" + modifyTime +
                    ", products=" + products +
                    '}';
        }
    }

    /**
     * One order line. When createPendingOrder builds it for an orderType other than 7, price
     * already includes the attribute surcharge. amountOfAddPrice and amountOfNoTax are summed
     * alongside qty by merge and written into TAX_JSON by fillRow.
     */
    public static class Product implements Serializable {
        /**
         * Null until set. fillRow writes ITEM_NO only when it is non-null, and toOrderTableRows
         * assigns it on merged copies.
         */
        @Nullable
        public Long itemNo;
        public long id;
        @Nullable
        public String name2 = null;
        public String name;
        public double price;
        public double qty;
        public ProductUnitEntity productUnitEntity;
        public boolean isPriceModified = false;
        public long typeId;
        public double oldPrice;
        /**
         * When null, fillRow writes price as DB_ORIGINAL_PRICE.
         */
        @Nullable
        public Double dbOrigPrice;
        /**
         * When null, fillRow writes price as ORIGINAL_PRICE, and getAttributeAndOrigPrice starts
         * from price.
         */
        @Nullable
        public Double origPrice;
        public Long warehouseId;
        public double memberPrice;
        public double stockPrice;
        public double stockQty;
        public long category; // 0 一般商品 1 原材料 2 套餐(父) 3 套餐(子)
        public String barcode;
        public long dateTime;
        public long oid;
        public boolean isDeleteAll;
        public int mustType;
        public int must;
        public String code;
        public String tastesName;
        /**
         * The copy constructor shares this list. equals compares it, so lines with different tax
         * lists never form matching meal sets.
         */
        @NonNull
        public ArrayList<ProductTaxEntity> taxList = new ArrayList<>();
        public double amountOfAddPrice;
        public double amountOfNoTax;
        public long relatedId;
        public long deleteRelatedId;
        public int deleteNo;

        public int orderStatus;//  0 新建完成  1 修改完成
        public int productStatus;
        public long itemId; //扫码点餐itemId （item单号）
        public JSONArray mealsetProductItemList;// 套餐子商品
        public String strMealsetProductItemList;// 套餐子商品
        public String productsSpareField1;
        public String mealset;
        public String tastes;
        /**
         * Filled by createPendingOrder only for orderType 7. productComparator and the price
         * helpers below read it.
         */
        public ArrayList<ProductAttributeRuleEntity> tastesEntities = new ArrayList<>();
        public boolean isPendingChangePrice;
        public boolean isPack;//打包

        public long specificationId = 0;//规格id
        public String productDescription;//商品描述

        public void setItemNo(long itemNo) {
            this.itemNo = itemNo;
        }

        /**
         * 商品属性
         */
        public boolean isEmptyProductAttributeName() {
            return StringUtils.isBlank(getProductAttributeName());
        }
        public String getProductAttributeName() {
            // Builds the names string from tastesEntities on each call; productComparator compares
            // it.
            return ProductAttributeRuleEntity.getNames(null, tastesEntities).toString();
        }

        public String getAmount() {
            // A negative qty returns a localized text from resources instead of a number.
            // Otherwise, price 10 with a surcharge of 2 and qty 3 gives (10 + 2) x 3 = 36,
            // formatted. Meal-set children skip the surcharge. The rule setting is built through
            // ShopProvider on every call.
            if (qty < 0) {
                return RootApplication.getAppResources().getString(R.string.pos_retreat_food);
            }
            double fAttributePrice = 0;
            if (category != 3) {
                final AttributePriceRuleSetting attributePriceRuleSetting = new ShopProvider()
                        .create(new ShopProvider.ProviderKey())
                        .build();
                fAttributePrice = ProductAttribute.calculationValue(price, tastesEntities, attributePriceRuleSetting);
            }
            return NumberFormatter.instance.formatDouble((price + fAttributePrice) * qty);
        }

        /**
         * 获取商品原价加属性价
         */
        public String getAttributeAndOrigPrice() {
            // The surcharge is computed from the same base price it is then added to; the rule
            // setting is rebuilt on each call.
            final AttributePriceRuleSetting attributePriceRuleSetting = new ShopProvider()
                    .create(new ShopProvider.ProviderKey())
                    .build();
            // origPrice is a nullable Double. When it is null, the current price is used instead.
            final double basePrice = origPrice == null ? price : origPrice;
            double fAttributePrice = ProductAttribute.calculationValue(basePrice, tastesEntities, attributePriceRuleSetting);
            return NumberFormatter.instance.formatDouble(basePrice + fAttributePrice);
        }

        /**
         * 获取商品价格加属性价
         */
        public String getAttributeAndPrice() {
            final AttributePriceRuleSetting attributePriceRuleSetting = new ShopProvider()
                    .create(new ShopProvider.ProviderKey())
                    .build();
            // Unit price plus surcharge, with no qty applied and no exception for child lines.
            double fAttributePrice = ProductAttribute.calculationValue(price, tastesEntities, attributePriceRuleSetting);
            return NumberFormatter.instance.formatDouble(price + fAttributePrice);
        }

        /**
         * 获取显示数量
         */
        public String getShowQty() {
            try {
                // Shows the absolute quantity as a double, so qty -2 gives x2.0 and 1.5 gives
                // x1.5; the catch returns x0.0.
                double showQty = qty;
                if (qty < 0) {
                    showQty = (-qty);
                }
                return "x" + showQty;
            } catch (Exception e) {
                e.printStackTrace();
                return "x" + 0.0;
            }

        }

        /**
         * 判断是否是一般商品
         */
        public boolean isNormal() {
            return this.category == 0;
        }

        /**
         * 判断是否是原材料
         */
        public boolean isRawMaterial() {
            return this.category == 1;
        }

        /**
         * 判断是否是套餐
         */
        public boolean isMealSet() {
            return this.category == 2;
        }

        /**
         * 判断是否是套餐子商品
         */
        public boolean isSubMealset() {
            return this.category == 3;
        }

        public ProductUnitEntity getProductUnitEntity() {
            return productUnitEntity;
        }

        public String getNotMealSetProductAttributeAndPrice() {
            // Child lines show the bare price; other lines show price plus surcharge, as
            // getAttributeAndPrice does.
            if (this.category == 3) {
                return NumberFormatter.instance.formatDouble(price);
            }
            final AttributePriceRuleSetting attributePriceRuleSetting = new ShopProvider()
                    .create(new ShopProvider.ProviderKey())
                    .build();
            final double calculationValue = ProductAttribute.calculationValue(price, tastesEntities, attributePriceRuleSetting);
            return NumberFormatter.instance.formatDouble(price + calculationValue);

        }

        /**
         * Adds unitInfo with id, name and type only when a unit is set; otherwise the JSON has no
         * unitInfo key.
         */
        private void appendUnit(JSONObject jsonObject) throws JSONException {
            JSONObject jsonObjectUnit = new JSONObject();
            if (productUnitEntity != null) {
                jsonObjectUnit.put("unitId", productUnitEntity.getId());
                jsonObjectUnit.put("unitName", productUnitEntity.getName());
                jsonObjectUnit.put("unitType", productUnitEntity.getType());
                // 将商品的单位信息带上
                jsonObject.put("unitInfo", jsonObjectUnit);
            }
        }
        private void appendSelectProduct(JSONObject jsonObject) throws JSONException {
            // 只有设置了规格的商品才写入specificationId
           if(specificationId<=0){
               return;
           }
           SpecificationJsonWriter writer = SpecificationJsonWriter.INSTANCE;
           jsonObject.put("specificationId", this.specificationId);
        }
        /**
         * Must run after Header.fillRow on the same row, because it reads EXTRA_JSON and may
         * overwrite WAREHOUSE_ID. AMOUNT is price x qty, for example 12.5 x 2 = 25.0, with no
         * surcharge beyond what price already holds.
         */
        public void fillRow(BaseDbHelper.Row movedPendingDetail) {
            if (itemNo != null) {
                movedPendingDetail.column(BaseDbHelper.ITEM_NO).setValue(itemNo.toString());
            }
            movedPendingDetail.column(BaseDbHelper.PRODUCT_ID).setValue(id);

            movedPendingDetail.column(BaseDbHelper.PRODUCT_NAME).setValue(name);
            movedPendingDetail.column(BaseDbHelper.PRICE).setValue(price);
            movedPendingDetail.column(BaseDbHelper.STOCK_PRICE).setValue(stockPrice);
            movedPendingDetail.column(BaseDbHelper.QTY).setValue(qty);

            movedPendingDetail.column(BaseDbHelper.PRICE_MODIFIED).setValue(isPriceModified ? "Y" : "N");
            movedPendingDetail.column(BaseDbHelper.TYPE_ID).setValue(typeId);
            if (dbOrigPrice == null) {
                movedPendingDetail.column(BaseDbHelper.DB_ORIGINAL_PRICE).setValue(price);
            } else {
                movedPendingDetail.column(BaseDbHelper.DB_ORIGINAL_PRICE).setValue(dbOrigPrice);
            }
            if (origPrice == null) {
                movedPendingDetail.column(BaseDbHelper.ORIGINAL_PRICE).setValue(price);
            } else {
                movedPendingDetail.column(BaseDbHelper.ORIGINAL_PRICE).setValue(origPrice);
            }
            if (warehouseId != null) {
                movedPendingDetail.column(BaseDbHelper.WAREHOUSE_ID).setValue(warehouseId);
            }
            movedPendingDetail.column(BaseDbHelper.AMOUNT).setValue(price * qty);
            movedPendingDetail.column(BaseDbHelper.MEMBER_PRICE).setValue(memberPrice);
            movedPendingDetail.column(BaseDbHelper.CATEGORY).setValue(category);

            // productsSpareField1 is added to the JSON already in EXTRA_JSON. If that text is not
            // valid JSON, the exception is printed and EXTRA_JSON keeps its earlier value.
            if (!TextUtils.isEmpty(productsSpareField1)) {
                String productsSpareField1Json = (String) movedPendingDetail.column(BaseDbHelper.EXTRA_JSON).getValue();

                try {
                    JSONObject productsSpareField1JSon = new JSONObject(productsSpareField1Json);
                    productsSpareField1JSon.put("productsSpareField1", productsSpareField1);
                    movedPendingDetail.column(BaseDbHelper.EXTRA_JSON).setValue(productsSpareField1JSon.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With taxes, TAX_JSON lists tax ids only, plus both amounts formatted to 5 digits.
            // Without taxes, tax is an empty string and both amounts are the string 0. pickup,
            // unitInfo, productDescription and specificationId are written the same way in both
            // branches.
            if (taxList.size() > 0) {
                try {
                    JSONObject taxJsonObject = new JSONObject();

                    JSONArray taxArray = new JSONArray();
                    for (ProductTaxEntity taxRecord : taxList) {
                        JSONObject taxJsonObjectItem = new JSONObject();
                        taxJsonObjectItem.put("taxId", taxRecord.getId());
                        taxArray.put(taxJsonObjectItem);
                    }
                    taxJsonObject.put("tax", taxArray);
                    //税前价格
                    taxJsonObject.put("amountOfNoTax", NumberFormatter.instance.formatValueDigits(amountOfNoTax, true, false, 5));
                    taxJsonObject.put("amountOfAddPrice", NumberFormatter.instance.formatValueDigits(amountOfAddPrice, true, false, 5));


                    //是否是外带
                    taxJsonObject.put("pickup", isPack);
                    appendUnit(taxJsonObject);
                    if(!StringUtils.isBlank(productDescription)){
                        taxJsonObject.put("productDescription",productDescription);
                    }
                    appendSelectProduct(taxJsonObject);

                    String price = taxJsonObject.toString();
                    movedPendingDetail.column(BaseDbHelper.TAX_JSON).setValue(price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject taxJsonObject = new JSONObject();
                    taxJsonObject.put("tax", "");
                    taxJsonObject.put("amountOfNoTax",  "0");
                    taxJsonObject.put("amountOfAddPrice",  "0");

                    //是否是外带
                    taxJsonObject.put("pickup", isPack);
                    appendUnit(taxJsonObject);
                    if(!StringUtils.isBlank(productDescription)){
                        taxJsonObject.put("productDescription",productDescription);
                    }
                    appendSelectProduct(taxJsonObject);


                    String priceTax = taxJsonObject.toString();
                    movedPendingDetail.column(BaseDbHelper.TAX_JSON).setValue(priceTax);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Copies the scalar fields but shares taxList, tastesEntities, productUnitEntity and the
         * meal-set JSON with other. oldPrice, tastesName, must, mustType, relatedId,
         * deleteRelatedId, deleteNo and isPendingChangePrice are not assigned and keep their
         * defaults, so merged and copied lines lack them.
         */
        public Product(Product other) {
            this.itemNo = other.itemNo;
            this.id = other.id;
            this.name = other.name;
            this.name2 = other.name2;
            this.price = other.price;
            this.qty = other.qty;
            this.productUnitEntity = other.productUnitEntity;
            this.isPriceModified = other.isPriceModified;
            this.typeId = other.typeId;
            this.dbOrigPrice = other.dbOrigPrice;
            this.origPrice = other.origPrice;
            this.warehouseId = other.warehouseId;
            this.memberPrice = other.memberPrice;
            this.stockPrice = other.stockPrice;
            this.category = other.category;
            this.dateTime = other.dateTime;
            this.oid = other.oid;
            this.isDeleteAll = other.isDeleteAll;
            this.taxList = other.taxList;
            this.orderStatus = other.orderStatus;
            this.productStatus = other.productStatus;
            this.itemId = other.itemId;
            this.mealsetProductItemList = other.mealsetProductItemList;
            this.strMealsetProductItemList = other.strMealsetProductItemList;
            this.barcode = other.barcode;
            this.amountOfNoTax = other.amountOfNoTax;
            this.amountOfAddPrice = other.amountOfAddPrice;
            this.stockQty = other.stockQty;
            this.isPack = other.isPack;
            this.productsSpareField1 = other.productsSpareField1;

            this.mealset = other.mealset;
            this.tastes = other.tastes;
            this.tastesEntities = other.tastesEntities;
            this.specificationId = other.specificationId;

            this.productDescription = other.productDescription;
            this.code = other.code;
        }

        public Product() {
        }

        /**
         * Sets only qty, name, price and category. The last argument is stored as category, so its
         * value selects the line kind checked by isNormal, isRawMaterial, isMealSet and
         * isSubMealset.
         */
        public Product(double qty, String name, double price, long customerTasteCategory) {
            this.qty = qty;
            this.name = name;
            this.price = price;
            this.category = customerTasteCategory;
        }

        @Override
        public boolean equals(Object other) {
            // Matches on name, price within ZeroChecker's tolerance and equal tax lists; qty and
            // status are ignored. Hash codes are compared first and hashCode uses the exact price
            // bits, so prices whose bits differ are normally rejected before the tolerance test
            // runs. name must be non-null.
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            if (this.hashCode() != other.hashCode()) {
                return false;
            }
            if (!(other instanceof Product)) {
                return false;
            }
            Product lhs = (Product) other;
            if (!name.equals(lhs.name)) {
                return false;
            }
            if (!ZeroChecker.instance.isNearZero(price - lhs.price)) {
                return false;
            }
            if (!taxList.equals(lhs.taxList)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the name hash and the folded price bits with the 31 multiplier. Equal
            // prices give equal hashes, while 0.0 and -0.0 have different bits and so different
            // hashes.
            int result = 17;
            result = 31 * result + name.hashCode();
            final long priceHashCode = Double.doubleToLongBits(price);
            result = 31 * result + (int) (priceHashCode ^ (priceHashCode >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return getClass().getName() + "[" +
                    "id: " + id +
                    ", name: " + name +
                    ", qty: " + qty +
                    ", category: " + category +
                    "]";
        }
    }

    /**
     * 套餐属子性, 是Product的集合, 并且附带有各个套餐的订单状态
     */
    public static class MealSet implements Serializable {
        private final String name;
        private final ArrayList<Product> products;
        /**
         * 注意: 这个订单状态属于MealSet
         */
        private int orderStatus;

        /**
         * Copies the list but not the products, so summing quantities into a set changes the
         * Product objects it holds.
         */
        public MealSet(@NonNull String name, @NonNull Collection<Product> products, @NonNull int orderStatus) {
            this.name = name;
            this.products = new ArrayList<>(products);
            this.orderStatus = orderStatus;
        }


        /**
         * Returns 0 when equals holds, which already includes orderStatus, and 1 otherwise; it is
         * a match test only.
         */
        public static Comparator<MealSet> comparator = new Comparator<MealSet>() {
            @Override
            public int compare(MealSet lhs, MealSet rhs) {
                if (lhs.equals(rhs)) {
                    return 0;
                }
                return 1;
            }
        };

        //合并套餐时候使用的
        public static Comparator<MealSet> mealsetByProductStatuscomparator = new Comparator<MealSet>() {
            @Override
            public int compare(MealSet lhs, MealSet rhs) {
                if (lhs.equals(rhs) && lhs.orderStatus == rhs.orderStatus) {
                    return 0;
                }
                return 1;
            }
        };


        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            if (other.hashCode() != this.hashCode()) {
                return false;
            }
            if (!(other instanceof MealSet)) {
                return false;
            }
            MealSet lhs = (MealSet) other;
            if (!lhs.name.equals(name)) {
                return false;
            }
            if (!lhs.products.equals(this.products)) {
                return false;
            }
            if (lhs.orderStatus != this.orderStatus) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + name.hashCode();
            result = 31 * result + products.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return MealSet.class.getName() + "["
                    + "name:" + name + ", orderStatus: " + orderStatus + "]"
                    + "products: " + products.toString() + "]";
        }

        public String getName() {
            return name;
        }

        public ArrayList<Product> getProducts() {
            return products;
        }

        public int getOrderStatus() {
            return orderStatus;
        }
    }

    public PendingFullOrderDetail() {
    }

    public PendingFullOrderDetail(PendingFullOrderDetail other) {
        // Shallow: the lists and Header are new, but the Product and ModifyEntry objects are the
        // same ones as in other, unlike copy().
        this.header = new Header(other.header);
        this.baseProducts.addAll(other.baseProducts);
        this.modifyEntries.addAll(other.modifyEntries);
    }

    public PendingFullOrderDetail(PendingOrderDetail pendingOrderDetail) {
        // Every line of the source becomes a base line, and the result has no batches.
        this.header = new Header(pendingOrderDetail.header);
        this.baseProducts.addAll(pendingOrderDetail.products);
    }

    @Override
    public String toString() {
        return "PendingFullOrderDetail{" +
                "header=" + header +
                ", baseProducts=" + baseProducts +
                ", modifyEntries=" + modifyEntries +
                ", orderModifyEntry=" + orderModifyEntry +
                '}';
    }

    /**
     * 将结算信息中的前两种支付方式, 会员, 折扣和服务费写入订单头
     */
    public static PendingFullOrderDetail addPayToOrder(@NonNull PendingFullOrderDetail orderDetail,
                                                       @NonNull PosActivitySettementEntity detail) {
        // Only the first two pay items are written; a third or later one is ignored, and an empty
        // list leaves the pay fields as they were. Sub type ids come from nSpareField1 for pay
        // types 10007, 10009 and 10013, and from parsing sSpareField1 for 10014. Other types leave
        // the sub type id unchanged.
        if (orderDetail == null) return orderDetail;
        for (int i = 0; i < detail.payTypeList.size(); i++) {
            final PosActivityPayTypeItem posActivityPayTypeItem = detail.payTypeList.get(i);
            if (i == 0) {
                orderDetail.header.firstPayType = posActivityPayTypeItem.payTypeID;
                orderDetail.header.firstPayTypeName = posActivityPayTypeItem.name;
                orderDetail.header.firstPayValue = posActivityPayTypeItem.amount;
                if (posActivityPayTypeItem.payTypeID == 10009
                        || posActivityPayTypeItem.payTypeID == 10007
                        || posActivityPayTypeItem.payTypeID == 10013) {
                    orderDetail.header.firstSubTypeId = posActivityPayTypeItem.nSpareField1;
                } else if (posActivityPayTypeItem.payTypeID == 10014) {
                    orderDetail.header.firstSubTypeId = StringUtils.toLong(posActivityPayTypeItem.sSpareField1);
                }
            } else if (i == 1) {
                orderDetail.header.secondPayType = posActivityPayTypeItem.payTypeID;
                orderDetail.header.secondPayTypeName = posActivityPayTypeItem.name;
                orderDetail.header.secondPayValue = posActivityPayTypeItem.amount;
                if (posActivityPayTypeItem.payTypeID == 10009
                        || posActivityPayTypeItem.payTypeID == 10007
                        || posActivityPayTypeItem.payTypeID == 10013) {
                    orderDetail.header.secondSubTypeId = posActivityPayTypeItem.nSpareField1;
                } else if (posActivityPayTypeItem.payTypeID == 10014) {
                    orderDetail.header.secondSubTypeId = StringUtils.toLong(posActivityPayTypeItem.sSpareField1);
                }
            }
        }
        // partnerID changes only when a member is attached, while discount and serviceCharge are
        // always overwritten.
        if (detail.vipEntity != null)
            orderDetail.header.partnerID = detail.vipEntity.ID;
        orderDetail.header.discount = detail.discount;
        orderDetail.header.serviceCharge = detail.getAmountServiceCharge();
        return orderDetail;

    }

    /**
     * 判断两个商品是否相同: 名称相同且价格在6位小数内相等
     *
     * @param lhs 商品1
     * @param rhs 商品2
     * @return 判断结果
     */
    public static boolean isSameProduct(Product lhs, Product rhs) {
        // Unlike productComparator, this ignores attributes, the pack flag and the sign of qty.
        if (lhs == null || rhs == null) {
            return false;
        }
        return lhs.name.equals(rhs.name) &&
                DoubleUtils.isEqual(lhs.price, rhs.price, 6);
    }

    /**
     * 生成待加单订单明细
     *
     * @param products   购物车中的商品
     * @param orderType  订单类型
     */
    public static PendingFullOrderDetail createPendingOrder(ArrayList<PosActivityProductEntity> products, int orderType) {
        return createPendingOrder(products, orderType, null);
    }

    /**
     * 生成/加单到待挂单明细
     *
     * @param products   购物车中的商品
     * @param orderType  订单类型
     * @param detail     已有挂单
     */
    public static PendingFullOrderDetail createPendingOrder(ArrayList<PosActivityProductEntity> products, int orderType, PendingFullOrderDetail detail) {
        // When detail is given it is changed in place and returned: new lines go to its
        // baseProducts, not to a batch, and createTime, userId and shopId are overwritten.
        final PendingFullOrderDetail pendingFullOrderDetail = detail == null ? new PendingFullOrderDetail() : detail;
        pendingFullOrderDetail.header.createTime = new Date(System.currentTimeMillis());
        final PreferenceManager2 preference = new PreferenceManager2(RootApplication.getAppContext());
        final String shopID = preference.getShopId();
        final String userID = preference.getUserId();
        preference.close();
        // The stored ids must be numeric strings; Long.valueOf throws NumberFormatException
        // otherwise, including for null.
        pendingFullOrderDetail.header.userId = Long.valueOf(userID);
        pendingFullOrderDetail.header.shopId = Long.valueOf(shopID);
        pendingFullOrderDetail.header.transactionTypeId = 100001L;
        pendingFullOrderDetail.header.stockDirectionId = 300002L;
        // A negative orderType keeps the existing header value, which is 0 for a new order.
        if (orderType >= 0) {
            pendingFullOrderDetail.header.orderType = orderType;
        }
        for (PosActivityProductEntity productEntity : products) {
            final PendingFullOrderDetail.Product product = new PendingFullOrderDetail.Product();
            // A promotion on the cart line is removed and its amounts are recalculated first, so
            // the cart entity itself is changed before its values are read.
            if (productEntity.getPosActivityProductPromotionEntity() != null) {
                productEntity.removeProductPromotionEntity();
                productEntity.calculationValueAmount();
            }
            product.id = productEntity.ID;//商品主键
            product.dateTime = productEntity.getDateTime();
            product.itemNo = productEntity.getsItemNo();
            product.oid = productEntity.getOid();
            product.isDeleteAll = productEntity.isDeleteAll();
            product.qty = productEntity.getSalesVolumes();
            product.productUnitEntity = productEntity
                    .getProductUnitEntity();
            product.isPack = productEntity.isPack();
            product.isPendingChangePrice = productEntity.isPendingChangePrice();

            String productName = productEntity.name;
            double productTasteAmount = 0;
            // Except for orderType 7, attribute choices are folded into the line: their names are
            // appended in brackets and the surcharge is added to both price and memberPrice. For
            // example, Tea at 10 with a surcharge of 2 becomes Tea[names] at 12. For orderType 7
            // the name and price stay bare, and tastesEntities keeps the choices instead.
            if (pendingFullOrderDetail.header.orderType != 7) {
                ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities = productEntity
                        .getProductAttributeRuleEntities();

                if (productAttributeRuleEntities.size() != 0) {
                    productName += '['
                            + ProductAttributeRuleEntity.getNames(null,
                            productAttributeRuleEntities)
                            .toString() + ']';
                }
                final AttributePriceRuleSetting attributePriceRuleSetting = new ShopProvider()
                        .create(new ShopProvider.ProviderKey())
                        .build();
                productTasteAmount = ProductAttribute.calculationValue(productEntity.getSalesPrice(), productAttributeRuleEntities, attributePriceRuleSetting);
            }
            if (pendingFullOrderDetail.header.orderType == 7) {
                product.tastesEntities = productEntity.getProductAttributeRuleEntities();
            }

            product.price = productEntity.getSalesPrice();
            product.price += productTasteAmount;
            product.name = productName;
            product.code = productEntity.code;
            product.name2 = productEntity.name2;
            product.typeId = productEntity.typeID;
            product.must = productEntity.getMust();
            product.mustType = productEntity.getMustType();
            product.relatedId = productEntity.getRelatedId();
            product.deleteRelatedId = productEntity.getDeleteRelatedId();
            product.deleteNo = productEntity.getDeleteNo();
            product.memberPrice = productEntity.getMemberPrice();
            product.memberPrice += productTasteAmount;

            product.category = productEntity.getCategory();
            product.itemId = productEntity.getScanorderItemId();
            // Positive quantities get ORDER_STATE_EDIT_COMPLETE, and zero or negative ones get
            // ORDER_STATE_ORDER_COMPLETE. A sale and a return therefore differ in status as well
            // as sign, and never combine under either merge type.
            product.orderStatus = productEntity.getSalesVolumes() > 0 ? ORDER_STATE_EDIT_COMPLETE : ORDER_STATE_ORDER_COMPLETE;
            // Without a tax list the line keeps its empty taxList and zero amounts, and fillRow
            // takes the no-tax branch.
            if (productEntity.getTaxList() != null) {
                product.taxList = new ArrayList<>(productEntity.getTaxList());
                product.amountOfAddPrice = productEntity.getTaxValueOfAddPrice();
                product.amountOfNoTax = productEntity.getAmountOfNoTax();
            }
            // 套餐(父) 中携带的子商品数据
            if (product.category == 2 && productEntity.getMealsetProductItemList() != null) {
                product.mealsetProductItemList = productEntity.getMealsetProductItemList();
                product.strMealsetProductItemList = productEntity.getStrMealsetProductNameList();
            }
            product.specificationId = productEntity.getSpecificationId();
            product.productDescription = productEntity.getProductDescription();
            pendingFullOrderDetail.baseProducts.add(product);


        }

        return pendingFullOrderDetail;

    }
}
