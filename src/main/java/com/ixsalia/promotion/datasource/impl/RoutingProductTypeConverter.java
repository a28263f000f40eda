/*
 * Product type converter that waits until the first conversion to build a ProductTypeDataSource,
 * then forwards every call to that same instance.
 */
package com.ixsalia.promotion.datasource.impl;

import android.content.Context;

import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.promotion.datasource.ProductTypeDataSource;
import com.ixsalia.promotion.datasource2.ProductTypeConverter;

import java.util.List;

/**
 * 首次使用时才创建实现的产品分类数据源
 */

public class RoutingProductTypeConverter implements ProductTypeConverter {
    private ProductTypeConverter converter;
    private Context context;

    public RoutingProductTypeConverter(Context context) {
        this.context = context;
    }

    public ProductTypeConverter resolveConverter() {
        // Created once and cached, using the Context passed to the constructor.
        if (converter == null) {
            converter = new ProductTypeDataSource(context);
        }
        return converter;
    }

    @Override
    public List<ProductTypeEntity> convertProductTypes(List<ProductTypeEntity> list) {
        return resolveConverter().convertProductTypes(list);
    }
}
