/*
 * Resolves product types through ProductTypeDao, opening and closing the DAO within the one call.
 * An empty input list loads every type. A non-empty list is passed as the filter to
 * queryProductTypesFiltered. The returned list comes from the DAO, not from the caller's list.
 */
package com.ixsalia.promotion.datasource;

import android.content.Context;

import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.promotion.datasource2.ProductTypeConverter;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeDataSource implements ProductTypeConverter {

    private Context context;

    public ProductTypeDataSource(Context context) {
        this.context = context;
    }

    @Override
    public List<ProductTypeEntity> convertProductTypes(List<ProductTypeEntity> productTypes) {
        ProductTypeDao productTypeDao = new ProductTypeDao(context);
        ArrayList<ProductTypeEntity> tempProductTypes;
        if (productTypes.isEmpty()) {
            tempProductTypes = productTypeDao.loadProductTypes(true, true);
        } else {
            tempProductTypes = productTypeDao.queryProductTypesFiltered(true, true, productTypes, false);
        }
        productTypeDao.close();
        return tempProductTypes;
    }
}
