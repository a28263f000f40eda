/*
 * Builds member charge document entities for three flows (charge with a given point base, plain
 * recharge, and spending at settlement) and computes gift amounts and point changes for those
 * flows. Each entity builder copies the member's card, phone and name, and stamps syncTime and
 * orderId with the current time. Each one sets payerId only when the related document id parses to
 * a positive number, and each finishes with initSyncInfo. buildChargeDoc only forwards to
 * buildChargeDocWithRate, using the member's stored points. calculateGiftAmount reads promotions
 * through PromotionManager and uses only the first one. calculatePoints takes its rules from
 * AppConfiguration.
 */
package app.pos.order

import android.util.Pair
import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.entity.TBpartnerChargeDocTableEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.util.StringUtils
import com.ixsalia.util.helpers.NumberParser

/**
 * 会员充值单据构建工具类
 */
object MemberChargeDocBuilder {

    /**
     * 构建会员充值单据
     */
    fun buildChargeDoc(
        bpartnerId: Long,
        chargeAmount: Double,
        chargeType: Long,
        paidAmount: Double,
        sText: String,
        orderId: String?,
        pointChange: Int,
        oldGiftAmount: Double,
        newGiftAmount: Double,
        giftChangeAmount: Double,
        payTypeId: Long,
        paySubtypeId: Long,
        vipEntity: VipEntity,
        relatedDocId: String?,
        docIndex: Long,
        accountId: Long,
        platform: String
    ): TBpartnerChargeDocTableEntity {
        // The member's stored points become the point argument, so the saved total is
        // vipEntity.point plus pointChange; the gift arguments move behind point in the forwarded
        // order.
        return buildChargeDocWithRate(
            bpartnerId, chargeAmount, chargeType, paidAmount, sText,
            orderId, pointChange, payTypeId, paySubtypeId, vipEntity,
            relatedDocId, vipEntity.point, oldGiftAmount, newGiftAmount, giftChangeAmount,
            docIndex, accountId, platform
        )
    }

    /**
     * 构建会员充值单据（指定当前积分）
     */
    fun buildChargeDocWithRate(
        bpartnerId: Long,
        chargeAmount: Double,
        chargeType: Long,
        paidAmount: Double,
        sText: String,
        orderId: String?,
        pointChange: Int,
        payTypeId: Long,
        paySubtypeId: Long,
        vipEntity: VipEntity,
        relatedDocId: String?,
        point: Long,
        oldGiftAmount: Double,
        newGiftAmount: Double,
        giftChangeAmount: Double,
        docIndex: Long,
        accountId: Long,
        platform: String
    ): TBpartnerChargeDocTableEntity {
        val doc = TBpartnerChargeDocTableEntity()
        doc.docId = StringUtils.toLong(orderId)
        doc.shopId = bpartnerId
        // vipAmount starts at the stored balance and grows by chargeAmount only for pay type
        // 10006; for any other pay type, balanceAmount stays equal to the old balance. Example:
        // balance 50 and charge 20 give 70 with pay type 10006 and 50 otherwise.
        var vipAmount = vipEntity.balance
        doc.memo = vipEntity.card
        doc.remark = vipEntity.phone
        doc.payerName = vipEntity.name
        doc.settledAmount = vipEntity.balance
        doc.billId = chargeType
        doc.prepaidAmount = chargeAmount
        if (payTypeId == 10006L) {
            vipAmount += chargeAmount
        }
        doc.balanceAmount = vipAmount
        doc.balanceAmount = vipAmount
        val currentTime = System.currentTimeMillis()
        doc.syncTime = currentTime
        doc.docNo = sText
        val relatedId = StringUtils.toLong(relatedDocId)
        if (relatedId > 0) {
            doc.payerId = relatedId
        }
        // orderId reuses the same timestamp as syncTime.
        doc.orderId = currentTime
        doc.payAmount = paidAmount
        // The point change is stored in status and also added to point for discountAmount: point
        // 200 with change 15 gives 215.0.
        val pointChangeValue = pointChange.toLong()
        doc.status = pointChangeValue
        doc.payType = payTypeId
        doc.sourceId = paySubtypeId
        doc.seqNo = vipEntity.belongShopID.toLong()
        doc.discountAmount = (point + pointChangeValue).toDouble()
        // The operator id comes from the app configuration and is stored as a string.
        doc.setOperatorId(AppConfiguration.getInstance().operatorID.toString())
        // The three gift figures map in order to taxAmount (old), netAmount (new) and paidAmount
        // (change).
        doc.taxAmount = oldGiftAmount
        doc.netAmount = newGiftAmount
        doc.paidAmount = giftChangeAmount
        doc.initSyncInfo(docIndex, accountId, platform)
        return doc
    }

    /**
     * 构建充值单据
     */
    fun buildRechargeDoc(
        bpartnerId: Long,
        chargeAmount: Double,
        chargeType: Long,
        paidAmount: Double,
        text: String?,
        orderId: String?,
        pointChange: Int,
        payTypeId: Long,
        paySubtypeId: Long,
        vipEntity: VipEntity,
        relatedDocId: String?,
        docIndex: Long,
        accountId: Long,
        platform: String
    ): TBpartnerChargeDocTableEntity {
        val doc = TBpartnerChargeDocTableEntity()
        val vipAmount = vipEntity.balance
        doc.docId = StringUtils.toLong(orderId)
        doc.shopId = bpartnerId
        doc.memo = vipEntity.card
        doc.remark = vipEntity.phone
        doc.payerName = vipEntity.name
        doc.settledAmount = vipEntity.balance
        val relatedId = StringUtils.toLong(relatedDocId)
        if (relatedId > 0) {
            doc.payerId = relatedId
        }
        doc.billId = chargeType
        doc.prepaidAmount = chargeAmount
        // Unlike buildChargeDocWithRate, this always adds chargeAmount whatever the pay type:
        // balance 50 plus 20 gives 70.
        doc.balanceAmount = vipAmount + chargeAmount
        doc.syncTime = System.currentTimeMillis()
        doc.docNo = text
        // This is a second currentTimeMillis call, so orderId can differ slightly from syncTime.
        doc.orderId = System.currentTimeMillis()
        doc.payAmount = paidAmount
        doc.status = pointChange.toLong()
        doc.payType = payTypeId
        doc.payType = payTypeId
        // A paySubtypeId of 0 leaves sourceId at the entity default.
        if (paySubtypeId != 0L) {
            doc.sourceId = paySubtypeId
        }
        doc.seqNo = vipEntity.belongShopID.toLong()
        // Points are stored unchanged here; pointChange only reaches status.
        doc.discountAmount = vipEntity.point.toDouble()
        // taxAmount is zeroed, and netAmount and paidAmount both take the member's
        // chargeGrantAmount.
        doc.taxAmount = 0.0
        doc.netAmount = vipEntity.chargeGrantAmount
        doc.paidAmount = vipEntity.chargeGrantAmount
        doc.initSyncInfo(docIndex, accountId, platform)
        return doc
    }

    /**
     * 根据结算实体构建会员单据
     */
    fun buildSettlementChargeDoc(
        settementEntity: PosActivitySettementEntity,
        relatedDocId: String?,
        docIndex: Long,
        accountId: Long,
        platform: String
    ): TBpartnerChargeDocTableEntity {
        val vipEntity = settementEntity.vipEntity
        val firstSpendingCredits = vipEntity.firstSpendingCredits
        val canUseGiftAmount = vipEntity.canUseGiftAmount
        val currentTime = System.currentTimeMillis()
        val doc = TBpartnerChargeDocTableEntity()
        doc.docId = settementEntity.recordID
        doc.shopId = settementEntity.vipEntity.ID
        doc.memo = settementEntity.vipEntity.card
        doc.remark = settementEntity.vipEntity.phone
        doc.payerName = settementEntity.vipEntity.name
        // Settlement documents always use bill type 370016 and the settlement's own recordID and
        // orderNo.
        doc.billId = 370016L
        // settledAmount is the balance minus the spent credits, while balanceAmount keeps the full
        // balance. Example: balance 100 with 30 spent gives 70 settled, 30 prepaid and 100
        // balance.
        doc.settledAmount = settementEntity.vipEntity.balance - firstSpendingCredits
        doc.prepaidAmount = firstSpendingCredits
        doc.balanceAmount = settementEntity.vipEntity.balance
        doc.syncTime = currentTime
        doc.docNo = settementEntity.orderNo
        doc.orderId = currentTime
        doc.seqNo = settementEntity.vipEntity.belongShopID.toLong()
        doc.setOperatorId(AppConfiguration.getInstance().operatorID.toString())
        doc.discountAmount = settementEntity.vipEntity.point.toDouble()
        // With 40 usable gift and 30 spent, taxAmount is 10, netAmount is 40 and paidAmount is 30.
        doc.taxAmount = canUseGiftAmount - firstSpendingCredits
        doc.netAmount = canUseGiftAmount
        doc.paidAmount = firstSpendingCredits
        val relatedId = StringUtils.toLong(relatedDocId)
        if (relatedId > 0) {
            doc.payerId = relatedId
        }
        doc.initSyncInfo(docIndex, accountId, platform)
        return doc
    }

    /**
     * 计算赠送金额
     */
    fun calculateGiftAmount(
        settementEntity: PosActivitySettementEntity,
        settingEntity: SettlementSettingEntity
    ): Double {
        val giftPromotions = PromotionManager.loadGiftPromotions(settingEntity.shopID, settingEntity.database)
        // When there are no promotions, the gift is 0.
        if (giftPromotions.size == 0) {
            return 0.0
        }
        var giftAmount = 0.0
        // Only the first promotion returned is considered.
        val giftPlan = giftPromotions[0]
        val plan = giftPlan.plan
        // Ladder plans take the largest giftAmount among the ladders whose consumptionAmount the
        // received amount reaches. Example: received 150 with ladders 100→5 and 200→12 gives 5. A
        // null ladder list gives 0.
        if (plan.isConsumptionLadder) {
            val playLadderEntities = giftPlan.ladders ?: return 0.0
            for (playLadderEntity in playLadderEntities) {
                if (settementEntity.receivedAmount >= playLadderEntity.consumptionAmount) {
                    if (giftAmount < playLadderEntity.giftAmount) {
                        giftAmount = playLadderEntity.giftAmount
                    }
                }
            }
        } else {
            // Non-ladder plans multiply the whole received amount by quantity once it reaches the
            // plan amount. Example: received 150, amount 100 and quantity 2 give 300; received 90
            // gives 0.
            val receivedAmount = settementEntity.receivedAmount
            if (receivedAmount >= giftPlan.amount) {
                giftAmount = receivedAmount * giftPlan.quantity
            }
        }
        return giftAmount
    }

    /**
     * 计算积分（累计和消费）
     */
    fun calculatePoints(
        isRecharge: Boolean,
        amount: Double,
        refundAmount: Double
    ): Pair<Int, Int> {
        // Returns (accumulated points, consumed points); both the ratio rule and the offset switch
        // are read from the shared configuration on each call.
        val appConfiguration = AppConfiguration.getInstance()
        val pointAccumulativeRule = appConfiguration.pointAccumulativeRule
        val consumePoint: Int
        val consumption: Double
        if (isRecharge) {
            // Scales by first/second of the rule. Example: amount 100 with rule 1/10 gives 10.
            consumption =
                amount * (pointAccumulativeRule.first.toDouble() * 1.0 / pointAccumulativeRule.second.toDouble())
            val integralMultiple = appConfiguration.pointRatio
            // Consumed points are ceil(refundAmount × pointRatio). Example: refund 2.5 with ratio
            // 10 gives 25.
            consumePoint = (Math.ceil(refundAmount * integralMultiple) + 0.0001).toInt()
        } else {
            // The non-recharge path negates amount and consumes no points.
            consumption =
                (-amount * (pointAccumulativeRule.first.toDouble() * 1.0 / pointAccumulativeRule.second.toDouble()))
            // The non-recharge path never consumes points, so its second value is always 0.
            consumePoint = 0
        }
        // The scaled consumption goes through offsetFromZero before being truncated to Int below.
        val offsetConsumption = NumberParser.instance.offsetFromZero(consumption)
        // With integral offset turned off, the first value is 0 whatever the amount. With it on,
        // recharge amount 100, rule 1/10, refund 2.5 and ratio 10 give offsetFromZero(10.0)
        // truncated, minus 25.
        val accumulatePoint =
            if (appConfiguration.isUseIntegralOffset) offsetConsumption.toInt() - consumePoint else 0
        return Pair(accumulatePoint, consumePoint)
    }
}
