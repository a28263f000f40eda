/*
 * Holds one product's fields as nullable strings and flags, plus a unit ID and a list of
 * specification entities. It gives value-style equals, hashCode and toString over all twelve
 * stored properties, so instances compare by content and can serve as hash keys.
 */
package com.ixsalia.product

import com.ixsalia.db.entity.ProductEntity

class ProductInfo
@JvmOverloads constructor(
    //商品ID
    val productId: String?,
    //商品名称
    val productName: String?,
    //商品类别ID
    val typeId: String?,
    //商品单价
    val price: String?,
    //商品在库存量
    val qty: String?,
    //商品条码
    val code: String?,
    //是否允许称重
    val allowWeight: Boolean?,
    //会员价
    val memberPrice: String?,
    main_product_uid: String?,
    //是否参与核销
    val hasWriteOff: Boolean?,
    //单位
    val unitId: Long,
    //商品规格列表
    val specificationEntities: ArrayList<ProductEntity>?
) {
    // main_product_uid is a plain constructor parameter, not a property. Its value survives only
    // here, under the name productName2, and takes part in equality, hashing and toString.
    val productName2: String? = main_product_uid


    // Compares all twelve properties with ==, which treats two nulls as equal.
    // specificationEntities is compared as a list, element by element and in order.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductInfo) return false

        if (productId != other.productId) return false
        if (productName != other.productName) return false
        if (typeId != other.typeId) return false
        if (price != other.price) return false
        if (qty != other.qty) return false
        if (code != other.code) return false
        if (allowWeight != other.allowWeight) return false
        if (memberPrice != other.memberPrice) return false
        if (productName2 != other.productName2) return false
        if (hasWriteOff != other.hasWriteOff) return false
        if (unitId != other.unitId) return false
        if (specificationEntities != other.specificationEntities) return false

        return true
    }

    // Folds the same twelve properties as equals with multiplier 31, counting null as 0, so equal
    // objects always hash equally. For example, with every nullable field null and unitId 0, the
    // result is 0.
    override fun hashCode(): Int {
        var result = productId?.hashCode() ?: 0
        result = 31 * result + (productName?.hashCode() ?: 0)
        result = 31 * result + (typeId?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (qty?.hashCode() ?: 0)
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (allowWeight?.hashCode() ?: 0)
        result = 31 * result + (memberPrice?.hashCode() ?: 0)
        result = 31 * result + (productName2?.hashCode() ?: 0)
        result = 31 * result + (hasWriteOff?.hashCode() ?: 0)
        result = 31 * result + unitId.hashCode()
        result = 31 * result + (specificationEntities?.hashCode() ?: 0)
        return result
    }

    // Labels differ from the property names: the class prints as ProductInfoEntity, allowWeight as
    // isAllowWeight and hasWriteOff as hasWriteOffOfEquityPlatform.
    override fun toString(): String {
        return "ProductInfoEntity(productID=$productId, productName=$productName, typeID=$typeId, price=$price, qty=$qty, code=$code, isAllowWeight=$allowWeight, memberPrice=$memberPrice, productName2=$productName2, hasWriteOffOfEquityPlatform=$hasWriteOff, unitID=$unitId, specificationEntities=$specificationEntities)"
    }


}
