package com.ixsalia.product.models;

import android.content.Context;

import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.entity.ProductTypeEntity;

import java.util.ArrayList;
import java.util.HashMap;

/** The shop's product types (all of them, in list order) as rows of "_id" and "sFieldName", read through ProductTypeDao. */
public class ProductTypeModel {
    private final ProductTypeDao dao;

    public ProductTypeModel(Context context) {
        dao = new ProductTypeDao(context);
    }

    public ArrayList<HashMap<String, String>> getProductTypes() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (ProductTypeEntity type : dao.loadProductTypes(true, true)) {
            HashMap<String, String> row = new HashMap<>();
            row.put("_id", String.valueOf(type.ID));
            row.put("sFieldName", type.name);
            rows.add(row);
        }
        return rows;
    }

    public void close() {
        dao.close();
    }
}
