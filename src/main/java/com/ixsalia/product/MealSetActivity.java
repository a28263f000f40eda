/*
 * Reuses ProductList's screen with its own title and lists only the products that ChargeRecordDb
 * returns as FoodProductEntity instances.
 */
package com.ixsalia.product;

import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.diamond.R;

/** 套餐设置（设置 → 商品）：本店的套餐（nFoodCategory 2），每行名称与售价。 */
public class MealSetActivity extends ProductList {

    @Override
    protected int getTitleRes() {
        return R.string.pos_setting_product_mealset;
    }

    @Override
    protected boolean isListed(ProductEntity product) {
        return product instanceof FoodProductEntity;
    }
}
