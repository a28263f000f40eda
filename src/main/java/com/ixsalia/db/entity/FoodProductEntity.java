package com.ixsalia.db.entity;

import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.schema.ProductAttributeRuleDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A meal set (product category 2). Its items are kept as the product row stores them
 * (sSpareField3): a JSON array of groups, each with its "products" (nProductID, sProductName,
 * nProductType, quantity). The items a customer picks replace them for one sale.
 */
public class FoodProductEntity extends ProductEntity {
    private final String productItemString;
    private ArrayList<ProductEntity> productListOfMealSet;

    public FoodProductEntity(long id, String name, String name2, double price, int status, long typeID,
                             double memberPrice, String productItemString) {
        super(id, name, name2, price, 0.0, status, typeID, "", memberPrice, "", 2, 0.0);
        this.productItemString = productItemString;
    }

    /** The meal set's groups as stored. */
    public String getProductItemString() {
        return productItemString;
    }

    /** Starts a new pick: the items picked before are dropped. */
    public void beginAppendProductItem() {
        productListOfMealSet = new ArrayList<>();
    }

    public void setProductListOfMealSet(ArrayList<ProductSelection> groups, ArrayList<ProductEntity> items) {
        productListOfMealSet = items;
    }

    /** The items picked, else every item of the stored groups (a meal set with nothing to choose). */
    public ArrayList<ProductEntity> getProductListOfMealSet() {
        if (productListOfMealSet != null) {
            return productListOfMealSet;
        }
        ArrayList<ProductEntity> items = new ArrayList<>();
        try {
            JSONArray groups = new JSONArray(productItemString);
            for (int i = 0; i < groups.length(); i++) {
                JSONArray products = groups.getJSONObject(i).optJSONArray("products");
                for (int j = 0; products != null && j < products.length(); j++) {
                    JSONObject p = products.getJSONObject(j);
                    items.add(new ProductEntity(p.getLong("nProductID"), p.optString("sProductName"), "",
                            p.optDouble("quantity", 1.0), STATUS_NORMAL, p.optLong("nProductType")));
                }
            }
        } catch (JSONException | NullPointerException e) {
            return null;
        }
        return items;
    }

    /** The items of this sale in the stored form: one group holding them. */
    public String getProductItemListTemporary() {
        ArrayList<ProductEntity> items = getProductListOfMealSet();
        if (items == null) {
            return productItemString;
        }
        JSONArray products = new JSONArray();
        try {
            for (ProductEntity item : items) {
                products.put(new JSONObject().put("nProductID", item.getID()).put("sProductName", item.name)
                        .put("nProductType", item.getTypeID()).put("quantity", item.quantity));
            }
            return new JSONArray().put(new JSONObject().put("products", products)).toString();
        } catch (JSONException e) {
            return productItemString;
        }
    }

    /** Ends the pick: the items picked, in the stored form. */
    public String endProductItemListString() {
        return getProductItemListTemporary();
    }

    /** The names of the items of this sale, comma-separated. */
    public String getMealsetProductNameList() {
        ArrayList<ProductEntity> items = getProductListOfMealSet();
        StringBuilder names = new StringBuilder();
        for (int i = 0; items != null && i < items.size(); i++) {
            if (i > 0) names.append(',');
            names.append(items.get(i).name);
        }
        return names.toString();
    }

    /**
     * The groups to pick this meal set's items from, each product with its attribute groups and
     * whether one of them must be chosen; null when there is nothing to pick (every group takes
     * all of its products and none asks for an attribute), empty when the meal set has no items.
     */
    public ArrayList<ProductSelection> obtProductItemOfMealSet(ChargeRecordDb products, ProductAttributeRuleDao rules) {
        ArrayList<ProductSelection> selections = new ArrayList<>();
        boolean choice = false;
        try {
            JSONArray groups = new JSONArray(productItemString == null || productItemString.isEmpty() ? "[]" : productItemString);
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                JSONArray items = group.optJSONArray("products");
                int n = items == null ? 0 : items.length();
                if (n == 0) continue;
                long[] ids = new long[n];
                String[] names = new String[n];
                long[] types = new long[n];
                String[] attributes = new String[n];
                boolean[] mandatory = new boolean[n];
                for (int j = 0; j < n; j++) {
                    JSONObject item = items.getJSONObject(j);
                    ids[j] = item.getLong("nProductID");
                    names[j] = item.optString("sProductName");
                    types[j] = item.optLong("nProductType");
                    attributes[j] = products.getAttributeGroupIds(String.valueOf(ids[j]));
                    mandatory[j] = attributes[j] != null && !attributes[j].isEmpty()
                            && !rules.mapGroupsWithRules(attributes[j]).isEmpty();
                    choice |= mandatory[j];
                }
                int selectCount = group.optInt("selectCount", n);
                choice |= selectCount < n;
                selections.add(new ProductSelection(ids, names, types, selectCount, attributes, mandatory));
            }
        } catch (JSONException e) {
            return selections;
        }
        return choice || selections.isEmpty() ? selections : null;
    }
}
