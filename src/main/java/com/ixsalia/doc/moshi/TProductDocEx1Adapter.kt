package com.ixsalia.doc.moshi

import com.ixsalia.db.entity.OrderRecord
import com.ixsalia.util.ParseUtil
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.io.IOException

/**
 * Moshi adapter for [OrderRecord]: only `_id` is read back, every field is written as a string.
 */
class TProductDocEx1Adapter {
    /**
     * Only `_id` is read, parsed from a string into serialNumber. Every other field of the
     * returned record keeps its default value.
     */
    @FromJson
    @Throws(IOException::class)
    fun fromJson(reader: JsonReader): OrderRecord {
        reader.beginObject()
        val entity = OrderRecord()
        while (reader.hasNext()) {
            when (reader.nextName() ?: continue) {
                "_id" -> entity.serialNumber = ParseUtil.parseLong(reader.nextString())
            }
        }
        reader.endObject()
        return entity
    }


    @ToJson
    @Throws(IOException::class)
    fun toJson(writer: JsonWriter, origin: OrderRecord?) {
        writer.beginObject()
        // A null record is written as an empty object `{}` rather than JSON null.
        origin?.let {
            // `_id` carries serialNumber, the same field fromJson fills, so the id survives a
            // write followed by a read.
            writer.name("_id").value(it.serialNumber.toString())
            writer.name("nExtendType").value(it.retryCount.toString())
            writer.name("nProductDocID").value(it.lastSyncTime.toString())
            // Null strings are written as "", so each of these keys always has a string value.
            writer.name("sSpareField1").value(it.shopId ?: "")
            writer.name("sSpareField2").value(it.tradeNo ?: "")
            writer.name("sSpareField3").value(it.remark ?: "")
            writer.name("sSpareField4").value(it.imageUrl ?: "")
            writer.name("sSpareField5").value(it.beginTime ?: "")
            writer.name("sSpareField6").value(it.terminal ?: "")
            writer.name("sSpareField7").value(it.operator ?: "")
            writer.name("sSpareField8").value(it.deviceId ?: "")
            writer.name("sSpareField9").value(it.token ?: "")
            writer.name("sSpareField10").value(it.note ?: "")
            // Numbers are written as their toString() text inside quotes; for example, 12.5
            // becomes "12.5".
            writer.name("nSpareField1").value(it.syncVersion.toString())
            writer.name("nSpareField2").value(it.uploadTime.toString())
            writer.name("nSpareField3").value(it.downloadTime.toString())
            writer.name("nSpareField4").value(it.queueTime.toString())
            writer.name("nSpareField5").value(it.retainTime.toString())
            writer.name("fSpareField1").value(it.rate.toString())
            writer.name("fSpareField2").value(it.discount.toString())
            writer.name("fSpareField3").value(it.tax.toString())
            writer.name("fSpareField4").value(it.fee.toString())
            writer.name("fSpareField5").value(it.total.toString())
            writer.name("nUpdateFlag").value(it.quantity.toString())
            writer.name("nDeletionFlag").value(it.reserveTime2.toString())
            writer.name("nDateTime").value(it.reserveTime.toString())
            writer.name("nUserID").value(it.beginTime2.toString())
            writer.name("nShopID").value(it.startTime.toString())
            writer.name("nIsUpdated").value(it.closeTime.toString())
            writer.name("nOperationTime").value(it.createTime.toString())
            writer.name("sPlatform").value(it.platform ?: "")
        }
        writer.endObject()
    }

}
