package app.pos.order

import com.ixsalia.entity.ProductPromotionRecordEntity

//订单的统计数
data class SumOrderEntity(
        var totalServiceChargeTax: Double = 0.0,
        var totalChargeTax: Double = 0.0,
        var isFirstRecord: Boolean = true,
        var isWriteDiscountAmount: Boolean = true,
        var categoryDiscountNotSame: Boolean = true,
        var totalAverageDiscountAmount: Double = 0.0,
        var totalAverageOrderDiscountAmount: Double = 0.0,
        var averageDiscountAmount: Double = 0.0,
        var averageOrderDiscountAmount: Double = 0.0,
        val productPromotionRecordEntityList: ArrayList<ProductPromotionRecordEntity> = ArrayList<ProductPromotionRecordEntity>()
)
