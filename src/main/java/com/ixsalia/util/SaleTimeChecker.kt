/*
 * Decides whether product categories are sellable now, from limit entries that pair a category ID
 * with allowed days and daily time windows. isWithinSaleTime does the check, and the three list
 * methods apply the same rule per category: it is blocked only when some entry with its ID fails,
 * so a category without entries is always sellable.
 */
package com.ixsalia.util

import android.util.Log
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.db.entity.ProductTypeEntity
import com.ixsalia.db.util.CalendarUtil
import com.ixsalia.product.SaleDateLimitEntity
import java.util.Calendar

/**
 * 可售时间校验器
 *
 * 检查商品类目在当前时间是否可售。
 */
object SaleTimeChecker {
    @JvmField
    val instance = this


    /**
     * 检查指定类目在当前时间是否在可售时间范围内
     */
    fun isTypeAvailable(typeId: Long, saleDateLimitProductTypeEntities: List<SaleDateLimitEntity>): Boolean {
        // With several entries for one ID, any single failing entry makes the type unavailable.
        val entry = saleDateLimitProductTypeEntities.find {
            it.ID == typeId && !isWithinSaleTime(it.date, it.time)
        }
        return entry == null
    }

    /**
     * 判断当前时间是否在可售日期+时间范围内
     */
    fun isWithinSaleTime(date: List<Int>, time: List<List<Long>>): Boolean {
        val nowCalendar = Calendar.getInstance()
        val currentVersionOfDate = CalendarUtil.getCurrentDay()
        // An empty date list allows every day; otherwise today's value from CalendarUtil must be
        // in it.
        if (date.isNotEmpty() && !date.contains(currentVersionOfDate)) {
            Log.w("SaleTimeChecker", "不在日期范围内 $date $currentVersionOfDate")
            return false
        }
        // With no time windows the whole day is allowed once the date check passes.
        if (time.isEmpty()) return true
        for (range in time) {
            // Each window needs at least two values, begin and end in milliseconds; after merging
            // with today's date only their hour, minute and second count.
            val beginCalendar = range[0].toCalendar()
            val endCalendar = range[1].toCalendar()
            // Begin later than end is treated as a window across midnight: with 22:00 to 06:00,
            // now 23:00 or 05:00 passes and 12:00 fails. This test compares the full timestamps,
            // date included.
            if (beginCalendar.after(endCalendar)) {
                val beginCalendar2 = nowCalendar.mergeDateTime(beginCalendar)
                val endCalendar2 = nowCalendar.mergeDateTime(endCalendar)
                if (nowCalendar.after(beginCalendar2) || nowCalendar.before(endCalendar2)) {
                    return true
                }
            } else {
                val beginCalendar2 = nowCalendar.mergeDateTime(beginCalendar)
                val endCalendar2 = nowCalendar.mergeDateTime(endCalendar)
                // Bounds are exclusive: a moment equal to begin or end does not pass this window.
                if (nowCalendar.after(beginCalendar2) && nowCalendar.before(endCalendar2)) {
                    return true
                }
            }
            Log.w("SaleTimeChecker", "不在时间范围内 ${beginCalendar.time} ${endCalendar.time} ${nowCalendar.time}")
        }
        return false
    }

    /**
     * 从商品列表中找出不在可售时间的商品名称
     *
     * @return Pair<hasLimitedProduct, combinedProductName>
     */
    fun findLimitedProducts(
        productList: List<ProductEntity>,
        saleDateLimitProductTypeEntities: List<SaleDateLimitEntity>
    ): Pair<Boolean, String> {
        val productNames = ArrayList<String>()
        var hasLimitedProduct = false
        for (product in productList) {
            val entry = saleDateLimitProductTypeEntities.find {
                it.ID == product.typeID && !isWithinSaleTime(it.date, it.time)
            }
            if (entry == null) {
                continue
            }
            hasLimitedProduct = true
            // Names lose every "|-" marker; e.g. limited products A and |-B give (true, "A、B"),
            // and an empty list gives (false, "").
            productNames.add(product.nameOfListShow.replace("|-", ""))
        }
        return hasLimitedProduct to productNames.joinToString("、")
    }

    /**
     * 从类目列表中过滤出可售的类目
     */
    fun filterAvailableTypes(
        productTypeData: ArrayList<ProductTypeEntity>,
        saleDateLimitProductTypeEntities: ArrayList<SaleDateLimitEntity>
    ): ArrayList<ProductTypeEntity> {
        // Returns a new list in input order; neither input is changed.
        val result = ArrayList<ProductTypeEntity>()
        for (entity in productTypeData) {
            val entry = saleDateLimitProductTypeEntities.find {
                it.ID == entity.ID && !isWithinSaleTime(it.date, it.time)
            }
            if (entry == null) {
                result.add(entity)
            }
        }
        return result
    }

    private fun Long.toCalendar(): Calendar {
        return Calendar.getInstance().also { it.timeInMillis = this }
    }

    // 取本日历的年月日与 [timeCalendar] 的时分秒
    private fun Calendar.mergeDateTime(timeCalendar: Calendar): Calendar {
        return Calendar.getInstance().apply {
            set(
                this@mergeDateTime.get(Calendar.YEAR),
                this@mergeDateTime.get(Calendar.MONTH),
                this@mergeDateTime.get(Calendar.DAY_OF_MONTH),
                timeCalendar.get(Calendar.HOUR_OF_DAY),
                timeCalendar.get(Calendar.MINUTE),
                timeCalendar.get(Calendar.SECOND)
            )
        }
    }
}
