package com.ixsalia.product.models;

import com.ixsalia.db.entity.AttributePriceRuleSetting;

/**
 * The order line of a food product (ProductOrderItem.transformation): a ProductOrderItem that also
 * carries the product's item string and, for a meal set, the names of its products.
 */
public class PayTypeItemLayout extends ProductOrderItem {
	private final String productItemString;
	private final String mealsetProductNameList;

	public PayTypeItemLayout(long productId, String productName, long productStatus, double salePrice, long productType,
			double stockQty, String productItemString, int nFoodCategory, AttributePriceRuleSetting setting, int orderStatus,
			String mealsetProductNameList) {
		super(productId, productName, productStatus, salePrice, productType, stockQty, 0, nFoodCategory, setting, orderStatus);
		this.productItemString = productItemString;
		this.mealsetProductNameList = mealsetProductNameList;
	}
}
