/*
 * Holds one record of a member's balance, gift and points change as read from JSON by Gson,
 * binding each property to its wire key through SerializedName. Display strings are derived on
 * each read by getters that pass the raw numbers to the shared NumberFormatter and StringUtils
 * instances, so the record keeps no cached or mutable state.
 */
package com.ixsalia.member.report.vipdoc

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.ixsalia.basic.RootApplication
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.StringUtils

/**
 * Keep stops code shrinking from removing or renaming these members, which Gson reaches by
 * reflection.
 */
@Keep
data class VipDocEntity(
        @SerializedName("_id")
        val id: Long,
        @SerializedName("nWarehouseID")
        val warehouseId: Long,
        @SerializedName("nShopID")
        val shopId: Int,
        @SerializedName("nBPartnerID")
        val bPartnerId: Long,
        @SerializedName("nOperationTime")
        val operationTime: Long,
        @SerializedName("fOldAmount")
        val oldAmount: Double,
        @SerializedName("fNewAmount")
        val newAmount: Double,
        @SerializedName("fReceived")
        val received: Double,
        @SerializedName("sBPartnerNumber")
        val bPartnerNumber: String,
        @SerializedName("sBPartnerName")
        val bPartnerName: String? = null,
        @SerializedName("nChargeType")
        val chargeType: Int,
        @SerializedName("nChargeTypeName")
        val chargeTypeName: String? = null,
        @SerializedName("nSpareField2")
        val nSpareField2: Long,
        @SerializedName("nSpareField3")
        val nSpareField3: Long,
        @SerializedName("fIncrementAmount")
        val incrementAmount: Double,
        @SerializedName("points")
        val points: Int,
        @SerializedName("sSpareField5")
        val spareField5: String?,
        @SerializedName("fChargeAmount")
        val chargeAmount: Double,
        @SerializedName("nUserID")
        val userId: Int,
        @SerializedName("nUserName")
        val userName: String? = null,
        @SerializedName("sBPartnerMobile")
        val bPartnerMobile: String? = null,
        @SerializedName("nDateTime")
        val dateTime: Long,
        @SerializedName("sDateTimeStr")
        val dateTimeStr: String? = null,
        @SerializedName("sText")
        val text: String?,
        @SerializedName("nSpareField5")
        val nSpareField5: Double,
        @SerializedName("sSpareField4")
        val spareField4: String?,
        @SerializedName("giftBefore")
        val giftBefore: Double,
        @SerializedName("giftConsume")
        val giftConsume: Double,
        @SerializedName("giftAfter")
        val giftAfter: Double,
        @SerializedName("baseConsume")
        val baseConsume: String,
        @SerializedName("baseAfter")
        val baseAfter: String,
        @SerializedName("shopName")
        val shopName: String
) {

    // Points and giftBefore use plain toString, so a giftBefore of 5.0 prints as "5.0" rather than
    // going through NumberFormatter like the other amounts.
    val formattedPoints: String
        get() = points.toString()

    val formattedGiftBefore: String
        get() = giftBefore.toString()

    // Because spareField5 is nullable, Kotlin's toString on a null value yields the four-letter
    // text null instead of an empty string.
    val formattedSpareField5: String
        get() = spareField5.toString()

    // Each amount getter of this kind hands its Double to NumberFormatter.formatDouble and returns
    // that result unchanged.
    val formattedOldAmount: String
        get() = NumberFormatter.instance.formatDouble(oldAmount)

    val formattedIncrementAmount: String
        get() = NumberFormatter.instance.formatDouble(incrementAmount)

    val formattedChargeAmount: String
        get() = NumberFormatter.instance.formatDouble(chargeAmount)

    val formattedNewAmount: String
        get() = NumberFormatter.instance.formatDouble(newAmount)

    // Positive charge amounts get a leading "+"; a missing result becomes an empty string.
    val formattedReceived: String
        get() {
            val stringUtils = StringUtils.instance
            // Both branches format chargeAmount identically, through toPlainString2 and then
            // formatLimited with 9999 and RootApplication.getInstance2(). The parsed comparison
            // only picks the prefix, so 12.5 gains "+" while 0.0 or -3.0 get none.
            return (if (NumberParser.instance.parseObjectDouble(chargeAmount) > 0) "+" + stringUtils.formatLimited(stringUtils.toPlainString2(chargeAmount.toString()), 9999, RootApplication.getInstance2()) else stringUtils.formatLimited(stringUtils.toPlainString2(chargeAmount.toString()), 9999, RootApplication.getInstance2())) ?: ""
        }


    val formattedGiftConsume: String
        get() = NumberFormatter.instance.formatDouble(giftConsume)

    val formattedGiftAfter: String
        get() = NumberFormatter.instance.formatDouble(giftAfter)

    // A blank name shows as "Self"; the trailing elvis keeps the result a non-null String since
    // userName is declared nullable.
    val formattedUserName: String
        get() = if (StringUtils.isBlank(userName)) {
            "Self"
        } else userName ?: ""
}
