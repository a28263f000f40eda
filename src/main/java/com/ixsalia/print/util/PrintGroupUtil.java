/*
 * Splits order items into print groups keyed by product type name, looking each type id up through
 * a ProductModel that every public method opens, uses and closes itself. Four entry points take
 * different item shapes: pending-order products, map rows, activity products and pending item
 * lists. Each skips items whose type id is in excludeIDs and puts each member of a category 2
 * parent in a group after one copy of that parent. Groups keep the order in which their type first
 * appears. If the model cannot be opened the result is empty; an exception while grouping keeps
 * the groups built before it.
 */
package com.ixsalia.print.util;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.entity.MealSetProductEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.pos.model.orders.PendingOrderDetail;
import com.ixsalia.product.models.ProductModel;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class PrintGroupUtil {
    /**
     * Hands the order's product list to groupItemsInto, starting from an empty type name.
     */
    public static LinkedHashMap<String, ArrayList<PendingFullOrderDetail.Product>> groupPendingOrder(
            PendingOrderDetail pendingOrderDetail,
            List<Long> excludeIDs,
            boolean multipleOrderTosaleCategory) {
        LinkedHashMap<String, ArrayList<PendingFullOrderDetail.Product>> result = new LinkedHashMap<>();
        ProductModel productModel = null;
        try {
            productModel = new ProductModel(RootApplication.getInstance2());
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            groupItemsInto(result, productModel, "", pendingOrderDetail.products, excludeIDs, multipleOrderTosaleCategory);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the model whether grouping finished or threw; a
                // close failure is only printed.
                productModel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Runs the same grouping as groupItemsInto over map rows: nProductType holds the type id as a
     * String and nFoodCategory holds the category.
     */
    public static LinkedHashMap<String, ArrayList<HashMap<String, Object>>> groupHashMapProducts(ArrayList<HashMap<String, Object>> orderHashMaps,
                                                                                                 List<Long> excludeIDs) {
        ArrayList<HashMap<String, Object>> orderItems = CommonUtil.copyList(orderHashMaps);
        LinkedHashMap<String, ArrayList<HashMap<String, Object>>> result = new LinkedHashMap<>();
        ProductModel productModel = null;
        try {
            productModel = new ProductModel(RootApplication.getInstance2());
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        HashMap<String, Object> setCategory = null;
        Set<String> addedParents = null;
        try {
            for (HashMap<String, Object> orderProduct : orderItems) {
                // A non-String nProductType throws ClassCastException here, so the catch below
                // returns only the groups built before this row.
                if (excludeIDs.contains(StringUtils.toLong((String) orderProduct.get("nProductType")))) {
                    continue;
                }
                // A row with no nFoodCategory throws here and also stops the loop at this row.
                String foodCategoryStr = orderProduct.get("nFoodCategory").toString();
                int foodCategory = StringUtils.toInt(foodCategoryStr);
                // A category 2 row becomes the parent of the rows after it and starts a fresh
                // record of the groups it went into. Category 0 drops the parent. Any other
                // category keeps it.
                if (2 == foodCategory) {
                    setCategory = orderProduct;
                    addedParents = new HashSet<>();
                } else if (foodCategory == 0) {
                    setCategory = null;
                    addedParents = null;
                }
                // Only categories 0 and 3 are grouped, so a parent row appears only in front of
                // its members.
                if (foodCategory != 0 && 3 != foodCategory) {
                    continue;
                }
                ProductTypeEntity productTypeEntity = productModel.getProductTypeById(StringUtils.toLong((String) orderProduct.get("nProductType")));
                // A type id with no entity falls under the empty name, so all unknown types share
                // one group.
                String productTypeName = productTypeEntity != null ? productTypeEntity.name : "";
                if (!result.containsKey(productTypeName)) {
                    result.put(productTypeName, new ArrayList<>());
                }
                // The parent goes once before the members of each type group that holds one of
                // the set's members.
                if (setCategory != null && addedParents != null && !addedParents.contains(productTypeName)) {
                    // a set member is preceded by its set in the group
                    result.get(productTypeName).add(setCategory);
                    addedParents.add(productTypeName);
                }
                result.get(productTypeName).add(orderProduct);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                productModel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike the other methods, this one takes each category 2 MealSetProductEntity's members from
     * the set itself rather than from the rows that follow it.
     */
    public static LinkedHashMap<String, ArrayList<PosActivityProductEntity>> groupActivityProducts(ArrayList<PosActivityProductEntity> originProducts,
                                                                                                   List<Long> excludeIDs) {
        // The clone is shallow: the loop walks its own list, but groups receive the same product
        // objects.
        ArrayList<PosActivityProductEntity> currentProducts = (ArrayList<PosActivityProductEntity>) originProducts.clone();
        LinkedHashMap<String, ArrayList<PosActivityProductEntity>> result = new LinkedHashMap<>();
        ProductModel productModel = null;
        try {
            productModel = new ProductModel(RootApplication.getInstance2());
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            for (PosActivityProductEntity product : currentProducts) {
                if (excludeIDs.contains(product.getTypeID())) {
                    continue;
                }
                int foodCategory = product.getCategory();
                // a meal set is split into its sub products, grouped by their own type
                if (2 == foodCategory && product instanceof MealSetProductEntity) {
                    ProductEntity lastProduct = null;
                    Set<String> addedParents = new HashSet<>();
                    for (ProductEntity subProduct : ((MealSetProductEntity) product).getMealSetEntity().getProductListOfMealSet()) {
                        if (excludeIDs.contains(subProduct.getTypeID())) {
                            continue;
                        }
                        ProductTypeEntity productTypeEntity = productModel.getProductTypeById(subProduct.getTypeID());
                        String productTypeName = productTypeEntity != null ? productTypeEntity.name : "";
                        lastProduct = new ProductEntity(subProduct);
                        lastProduct.setQuantity(product.quantity);
                        if (!result.containsKey(productTypeName)) {
                            result.put(productTypeName, new ArrayList<>());
                        }
                        // the set itself is added once to each type group holding one of its members
                        if (!addedParents.contains(productTypeName)) {
                            PosActivityProductEntity aParent = new PosActivityProductEntity(product);
                            aParent.setProductAttributeRuleEntities(product.getProductAttributeRuleEntities());
                            result.get(productTypeName).add(aParent);
                            addedParents.add(productTypeName);
                        }
                        PosActivityProductEntity aChild = new PosActivityProductEntity(lastProduct);
                        aChild.setProductAttributeRuleEntities(lastProduct.getAttributeRuleEntities());
                        result.get(productTypeName).add(aChild);
                    }
                }
                // A category 2 product stops here after its members were added, so it shows up
                // only as the copies made above.
                if (foodCategory != 0 && 3 != foodCategory) {
                    continue;
                }
                ProductTypeEntity productTypeEntity = productModel.getProductTypeById(product.getTypeID());
                String productTypeName = productTypeEntity != null ? productTypeEntity.name : "";
                if (!result.containsKey(productTypeName)) {
                    result.put(productTypeName, new ArrayList<>());
                }
                // The original object is added here, not a copy.
                result.get(productTypeName).add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                productModel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Groups a list of pending products with no parent state carried in from outside. The result
     * is empty if the model cannot be opened.
     */
    public static LinkedHashMap<String, ArrayList<PendingFullOrderDetail.Product>> groupPendingItems(ArrayList<PendingFullOrderDetail.Product> originProducts,
                                                                                                     List<Long> excludeIDs) {
        LinkedHashMap<String, ArrayList<PendingFullOrderDetail.Product>> result = new LinkedHashMap<>();
        ProductModel productModel = null;
        try {
            productModel = new ProductModel(RootApplication.getInstance2());
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            groupItems(result, productModel, "", originProducts, excludeIDs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                productModel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Calls groupItemsInto with the flag set to false.
     */
    private static String groupItems(LinkedHashMap<String, ArrayList<PendingFullOrderDetail.Product>> result, ProductModel productModel, String productTypeName,
                                     ArrayList<PendingFullOrderDetail.Product> originProducts, List<Long> excludeIDs) {
        return groupItemsInto(result, productModel, productTypeName, originProducts, excludeIDs, false);
    }

    /**
     * Example with types Drinks, Hot and Cold: A(0, Drinks), S(2), M1(3, Hot), M2(3, Cold), M3(3,
     * Hot), B(0, Hot) gives Drinks [A], Hot [S, M1, M3, B] and Cold [S, M2]. A category 3 item
     * seen before any category 2 item is grouped with no parent.
     */
    private static String groupItemsInto(LinkedHashMap<String, ArrayList<PendingFullOrderDetail.Product>> result, ProductModel productModel, String productTypeName,
                                         ArrayList<PendingFullOrderDetail.Product> originProducts, List<Long> excludeIDs,
                                         boolean multipleOrderTosaleCategory) {
        PendingFullOrderDetail.Product setCategory = null;
        Set<String> addedParents = null;
        // The parent and its record of groups carry over from one iteration to the next, so they
        // tie each parent to the items that follow it until the next category 0 or 2 item.
        for (PendingFullOrderDetail.Product orderProduct : originProducts) {
            if (excludeIDs.contains(orderProduct.typeId)) {
                continue;
            }
            long foodCategory = orderProduct.category;
            if (2L == foodCategory) {
                setCategory = orderProduct;
                addedParents = new HashSet<>();
            } else if (0L == foodCategory) {
                setCategory = null;
                addedParents = null;
            }
            if (0L != foodCategory && 3L != foodCategory) {
                continue;
            }
            ProductTypeEntity productTypeEntity = productModel.getProductTypeById(orderProduct.typeId);
            productTypeName = productTypeEntity != null ? productTypeEntity.name : "";
            if (!result.containsKey(productTypeName)) {
                result.put(productTypeName, new ArrayList<>());
            }
            if (setCategory != null && addedParents != null && !addedParents.contains(productTypeName)) {
                // the set is added once to each type group holding one of its members
                result.get(productTypeName).add(setCategory);
                addedParents.add(productTypeName);
            }
            result.get(productTypeName).add(orderProduct);
        }
        // Returns the type name of the last grouped item, or the passed-in name if no item was
        // grouped.
        return productTypeName;
    }
}
