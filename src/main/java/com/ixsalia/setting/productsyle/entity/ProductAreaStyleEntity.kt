package com.ixsalia.setting.productsyle.entity

/**
 * 设置产品品项在零售页面的样式界面，品项区域样式的实体类
 */
data class ProductAreaStyleEntity(
    /**
     * 展示样式
     */
    var queryProductType: Int,

    /**
     * 排序方式
     */
    var productSortIndex: Int,

    /**
     * 是否展示品项图
     */
    var isShowProductImage: Boolean,

    /**
     * 是否展示品项会员价
     */
    var isShowProductVipPrice: Boolean,


    /**
     * 品项文字大小
     */
    var productTextSize: String,

    /**
     * 品项款式文字大小
     */
    var productTypeTextSize: String,

    /**
     * 品项价格文字大小
     */
    var productPriceTextSize: String,

    /**
     * 大类只展示行数
     */
    var firstCategoryLines: Int,

    /**
     * 大类文字超出行数展示
     */
    var productNumberLines: String
) {
    /** A copy with the same values (the settings page edits a copy and compares it with the stored one). */
    fun copy(): ProductAreaStyleEntity = copy(queryProductType = queryProductType)
}
