/*
 * Maps OrderRecord to and from a JSON object through Moshi's @FromJson and @ToJson hooks, which
 * Moshi uses once this adapter is added to a Moshi builder. Reading and writing are not symmetric.
 * Parsing recovers the serial number alone and leaves every other field at whatever OrderRecord()
 * sets, while writing emits 31 keys. Each key is tied to the getter on its own line rather than by
 * name, so moving or renaming a line changes the output.
 */
package com.ixsalia.doc.moshi

import com.ixsalia.db.entity.OrderRecord
import com.ixsalia.util.StringUtils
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
     * Requires the reader to sit at the start of an object. Keys other than _id are consumed with
     * skipValue, so the loop stays aligned on name/value pairs. A repeated _id overwrites the
     * serial number, so the last one read wins.
     */
    @FromJson
    @Throws(IOException::class)
    fun fromJson(reader: JsonReader): OrderRecord {
        reader.beginObject()
        val entity = OrderRecord()
        while (reader.hasNext()) {
            when (reader.nextName() ?: continue) {
                "_id" -> entity.setSerialNumber(StringUtils.toLong(reader.nextString()))
                else -> reader.skipValue()
            }
        }
        // Consumes the closing brace so an enclosing adapter can continue reading after this
        // object.
        reader.endObject()
        return entity
    }


    @ToJson
    @Throws(IOException::class)
    fun toJson(writer: JsonWriter, origin: OrderRecord?) {
        writer.beginObject()
        // A null record still yields a well-formed empty object, {}. Numbers go through toString,
        // so a serial number of 42 is written as "42", and null strings become "".
        origin?.let {
            writer.name("_id").value(it.getSerialNumber().toString())
            // Key and getter names diverge throughout: for example, nProductDocID carries
            // getLastSyncTime() and nUpdateFlag carries getQuantity().
            writer.name("nExtendType").value(it.getRetryCount().toString())
            writer.name("nProductDocID").value(it.getLastSyncTime().toString())
            writer.name("sSpareField1").value(it.getShopId() ?: "")
            writer.name("sSpareField2").value(it.getTradeNo() ?: "")
            writer.name("sSpareField3").value(it.getRemark() ?: "")
            writer.name("sSpareField4").value(it.getImageUrl() ?: "")
            writer.name("sSpareField5").value(it.getChannel() ?: "")
            writer.name("sSpareField6").value(it.getTerminal() ?: "")
            writer.name("sSpareField7").value(it.getOperator() ?: "")
            writer.name("sSpareField8").value(it.getDeviceId() ?: "")
            writer.name("sSpareField9").value(it.getToken() ?: "")
            writer.name("sSpareField10").value(it.getNote() ?: "")
            writer.name("nSpareField1").value(it.getSyncVersion().toString())
            writer.name("nSpareField2").value(it.getUploadTime().toString())
            writer.name("nSpareField3").value(it.getDownloadTime().toString())
            writer.name("nSpareField4").value(it.getQueueTime().toString())
            writer.name("nSpareField5").value(it.getRetainTime().toString())
            writer.name("fSpareField1").value(it.getRate().toString())
            writer.name("fSpareField2").value(it.getDiscount().toString())
            writer.name("fSpareField3").value(it.getTax().toString())
            writer.name("fSpareField4").value(it.getFee().toString())
            writer.name("fSpareField5").value(it.getTotal().toString())
            writer.name("nUpdateFlag").value(it.getQuantity().toString())
            writer.name("nDeletionFlag").value(it.getTotalTime().toString())
            writer.name("nDateTime").value(it.getReserveTime().toString())
            writer.name("nUserID").value(it.getBeginTime().toString())
            writer.name("nShopID").value(it.getStartTime().toString())
            writer.name("nIsUpdated").value(it.getCloseTime().toString())
            writer.name("nOperationTime").value(it.getCreateTime().toString())
            writer.name("sPlatform").value(it.getPlatform() ?: "")
        }
        writer.endObject()
    }

}
