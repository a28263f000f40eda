/*
 * Turns a finished checkout into sale, payment and member documents and stores them as rows keyed
 * by the order number. buildSettlementInfo fills the order number, builds every document through
 * buildSettlementDocEntity, adjusts stock from the finished product rows, then inserts each
 * table's JSON rows and packs them into a DbInfoEntity. addProductDocs walks the products and
 * adjustment lines with one SumOrderEntity that carries discount shares and running totals between
 * rows; it and the member builders also write values back into the settlement entity. Settings
 * come from a cached or a freshly built SettlementSettingEntity, and a separate group of methods
 * records online payment status.
 */
package app.pos.order

import android.content.Intent
import android.content.pm.PackageInfo
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.DbApplication
import com.ixsalia.db.cursor.ConnectionProvider
import com.ixsalia.db.entity.DbInfoEntity
import com.ixsalia.db.entity.DbTableInfoEntity
import com.ixsalia.db.entity.OrderRecord
import com.ixsalia.db.entity.BillSyncEntity
import com.ixsalia.db.entity.PosActivityPayTypeItem
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.ProductAttributeRuleEntity
import com.ixsalia.db.entity.ProductTypeEntity
import com.ixsalia.db.entity.RawMaterialItem
import com.ixsalia.db.entity.TAccountDocTableEntity
import com.ixsalia.db.entity.TBpartnerChargeDocTableEntity
import com.ixsalia.db.entity.TradeEntity
import com.ixsalia.db.entity.TradeRecord
import com.ixsalia.db.productext.ChargeDetailDb
import com.ixsalia.db.promotion.entity.ProductPromotionEntity
import com.ixsalia.db.promotion.entity.PromotionEntity
import com.ixsalia.db.sync.SyncRequest
import com.ixsalia.db.util.DbTableUtil
import com.ixsalia.db.util.SqliteTableHelper
import com.ixsalia.pos.PayTypeSpecific
import com.ixsalia.db.util.ThreadDbPoolManager
import app.jaldevia.TrackLogger
import com.ixsalia.entity.ProductPromotionRecordEntity
import com.ixsalia.entity.PromotionSummaryEntity
import com.ixsalia.entity.ReturnInfo
import com.ixsalia.infrastructure.R
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.device.DeviceIdProvider
import com.ixsalia.util.helpers.Calculator
import com.ixsalia.util.helpers.JsonUtils2
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ZeroChecker
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

/**
 * Keeps no per-settlement state. Each build works on its arguments and a fresh SumOrderEntity, and
 * the only state held at object level is the cached settings entity and the lazily read package
 * version.
 */
object SettlementDocBuilder {

    /**
     * Builds the document groups for one settlement. The product rows must be built first: during
     * that loop calcProductPromotion fills sumDoc's promotion records, and buildPromotionJson then
     * serializes them into the header. Account and member documents depend only on the
     * settlement's payment list and member.
     */
    private fun buildSettlementDocEntity(
            settmentEntity: PosActivitySettementEntity,
            materialMap: HashMap<Long, ArrayList<RawMaterialItem>>,
            settlementSettingEntity: SettlementSettingEntity
    ): SettlementDocEntity {
        // A fresh SumOrderEntity for every call, so the running promotion and discount totals and
        // the promotion record list start empty for each settlement.
        val sumDoc = SumOrderEntity()
        // Always 0.0. It is passed as the header's discountAmount, so the header's rateAmount is
        // the received amount minus only the service charge, rounding, dishware and delivery
        // amounts.
        val moneyAmount = 0.0
        val productTableEntityList = arrayListOf<TradeEntity>()
        val productAssociateTableEntityList = arrayListOf<OrderRecord>()
        // Appends one row to productTableEntityList for every product, attribute, material, tax
        // and fee line. It adds one associated record to the other list for each of these except
        // material rows, so the two lists can differ in length.
        addProductDocs(settmentEntity,
                settlementSettingEntity,
                sumDoc,
                materialMap,
                productTableEntityList,
                productAssociateTableEntityList)

        //订单头
        val billSyncEntity = buildSettlementHeader(settmentEntity,
                moneyAmount,
                buildPromotionJson(settmentEntity, sumDoc),
                settlementSettingEntity)

        //收款账户
        val accountDocTableList = buildAccountDocs(settmentEntity, settlementSettingEntity)

        //会员储值记录
        val bpartnerChargeDocs = buildBpartnerChargeDocs(settmentEntity, settlementSettingEntity)

        // The shop ID comes from the settings, not from the settlement. The settlement entity is
        // kept so that buildDbInfoEntity can read its order number.
        return SettlementDocEntity(settmentEntity,
                settlementSettingEntity.shopID,
                billSyncEntity,
                productTableEntityList,
                productAssociateTableEntityList,
                accountDocTableList,
                bpartnerChargeDocs)
    }

    /**
     * Fills both lists in a fixed order. First a template header row is built, then one pass runs
     * over the real products followed by the adjustment lines, and then come the tax lines, order
     * discount, delivery, dishware, service charge, small change, member coupon and group coupon
     * lines. Product, attribute and tax rows are copies of the template, so the fields set by
     * buildTradeHeader carry to them unless they are overwritten.
     */
    private fun addProductDocs(
            settementEntity: PosActivitySettementEntity,
            settlementSettingEntity: SettlementSettingEntity,
            sumDoc: SumOrderEntity,
            materialMap: HashMap<Long, ArrayList<RawMaterialItem>>,
            productTableEntityList: ArrayList<TradeEntity>,
            productAssociateTableEntityList: ArrayList<OrderRecord>
    ) {
        // 订单数据
        val orderTabelEntity = OrderSettlementHelper.buildTradeHeader(settementEntity,
                settlementSettingEntity.shopID,
                settlementSettingEntity.userID,
                settlementSettingEntity.platform)

        // Reset because addProductDoc adds each row's total into preferentialAmount with +=. A
        // settlement built twice would otherwise count its sum twice.
        settementEntity.preferentialAmount = 0.0

        // Sale orders start their rows at 100001 and returns at 100015. A product promotion may
        // swap this for 100047 on a given row.
        var orderType = getOrderTypeId(settementEntity)

        // Adjustment lines (points deduction, group amount, rounding) become pseudo products
        // placed after the real ones. They get type 100045 and skip product promotion and discount
        // sharing.
        val diffProductList = buildAdjustmentProducts(settementEntity)

        // 促销
        val productPromotionAmount = OrderSettlementHelper.calcPromotionProductAmount(settementEntity)
        // This is a count, not a list. It is passed as count to applyPromotionDiscount, so the
        // last-row remainder always goes to the last real product and never to an adjustment line.
        val realProductList = settementEntity.productList.size
        val count = realProductList + diffProductList.size
        val orderDiscountAmount = settementEntity.orderDiscountAmount

        // 商品促销优惠记录实体
        val productPromotionRecordEntityList = sumDoc.productPromotionRecordEntityList

        // Mall databases use the promotionEntities list and each product's own promotionDiscount.
        // Other databases use the single orderPromotionEntity with category discounts. The values
        // below are nulled or forced to false for whichever mode does not use them.
        val databaseIsMallDatabase = RootApplication.getDbHelper().isMallDatabase()
        val promotionEntities = settementEntity.promotionEntities ?: ArrayList()
        val orderPromotionEntity = if (databaseIsMallDatabase) null else settementEntity.orderPromotionEntity
        val isStorewideCoupon = if (databaseIsMallDatabase) false else isStorewideCoupon(orderPromotionEntity)
        // In non-mall mode this flag holds for the whole loop. In mall mode it is overwritten for
        // each product before it is read.
        sumDoc.categoryDiscountNotSame = isStorewideCoupon
        val hasDiscountPromotion = if (databaseIsMallDatabase) hasDiscountPromotion(promotionEntities) else false

        // 从后往前累加属性（类别 3）的加价，写入其前面的套餐子商品（类别 2）
        var addMealAmount = 0.0
        // Walks backwards so that the attribute rows (category 3) following a set-meal child
        // (category 2) are summed before that child is reached. Example with forward order [2, 3
        // (+1.5), 3 (+0.5), 1]: from the end, the 1 resets the sum to 0, the two 3s add 0.5 and
        // 1.5, and the 2 gets childMealSetAmount 2.0. Any other category resets the sum, so
        // markups never pass to an earlier row.
        for (index in realProductList - 1 downTo 0) {
            val entity = settementEntity.productList[index]
            when (entity.category) {
                2 -> {
                    entity.childMealSetAmount = addMealAmount
                    // Cleared so that one child's markups are not also credited to an earlier
                    // child.
                    addMealAmount = 0.0
                }

                3 -> {
                    // 属性价格只计算加价项
                    addMealAmount += ProductAttributeRuleEntity.calculationValueOnlyPlus(entity.productAttributeRuleEntities)
                }

                else -> {
                    addMealAmount = 0.0
                }
            }
        }
        // One index covers both lists. With 3 products and 2 adjustment lines, indexes 0–2 read
        // productList, and indexes 3 and 4 give indexReal 0 and 1 into diffProductList.
        for (index in 0 until count) {
            val indexReal = index - settementEntity.productList.size
            val isProduct = indexReal < 0

            // Adjustment lines always use 100045. Real products start from the order type, which
            // calcProductPromotion below may change.
            var id = if (isProduct) orderType else 100045L

            val productNew = if (isProduct) {
                settementEntity.productList[index]
            } else {
                diffProductList[indexReal]
            }

            // 商品折扣
            var productDiscountRatio  = 100.0
            // Adjustment lines keep a ratio of 100, meaning no category discount.
            if (isProduct) {
                // In mall mode a missing promotionDiscount counts as 100.
                productDiscountRatio = if (databaseIsMallDatabase) {
                    productNew.promotionDiscount ?: 100.0
                } else {
                    OrderSettlementHelper.getProductTypeDiscount(orderPromotionEntity, sumDoc.categoryDiscountNotSame, productNew)
                }
            }
            // The record ID is written as shopId on every row. It is also passed to
            // calcProductPromotion for its promotion record.
            val aid = settementEntity.recordID
            // 商品促销折扣
            var promotionRate = 100.0

            // Stays false unless the product carries a product promotion. calcProductPromotion
            // sets it true only for the special price, discount and gift kinds.
            var hasPromotion = false
            if (isProduct) {
                if (databaseIsMallDatabase) {
                    // Makes the ratio branch of applyPromotionDiscount apply per product. Products
                    // with a promotionDiscount get the ratio applied, and the rest fall through to
                    // the order promotion branch.
                    sumDoc.categoryDiscountNotSame = productNew.promotionDiscount != null
                }
                // Products without a product promotion keep rate 100, hasPromotion false and the
                // order type.
                productNew.posActivityProductPromotionEntity?.let { productPromotionEntity ->
                    val triple = calcProductPromotion(
                        productPromotionEntity,
                        productNew,
                        false,
                        id,
                        aid,
                        productPromotionRecordEntityList
                    )
                    promotionRate = triple.first
                    hasPromotion = triple.second
                    // Gift promotions return 100047 here. That type also stops addMaterialDocs
                    // from writing material rows for this product.
                    id = triple.third
                }
            }

            // Adjustment lines keep their plain amount. The shares subtracted below are zero for
            // them, because each row clears both shares after use.
            var amountNoTaxDis = productNew.amountOfNoTax
            if (isProduct) {
                if (databaseIsMallDatabase) {
                    // The overload is picked by the sixth argument. This one takes the promotion
                    // list and hasDiscountPromotion; the other takes the single order promotion.
                    amountNoTaxDis = applyPromotionDiscount(
                        amountNoTaxDis,
                        sumDoc,
                        productDiscountRatio,
                        hasPromotion,
                        settementEntity,
                        promotionEntities,
                        productNew,
                        index,
                        realProductList,
                        orderDiscountAmount,
                        hasDiscountPromotion
                    )
                } else {
                    // Non-mall overload. Its order promotion branch also requires the order
                    // promotion not to be of type 4.
                    amountNoTaxDis = applyPromotionDiscount(
                        amountNoTaxDis,
                        sumDoc,
                        productDiscountRatio,
                        hasPromotion,
                        settementEntity,
                        orderPromotionEntity,
                        productNew,
                        index,
                        realProductList,
                        orderDiscountAmount,
                    )
                }
            }


            // Both shares are sumDoc fields as left by this row's applyPromotionDiscount call, and
            // they are cleared after use so they do not carry to the next row. For example, 40 −
            // 2 − 3 = 35.
            amountNoTaxDis = amountNoTaxDis - sumDoc.averageDiscountAmount - sumDoc.averageOrderDiscountAmount
            sumDoc.averageDiscountAmount = 0.0
            sumDoc.averageOrderDiscountAmount = 0.0

            // Receives promotionRate, not productDiscountRatio. The category ratio reaches the row
            // only through amountNoTaxDis.
            addProductDoc(
              aid = aid,
              settmentEntity = settementEntity,
              settlementSettingEntity = settlementSettingEntity,
              productEntity = productNew,
              productDiscount = promotionRate,
              tableEntity = orderTabelEntity,
              productTableEntityList = productTableEntityList,
              productAssociateTableEntityList = productAssociateTableEntityList,
              index = index,
              sumDoc = sumDoc,
              orderType = id,
              productPromotionAmount = productPromotionAmount,
              amountNoTaxDis = amountNoTaxDis,
            )

            // Attribute rows follow their product row directly and are priced with the same
            // promotion rate.
            addProductAttributes(
                settementEntity,
                settlementSettingEntity,
                productNew,
                promotionRate,
                orderTabelEntity,
                productTableEntityList,
                productAssociateTableEntityList
            )

            // 原料处理
            addMaterialDocs(
                settementEntity,
                settlementSettingEntity,
                productNew,
                orderTabelEntity,
                productTableEntityList,
                productAssociateTableEntityList,
                id,
                materialMap,
            )
        }

        // 多税种录入
        addTaxLines(
                settementEntity,
                settlementSettingEntity,
                orderTabelEntity,
                productTableEntityList,
                productAssociateTableEntityList
        )

        //优惠
        addDiscount(settementEntity, settlementSettingEntity, productTableEntityList, orderTabelEntity, productAssociateTableEntityList)

        //送货费用
        addDeliverAmount(settementEntity, productTableEntityList, orderTabelEntity, productAssociateTableEntityList, settlementSettingEntity)

        //餐具费
        addDishware(settementEntity, productTableEntityList, orderTabelEntity, productAssociateTableEntityList, settlementSettingEntity)

        //服务费
        addServiceCharge(settementEntity, productTableEntityList, orderTabelEntity, productAssociateTableEntityList, settlementSettingEntity)

        //零头抹零
        addNeglectSmallChanges(settementEntity, productTableEntityList, orderTabelEntity, productAssociateTableEntityList, settlementSettingEntity)

        // 会员券
        addHyCoupon(settementEntity, productTableEntityList, orderTabelEntity, productAssociateTableEntityList, settlementSettingEntity)

        // 抖音团购券
        addDouYinGroup(settementEntity, productTableEntityList, orderTabelEntity, productAssociateTableEntityList, settlementSettingEntity)
    }

    /**
     * Must run after addProductDocs, because the promotion records it writes come from sumDoc,
     * which calcProductPromotion fills during the product loop. A null promotion list is sent as
     * an empty one.
     */
    private fun buildPromotionJson(
            settementEntity: PosActivitySettementEntity,
            sumDoc: SumOrderEntity
    ): String {
        val builder = PromotionSummaryEntity.Builder()
        builder.withOrderSumPromotionAmount(settementEntity.orderPromotionAmount)
        builder.withProductSumPromotionAmount(settementEntity.productPromotionAmount)
        builder.withProductSumSalesVolume(settementEntity.productSumSalesVolume)
        builder.withProductSumExtraCoupon(settementEntity.productSumExtraCoupon)
        builder.withPromotionEntity(settementEntity.orderPromotionEntity)
        builder.withPromotionEntities(settementEntity.promotionEntities ?: ArrayList())
        builder.withOrderReduceAmount(settementEntity.orderDiscountAmount)
        builder.withOrderReduceDiscount(settementEntity.discount)
        builder.withPromotionRecordEntities(sumDoc.productPromotionRecordEntityList)
        // This JSON becomes the header's extra2 through the details parameter of
        // buildSettlementHeader.
        return JsonUtils2.toJson3(builder.build())
    }

    /**
     * Builds one account document per payment item, in list order apart from the held-back item.
     */
    private fun buildAccountDocs(
            settementEntity: PosActivitySettementEntity,
            settlementSettingEntity: SettlementSettingEntity
    ): ArrayList<TAccountDocTableEntity> {
        val accountDocTableList = arrayListOf<TAccountDocTableEntity>()
        val size = settementEntity.payTypeList.size
        // 多种支付方式时，10006 的支付项放到最后
        var deferredItem: PosActivityPayTypeItem? = null
        for (i in 0 until size) {
            val payTypeItem = settementEntity.payTypeList[i]
            // The size check keeps a lone 10006 item where it is; with two or more items it is
            // held back. Example: items [A, 10006, B] yield documents for A, B, then 10006.
            if (size > 1 && payTypeItem.payTypeID == 10006) {
                deferredItem = payTypeItem
            } else {
                accountDocTableList.add(AccountDocBuilder.buildAccountDoc(
                        settementEntity,
                        payTypeItem,
                        settlementSettingEntity.shopID,
                        settlementSettingEntity.userID,
                        settlementSettingEntity.platform))
            }
        }
        if (deferredItem != null) {
            accountDocTableList.add(AccountDocBuilder.buildAccountDoc(
                    settementEntity,
                    deferredItem,
                    settlementSettingEntity.shopID,
                    settlementSettingEntity.userID,
                    settlementSettingEntity.platform))
        }
        return accountDocTableList
    }

    /**
     * Returns an empty list unless the member needs updating and a member is attached. Otherwise
     * it writes, in order: one charge document per payment item (10006 last, as in
     * buildAccountDocs), a points document when the second value from calculatePoints is non-zero,
     * and a first-spend gift document. It also updates the member's balance, usable gift amount
     * and first-spend credits in place.
     */
    private fun buildBpartnerChargeDocs(
            entity: PosActivitySettementEntity,
            settlementSettingEntity: SettlementSettingEntity,
    ): ArrayList<TBpartnerChargeDocTableEntity> {
        val tBpartnerChargeDocTableEntityList = arrayListOf<TBpartnerChargeDocTableEntity>()

        val vipEntity = entity.vipEntity
        if (entity.isNeedUpdateVip && vipEntity != null) {
            //结算时如有"更新会员信息"(储值或编辑会员)，则提交会员记录
            val payTypeList = entity.payTypeList
            // payTypeModel is the number of payment items.
            val payTypeModel = payTypeList.size
            var needListHead: PosActivityPayTypeItem? = null
            for (i in 0 until payTypeModel) {
                val payTypeItemResult = payTypeList[i]
                if (payTypeModel > 1 && payTypeItemResult.payTypeID == 10006) {
                    needListHead = payTypeItemResult
                } else {
                    // buildVipChargeDoc sets balanceChange for a 10006 item and adds points to the
                    // member. This loop must therefore finish before the balance is updated below.
                    val tBpartnerChargeDocTableEntity = buildVipChargeDoc(
                        entity,
                        payTypeItemResult,
                        settlementSettingEntity
                    )
                    tBpartnerChargeDocTableEntityList.add(tBpartnerChargeDocTableEntity)
                }
            }

            if (needListHead != null) {
                val tBpartnerChargeDocTableEntity = buildVipChargeDoc(
                    entity,
                    needListHead,
                    settlementSettingEntity
                )
                tBpartnerChargeDocTableEntityList.add(tBpartnerChargeDocTableEntity)
            }

            // The first value becomes pointsChange. The second, when non-zero, is written negated
            // as the point change of a 370008 document.
            val calculatePoints = MemberChargeDocBuilder.calculatePoints(
                entity.isSaleOrder,
                entity.receivedAmount,
                entity.pointsDeduction
            )
            entity.pointsChange = calculatePoints.first as Int

            // 会员首次消费
            val isFirstConsume = entity.vipEntity.consumeTimes == 0.0
            val fisrtSpendingCredits = if (isFirstConsume) {
                MemberChargeDocBuilder.calculateGiftAmount(entity, settlementSettingEntity)
            } else {
                0.0
            }

            // Within this object, balanceChange is written only by buildVipChargeDoc, and only for
            // a 10006 item.
            vipEntity.balance += entity.balanceChange
            // The gift amount spent now leaves and the first-spend gift arrives. Example: 50
            // usable, 10 used now and a 5 gift give 45.
            vipEntity.canUseGiftAmount = vipEntity.canUseGiftAmount - vipEntity.nowUseGiftAmount + fisrtSpendingCredits
            vipEntity.firstSpendingCredits = fisrtSpendingCredits
            CommonUtil.log("会员余额：" + entity.vipEntity.balance)
            CommonUtil.log("会员积分：" + entity.vipEntity.point)

            // settlementID is read from the actualPerson JSON. When that string is null or lacks
            // the key, the exception is printed and the ID stays null; the documents are still
            // written.
            val actualPerson = entity.actualPerson
            var actualPersonId: String? = null
            try {
                val jsonObj = JSONObject(actualPerson)
                actualPersonId = jsonObj.getString("settlementID")
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            if (calculatePoints.second != 0) {
                val vipId = entity.vipEntity.ID
                val orderNo = entity.orderNo
                val orderID = entity.recordID.toString()
                // Amount and consumption are both 0.0. Only the points move, by minus the second
                // value of calculatePoints.
                val tBpartnerChargeDocTableEntity = MemberChargeDocBuilder.buildRechargeDoc(
                    vipId,
                    0.0,
                    370008L,
                    0.0,
                    orderNo,
                    "" + orderID,
                    -calculatePoints.second.toInt(),
                    0L,
                    0L,
                    entity.vipEntity,
                    actualPersonId,
                    settlementSettingEntity.shopID,
                    settlementSettingEntity.userID,
                    settlementSettingEntity.platform
                )
                tBpartnerChargeDocTableEntityList.add(tBpartnerChargeDocTableEntity)
            }

            val currentVipEntity = entity.vipEntity
            // firstSpendingCredits was set just above, so this writes a gift document only when a
            // first-time member actually earned a non-zero gift.
            if (currentVipEntity != null && isFirstConsume && currentVipEntity.firstSpendingCredits != 0.0) {
                val tBpartnerChargeDocTableEntity = MemberChargeDocBuilder.buildSettlementChargeDoc(
                    entity,
                    actualPersonId,
                    settlementSettingEntity.shopID,
                    settlementSettingEntity.userID,
                    settlementSettingEntity.platform
                )
                tBpartnerChargeDocTableEntityList.add(tBpartnerChargeDocTableEntity)
            }
        }
        return tBpartnerChargeDocTableEntityList
    }

    /**
     * Builds one member charge document for one payment item, in three cases. For pay type 10006,
     * the amount moves the member's account (down on a sale, up on a return) and the gift amount
     * used now moves the opposite way. For any other pay type on a sale, the amount is recorded as
     * consumption. For any other pay type on a return, consumption is negative. Points follow the
     * rule's points-per-amount ratio, and toInt truncates toward zero.
     */
    private fun buildVipChargeDoc(
            settementEntity: PosActivitySettementEntity,
            payTypeItem: PosActivityPayTypeItem,
            settlementSettingEntity: SettlementSettingEntity
    ): TBpartnerChargeDocTableEntity {
        val pointAccumulativeRule = AppConfiguration.getInstance().getPointAccumulativeRule()
        val canUseGiftAmount = settementEntity.vipEntity.canUseGiftAmount
        val pointChange: Int
        val consumeAmount: Double
        val giftAmountChange: Double
        val accountAmountChange: Double
        // Example with a rule of (1, 10): a 10006 sale of 57 gives accountAmountChange −57 and
        // pointChange 57 × 0.1 = 5.7 → 5. The same payment on a return gives +57 and −5.
        if (payTypeItem.payTypeID == 10006) {
            val amount: Double
            if (settementEntity.isSaleOrder) {
                amount = payTypeItem.amount
                accountAmountChange = -amount
            } else {
                accountAmountChange = payTypeItem.amount
                amount = -accountAmountChange
            }
            val pointRate = (pointAccumulativeRule.first as Number).toDouble() * 1.0
            val amountRate = (pointAccumulativeRule.second as Number).toDouble()
            pointChange = (amount * (pointRate / amountRate)).toInt()
            // A side effect that buildBpartnerChargeDocs reads later to update the member's
            // balance.
            settementEntity.balanceChange = accountAmountChange
            giftAmountChange = if (settementEntity.isSaleOrder) {
                -settementEntity.vipEntity.nowUseGiftAmount
            } else {
                settementEntity.vipEntity.nowUseGiftAmount
            }
            consumeAmount = 0.0
        } else if (settementEntity.isSaleOrder) {
            consumeAmount = payTypeItem.amount
            val pointRate = (pointAccumulativeRule.first as Number).toDouble() * 1.0
            pointChange = (pointRate / (pointAccumulativeRule.second as Number).toDouble() * consumeAmount).toInt()
            accountAmountChange = 0.0
            giftAmountChange = 0.0
        } else {
            val amount = payTypeItem.amount
            val pointRate = (pointAccumulativeRule.first as Number).toDouble() * 1.0
            pointChange = (-amount * (pointRate / (pointAccumulativeRule.second as Number).toDouble())).toInt()
            accountAmountChange = 0.0
            giftAmountChange = 0.0
            consumeAmount = -amount
        }
        // Only the 10006 case moves the gift amount. Example: 30 usable with 10 used now gives 20
        // on a sale and 40 on a return; other pay types leave 30.
        val usableGiftAmountFinal = canUseGiftAmount + giftAmountChange
        // With points disabled the document carries 0 points, although pointChange is still
        // computed.
        val finalPointChange = if (!AppConfiguration.getInstance().isPointEnabled()) 0 else pointChange
        var identificationID: String? = null
        try {
            identificationID = JSONObject(settementEntity.actualPerson).getString("settlementID")
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        // Document type 370005. The payment item's type and nSpareField1 go into the document as
        // longs, alongside the gift amount before and after.
        val chargeDoc = MemberChargeDocBuilder.buildChargeDoc(
            settementEntity.vipEntity.ID,
            accountAmountChange,
            370005,
            consumeAmount,
            settementEntity.orderNo,
            "" + settementEntity.recordID.toString(),
            finalPointChange,
            canUseGiftAmount,
            usableGiftAmountFinal,
            giftAmountChange,
            payTypeItem.payTypeID.toLong(),
            payTypeItem.nSpareField1.toLong(),
            settementEntity.vipEntity,
            identificationID,
            settlementSettingEntity.shopID,
            settlementSettingEntity.userID,
            settlementSettingEntity.platform
        )
        // Adds this item's points, from calculatePoints on the item amount, to the member object.
        // The member's point total therefore grows once for each payment item processed.
        settementEntity.vipEntity.point += (MemberChargeDocBuilder.calculatePoints(
            settementEntity.isSaleOrder,
            payTypeItem.amount,
            settementEntity.pointsDeduction
        ).first as Number).toInt().toLong()
        return chargeDoc
    }

    /**
     * 结算数据提交到数据库
     */
    fun buildSettlementInfo(
            settementEntity: PosActivitySettementEntity,
            settingEntity: SettlementSettingEntity
    ): DbInfoEntity {
        // Entry point. The steps run in this order: material map, defaults, order number, online
        // pay memo, documents, online status history, stock, table rows. Any exception thrown
        // while inserting rows reaches the caller.
        TrackLogger.trackSettlementInfo(settementEntity)

        // Empty when raw materials are off. Otherwise it is keyed by product reallyID, the key
        // addMaterialDocs looks up.
        val materialMap = buildMaterialMap(settementEntity, settingEntity)
        settementEntity.initDefaultValue()
        // Filled only when absent, from the sale/return flag and the settlement time, so a preset
        // order number is kept.
        if (settementEntity.orderNo == null) {
            settementEntity.orderNo = CommonUtil.generateOrderNo(
                    settementEntity.isSaleOrder,
                    Date(settementEntity.dateTime))
        }
        val hasOnlinePay = hasOnlinePay(settementEntity)
        // Orders with online payments get their memo records before the documents are built and
        // their status history marked deleted afterwards. Both steps are keyed by the order number
        // fixed above.
        if (hasOnlinePay) {
            settementEntity.onlinePayRecords = OrderSettlementHelper.buildPaymentMemo(
                    settementEntity.orderNo,
                    settingEntity.shopID,
                    settingEntity.database)
        }
        val settlementDocEntity = buildSettlementDocEntity(settementEntity, materialMap, settingEntity)
        if (hasOnlinePay) {
            OrderSettlementHelper.markStatusHistoryDeleted(
                    settementEntity.orderNo,
                    settingEntity.shopID,
                    settingEntity.database)
        }
        // Runs after all rows exist, material rows included, so stock sees every row type that
        // updateStock keeps.
        updateStock(settlementDocEntity.productDocTableList, settingEntity)
        return buildDbInfoEntity(settlementDocEntity, settingEntity)
    }

    /**
     * Uses only the first payment item that is an online-channel item or pay type 10030, and
     * returns null when there is none. The record's title is the order number and its remark is
     * the item amount as text.
     */
    private fun findOnlinePayTemp(
            settementEntity: PosActivitySettementEntity
    ): TradeRecord<PosActivitySettementEntity>? {
        for (item in settementEntity.payTypeList) {
            val isOnlinePayItem = isOnlinePayItem(item)
            val isOtherOnlinePayItem = item.payTypeID == 10030
            if (isOnlinePayItem || isOtherOnlinePayItem) {
                val builder = TradeRecord.Builder<PosActivitySettementEntity>()
                builder.setTitle(settementEntity.orderNo)
                builder.setRemark(item.amount.toString())
                builder.setCreateTime(item.nSpareField1.toLong()) // the pay type; type stays 0, a sale order
                builder.setValue(settementEntity)
                builder.setUpdateTime(settementEntity.dateTime)
                return builder.build() as TradeRecord<PosActivitySettementEntity>
            }
        }
        return null
    }

    /**
     * 记录在线支付状态；该订单已存在成功的支付记录时返回 true
     */
    fun updateOnlinePayTempStatus(
            settementEntity: PosActivitySettementEntity,
            settlementSettingEntity: SettlementSettingEntity
    ): Boolean {
        // With no online item, nothing is written and false is returned.
        val tempEntity = findOnlinePayTemp(settementEntity)
        if (tempEntity != null) {
            val orderNo = tempEntity.title
            // When a status-1 record already exists for this order, a -5 status is saved instead
            // of a second success. The true result tells the caller the payment was already
            // recorded.
            if (isOnlinePayStatusExists(orderNo, 1, settlementSettingEntity)) {
                val orderCreateTime = settementEntity.orderCreateTime
                updatePayStatus(
                        tempEntity,
                        -5,
                        "PAY_STATUS_ALREADY_EXISTS",
                        if (orderCreateTime <= 0L) System.currentTimeMillis() else orderCreateTime,
                        settlementSettingEntity)
                return true
            }
            val statusText = RootApplication.getAppResources().getString(R.string.pay_status_success)
            // A non-positive orderCreateTime falls back to the current time for the record's
            // update time.
            val orderCreateTime = settementEntity.orderCreateTime
            updatePayStatus(
                    tempEntity,
                    1,
                    statusText,
                    if (orderCreateTime <= 0L) System.currentTimeMillis() else orderCreateTime,
                    settlementSettingEntity)
        }
        return false
    }

    /**
     * Wider than isOnlinePayItem: any known pay code counts here without the channel check, as
     * well as 10030. The memo and history steps can therefore run while findOnlinePayTemp finds no
     * item.
     */
    private fun hasOnlinePay(entity: PosActivitySettementEntity): Boolean {
        return entity.payTypeList.any { PayTypeSpecific.isKnownPayCode(it.payTypeID.toLong()) || it.payTypeID == 10030 }
    }

    private fun isOnlinePayItem(item: PosActivityPayTypeItem): Boolean {
        return PayTypeSpecific.isKnownPayCode(item.payTypeID.toLong())
                && PayTypeSpecific.isOnlinePayChannel(item.nSpareField1)
    }

    /**
     * Wraps the message with buildStatusInfo before saving. savePayStatus below passes its text
     * unchanged.
     */
    private fun updatePayStatus(
            tempEntity: TradeRecord<PosActivitySettementEntity>,
            status: Int,
            errorMsg: String,
            updateTime: Long,
            settlementSettingEntity: SettlementSettingEntity
    ) {
        OrderSettlementHelper.saveOnlinePayStatus(
            tempEntity,
            status,
            OrderSettlementHelper.buildStatusInfo(errorMsg),
            updateTime,
            settlementSettingEntity.userID,
            settlementSettingEntity.shopID,
            settlementSettingEntity.platform,
            settlementSettingEntity.database,
        )
    }

    /**
     * Asks isOrderCompleted whether this order has a record with the given status, in the shop and
     * database from the settings.
     */
    fun isOnlinePayStatusExists(
            orderNo: String,
            status: Int,
            settlementSettingEntity: SettlementSettingEntity
    ): Boolean {
        return OrderSettlementHelper.isOrderCompleted(
            orderNo,
            status,
            settlementSettingEntity.shopID,
            settlementSettingEntity.database
        )
    }

    fun savePayStatus(
            tempEntity: TradeRecord<PosActivitySettementEntity>,
            status: Int,
            statusText: String,
            updateTime: Long,
            settlementSettingEntity: SettlementSettingEntity
    ) {
        OrderSettlementHelper.saveOnlinePayStatus(
            tempEntity,
            status,
            statusText,
            updateTime,
            settlementSettingEntity.userID,
            settlementSettingEntity.shopID,
            settlementSettingEntity.platform,
            settlementSettingEntity.database,
        )
    }

    /**
     * Inserts each table's rows and gathers the parsed entries into one DbInfoEntity. Every
     * request targets the settings' database, uses the shop ID from the document, puts the order
     * number in a per-table column and is marked for create.
     */
    private fun buildDbInfoEntity(
            settlementEntity: SettlementDocEntity,
            settlementSettingEntity: SettlementSettingEntity
    ): DbInfoEntity {
        val dbTableInfoEntities = arrayListOf<DbTableInfoEntity>()
        val orderNo = settlementEntity.settlementEntity.orderNo
        // loadTable returns the entries parsed for its table; the account step reads these back
        // for the description.
        val loadTable = { tableName: String, columnName: String, columnValue: String, dbRecord: String ->
            val request = SyncRequest()
            request.setDatabase(settlementSettingEntity.database)
            request.setTableName(tableName)
            request.setShopId(settlementEntity.shopID.toString())
            request.setColumnName(columnName)
            request.setColumnValue(columnValue)
            request.markForCreate()
            appendDbTableInfo(request, dbTableInfoEntities, dbRecord)
        }
        val debug = StringBuilder()
        // Tables load in this order. An exception stops the remaining tables, is reported and is
        // thrown on, so the caller's failure path runs and its transaction is rolled back.
        try {
            // Product rows and associated rows go to separate tables. The header is wrapped in a
            // list so that every table receives a JSON array.
            loadTable("T_PRODUCTDOC", "sOrderNo", orderNo,
                    JsonUtils2.toJson3(settlementEntity.productDocTableList))
            loadTable("T_PRODUCTDOC_HEADER", "sOrderNo", orderNo,
                    JsonUtils2.toJson3(arrayListOf(settlementEntity.headerTableEntity)))
            // This table matches the order number on sSpareField6 rather than sOrderNo.
            loadTable("T_PRODUCTDOC_EXT1", "sSpareField6", orderNo,
                    JsonUtils2.toJson3(settlementEntity.productDocExt1TableList))
            val tAccountDocEntities = loadTable("T_ACCOUNTDOC", "sText", orderNo,
                    JsonUtils2.toJson3(settlementEntity.accountDocTableList))
            // Builds a "name: amount ;" string per account row for the description. A row missing
            // either key throws JSONException, which the catch below rethrows.
            for (t in tAccountDocEntities) {
                debug.append(
                        t.data.getString("sAccountName") + ": " + t.data.getString("fAccountAmount") + " ;"
                )
            }
            // No request for the charge table is made when the member step produced no documents.
            if (settlementEntity.bpartnerChargeDocTableList.isNotEmpty()) {
                loadTable("T_BPARTNER_CHARGEDOC", "sText", orderNo,
                        JsonUtils2.toJson3(settlementEntity.bpartnerChargeDocTableList))
            }
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            e.printStackTrace()
            throw e
        }
        // The description is 结算订单: followed by the order number, a newline and the account
        // summary. The timestamp comes from ThreadDbPoolManager.nextTimestamp.
        return DbInfoEntity(
                DbInfoEntity.toJsonString(dbTableInfoEntities, false),
                1,
                1,
                "结算订单:${orderNo}\n${debug}",
                ThreadDbPoolManager.nextTimestamp()
        )
    }

    /**
     * Returns only this table's entries while also appending them to the shared list.
     */
    private fun appendDbTableInfo(
            request: SyncRequest,
            dbTableInfoEntities: ArrayList<DbTableInfoEntity>,
            dbRecord: String
    ): ArrayList<DbTableInfoEntity> {
        // the documents are written to the shop db (the settlement's transaction) before they are queued for upload
        SqliteTableHelper.insertRows(JSONArray(dbRecord), request.getTableName(), request.getDatabase())
        // Parses the same JSON text again, so each entry holds its own JSONObject.
        val parsed = parseDbTableInfo(request, dbRecord)
        if (parsed.isNotEmpty()) {
            dbTableInfoEntities.addAll(parsed)
        }
        return parsed
    }

    /**
     * Turns one table's JSON array into entries. The single-record branch needs query type one and
     * the column _id. The requests built in buildDbInfoEntity use other columns, so every record
     * is taken and its own _id becomes the entry ID. A record without _id throws JSONException.
     */
    private fun parseDbTableInfo(request: SyncRequest, dbRecord: String): ArrayList<DbTableInfoEntity> {
        val dbTableInfoEntities = ArrayList<DbTableInfoEntity>()
        val records = JSONArray(dbRecord)
        if (request.getQueryType() == SyncRequest.QUERY_TYPE_ONE && request.getColumnName() == "_id") {
            // 按主键提交时只取第一条记录
            if (records.length() > 0) {
                dbTableInfoEntities.add(DbTableInfoEntity(
                        StringUtils.toLong(request.getColumnValue()),
                        request.getTableName(),
                        records.getJSONObject(0),
                        request.getOperateType(),
                        request.isInsertFlag(),
                        request.isUploadDelete(),
                        request.isSyncFlag))
            }
        } else {
            for (i in 0 until records.length()) {
                val jsonRecord = records.getJSONObject(i)
                dbTableInfoEntities.add(DbTableInfoEntity(
                        StringUtils.toLong(jsonRecord.getString("_id")),
                        request.getTableName(),
                        jsonRecord,
                        request.getOperateType(),
                        request.isInsertFlag(),
                        request.isUploadDelete(),
                        request.isSyncFlag))
            }
        }
        return dbTableInfoEntities
    }

    /**
     * Adjusts stock for sold products, returns and raw materials. Only rows whose userId is one of
     * the seven listed types are used; attribute rows (100044) and tax rows (100060) are among
     * those skipped.
     */
    private fun updateStock(
      tableEntities: ArrayList<TradeEntity>,
      settingInfo: SettlementSettingEntity
    ) {
        val currentTime = System.currentTimeMillis()
        val justUse = ArrayList<TradeEntity>() // 移除不需要的。
        for (j in tableEntities) {
            if (j.userId == 100001L || j.userId == 100015L || j.userId == 100066L ||
                j.userId == typeIdDiscountSettlement ||
                j.userId == typeIdVip ||
                j.userId == typeIdCoupon ||
                j.userId == typeIdService
            ) {
                justUse.add(j)
            }
        }
        var foodReduce = false
        // 修改产品库存
        for (j in justUse) {
            // Rows with serverId 300002 move stock down; all other rows move it up.
            val changeStatus = if (j.serverId == 300002L) {
                -1
            } else {
                1
            }
            // Material rows keep changeStatus × payAmount even when it is negative. For other rows
            // a negative quantity gives 0. Example: payAmount 2 with serverId 300002 gives −2, and
            // payAmount −1 on a 100066 row gives 0.
            val amount = if (j.userId == typeIdDiscountSettlement) {
                foodReduce = true
                changeStatus * j.payAmount
            } else if (j.payAmount < 0) {
                0.0
            } else {
                changeStatus * j.payAmount
            }
            OrderSettlementHelper.addProductStock(j.sequence, amount, settingInfo.shopID, settingInfo.database)
            // Every adjusted product also gets the same currentTime through
            // saveProductExt2SpareField.
            OrderSettlementHelper.saveProductExt2SpareField(j.sequence, currentTime, settingInfo.shopID, settingInfo.userID, settingInfo.database)
        }
      // The low-stock flag is refreshed only when at least one material row was processed.
      if (foodReduce) {
        val hasLowStockFood = OrderSettlementHelper.hasLowStockFood(
          settingInfo.shopID,
          settingInfo.database,
        )
        AppConfiguration.getInstance().setHasLowStockProduct(hasLowStockFood)
      }
    }

    /**
     * Materials are looked up only when the settings enable them. The same setting gates
     * addMaterialDocs, so the empty map is never consulted.
     */
    private fun buildMaterialMap(
            settementEntity: PosActivitySettementEntity,
            settlementSettingEntity: SettlementSettingEntity
    ): HashMap<Long, ArrayList<RawMaterialItem>> {
        return if (settlementSettingEntity.isUseRawMaterial) {
            OrderSettlementHelper.loadRawMaterialsForProducts(
                    settementEntity.productList,
                    settlementSettingEntity.shopID,
                    settlementSettingEntity.database
            )
        } else {
            HashMap<Long, ArrayList<RawMaterialItem>>()
        }
    }

    /**
     * Adds a line only for a non-zero amount, with that amount in both amount arguments and line
     * kind 7. Its associated record is built from taxOfServiceChargeSettlement.
     */
    private fun addNeglectSmallChanges(
            settmentEntity: PosActivitySettementEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            tableEntity: TradeEntity,
            productAssociateTableEntityList: ArrayList<OrderRecord>,
            settlementSettingEntity: SettlementSettingEntity
    ) {
        if (settmentEntity.neglectSmallChanges != 0.0) {
            val aid: Long = settmentEntity.recordID
            val newTableEntity2 = OrderSettlementHelper.buildProductLine(
                    tableEntity,
                    RootApplication.getInstance2().getString(R.string.neglect_the_small_changes),
                    settmentEntity.neglectSmallChanges,
                    settmentEntity.neglectSmallChanges,
                    aid,
                    "100045",
                    true,
                    0,
                    7L)
            productTableEntityList.add(newTableEntity2)
            productAssociateTableEntityList.add(OrderSettlementHelper.buildTaxDocEntity(aid, settmentEntity.taxOfServiceChargeSettlement, settlementSettingEntity))
        }
    }

    /**
     * Builds at most three pseudo products, in the order points, group, rounding, and skips
     * near-zero values. Points and group amounts are negated; rounding keeps its sign. Example: a
     * 2.0 points deduction and 0.3 rounding give lines carrying −2.0 and 0.3.
     */
    private fun buildAdjustmentProducts(
            settmentEntity: PosActivitySettementEntity
    ): ArrayList<PosActivityProductEntity> {
        val products = arrayListOf<PosActivityProductEntity>()
        if (!ZeroChecker.isNearZero(settmentEntity.pointsDeduction)) {
            products.add(
                PosActivityProductEntity(
                    0L,
                    RootApplication.getInstance2().getString(R.string.pos_activity_settlement_points_deduction_productname),
                    -settmentEntity.pointsDeduction
                )
            )
        }
        if (!ZeroChecker.isNearZero(settmentEntity.amountGroup)){
            products.add(
                PosActivityProductEntity(
                    0L,
                    RootApplication.getInstance2().getString(R.string.pos_paytype_group_settlement_amount),
                    -settmentEntity.amountGroup
                )
            )
        }
        if (!ZeroChecker.isNearZero(settmentEntity.amountRounding)) {
            products.add(
                PosActivityProductEntity(
                    101L,
                    "Rounding",
                    settmentEntity.amountRounding
                )
            )
        }
        return products
    }

    /**
     * Row types shared with other code through the getters below. updateStock keeps rows of these
     * types, and raw-material rows are written with typeIdDiscountSettlement.
     */
    private val typeIdDiscountSettlement = 100051L
    private val typeIdVip = 100052L
    private val typeIdCoupon = 100053L
    private val typeIdService = 100054L

    /**
     * Returns 100001 for a sale and 100015 otherwise. addProductDoc turns 100001 into 100066 for
     * rows with a negative quantity.
     */
    private fun getOrderTypeId(settmentEntity: PosActivitySettementEntity): Long {
        return if (settmentEntity.isSaleOrder) 100001L else 100015L
    }

    /**
     * Used as the last argument of buildProductLine: 1 service charge, 2 delivery, 3 dishware, 4
     * order discount. The small-change, member coupon and group coupon lines pass 7, 8 and 9
     * directly.
     */
    private val MEAL_SMALL_ORDER = 1L
    private val MEAL_SYSTEM_TWO = 2L //外送
    private val MEAL_PRODUCT_ATTRIBUTE = 3L //餐具费
    private val MARKETING_PROMOTIONS = 4L

    fun getTypeIdVip(): Long {
        return typeIdVip
    }

    fun getTypeIdCoupon(): Long {
        return typeIdCoupon
    }

    fun getTypeIdDiscountSettlement(): Long {
        return typeIdDiscountSettlement
    }

    fun getTypeIdService(): Long {
        return typeIdService
    }

    /**
     * Set by getSettingEntity on its first build or by setSettingEntity. Setting it to null makes
     * the next get rebuild it.
     */
    private var cachedSettingEntity: SettlementSettingEntity? = null
    /**
     * Returns the cached settings with a fresh database connection, so each caller gets the
     * current connection while the IDs and request JSON stay as first built. The first build fixes
     * network type 1 and sync allowed, unlike createSettingEntity, which reads both.
     */
    fun getSettingEntity(): SettlementSettingEntity {
        cachedSettingEntity?.let {
            return it.copy(database = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection())
        } ?: let {
            val packageVersion = getCachedPackageVersion()
            val platform = DeviceIdProvider.getDeviceId(AppGlobals.getApplication()!!)
            val userID = StringUtils.toLong(RootApplication.getDbHelper().getUserId())
            val shopID = StringUtils.toLong(RootApplication.getDbHelper().getShopId())
            val requestJson = buildRequestJson(packageVersion, 1, platform, true, true)
            return SettlementSettingEntity(
                shopID,
                userID,
                platform,
                requestJson,
                packageVersion,
                1,
                true,
                AppConfiguration.getInstance().canAddBackOrder(),
                ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection(),
            ).also {
                cachedSettingEntity = it
            }
        }
    }

    /**
     * Read on first access and reused afterwards. Kotlin's default lazy mode synchronizes that
     * first read.
     */
    private val packageVersionLazy: Double by lazy {
        readPackageVersion()
    }

    /**
     * Returns 0.0 when package info is null; otherwise returns the versionName parsed by
     * NumberParser.parseVersion.
     */
    private fun readPackageVersion(): Double {
        val packageInfo: PackageInfo? = DbApplication.getInstance().packageManager
                .getPackageInfo(DbApplication.getInstance().packageName, 0)
        if (packageInfo != null) {
            return NumberParser.parseVersion(packageInfo.versionName)
        }
        return 0.0
    }

    private fun getCachedPackageVersion(): Double {
        return packageVersionLazy
    }

    /**
     * Builds new settings without caching them. The network mode and sync permission are read now,
     * and the same values go into the request JSON.
     */
    fun createSettingEntity(): SettlementSettingEntity {
        val packageVersion = getCachedPackageVersion()

        val networkType = AppConfiguration.getInstance().getNetworkMode()
        val shopID = StringUtils.toLong(RootApplication.getDbHelper().getShopId())
        val database = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
        val platform = DeviceIdProvider.getDeviceId(AppGlobals.getApplication()!!)
        val isSyncAllowed = DbTableUtil.isSyncAllowed(shopID, database)
        val userID = StringUtils.toLong(RootApplication.getDbHelper().getUserId())
        val requestJson = buildRequestJson(packageVersion, networkType, platform, isSyncAllowed, true)

        return SettlementSettingEntity(
            shopID,
            userID,
            platform,
            requestJson,
            packageVersion,
            networkType,
            isSyncAllowed,
            AppConfiguration.getInstance().canAddBackOrder(),
            database,
        )
    }

    /**
     * Replaces the cache used by getSettingEntity; null clears it.
     */
    fun setSettingEntity(settingEntity: SettlementSettingEntity?) {
        cachedSettingEntity = settingEntity
    }

    /**
     * Builds the product row and its associated record for one product or adjustment line. In the
     * row, sequence holds the reallyID, payAmount the quantity, rawAmount the promotion rate,
     * discountRate the net price and taxRate the discounted no-tax amount. The method also stores
     * the promotion rate on the product and adds the row total to the settlement's
     * preferentialAmount.
     */
    private fun addProductDoc(
      aid: Long,
      settmentEntity: PosActivitySettementEntity,
      settlementSettingEntity: SettlementSettingEntity,
      productEntity: PosActivityProductEntity,
      productDiscount: Double,
      tableEntity: TradeEntity,
      productTableEntityList: ArrayList<TradeEntity>,
      productAssociateTableEntityList: ArrayList<OrderRecord>,
      index: Int,
      sumDoc: SumOrderEntity,
      orderType: Long,
      productPromotionAmount: Double,
      amountNoTaxDis: Double, // 计算最后结果的折扣后不含税金额
    ) {
        val newTableEntity = tableEntity.copy()
        // 商品表一些数据和其他表不一样
        newTableEntity.sequence = productEntity.reallyID
        newTableEntity.payAmount = productEntity.salesVolumes
        newTableEntity.rawAmount = productDiscount
        // 商品折扣
        productEntity.productDiscount = productDiscount

        newTableEntity.discountRate = OrderSettlementHelper.calcNetSalesPrice(settmentEntity.isSaleOrder, productEntity, productDiscount)
        newTableEntity.taxRate = amountNoTaxDis
        val isNeedUpdateStockPrice = settmentEntity.isNeedUpdateStockPrice
        // Stock cost is written when the settlement asks for it or when the network mode is 0. A
        // negative quantity on a 100001 row costs 0; otherwise the cost is stockPrice × quantity,
        // e.g. 2.5 × 4 = 10.0.
        if (isNeedUpdateStockPrice || AppConfiguration.getInstance().getNetworkMode() == 0) {
            val productTotalStockPrice =
                if (productEntity.salesVolumes < 0 && orderType == 100001L) 0.0
                else productEntity.stockPrice * productEntity.salesVolumes
            newTableEntity.cashPaid = productEntity.stockPrice
            newTableEntity.serviceFee = productTotalStockPrice
        }

        // Negative quantities on a sale carry a price of 0.
        newTableEntity.cashAmount = if (settmentEntity.isSaleOrder && productEntity.salesVolumes < 0)
            0.0
        else
            productEntity.salesPriceContainAttributeNotContainProductPromotion

        newTableEntity.printTime = settmentEntity.orderSource
        // Only the first part of the guider pair is stored.
        if (settmentEntity.guiderUser != null) {
            newTableEntity.extraInfo = settmentEntity.guiderUser.first
        }

        newTableEntity.memo = OrderSettlementHelper.buildProductDisplayName(productEntity)

        OrderSettlementHelper.applyTaxAndSum(productEntity, settmentEntity, sumDoc, amountNoTaxDis, productDiscount)

        // 100045 marks adjustment lines. They never get the discounted flag below, and
        // calcProductAmount receives the same flag.
        val isSubSet = orderType == 100045L
        val producttotalPrice = OrderSettlementHelper.calcProductAmount(isSubSet, productEntity, amountNoTaxDis)
        // 商品是否有优惠
        val syncTime = if (!isSubSet && !ZeroChecker.isNearZero(productEntity.price - productEntity.salesPrice)) "1" else "0"
        // A running total across all rows, reset to 0.0 at the start of addProductDocs.
        settmentEntity.preferentialAmount += producttotalPrice
        newTableEntity.wechatAmount = producttotalPrice
        // "1" marks a row whose list price differs from its sales price; the value is stored as a
        // long.
        newTableEntity.syncTime = StringUtils.toLong(syncTime)
        newTableEntity.version = 400001L
        // 没有 item 号时按顺序生成
        val itemNo = productEntity.itemNo
        // Products without an item number are numbered by position: index 0 gives "10" and index 2
        // gives "30".
        newTableEntity.customerPhone = (if (itemNo > 0) itemNo else (index + 1) * 10).toString()
        newTableEntity.shopId = aid

        // A negative quantity on a sale becomes type 100066, which updateStock turns into a zero
        // stock change.
        newTableEntity.userId = if (productEntity.salesVolumes < 0 && orderType == 100001L) {
            100066L
        } else {
            orderType
        }

        // Holds the product category, the same value the markup pass in addProductDocs reads.
        newTableEntity.refundTime = productEntity.category.toLong()

        // Negative-quantity rows on a sale never carry the order's discount summary.
        val isZero = productEntity.salesVolumes < 0 && settmentEntity.isSaleOrder
        // Only the first qualifying row gets cardAmount and totalAmount; clearing the flag stops
        // later rows from getting them.
        if (sumDoc.isWriteDiscountAmount && !isZero) {
            // 只写入第一条商品
            sumDoc.isWriteDiscountAmount = false
            val sumAmount = settmentEntity.sumAmont // 订单总金额
            val orderSource = settmentEntity.orderSource
            // Order sources other than 0, 17 and 15 record the discount as total minus received.
            // Those three sum the parts instead. Example: order discount 5 + order promotion 3 +
            // product promotion 2 + rounding 0.2 + points 1 + group 0 − small change 0.3 = 10.9,
            // plus a member coupon of 4 when coupon info is present, giving 14.9.
            if (orderSource != 0L && orderSource != 17L && orderSource != 15L) {
                newTableEntity.cardAmount = sumAmount - settmentEntity.receivedAmount
            } else {
                var count = settmentEntity.orderDiscountAmount +
                        settmentEntity.orderPromotionAmount +
                        settmentEntity.productPromotionAmount +
                        settmentEntity.amountRounding +
                        settmentEntity.pointsDeduction +
                        settmentEntity.amountDouYinGroup -
                        settmentEntity.neglectSmallChanges
                if (!com.ixsalia.util.StringUtils.isEmpty(settmentEntity.hyCouponInfo)) {
                    val couponAmount = settmentEntity.hyCouponAmount
                    count += couponAmount
                }
                newTableEntity.cardAmount = count
            }
            newTableEntity.totalAmount = settmentEntity.receivedAmount //显示实收金额
        }

        // The associated record takes the same promotion rate and discounted no-tax amount as the
        // row.
        val tableEntity1 = OrderSettlementHelper.buildProductDocEntity(
            productEntity,
            aid,
            productDiscount,
            amountNoTaxDis,
            settmentEntity.associatedReceiptNo,
            settmentEntity.orderNo,
            settmentEntity.billNumber,
            productPromotionAmount,
            settmentEntity,
            settlementSettingEntity,
        )

        // Both adds happen together, so rows from this method keep the two lists in step.
        productTableEntityList.add(newTableEntity)
        productAssociateTableEntityList.add(tableEntity1)
    }

    /**
     * Writes the raw-material rows for one product, but only when raw materials are on and the
     * product has material links.
     */
    private fun addMaterialDocs(
            settmentEntity: PosActivitySettementEntity,
            settlementSettingEntity: SettlementSettingEntity,
            product: PosActivityProductEntity,
            tableEntity: TradeEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            productAssociateTableEntityList: ArrayList<OrderRecord>,
            orderType: Long,
            materialItems: HashMap<Long, ArrayList<RawMaterialItem>>
    ) {
        if (settlementSettingEntity.isUseRawMaterial) {
            // Sale types 100001 and 100070 consume materials (+1), and the return type 100015
            // gives them back (−1). Any other type, such as 100045 adjustment lines or 100047 gift
            // rows, adds nothing. Example: a return of 2 passes −2 as the quantity.
            val curState =
                if (100001L == orderType || 100070L == orderType) {
                    1
                } else if (100015L == orderType) {
                    -1
                } else {
                    0
                }

            if (curState != 0 && materialItems.containsKey(product.reallyID)) {
                val rawMaterialItems = materialItems[product.reallyID]!!

                // These rows are typed typeIdDiscountSettlement, so updateStock applies them and
                // refreshes the low-stock flag.
                productTableEntityList.addAll(OrderSettlementHelper.buildProductTableEntities(
                        rawMaterialItems,
                        product.salesVolumes * curState,
                        typeIdDiscountSettlement,
                        settmentEntity,
                        null,
                        settlementSettingEntity.shopID,
                        tableEntity))
                // 不用插入产品关联表
            }
        }
    }

    /**
     * Adds one row typed 100044 for each attribute rule of the product, priced through the rule
     * with the product's promotion rate. Example: a rule with qty 2 on a product sold 3 times
     * gives payAmount 6, and taxRate becomes the rule's discounted amount × 3.
     */
    private fun addProductAttributes(
            settmentEntity: PosActivitySettementEntity,
            settlementSettingEntity: SettlementSettingEntity,
            product: PosActivityProductEntity,
            productDiscount: Double,
            tableEntity: TradeEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            productAssociateTableEntityList: ArrayList<OrderRecord>
    ) {

        product.productAttributeRuleEntities.let { productAttributeRuleEntities ->
            productAttributeRuleEntities.forEach { productAttributeRuleEntity ->
                //属性单独算
                val attributeEntity = tableEntity.copy()
                val aid = settmentEntity.recordID
                attributeEntity.userId = StringUtils.toLong("100044")
                val productSalesVolumes = product.salesVolumes
                attributeEntity.shopId = aid
                attributeEntity.sequence = productAttributeRuleEntity.id
                attributeEntity.memo = productAttributeRuleEntity.name
                attributeEntity.payAmount = productAttributeRuleEntity.qty.toDouble() * productSalesVolumes
                attributeEntity.discountRate = productAttributeRuleEntity.getPriceByDiscount(productDiscount)
                attributeEntity.taxRate = productAttributeRuleEntity.getAmountByDiscount(productDiscount) * productSalesVolumes
                attributeEntity.customerName = productAttributeRuleEntity.value.toString()
                productTableEntityList.add(attributeEntity)
                productAssociateTableEntityList.add(OrderSettlementHelper.buildTaxDocEntity(
                        aid,
                        null, settlementSettingEntity))
            }
        }
    }

    /**
     * Adds one row typed 100060 for each entry of the settlement's tax map, and nothing when the
     * map is null.
     */
    private fun addTaxLines(
            settementEntity: PosActivitySettementEntity,
            settlementSettingEntity: SettlementSettingEntity,
            tableEntity: TradeEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            productAssociateTableEntityList: ArrayList<OrderRecord>
    ) {// 多税率
        settementEntity.taxOfSettement?.let { map ->
            var flag = 0
            map.values.forEach { pairValue ->
                val newEntity = tableEntity.copy()
                val aid = settementEntity.recordID

                newEntity.sequence = pairValue.taxID
                newEntity.memo = "${pairValue.taxName}=${pairValue.taxValue}%"
                newEntity.payAmount = 1.0
                newEntity.rawAmount = 100.0
                // discountRate keeps the raw tax amount; taxRate gets it after
                // NumberFormatter.formatDouble and a parse back to Double.
                newEntity.discountRate = pairValue.amountOfTax
                newEntity.taxRate = StringUtils.toDouble(NumberFormatter.formatDouble(pairValue.amountOfTax))
                newEntity.customerName = pairValue.spareField1.toString()

                newEntity.alipayAmount = pairValue.amountOfProductList
                newEntity.version = 400001L
                // The pre-increment numbers tax rows "10", "20", "30" in the map's iteration
                // order.
                newEntity.customerPhone = "" + 10 * ++flag
                newEntity.shopId = settementEntity.recordID
                newEntity.userId = 100060L
                productTableEntityList.add(newEntity)
                productAssociateTableEntityList.add(OrderSettlementHelper.buildTaxDocEntity(aid, null, settlementSettingEntity))
            }
        }
    }

    /**
     * Writes the order discount as a negative line, but only when discountAmount is positive.
     */
    private fun addDiscount(
            settmentEntity: PosActivitySettementEntity,
            settlementSettingEntity: SettlementSettingEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            tableEntity: TradeEntity,
            productAssociateTableEntityList: ArrayList<OrderRecord>
    ) {
        if (settmentEntity.discountAmount > 0) {
            val aid: Long = settmentEntity.recordID
            productTableEntityList.add(OrderSettlementHelper.buildProductLine(
                    tableEntity,
                    settmentEntity.discountMessage,
                    -settmentEntity.discountAmount,
                    -settmentEntity.discountAmount,
                    aid,
                    "100045",
                    true,
                    0,
                    MARKETING_PROMOTIONS))
            productAssociateTableEntityList.add(OrderSettlementHelper.buildTaxDocEntity(aid, null, settlementSettingEntity))
        }
    }

    /**
     * Any non-zero group coupon discount, positive or negative, is written negated as line kind 9.
     */
    private fun addDouYinGroup(
            settmentEntity: PosActivitySettementEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            tableEntity: TradeEntity,
            productAssociateTableEntityList: ArrayList<OrderRecord>,
            settlementSettingEntity: SettlementSettingEntity
    ) {
        //集团券抖音折扣
        if (!ZeroChecker.isNearZero(settmentEntity.amountDouYinGroup)) {
            val aid: Long = settmentEntity.recordID
            productTableEntityList.add(OrderSettlementHelper.buildProductLine(
                    tableEntity,
                    RootApplication.getInstance2().getString(R.string.pos_paytype_douyin_coupon_discount),
                    -settmentEntity.amountDouYinGroup,
                    -settmentEntity.amountDouYinGroup,
                    aid,
                    "100045",
                    true,
                    0,
                    9L))
            productAssociateTableEntityList.add(OrderSettlementHelper.buildTaxDocEntity(aid, null, settlementSettingEntity))
        }
    }

    /**
     * Written whenever the coupon info is non-blank, with the coupon amount as given, not negated.
     * The info itself is passed along with line kind 8.
     */
    private fun addHyCoupon(
            settmentEntity: PosActivitySettementEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            tableEntity: TradeEntity,
            productAssociateTableEntityList: ArrayList<OrderRecord>,
            settlementSettingEntity: SettlementSettingEntity
    ) {
        //会员优惠券
        if (!StringUtils.isBlank(settmentEntity.hyCouponInfo)) {
            val aid: Long = settmentEntity.recordID
            productTableEntityList.add(OrderSettlementHelper.buildProductLine(
                    tableEntity,
                    RootApplication.getInstance2().getString(R.string.chain_mobile_coupon),
                    settmentEntity.hyCouponAmount,
                    settmentEntity.hyCouponAmount,
                    aid,
                    "100045",
                    true,
                    0,
                    8L,
                    settmentEntity.hyCouponInfo))
            productAssociateTableEntityList.add(OrderSettlementHelper.buildTaxDocEntity(aid, null, settlementSettingEntity))
        }
    }

    /**
     * Adds a delivery line only for a positive amount. The label gets the tax name appended, the
     * base and full amounts go in separately, and the associated record takes the delivery tax
     * map.
     */
    private fun addDeliverAmount(
            settmentEntity: PosActivitySettementEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            tableEntity: TradeEntity,
            productAssociateTableEntityList: ArrayList<OrderRecord>,
            settlementSettingEntity: SettlementSettingEntity
    ) {
        if (settmentEntity.deliverAmount > 0) {
            val aid: Long = settmentEntity.recordID
            productTableEntityList.add(OrderSettlementHelper.buildProductLine(
                    tableEntity,
                    RootApplication.getInstance2().getString(R.string.deliver_amount) + settmentEntity.deliverTaxName,
                    settmentEntity.deliverBaseAmount,
                    settmentEntity.deliverAmount,
                    aid,
                    "100045",
                    true,
                    1,
                    MEAL_SYSTEM_TWO))
            productAssociateTableEntityList.add(OrderSettlementHelper.buildTaxDocEntity(aid, settmentEntity.taxOfDeliverTaxSettlement, settlementSettingEntity))
        }
    }

    /**
     * Same shape as the delivery line, with the dishware amounts, line kind 3 and the dishware tax
     * map.
     */
    private fun addDishware(
            settmentEntity: PosActivitySettementEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            tableEntity: TradeEntity,
            productAssociateTableEntityList: ArrayList<OrderRecord>,
            settlementSettingEntity: SettlementSettingEntity
    ) {
        if (settmentEntity.dishwareAmount > 0) {
            val aid: Long = settmentEntity.recordID
            productTableEntityList.add(OrderSettlementHelper.buildProductLine(
                    tableEntity,
                    RootApplication.getInstance2().getString(R.string.weshop_dishware_price) + settmentEntity.dishwareTaxName,
                    settmentEntity.dishwareBaseAmount,
                    settmentEntity.dishwareAmount,
                    aid,
                    "100045",
                    true,
                    1,
                    MEAL_PRODUCT_ATTRIBUTE))
            productAssociateTableEntityList.add(OrderSettlementHelper.buildTaxDocEntity(aid, settmentEntity.taxOfDishwareTaxSettlement, settlementSettingEntity))
        }
    }

    /**
     * Adds a service charge line only for a positive amount. Unlike the fee lines above, it passes
     * "100068", false and 0.
     */
    private fun addServiceCharge(
            settmentEntity: PosActivitySettementEntity,
            productTableEntityList: ArrayList<TradeEntity>,
            tableEntity: TradeEntity,
            productAssociateTableEntityList: ArrayList<OrderRecord>,
            settlementSettingEntity: SettlementSettingEntity
    ) {
        if (settmentEntity.amountServiceCharge > 0) {
            val aid: Long = settmentEntity.recordID
            // A blank tax name adds nothing; otherwise the name is wrapped in parentheses, e.g.
            // "(T1)".
            val serviceChargeName =
                if (StringUtils.isBlank(settmentEntity.serviceChargeTaxName)) "" else "(" + settmentEntity.serviceChargeTaxName + ")"
            productTableEntityList.add(OrderSettlementHelper.buildProductLine(
                    tableEntity,
                    RootApplication.getInstance2().getString(R.string.pos_product_service_charge) + serviceChargeName,
                    settmentEntity.amountServiceCharge,
                    settmentEntity.amountServiceCharge,
                    aid,
                    "100068",
                    false,
                    0,
                    MEAL_SMALL_ORDER))
            productAssociateTableEntityList.add(OrderSettlementHelper.buildTaxDocEntity(aid, settmentEntity.taxOfServiceChargeSettlement, settlementSettingEntity))
        }
    }

    /**
     * True only when the order promotion has a storewide type whose idOfItem is 1. A null
     * promotion or a null type gives false.
     */
    private fun isStorewideCoupon(orderPromotionEntity: PromotionEntity?): Boolean {
        var isStorewide = false
        if (orderPromotionEntity != null) {
            val storewideTypeEntity = orderPromotionEntity.storewideTypeEntity
            if (storewideTypeEntity != null && 1L == storewideTypeEntity.idOfItem) {
                isStorewide = true
            }
        }
        return isStorewide
    }

    /**
     * True when any promotion has type 4; once found, the result stays true. An empty list gives
     * false.
     */
    private fun hasDiscountPromotion(promotionEntities: List<PromotionEntity>): Boolean {
        var hasDiscount = false
        for (promotionEntity in promotionEntities) {
            val isDiscount = promotionEntity.promotionType == 4
            if (!hasDiscount) {
                hasDiscount = isDiscount
            }
        }
        return hasDiscount
    }

    /**
     * 计算商品分摊的整单促销和整单折扣金额，返回折扣后的不含税金额
     */
    private fun applyPromotionDiscount(
            amountNoTax: Double,
            sumDoc: SumOrderEntity,
            productDiscountRatio: Double,
            hasPromotion: Boolean,
            settementEntity: PosActivitySettementEntity,
            orderPromotionEntity: PromotionEntity?,
            product: PosActivityProductEntity,
            index: Int,
            count: Int,
            orderDiscountAmount: Double
    ): Double {
        // result is the amount handed back; amountAfterPromotion is the base for the order
        // discount share.
        val result: Double
        val amountAfterPromotion: Double
        // Category discount: the ratio is applied to result, but the order discount share is
        // figured on the full amount. Example: 40 at ratio 90 returns 36, while the share is
        // computed from 40.
        if (sumDoc.categoryDiscountNotSame) {
            result = amountNoTax * productDiscountRatio / 100.0
            amountAfterPromotion = amountNoTax
        } else if (!hasPromotion && settementEntity.orderPromotionAmount != 0.0 && orderPromotionEntity != null
                && orderPromotionEntity.promotionType != 4) {
            // This row's share of the order promotion is proportional to its amount over
            // unJoinProductPromotionAmount: 40 / 200 × 20 = 4. The last real product takes the
            // remainder instead, e.g. 20 − 16 = 4, so the shares add up exactly to the promotion.
            // A product with a non-zero ID and a non-zero joinProductGiftSalesVolume keeps the
            // previous share value, which the caller resets to 0 after each row.
            if (OrderSettlementHelper.isProductInPromotion(product, orderPromotionEntity)) {
                if (index != count - 1) {
                    if (product.getID() != 0L) {
                        if (product.joinProductGiftSalesVolume == 0.0) {
                            sumDoc.averageOrderDiscountAmount =
                                amountNoTax / settementEntity.unJoinProductPromotionAmount * settementEntity.orderPromotionAmount
                        }
                    } else {
                        sumDoc.averageOrderDiscountAmount =
                            amountNoTax / settementEntity.unJoinProductPromotionAmount * settementEntity.orderPromotionAmount
                    }
                } else {
                    // 最后一个商品取剩余金额
                    sumDoc.averageOrderDiscountAmount =
                        settementEntity.orderPromotionAmount - sumDoc.totalAverageOrderDiscountAmount
                }
                sumDoc.totalAverageOrderDiscountAmount =
                    sumDoc.totalAverageOrderDiscountAmount + sumDoc.averageOrderDiscountAmount
            }
            // The promotion share is not taken off result, because the caller subtracts
            // averageOrderDiscountAmount itself.
            amountAfterPromotion = amountNoTax - sumDoc.averageOrderDiscountAmount
            result = amountNoTax
        } else {
            amountAfterPromotion = amountNoTax
            result = amountAfterPromotion
        }
        // This row's order discount share is amountAfterPromotion / oldSumAmountNoTax ×
        // orderDiscountAmount, e.g. 36 / 180 × 9 = 1.8. The last real product takes
        // orderDiscountAmount minus the shares handed out so far.
        if (orderDiscountAmount != 0.0) {
            val discountShare = if (index != count - 1) {
                Calculator.multiply2(Calculator.divide2(amountAfterPromotion, settementEntity.oldSumAmountNoTax), orderDiscountAmount)
            } else {
                orderDiscountAmount - sumDoc.totalAverageDiscountAmount
            }
            sumDoc.averageDiscountAmount = discountShare
            sumDoc.totalAverageDiscountAmount = sumDoc.totalAverageDiscountAmount + sumDoc.averageDiscountAmount
        }
        return result
    }

    /**
     * Mall overload. The sharing is the same as above, but the order promotion branch needs the
     * product to match a promotion's product type and needs no type-4 promotion in the list,
     * rather than one order promotion.
     */
    private fun applyPromotionDiscount(
            amountNoTax: Double,
            sumDoc: SumOrderEntity,
            productDiscountRatio: Double,
            hasPromotion: Boolean,
            settementEntity: PosActivitySettementEntity,
            promotionEntities: List<PromotionEntity>,
            product: PosActivityProductEntity,
            index: Int,
            count: Int,
            orderDiscountAmount: Double,
            hasDiscountPromotion: Boolean
    ): Double {
        val result: Double
        val amountAfterPromotion: Double
        if (sumDoc.categoryDiscountNotSame) {
            result = amountNoTax * productDiscountRatio / 100.0
            amountAfterPromotion = amountNoTax
        } else if (!hasPromotion && settementEntity.orderPromotionAmount != 0.0 && !hasDiscountPromotion) {
            // A product matching none of the promotions keeps a zero share, so
            // amountAfterPromotion equals its amount.
            if (matchesPromotionProductType(product, promotionEntities)) {
                if (index != count - 1) {
                    if (product.getID() != 0L) {
                        if (product.joinProductGiftSalesVolume == 0.0) {
                            sumDoc.averageOrderDiscountAmount =
                                amountNoTax / settementEntity.unJoinProductPromotionAmount * settementEntity.orderPromotionAmount
                        }
                    } else {
                        sumDoc.averageOrderDiscountAmount =
                            amountNoTax / settementEntity.unJoinProductPromotionAmount * settementEntity.orderPromotionAmount
                    }
                } else {
                    // 最后一个商品取剩余金额
                    sumDoc.averageOrderDiscountAmount =
                        settementEntity.orderPromotionAmount - sumDoc.totalAverageOrderDiscountAmount
                }
                sumDoc.totalAverageOrderDiscountAmount =
                    sumDoc.totalAverageOrderDiscountAmount + sumDoc.averageOrderDiscountAmount
            }
            amountAfterPromotion = amountNoTax - sumDoc.averageOrderDiscountAmount
            result = amountNoTax
        } else {
            amountAfterPromotion = amountNoTax
            result = amountAfterPromotion
        }
        if (orderDiscountAmount != 0.0) {
            val discountShare = if (index != count - 1) {
                Calculator.multiply2(Calculator.divide2(amountAfterPromotion, settementEntity.oldSumAmountNoTax), orderDiscountAmount)
            } else {
                orderDiscountAmount - sumDoc.totalAverageDiscountAmount
            }
            sumDoc.averageDiscountAmount = discountShare
            sumDoc.totalAverageDiscountAmount = sumDoc.totalAverageDiscountAmount + sumDoc.averageDiscountAmount
        }
        return result
    }

    /**
     * 商品是否属于任一促销的适用商品类别（未限定类别的促销视为适用）
     */
    private fun matchesPromotionProductType(
            product: PosActivityProductEntity,
            promotionEntities: List<PromotionEntity>
    ): Boolean {
        // Example: promotion A limited to types {5, 7} and promotion B with no types; a product of
        // type 9 still matches through B.
        var matched = false
        for (promotionEntity in promotionEntities) {
            val fitProductType = promotionEntity.fitProductType
            if (fitProductType != null && fitProductType.size > 0) {
                var typeMatched = false
                for (productType: ProductTypeEntity in fitProductType) {
                    if (product.typeID == productType.ID) {
                        typeMatched = true
                        break
                    }
                }
                if (!typeMatched) {
                    continue
                }
            }
            matched = true
        }
        return matched
    }

    /**
     * 处理商品促销（特价、折扣、买赠等），返回 促销折扣、是否有促销、单据类型
     */
    fun calcProductPromotion(
            posActivityProductPromotionEntity: ProductPromotionEntity,
            product: PosActivityProductEntity,
            hasPromotion: Boolean,
            orderType: Long,
            recordId: Long,
            productPromotionRecordEntityList: ArrayList<ProductPromotionRecordEntity>
    ): Triple<Double, Boolean, Long> {
        // Gift kinds keep 100047 as the row type. The price and discount kinds, and the
        // no-promotion case, return the type passed in.
        var resultOrderType = 100047L
        var promotionType = 0
        var resultHasPromotion = true
        val promotionRate: Double
        // The rate is the new price as a percent of the old price: 8 / 10 × 100 = 80.
        if (posActivityProductPromotionEntity.isDiscountPriceProduct) {
            promotionRate = product.salesPrice / product.oldSalesPrice * 100.0
            promotionType = 1
            resultOrderType = orderType
        } else if (posActivityProductPromotionEntity.isDiscountProduct) {
            promotionRate = posActivityProductPromotionEntity.productDiscountEntity.promotionDiscount
            resultOrderType = orderType
        } else if (posActivityProductPromotionEntity.isFormBuyProductGift) {
            // The gift's remaining count in ChargeDetailDb becomes giftTotalNum minus this
            // quantity, e.g. 10 − 2 = 8. The write happens on every call, including calls from
            // applyProductDiscounts. The gift row itself gets rate 0.
            val giftTotalNum = posActivityProductPromotionEntity.productDiscountEntity.giftTotalNum
            val chargeDetailDb = ChargeDetailDb(RootApplication.getInstance2())
            chargeDetailDb.updateGiftRemain(
                    posActivityProductPromotionEntity.promotionID.toString(),
                    "" + (giftTotalNum - product.salesVolumes).toString())
            chargeDetailDb.close()
            promotionRate = 0.0
            promotionType = 3
        } else if (posActivityProductPromotionEntity.isFormBuyOrderGift) {
            // The rate is the gift price's share of the sales price: giftPrice 3 on salesPrice 10
            // gives 30. The remaining count is written as above, and the
            // pos_activity_change_promotion broadcast is sent.
            val giftRatio = product.giftPrice / product.salesPrice
            val giftTotalNum = posActivityProductPromotionEntity.productDiscountEntity.giftTotalNum
            val chargeDetailDb = ChargeDetailDb(RootApplication.getInstance2())
            chargeDetailDb.updateGiftRemain(
                    posActivityProductPromotionEntity.promotionID.toString(),
                    "" + (giftTotalNum - product.salesVolumes).toString())
            chargeDetailDb.close()
            RootApplication.getInstance2().sendBroadcast(Intent("pos_activity_change_promotion"))
            promotionRate = 100.0 * giftRatio
            promotionType = 4
        } else {
            // No recognized kind: the rate is 100, and the caller's hasPromotion and order type
            // pass through unchanged.
            promotionRate = 100.0
            resultHasPromotion = hasPromotion
            resultOrderType = orderType
        }
        // A promotion record is kept only for product promotions. The discount kind records
        // promotionType 0, because it never sets one.
        if (posActivityProductPromotionEntity.isProductPromotion) {
            val builder = ProductPromotionRecordEntity.Builder()
            builder.setRecordId(recordId)
            builder.setProductId(product.ID)
            builder.setProductName(product.name)
            builder.setPromotionType(promotionType)
            builder.setGiftAndDiscountProductInfoEntity(posActivityProductPromotionEntity.productDiscountEntity)
            productPromotionRecordEntityList.add(builder.build())
        }
        return Triple(promotionRate, resultHasPromotion, resultOrderType)
    }

    /**
     * 只计算并写入各商品的促销折扣
     */
    fun applyProductDiscounts(settementEntity: PosActivitySettementEntity) {
        // A throwaway SumOrderEntity: the promotion records that calcProductPromotion adds are
        // dropped, and only productDiscount on each product is kept.
        val sumDoc = SumOrderEntity()
        settementEntity.preferentialAmount = 0.0
        val orderType = getOrderTypeId(settementEntity)
        val diffProductList = buildAdjustmentProducts(settementEntity)
        val count = settementEntity.productList.size + diffProductList.size
        val productPromotionRecordEntityList = sumDoc.productPromotionRecordEntityList
        val databaseIsMallDatabase = RootApplication.getDbHelper().isMallDatabase()
        val orderPromotionEntity = if (databaseIsMallDatabase) null else settementEntity.orderPromotionEntity
        sumDoc.categoryDiscountNotSame = if (databaseIsMallDatabase) false else isStorewideCoupon(orderPromotionEntity)
        for (index in 0 until count) {
            val indexReal = index - settementEntity.productList.size
            val isProduct = indexReal < 0
            // Unlike addProductDocs, this method does not use the order type returned by
            // calcProductPromotion.
            val id = if (isProduct) orderType else 100045L
            val productNew = if (isProduct) {
                settementEntity.productList[index]
            } else {
                diffProductList[indexReal]
            }
            var promotionRate = 100.0
            val aid = settementEntity.recordID
            if (isProduct) {
                productNew.posActivityProductPromotionEntity?.let { productPromotionEntity ->
                    promotionRate = calcProductPromotion(
                        productPromotionEntity,
                        productNew,
                        false,
                        id,
                        aid,
                        productPromotionRecordEntityList
                    ).first
                }
            }
            // Every row is written, and adjustment lines get 100.
            productNew.productDiscount = promotionRate
        }
    }

    /**
     * Builds the order header. shopId gets the current time and userId the settlement time, while
     * version and storeId are 0. The member fields are filled only when a member is attached.
     * fillDefaults runs last with the shop, user and platform.
     */
    private fun buildSettlementHeader(
      settlementEntity: PosActivitySettementEntity,
      discountAmount: Double,
      details: String,
      settlementSettingEntity: SettlementSettingEntity,
    ): BillSyncEntity {
        val businessEntity = BillSyncEntity()
        businessEntity.shopId = System.currentTimeMillis()
        businessEntity.title = settlementEntity.orderNo
        businessEntity.userId = settlementEntity.dateTime
        businessEntity.version = 0L
        businessEntity.storeId = 0L
        //会员信息
        settlementEntity.vipEntity?.let { vipEntity ->
            businessEntity.tenantId = vipEntity.ID// 会员ID
            businessEntity.key = vipEntity.name// 会员名称
            businessEntity.secret = vipEntity.phone// 会员电话
        }
        businessEntity.minAmount = settlementEntity.discount
        val sumDiscountAmount =
            discountAmount + settlementEntity.amountServiceCharge + settlementEntity.amountRounding + settlementEntity.dishwareAmount + settlementEntity.deliverAmount
        businessEntity.maxAmount = settlementEntity.sumAmont// 合计
        businessEntity.avgAmount = settlementEntity.receivedAmount// 实收
        // The received amount minus the fee and rounding terms. Example: 100 received, 5 service,
        // 0.2 rounding, 2 dishware, 3 delivery and a discountAmount of 0 give 89.8.
        businessEntity.rateAmount = settlementEntity.receivedAmount - sumDiscountAmount
        businessEntity.limitAmount = settlementEntity.amountRounding
        businessEntity.remark = settlementEntity.orderSource.toString()
        businessEntity.note = settlementEntity.billNumber
        businessEntity.extra2 = details

        // org.json drops a key whose value is null, so a missing remark gives "{}".
        val jsonObject = JSONObject()
        try {
            jsonObject.put("orderRemark", settlementEntity.orderRemark) // 订单备注。
        } catch (e: Exception) {
            e.printStackTrace()
        }
        businessEntity.channel = jsonObject.toString()

        // extra1 is filled only when the settlement carries return info.
        settlementEntity.returnedInfoEntity?.let {
            businessEntity.extra1 = ReturnInfo.toJson(it)
        }

        businessEntity.fillDefaults(
          settlementSettingEntity.shopID,
          settlementSettingEntity.userID,
          settlementSettingEntity.platform,
        )

        return businessEntity
    }

    /**
     * Both callers pass isStartTrack true. With package info present, five keys are written. A
     * throw partway through leaves the keys already put, and the JSON is still returned.
     */
    private fun buildRequestJson(
            packageVersionName: Double,
            networkType: Int,
            platform: String,
            isSyncAllowed: Boolean,
            isStartTrack: Boolean
    ): String {
        val jsonJSONObject = JSONObject()
        try {
            if (isStartTrack) {
                if (DbApplication.getInstance().packageManager
                                .getPackageInfo(DbApplication.getInstance().packageName, 0) != null) {
                    jsonJSONObject.put("version", packageVersionName)
                    jsonJSONObject.put("platform", "android")
                    jsonJSONObject.put("network", networkType)
                    jsonJSONObject.put("device_id", platform)
                    jsonJSONObject.put("vip_mode", isSyncAllowed)
                }
            } else {
                jsonJSONObject.put("platform", "android")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonJSONObject.toString()
    }
}
