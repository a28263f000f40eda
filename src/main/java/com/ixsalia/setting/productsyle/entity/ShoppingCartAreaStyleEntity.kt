package com.ixsalia.setting.productsyle.entity

/**
 * 设置产品品项在零售页面的样式界面，购物车区域样式的实体类
 */
data class ShoppingCartAreaStyleEntity(
    /**
     * 是否开启零售搜索品项
     */
    var isOpenRetailQueryProduct: Boolean,

    /**
     * 相同品项分别展示
     */
    var isSameProductBranchDisplay: Boolean,

    /**
     * 购物车品项文字大小
     */
    var productNameTextSize: String
) {
    /** A copy with the same values (the settings page edits a copy and compares it with the stored one). */
    fun copy(): ShoppingCartAreaStyleEntity = copy(isOpenRetailQueryProduct = isOpenRetailQueryProduct)
}
