/*
 * Turns one settlement and one of its payment-method items into an account document entity that is
 * ready for sync. buildAccountDoc copies fields across and picks the table and counter-account
 * values by whether the settlement is a sale. It sets routeId only when extractEntry can read a
 * settlementID from the settlement's actualPerson JSON. extractEntry swallows parse errors and
 * returns null, so missing or malformed JSON leaves routeId at the entity default.
 */
package app.pos.order

import com.ixsalia.db.entity.PosActivityPayTypeItem
import com.ixsalia.db.entity.TAccountDocTableEntity
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.util.StringUtils
import org.json.JSONObject

object AccountDocBuilder {

    /**
     * 构建账户单据实体
     * @param settementEntity 结算实体
     * @param payTypeItem 支付方式项
     * @return 账户单据实体
     */
    fun buildAccountDoc(
        settementEntity: PosActivitySettementEntity, 
        payTypeItem: PosActivityPayTypeItem, 
        docIndex: Long, 
        accountId: Long, 
        platform: String
    ): TAccountDocTableEntity {
        val accountDoc = TAccountDocTableEntity().apply {
            // 从结算信息中获取结算ID
            val entry = extractEntry(settementEntity)
            docId = settementEntity.recordID
            orderId = payTypeItem.payTypeID.toLong()
            remark = payTypeItem.name
            // Sale settlements get table 800001 and counter-account 1; every other settlement gets
            // 800002 and -1.
            tableId =
                if (settementEntity.isSaleOrder) 800001L
                else 800002L
            setOppAccountId(if (settementEntity.isSaleOrder) 1L else -1L)
            taxRate = payTypeItem.amount
            docNo = settementEntity.orderNo
            version = settementEntity.dateTime
            seqNo = docIndex
            settleId = payTypeItem.nSpareField1.toLong()
            setOrderSource(settementEntity.orderSource)
            memo = payTypeItem.sSpareField1
            payerName = settementEntity.onlinePayRecords
            // routeId is only written when a non-empty settlementID was found.
            if (!StringUtils.isEmpty(entry)) {
                routeId = StringUtils.toLong(entry)
            }
            // Sync fields are set last, from the caller's index, account and platform.
            initSyncInfo(docIndex, accountId, platform)
        }
        return accountDoc
    }

    /**
     * 从结算信息中提取结算ID
     */
    private fun extractEntry(entNet: PosActivitySettementEntity): String? {
        var entry: String? = null
        try {
            // Any exception, such as actualPerson not being a JSON object or the key being absent,
            // is caught and leaves entry null.
            entry = JSONObject(entNet.actualPerson).getString("settlementID")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return entry
    }
}
