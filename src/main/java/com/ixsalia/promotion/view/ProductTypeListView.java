/*
 * Receives loaded product types; ProductTypePromotionActivity appends them to its list.
 */
package com.ixsalia.promotion.view;

import com.ixsalia.db.entity.ProductTypeEntity;

import java.util.List;

/**
 * 商品类别列表视图
 */
public interface ProductTypeListView {
    void setProductTypes(List<ProductTypeEntity> types);
}
