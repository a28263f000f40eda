/*
 * Converts a list of product types into another list of product types.
 */
package com.ixsalia.promotion.datasource2;

import com.ixsalia.db.entity.ProductTypeEntity;

import java.util.List;

/**
 * 获取产品分类的数据源
 */

public interface ProductTypeConverter {

    List<ProductTypeEntity> convertProductTypes(List<ProductTypeEntity> list);
}
