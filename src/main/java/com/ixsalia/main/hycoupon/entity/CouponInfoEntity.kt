/*
 * Holds one coupon's details and judges it against a spend amount and the current time. The amount
 * and eligibility methods branch on the nested type code and read their thresholds from that
 * nested object. The status predicates compare only the status code, and the validity method
 * compares the date strings with the system clock.
 */
package com.ixsalia.main.hycoupon.entity

import androidx.annotation.Keep
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * 券实体
 * @param couponCode 券码
 * @param status 券状态(0、正常；1、优惠券使用后不可用；2、无效活动) -1、无对应门店券 8、已核销
 * @param storeId 门店id
 * @param type 券的详细信息
 * @param maintitle 主标题
 * @param subtitle 副标题
 * @param startDate 有效期开始时间
 * @param expireDate 有效期结束时间
 */
@Keep
data class CouponInfoEntity (
        val couponCode: String = "",
        val status: Int = 0,
        val storeId: Int = 0,
        val type: CouponInfoTypeEntity? = null,
        val maintitle: String = "",
        val subtitle: String = "",
        val startDate: String = "",
        val expireDate: String = ""
){

    /**
     * 获取优惠卷总额
     * @param  amount 消费金额
     * @return 优惠金额
     **/
    fun getCouponAmount(amount: Double): Double = when (type?.type) {
        // Type 0 gives no money off, although isCouponMeetTheConditions treats it as always
        // usable.
        0 -> {
            0.0
        }
        2 -> {
            // For types 1 and 2, fullPrice must be set, or this dereference throws
            // NullPointerException.
            if (amount < type.fullPrice!!) {
                0.0
            } else {
                val value = type.remission?:0.0//减掉金额
                // Caps the reduction at the spend: amount 30 with remission 50 yields 30.
                val discountPrice = if (amount > value) value else amount
                // Rounds by formatting the value and parsing it back to a Double.
                StringUtils.toDouble(NumberFormatter.formatDouble(discountPrice))
            }
        }
        1 -> {
            if (amount < type.fullPrice!!) {
                0.0
            } else {
                // Discount is on a ten-point scale: 8.5 gives a rate of 0.15, and a null discount
                // gives 0.
                val value = 1-(type.discount?:10.0)/10.0
                val discountPrice = amount*value
                // Example: amount 200 with discount 8 gives 40, and a discountPrice of 30 caps the
                // result at 30.
                if (discountPrice > type.discountPrice!!) { //优惠上限价格
                    StringUtils.toDouble(NumberFormatter.formatDouble(type.discountPrice))
                } else {
                    //优惠价格
                    StringUtils.toDouble(NumberFormatter.formatDouble(discountPrice))
                }
            }
        }
        else -> 0.0
    }

    /**
     * Returns null when the type or its code is absent or unrecognised, so callers can tell an
     * unknown type from a failed threshold.
     */
    fun isCouponMeetTheConditions(amount: Double): Boolean? = when (type?.type) {
        0 -> {
            true
        }
        2 -> {
            amount >= type.fullPrice!!
        }
        1 -> {
            amount >= type.fullPrice!!
        }
        else -> null
    }

    fun isStoreGift(): Boolean = type?.type != null && 0 == type.type

    fun isFullReduction(): Boolean = type?.type != null && 2 == type.type

    fun isDiscount(): Boolean = type?.type != null && 1 == type.type

    fun isNormalState(): Boolean = 0 == status

    fun isNoCorrespondingStore(): Boolean = -1 == status

    fun isCouponsCannotBeUsed(): Boolean = 1 == status

    fun isInvalidActivity(): Boolean = 2 == status

    fun isVerifiedOff(): Boolean = 8 == status

    /**
     * @return 0、无券类型 1、缺少有效期 2、在有效期内 3、尚未生效 4、已过期
     */
    @Throws(ParseException::class)
    fun getWithinTheValidityPeriod(): Int {
        // A missing type is checked before the dates, so it takes precedence over blank dates.
        if (type?.type == null) {
            return 0
        }
        if (!StringUtils.isBlank(startDate) && !StringUtils.isBlank(expireDate)) {
            // The dates are expected without a time, which is appended so that whole start and end
            // days count, in the default time zone. A malformed date throws ParseException.
            val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val startData = timeFormat.parse("$startDate 00:00:00").time
            val endData = timeFormat.parse("$expireDate 23:59:59").time
            val now = System.currentTimeMillis()
            return when {
                // Both ends of the range are inclusive.
                startData <= now && now <= endData -> 2
                now < startData -> 3
                else -> 4
            }
        } else {
            // This is reached when either date is blank.
            return 1
        }
    }
}
