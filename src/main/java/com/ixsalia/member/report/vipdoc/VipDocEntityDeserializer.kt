/*
 * Turns one JSON object of the VIP document report into a VipDocEntity for Gson. Every field is
 * read through the extension helpers below, so JSON nulls become defaults. The charge type and
 * spare fields 2, 3 and 5 are read first because they serve twice: they are stored on the entity
 * and, together with the two PayType lists, resolved by MemberUtils into a readable pay mode
 * label. The raw nDateTime is kept and is also formatted into a display string.
 */
package com.ixsalia.member.report.vipdoc

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixsalia.db.entity.PayType
import com.ixsalia.member.util.MemberUtils
import com.ixsalia.util.CommonlyMethod
import com.ixsalia.util.DateUtils
import com.ixsalia.util.StringUtils

import java.lang.reflect.Type
import java.util.ArrayList

/**
 * Both lists are handed unchanged to MemberUtils.getPayModeLabel. When filterEntities is null no
 * lookup happens and chargeTypeName is empty, whatever allEntities holds.
 */
class VipDocEntityDeserializer(
    private val allEntities: ArrayList<PayType>?,
    private val filterEntities: ArrayList<PayType>?
) : JsonDeserializer<VipDocEntity> {

    // JSON null values are mapped to 0, 0.0 or an empty string.
    fun JsonObject.getIntOrZero(key: String): Int = if (this[key].isJsonNull) 0 else this[key].asInt

    /**
     * Only a key that is present with a JSON null value maps to the default; the key itself is
     * read with this[key].
     */
    fun JsonObject.getLongOrZero(key: String): Long = if (this[key].isJsonNull) 0 else this[key].asLong

    fun JsonObject.getStringOrEmpty(key: String): String = if (this[key].isJsonNull) "" else this[key].asString

    fun JsonObject.getDoubleOrZero(key: String): Double = if (this[key].isJsonNull) 0.0 else this[key].asDouble

    /**
     * The json!! means a null element throws NullPointerException, and asJsonObject requires the
     * element to be a JSON object.
     */
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): VipDocEntity {
        val jsonObject = json!!.asJsonObject

        val chargeType = jsonObject.getIntOrZero("nChargeType")
        val nSpareField2 = jsonObject.getLongOrZero("nSpareField2")
        // nSpareField3 arrives as a JSON string, so it is read as text and converted by
        // StringUtils.toLong instead of asLong.
        val nSpareField3 = StringUtils.toLong(jsonObject.getStringOrEmpty("nSpareField3"))
        val dateTime = jsonObject.getLongOrZero("nDateTime")
        val nSpareField5 = jsonObject.getDoubleOrZero("nSpareField5")
        // A null nDateTime has already become 0, and that 0 is still passed to formatDateTime.
        val formattedDateTime = DateUtils.formatDateTime(dateTime)

        // All four values are passed as their toString forms, so the double becomes text such as
        // "0.0" and a charge type of 370005 becomes "370005".
        val payModeLabel = filterEntities?.let {
            MemberUtils.getPayModeLabel(
                chargeType.toString(),
                nSpareField2.toString(),
                nSpareField3.toString(),
                nSpareField5.toString(),
                allEntities,
                filterEntities
            )
        } ?: ""

        // Values read above are reused rather than read again. baseConsume and baseAfter are
        // stored as strings produced by CommonlyMethod.formatDouble, while the other amounts stay
        // raw doubles.
        return VipDocEntity(
            id = jsonObject.getLongOrZero("_id"),
            warehouseId = jsonObject.getLongOrZero("nWarehouseID"),
            shopId = jsonObject.getIntOrZero("nShopID"),
            bPartnerId = jsonObject.getLongOrZero("nBPartnerID"),
            operationTime = jsonObject.getLongOrZero("nOperationTime"),
            oldAmount = jsonObject.getDoubleOrZero("fOldAmount"),
            newAmount = jsonObject.getDoubleOrZero("fNewAmount"),
            received = jsonObject.getDoubleOrZero("fReceived"),
            bPartnerNumber = jsonObject.getStringOrEmpty("sBPartnerNumber"),
            bPartnerName = jsonObject.getStringOrEmpty("sBPartnerName"),
            chargeType = chargeType,
            chargeTypeName = payModeLabel,
            nSpareField2 = nSpareField2,
            nSpareField3 = nSpareField3,
            incrementAmount = jsonObject.getDoubleOrZero("fIncrementAmount"),
            points = jsonObject.getIntOrZero("points"),
            spareField5 = jsonObject.getStringOrEmpty("sSpareField5"),
            chargeAmount = jsonObject.getDoubleOrZero("fChargeAmount"),
            userId = jsonObject.getIntOrZero("nUserID"),
            userName = jsonObject.getStringOrEmpty("userName"),
            bPartnerMobile = jsonObject.getStringOrEmpty("sBPartnerMobile"),
            dateTime = dateTime,
            dateTimeStr = formattedDateTime,
            text = jsonObject.getStringOrEmpty("sText"),
            nSpareField5 = nSpareField5,
            spareField4 = jsonObject.getStringOrEmpty("sSpareField4"),
            giftBefore = jsonObject.getDoubleOrZero("giftBefore"),
            giftConsume = jsonObject.getDoubleOrZero("giftConsume"),
            giftAfter = jsonObject.getDoubleOrZero("giftAfter"),
            baseConsume = CommonlyMethod.formatDouble(jsonObject.getDoubleOrZero("principalChange")),
            baseAfter = CommonlyMethod.formatDouble(jsonObject.getDoubleOrZero("principalBalance")),
            shopName = jsonObject.getStringOrEmpty("shopName")
        )
    }
}
