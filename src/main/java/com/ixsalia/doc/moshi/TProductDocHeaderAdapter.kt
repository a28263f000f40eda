/*
 * Converts BillSyncEntity to and from a JSON object for Moshi. Parsing stores the _id value into
 * shopId through StringUtils.toLong and skips all other keys. Writing emits 44 keys, and every
 * value is a JSON string. Because _id is written from shopId and read back into shopId, that one
 * field survives a round trip. Every other field comes back at its BillSyncEntity() default.
 */
package com.ixsalia.doc.moshi

import com.ixsalia.db.entity.BillSyncEntity
import com.ixsalia.util.StringUtils
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.io.IOException

/**
 * Moshi adapter for [BillSyncEntity]: only `_id` is read back, every field is written as a string.
 */
class TProductDocHeaderAdapter {
    /**
     * Moshi fails if the next token is not the start of an object. An object without _id gives an
     * entity whose shopId stays at its default.
     */
    @FromJson
    @Throws(IOException::class)
    fun fromJson(reader: JsonReader): BillSyncEntity {
        reader.beginObject()
        val entity = BillSyncEntity()
        // Each iteration consumes one name and exactly one value, which keeps the reader
        // positioned on the next key.
        while (reader.hasNext()) {
            when (reader.nextName() ?: continue) {
                "_id" -> entity.shopId = StringUtils.toLong(reader.nextString())
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return entity
    }


    @ToJson
    @Throws(IOException::class)
    fun toJson(writer: JsonWriter, origin: BillSyncEntity?) {
        writer.beginObject()
        // When origin is null the body is skipped and the output is {}.
        origin?.let {
            writer.name("_id").value(it.shopId.toString())
            // Nullable text fields are written as "" rather than JSON null, so a reader of this
            // output cannot tell an absent title from an empty one.
            writer.name("sOrderNo").value(it.title ?: "")
            writer.name("nDateTime").value(it.userId.toString())
            writer.name("nProductTransacType").value(it.version.toString())
            writer.name("sProductTransacType").value(it.code ?: "")
            writer.name("nBPartnerID").value(it.tenantId.toString())
            writer.name("sBPartnerName").value(it.key ?: "")
            writer.name("sBPartnerContact").value(it.appKey ?: "")
            writer.name("sBPartnerMobile").value(it.secret ?: "")
            writer.name("nWarehouseID").value(it.storeId.toString())
            // Keys are paired with properties by position, not by name: nDesWarehouseID carries
            // sequence, fReceived carries avgAmount and nDateTime carries userId.
            writer.name("nDesWarehouseID").value(it.sequence.toString())
            writer.name("fDiscount").value(it.minAmount.toString())
            writer.name("fAmount").value(it.maxAmount.toString())
            writer.name("fReceived").value(it.avgAmount.toString())
            writer.name("sWarehouseName").value(it.token ?: "")
            writer.name("fTotalAmount").value(it.rateAmount.toString())
            writer.name("fRoundingAmount").value(it.limitAmount.toString())
            writer.name("sTableNumber").value(it.openId ?: "")
            writer.name("sOrderType").value(it.remark ?: "")
            writer.name("sFlowNo").value(it.note ?: "")
            writer.name("sText").value(it.channel ?: "")
            writer.name("sIsActive").value(it.source ?: "")
            writer.name("nUpdateFlag").value(it.status.toString())
            writer.name("sSpareField1").value(it.extra1 ?: "")
            writer.name("sSpareField2").value(it.extra2 ?: "")
            writer.name("sSpareField3").value(it.extra3 ?: "")
            writer.name("sSpareField4").value(it.extra4 ?: "")
            writer.name("sSpareField5").value(it.extra5 ?: "")
            writer.name("nSpareField1").value(it.syncedCount.toString())
            writer.name("nSpareField2").value(it.pendingCount.toString())
            writer.name("nSpareField3").value(it.failedCount.toString())
            writer.name("nSpareField4").value(it.retryCount.toString())
            writer.name("nSpareField5").value(it.lastSyncTime.toString())
            writer.name("fSpareField1").value(it.totalAmount.toString())
            writer.name("fSpareField2").value(it.cashAmount.toString())
            writer.name("fSpareField3").value(it.cardAmount.toString())
            writer.name("fSpareField4").value(it.otherAmount.toString())
            writer.name("fSpareField5").value(it.discountAmount.toString())
            // The trailing flag and time keys share names with the OrderRecord adapter but read
            // different properties here; for example, nShopID comes from beginTime and nUserID
            // from endTime.
            writer.name("nDeletionFlag").value(it.startTime.toString())
            writer.name("nShopID").value(it.beginTime.toString())
            writer.name("nUserID").value(it.endTime.toString())
            writer.name("nIsUpdated").value(it.updateTime.toString())
            writer.name("nOperationTime").value(it.recordTime.toString())
            writer.name("sPlatform").value(it.platform ?: "")
        }
        writer.endObject()
    }

}
