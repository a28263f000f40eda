/*
 * Converts a weight in kilograms into the unit selected by a unit code, and gives a display label
 * for the current scale unit. The known codes are built on every call by appending a fixed suffix
 * to the ID prefix from preferences. Any other code falls back to the factor from
 * ScaleConnectionModel.
 */
package com.ixsalia.main.scale

import com.ixsalia.basic.RootApplication
import com.ixsalia.util.StringUtils
import com.ixsalia.util.helpers.NumberFormatter

object WeightConverter {
    /**
     * 按计量单位换算重量
     * @param weight 原始重量（千克）
     * @param code 计量单位编码
     * @return 换算后的重量
     */
    fun convertWeight(weight: Double, code: Long): Double {
        val db = RootApplication.getIxsaliaPreferenceManager()
        val defaultNationalCode = db.getIdPrefix()

        // Each known branch multiplies by 1000 to get grams, then divides by the grams in one
        // target unit. The value is formatted and parsed back, so the result carries the
        // formatter's rounding. Example: 1.5 kg with the 254002 suffix gives 1000*1.5/500 = 3.0.
        return when (code) {
            StringUtils.toLong(defaultNationalCode + "254001") -> {
                // 千克
                 weight
            }
            StringUtils.toLong(defaultNationalCode + "254002") -> {
                // 斤(市)
                 StringUtils.toDouble(NumberFormatter.formatValueGrouped(1000.0f * weight / 500, false, false))
            }
            StringUtils.toLong(defaultNationalCode + "254003") -> {
                // 两(市)
               StringUtils.toDouble( NumberFormatter.formatValueGrouped(1000.0f * weight / 50, false, false))
            }
            StringUtils.toLong(defaultNationalCode + "254004") -> {
                // 克  (1000*1)
                StringUtils.toDouble( NumberFormatter.formatValueGrouped(1000.0f * weight / 1, false, false))
            }
            StringUtils.toLong(defaultNationalCode + "254004") -> {
                // 克  (1000*1)
               StringUtils.toDouble( NumberFormatter.formatValueGrouped(1000.0f * weight / 1, false, false))
            }
            StringUtils.toLong(defaultNationalCode + "254005") -> {
                // 磅
                StringUtils.toDouble( NumberFormatter.formatValueGrouped(1000.0f * weight / 453.59, false, false))
            }
            else -> {
                // 按当前单位系数换算
                weight * ScaleConnectionModel.getWeightUnit().toDouble()
            }
        }
    }

    /**
     * 获取转换后的单位显示名称
     */
    val unitLabel: String
        get() {
            // Only a factor of exactly 1.0 is labelled kg; any other factor is labelled 斤.
            val unitWeight = ScaleConnectionModel.getWeightUnit()
            return if (unitWeight == 1.0) "kg" else "斤"
        }
}
