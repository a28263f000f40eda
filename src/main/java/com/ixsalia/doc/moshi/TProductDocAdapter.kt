/*
 * Serves as the Moshi adapter for TradeEntity, turning a JSON object into a TradeEntity and a
 * TradeEntity back into a JSON object of named string fields. Reading is minimal: the "_id" member
 * is parsed into shopId and every other member is skipped, so decoding accepts documents with
 * extra or unknown fields. Writing goes through the entity property by property and emits 49 names
 * in a fixed order, turning each value into text, so the output never holds JSON numbers, booleans
 * or nulls.
 */
package com.ixsalia.doc.moshi

import com.ixsalia.db.entity.TradeEntity
import com.ixsalia.util.StringUtils
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class TProductDocAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): TradeEntity {
        reader.beginObject()
        // The entity starts from its no-argument constructor; if "_id" is missing, shopId keeps
        // that constructor's value because nothing else is assigned.
        val entity = TradeEntity()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "_id" -> {
                    // Here "_id" fills shopId, and toJson writes shopId back under "_id", so this
                    // is the one property that survives a write followed by a read.
                    entity.shopId = StringUtils.toLong(reader.nextString())
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return entity
    }

    @ToJson
    fun toJson(writer: JsonWriter, entity: TradeEntity?) {
        writer.beginObject()

        // Because beginObject has already run, a null entity skips all 49 names and comes out as
        // {}.
        if (entity != null) {
            // toString is called on each non-string property with no formatting, so the text
            // follows the property's runtime type: a Long 7 gives "7", while a Double 7.0 gives
            // "7.0".
            writer.name("_id").value(entity.shopId.toString())
            writer.name("nShopID").value(entity.createTime.toString())
            writer.name("nProductTransacType").value(entity.userId.toString())
            writer.name("nStcokDirection").value(entity.serverId.toString())
            writer.name("nBPartnerID").value(entity.localId.toString())
            writer.name("nProductID").value(entity.sequence.toString())
            // Nullable text properties fall back to "", which keeps every member present in the
            // output even when the entity has no value for it.
            writer.name("sProductName").value(entity.memo ?: "")
            writer.name("nProductQty").value(entity.payAmount.toString())
            writer.name("nStockQty").value(entity.changeAmount.toString())
            writer.name("nProductUnit").value(entity.version.toString())
            writer.name("fPrice").value(entity.discountRate.toString())
            writer.name("fAmount").value(entity.taxRate.toString())
            writer.name("fStockAmount").value(entity.serviceFee.toString())
            writer.name("fReceived").value(entity.totalAmount.toString())
            writer.name("nPhysicalInventoryID").value(entity.printCount.toString())
            writer.name("nUserID").value(entity.paidTime.toString())
            writer.name("sText").value(entity.orderNo ?: "")
            writer.name("nDateTime").value(entity.closeTime.toString())
            writer.name("nDeletionFlag").value(entity.openTime.toString())
            writer.name("nUpdateFlag").value(entity.status.toString())
            writer.name("sBPartnerContact").value(entity.sourceName ?: "")
            writer.name("sBPartnerMobile").value(entity.tableNo ?: "")
            writer.name("nWarehouseID").value(entity.operatorId.toString())
            writer.name("sOrderNo").value(entity.customerName ?: "")
            writer.name("sItemNo").value(entity.customerPhone ?: "")
            writer.name("fDiscount").value(entity.rawAmount.toString())
            writer.name("sRefNo").value(entity.cashierName ?: "")
            writer.name("sHeaderText").value(entity.cashierCode ?: "")
            writer.name("fStockPrice").value(entity.cashPaid.toString())
            writer.name("sItemText").value(entity.payMethod ?: "")
            writer.name("fFee").value(entity.originalAmount.toString())
            writer.name("nIsUpdated").value(entity.createdBy.toString())
            writer.name("nOperationTime").value(entity.finishTime.toString())
            writer.name("sPlatform").value(entity.invoiceNo ?: "")
            writer.name("sSpareField1").value(entity.sendAddress ?: "")
            writer.name("sSpareField2").value(entity.sendPhone ?: "")
            writer.name("sSpareField3").value(entity.deliveryNote ?: "")
            writer.name("sSpareField4").value(entity.serviceNote ?: "")
            writer.name("sSpareField5").value(entity.extraInfo ?: "")
            writer.name("nSpareField1").value(entity.paymentTime.toString())
            writer.name("nSpareField2").value(entity.printTime.toString())
            writer.name("nSpareField3").value(entity.refundTime.toString())
            writer.name("nSpareField4").value(entity.syncTime.toString())
            writer.name("nSpareField5").value(entity.deliveryTime.toString())
            writer.name("fSpareField1").value(entity.cashAmount.toString())
            writer.name("fSpareField2").value(entity.cardAmount.toString())
            writer.name("fSpareField3").value(entity.wechatAmount.toString())
            writer.name("fSpareField4").value(entity.alipayAmount.toString())
            writer.name("fSpareField5").value(entity.memberAmount.toString())
        }

        // Closing the object is needed on both paths; skipping it would leave Moshi's writer
        // inside an unfinished object for whatever the caller writes next.
        writer.endObject()
    }
}
