/*
 * Converts TAccountDocTableEntity to and from a flat JSON document for Moshi, which calls the
 * @FromJson method when decoding and the @ToJson method when encoding once an instance of this
 * class is added as an adapter. Decoding fills only docId from the "_id" field and skips every
 * other member, so a document written by toJson and read back restores docId alone. Encoding
 * writes one fixed list of names, each as a JSON string.
 */
package com.ixsalia.doc.moshi

import com.ixsalia.db.entity.TAccountDocTableEntity
import com.ixsalia.util.StringUtils
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class TAccountDocAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): TAccountDocTableEntity {
        // The input must be a JSON object; a JSON null or an array makes beginObject throw before
        // any entity is built.
        reader.beginObject()
        val entity = TAccountDocTableEntity()
        while (reader.hasNext()) {
            // Names are matched exactly; if "_id" appears twice, the later value overwrites the
            // earlier one.
            when (reader.nextName()) {
                "_id" -> {
                    // Moshi's nextString also accepts a number token and returns its text, so both
                    // "_id":"42" and "_id":42 reach StringUtils.toLong as "42".
                    entity.docId = StringUtils.toLong(reader.nextString())
                }
                else -> reader.skipValue()
            }
        }
        // Consuming the closing brace leaves the reader just after this object, so a caller
        // reading an array of documents can go on to the next one.
        reader.endObject()
        return entity
    }

    @ToJson
    fun toJson(writer: JsonWriter, entity: TAccountDocTableEntity?) {
        writer.beginObject()
        if (entity != null) {
            writer.name("_id").value(entity.docId.toString())
            writer.name("nShopID").value(entity.updateTime.toString())
            writer.name("nAccountID").value(entity.orderId.toString())
            writer.name("sAccountName").value(entity.remark ?: "")
            writer.name("nAccountTransacType").value(entity.tableId.toString())
            writer.name("nMoneyDirection").value(entity.channelId.toString())
            writer.name("fAccountAmount").value(entity.taxRate.toString())
            writer.name("sText").value(entity.docNo ?: "")
            writer.name("nUserID").value(entity.createTime.toString())
            writer.name("nDateTime").value(entity.version.toString())
            writer.name("nDeletionFlag").value(entity.status.toString())
            writer.name("nProductdocID").value(entity.payType.toString())
            writer.name("nUpdateFlag").value(entity.operatorId2.toString())
            writer.name("nIsUpdated").value(entity.billId.toString())
            writer.name("nOperationTime").value(entity.syncTime.toString())
            writer.name("sPlatform").value(entity.platform ?: "")
            writer.name("nWarehouseID").value(entity.seqNo.toString())
            writer.name("sSpareField1").value(entity.memo ?: "")
            writer.name("sSpareField2").value(entity.payerName ?: "")
            writer.name("sSpareField3").value(entity.payerPhone ?: "")
            writer.name("sSpareField4").value(entity.payerAddress ?: "")
            writer.name("sSpareField5").value(entity.payerCard ?: "")
            writer.name("nSpareField1").value(entity.settleId.toString())
            writer.name("nSpareField2").value(entity.routeId.toString())
            writer.name("nSpareField3").value(entity.branchId.toString())
            writer.name("nSpareField4").value(entity.serialNo.toString())
            writer.name("nSpareField5").value(entity.serverId.toString())
            writer.name("fSpareField1").value(entity.discountAmount.toString())
            writer.name("fSpareField2").value(entity.payableAmount.toString())
            writer.name("fSpareField3").value(entity.paidAmount.toString())
            writer.name("fSpareField4").value(entity.changeAmount.toString())
            writer.name("fSpareField5").value(entity.totalAmount.toString())
        }
        writer.endObject()
    }
}
