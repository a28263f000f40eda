/*
 * Maps TBpartnerChargeDocTableEntity to and from JSON through Moshi adapter methods, with the same
 * shape as the account adapter: the reader keeps only "_id" and the writer emits a fixed list of
 * names. Moshi drives both methods with its own JsonReader and JsonWriter, so each method must
 * leave its stream balanced by opening and closing exactly one object. The adapter holds no state
 * between calls.
 */
package com.ixsalia.doc.moshi

import com.ixsalia.db.entity.TBpartnerChargeDocTableEntity
import com.ixsalia.util.StringUtils
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class TBpartnerChargeDocAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): TBpartnerChargeDocTableEntity {
        reader.beginObject()
        val entity = TBpartnerChargeDocTableEntity()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "_id" -> {
                    // Only docId is set from the input; the entity's other properties keep the
                    // values that TBpartnerChargeDocTableEntity() gives them.
                    entity.docId = StringUtils.toLong(reader.nextString())
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return entity
    }

    @ToJson
    fun toJson(writer: JsonWriter, entity: TBpartnerChargeDocTableEntity?) {
        // The object is opened before the null check, so a null entity is written as the empty
        // object {} rather than as JSON null.
        writer.beginObject()
        if (entity != null) {
            // Every value goes out as a JSON string: non-string properties pass through toString,
            // so a docId of 42 becomes "_id":"42".
            writer.name("_id").value(entity.docId.toString())
            writer.name("nBPartnerID").value(entity.shopId.toString())
            // Null string properties are written as the empty string, so a reader of this document
            // cannot tell a null from an empty value.
            writer.name("sBPartnerNumber").value(entity.memo ?: "")
            writer.name("sBPartnerMobile").value(entity.remark ?: "")
            writer.name("sBPartnerName").value(entity.payerName ?: "")
            writer.name("nChargeType").value(entity.billId.toString())
            writer.name("fOldAmount").value(entity.settledAmount.toString())
            writer.name("fChargeAmount").value(entity.prepaidAmount.toString())
            writer.name("fNewAmount").value(entity.balanceAmount.toString())
            writer.name("nDateTime").value(entity.orderId.toString())
            writer.name("sText").value(entity.docNo ?: "")
            writer.name("nUpdateFlag").value(entity.operatorId.toString())
            writer.name("nShopID").value(entity.createTime.toString())
            writer.name("nUserID").value(entity.updateTime.toString())
            writer.name("nIsUpdated").value(entity.version.toString())
            writer.name("nOperationTime").value(entity.syncTime.toString())
            writer.name("sPlatform").value(entity.platform ?: "")
            writer.name("fReceived").value(entity.payAmount.toString())
            writer.name("nWarehouseID").value(entity.seqNo.toString())
            writer.name("sSpareField1").value(entity.payerPhone  ?: "")
            writer.name("sSpareField2").value(entity.payerAddress ?: "")
            writer.name("sSpareField3").value(entity.payerCard ?: "")
            writer.name("sSpareField4").value(entity.payerBank ?: "")
            writer.name("sSpareField5").value(entity.comment ?: "")
            writer.name("nSpareField1").value(entity.status.toString())
            writer.name("nSpareField2").value(entity.payType.toString())
            writer.name("nSpareField3").value(entity.sourceId.toString())
            writer.name("nSpareField4").value(entity.payerId.toString())
            writer.name("nSpareField5").value(entity.receiverId.toString())
            writer.name("fSpareField1").value(entity.chargeAmount.toString())
            writer.name("fSpareField2").value(entity.paidAmount.toString())
            writer.name("fSpareField3").value(entity.discountAmount.toString())
            writer.name("fSpareField4").value(entity.taxAmount.toString())
            writer.name("fSpareField5").value(entity.netAmount.toString())
        }
        // This endObject pairs with the beginObject above on both the null and non-null paths;
        // without it the writer would be left inside an unclosed object.
        writer.endObject()
    }
}
