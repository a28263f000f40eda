/*
 * Holds one ordered product from a scan order and builds display strings from it: time, taste
 * names, unit price with tastes and line subtotal. The money getters fetch the shop's attribute
 * setting on every read. They pass the base price, the taste rules and that setting to
 * ProductAttribute.calculationValue, then add the result to price before formatting.
 */
package com.ixsalia.entity

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.ProductAttribute
import com.ixsalia.db.entity.ProductAttributeRuleEntity
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.db.usecase.GetAttributeSettingUseCase
import com.ixsalia.util.DateUtils
import com.ixsalia.util.helpers.NumberFormatter
import com.squareup.moshi.Json

data class NewScanOrderInfoProductEntity(
    val operationTime: Long,
    @Json(name = "id") val id: Long,
    @Json(name = "name") val name: String,
    @Json(name = "category") val category: Int,
    @Json(name = "price") val price: Double,
    @Json(name = "memberPrice") val memberPrice: Double,
    @Json(name = "selectMealset") val selectMealset: Boolean,
    @Json(name = "mealset") val mealset: String,
    @Json(name = "mealsetNames") val mealsetNames: String,
    @Json(name = "typeid") val typeid: Long,
    @Json(name = "notDishware") val notDishware: Int,
    @Json(name = "weight") val weight: Double,
    @Json(name = "status") val status: Long,
    @Json(name = "takeawayProductStatus") val takeawayProductStatus: Int,
    @Json(name = "quantity") val quantity: Double,
    @Json(name = "productUnit") val productUnit: ProductUnitEntity,
    @Json(name = "flag") val flag: String,
    @Json(name = "tastesEntities") val tastesEntities: ArrayList<ProductAttributeRuleEntity>
) {

    /**
     * Recomputed on each read; the epoch value is passed as a string together with the application
     * context.
     */
    val formattedTime: String
        get() = DateUtils.getDisplayTime(operationTime.toString(), RootApplication.getApplication())

    val subtotal: String
        get() {
            // category 3 products always count as zero
            if (category == 3) {
                return NumberFormatter.formatDouble(0.0)
            } else {
                // Runs on every access, and nothing is cached between reads.
                val shopHolder = GetAttributeSettingUseCase().execute(GetAttributeSettingUseCase.RequestValues())
                val setting = shopHolder.shop
                val totalTasteValue = ProductAttribute.calculationValue(price, tastesEntities, setting)
                // Example: price 10, tastes adding 2 and quantity 3 give 3 × (10 + 2) = 36 before
                // formatting.
                return NumberFormatter.formatDouble(quantity * (price + totalTasteValue))
            }
        }

    /**
     * Passes null as the first argument and returns the string form of the result.
     */
    val tasteNames: String
        get() = ProductAttributeRuleEntity.getNames(null, tastesEntities).toString()

    val displayName: String
        get() = name

    val priceWithTastes: String
        get() {
            val shopHolder = GetAttributeSettingUseCase().execute(GetAttributeSettingUseCase.RequestValues())
            val setting = shopHolder.shop
            val totalTasteValue = ProductAttribute.calculationValue(price, tastesEntities, setting)
            // Same sum as subtotal, but with no quantity factor and no category 3 zero rule: price
            // 10 with tastes adding 2 gives 12.
            return NumberFormatter.formatDouble(price + totalTasteValue)
        }

    val quantityText: String
        get() = quantity.toString()
}
