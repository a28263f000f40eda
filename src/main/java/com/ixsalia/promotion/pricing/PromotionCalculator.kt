/*
 * Builds the lists that promotion pricing works from and picks a promotion for each product. The
 * people-type list is three fixed entries plus member ranks, and the ranks come from the local
 * database, a two-request server lookup or a card-level endpoint, depending on the helper's
 * settings. Date windows and people types are checked per promotion. PromotionEntity lists become
 * main and secondary groups, split by promotion type, either per type or as per-type discount
 * maps. The object keeps no state between calls, so each call opens and closes its own DAO or
 * preference objects and may repeat database reads or blocking HTTP requests.
 */
package com.ixsalia.promotion.pricing

import android.text.TextUtils
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.MemberRankDao
import com.ixsalia.db.bpartnercharge.ProductTypeDao
import com.ixsalia.db.calc.ProductPriceResolver
import com.ixsalia.db.calc.TaxUtils
import com.ixsalia.db.discount.OrderTypeEntity
import com.ixsalia.db.pricing.promotion.ItemDiscountMap
import com.ixsalia.db.pricing.promotion.PromotionItem
import com.ixsalia.db.pricing.promotion.PromotionList
import com.ixsalia.db.pricing.promotion.PromotionSummary
import app.pay.config.AppConfig
import com.ixsalia.db.entity.MemberRank
import com.ixsalia.db.entity.ProductTypeEntity
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.db.promotion.entity.DateSelectEntity
import com.ixsalia.db.promotion.entity.PeopleTypeEntity
import com.ixsalia.db.promotion.entity.ProductPromotionEntity
import com.ixsalia.db.promotion.entity.ProductPromotionEntity2
import com.ixsalia.db.promotion.entity.PromotionEntity
import com.ixsalia.db.promotion.entity.PromotionProduct
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.db.util.DayBoundsUtil
import com.ixsalia.db.util.CalendarUtil
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.promotion.R
import com.ixsalia.promotion.data.entity.SelectProductInfoEntity
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.HttpUtil
import com.ixsalia.util.StringUtils
import com.ixsalia.util.helpers.JsonUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/**
 * 促销计算相关的方法：会员等级、人员类型、日期校验及促销分组构建。
 */
@Suppress("unused")
object PromotionCalculator {

    // ── 会员等级折扣 ──

    /**
     * 从本地数据库加载会员等级折扣列表。
     */
    private fun loadMemberRankDiscounts(): List<MemberRank> {
        // A new DAO is opened and closed on every call, so nothing is cached and each call reads
        // the database again.
        val memberRankDao = MemberRankDao(RootApplication.getInstance())
        val memberRanks = memberRankDao.loadMemberRankDiscounts()
        memberRankDao.close()
        return memberRanks
    }

    /**
     * 从远程服务器获取会员等级折扣列表；失败时返回空列表。
     */
    private fun fetchRemoteMemberRanks(): List<MemberRank> {
        val results = ArrayList<MemberRank>()
        // Credentials and shop id are copied out and the preference manager is closed before any
        // network request, so it is not held open during the timed posts.
        val pos = PreferenceManager2(RootApplication.getInstance())
        val posUserName = pos.getPosUserName()
        val posUserPassword = pos.getPosUserPassword()
        val shopId = pos.shopId
        pos.close()

        try {
            val keySys = HashMap<String, String>()
            keySys["user_name"] = posUserName
            keySys["password"] = posUserPassword
            keySys["auth_type"] = "0"
            keySys["shop_id"] = shopId
            keySys["version"] = "1"

            // Both posts send the same keySys map. Both bodies must be non-empty before
            // MemberRank.fromJson runs, and it gets the upgrade JSON first and the level JSON
            // second. Any exception, such as a body that is not a JSON object, falls through to
            // the empty list.
            val resultUpgrade = HttpUtil.postWithTimeout(
                ServerUrls.vipGetUpgrade(),
                RootApplication.getInstance(), keySys, 10000
            )
            val resultLevel = HttpUtil.postWithTimeout(
                ServerUrls.bpartnerGetLevel(),
                RootApplication.getInstance(), keySys, 10000
            )

            if (!TextUtils.isEmpty(resultUpgrade) && !TextUtils.isEmpty(resultLevel)) {
                return MemberRank.fromJson(JSONObject(resultUpgrade), JSONObject(resultLevel))
            }
        } catch (ignored: Exception) {
        }
        return results // empty
    }

    /**
     * 从服务器获取卡等级折扣。
     * 返回银卡/金卡/钻石卡及更多等级的 MemberRank 列表。
     *
     * 注意：此方法为同步阻塞调用。
     */
    private fun fetchCardLevelDiscounts(): List<MemberRank> {
        // The result order is silver, gold, diamond, then the extra levels in server order.
        // getPeopleTypes appends them in exactly this order.
        val results = ArrayList<MemberRank>()
        val helper = RootApplication.getDbHelper()
        val shopId = helper.shopId
        val params = HashMap<String, String>()
        params["shopid"] = shopId

        val url = ServerUrls.checkBpartner()
        val responseJson = HttpUtil.post(url, RootApplication.getInstance().applicationContext, params)

        // An empty response gives an empty list without any parsing.
        if (TextUtils.isEmpty(responseJson)) return results

        try {
            val responseMap = JsonUtils.parseJsonObject(responseJson)

            // 银卡
            val sSilver = JSONObject(responseMap["sSilverCard"].toString())
            // Each fixed id is the shop id with a literal suffix appended as a string and then
            // parsed to Long, and the rank numbers are 0, 1 and 2. If a card key is missing,
            // JSONObject("null") throws. The catch then returns only the ranks already added, so a
            // missing gold card still leaves silver in the list.
            results.add(MemberRank(
                (RootApplication.getDbHelper().shopId + "26001").toLong(),
                0,
                sSilver.getDouble("start_amount"),
                sSilver.getDouble("discount"),
                sSilver.getString("name"),
                1.0,
                0
            ))
            // 金卡
            val sGold = JSONObject(responseMap["sGoldCard"].toString())
            results.add(MemberRank(
                (RootApplication.getDbHelper().shopId + "26002").toLong(),
                1,
                sGold.getDouble("start_amount"),
                sGold.getDouble("discount"),
                sGold.getString("name"),
                1.0,
                0
            ))
            // 钻石卡
            val sDiamond = JSONObject(responseMap["sDiamondCard"].toString())
            results.add(MemberRank(
                (RootApplication.getDbHelper().shopId + "26003").toLong(),
                2,
                sDiamond.getDouble("start_amount"),
                sDiamond.getDouble("discount"),
                sDiamond.getString("name"),
                1.0,
                0
            ))

            // 更多会员等级
            val sMoreLevels = JSONObject(responseJson).optString("sMoreMemberLevels")
            // The extra levels are read by parsing the raw response a second time with optString.
            // If the key is absent or empty, only the three card ranks remain.
            if (!TextUtils.isEmpty(sMoreLevels)) {
                val moreLevels = JSONArray(sMoreLevels)
                val count = moreLevels.length()
                for (i in 0 until count) {
                    val level = moreLevels.optJSONObject(i)
                    val rawId = StringUtils.toInt("" + level.optInt("id"))
                    // Ids above 2600 are kept as they are, and smaller ids get the literal prefix:
                    // rawId 5 gives 26005, rawId 12 gives 260012, and rawId 3000 stays 3000. The
                    // unprefixed rawId is still passed as the rank number.
                    val finalId = if (rawId > 2600) rawId.toLong() else "2600$rawId".toLong()
                    results.add(
                        MemberRank(
                            finalId,
                            rawId,
                            level.optDouble("start_amount"),
                            level.optDouble("discount"),
                            level.optString("name")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // A failure partway through the extra levels keeps every rank added before it.
            e.printStackTrace()
        }

        return results
    }

    // ── 日期 / 星期验证 ──
    /**
     * Returns true if this promotion is available within its bound period.
     */
    fun isPromotionDateValid(dse: DateSelectEntity): Boolean {
        val dateType = dse.dateType
        var compareTime = System.currentTimeMillis()
        // Type 0 skips every check below, including the start and end bounds.
        if (dateType == 0) {
            return true
        } else if (2 == dateType || 3 == dateType || 4 == dateType) {
            // For types 2, 3 and 4, start and end are compared against
            // CalendarUtil.getCurrentTimeOfDay() instead of the epoch millis used by the other
            // types.
            compareTime = CalendarUtil.getCurrentTimeOfDay()
        }
        val startMillis = dse.startTime
        val endMillis = dse.endTime

        // The bounds are inclusive: a compareTime equal to startTime or endTime still passes.
        if (compareTime < startMillis || compareTime > endMillis) {
            return false
        }

        // A type 1 window that already passed the full-range check must also fall inside that
        // day's span. That span comes from DayBoundsUtil.toTodayTime applied to the start and end
        // millis, and it applies only when AppConfig enables daily promotion times.
        if (1 == dateType && AppConfig.getInstance().isPromotionTimeDaily()) {
            val startDate = Calendar.getInstance()
            startDate.time = Date(startMillis)
            val thisdStart = DayBoundsUtil.toTodayTime(startMillis)
            val thisdEnd = DayBoundsUtil.toTodayTime(endMillis)

            if (compareTime < thisdStart || compareTime > thisdEnd) {
                return false
            }
        }
        if (4 == dateType) {
            // The first '1' in monthDayStr picks the day, counting from 1. With "0010…" the index
            // is 3, so only day "3" passes. With no '1' the index stays 1.
            var index = 1
            val selectedDays = dse.monthDayStr.toString().toCharArray()
            for ((i, day) in selectedDays.withIndex()) {
                if (day == '1') {
                    index = i + 1
                    break
                }
            }
            // The day is compared as a string against CalendarUtil.getDayOfMonth().
            if (CalendarUtil.getDayOfMonth() != index.toString()) {
                return false
            }
        }

        // Only type 3 reaches the week check. The character at getDayOfWeek() - 1 must be '1', so
        // a getDayOfWeek() of 1 reads character 0. Every other type returns true here.
        return 3 != dateType || '1' == dse.weekDayStr[CalendarUtil.getDayOfWeek() - 1]
    }

    // ── 人员类型 ──

    /**
     * 获取可用的人员类型列表（固定类型 + 会员等级）。
     */
    fun getPeopleTypes(): List<PeopleTypeEntity> {
        val peopleTypes = ArrayList<PeopleTypeEntity>()
        // The first three string-array entries name the fixed types, paired by index with orders.
        // Entry 0 gets the id ending 003, entry 1 the id ending 002 and entry 2 the id ending 001.
        val shopName = RootApplication.getInstance().resources.getStringArray(R.array.people_type)
        val pos = RootApplication.getDbHelper()
        val openShopId = pos.shopId + "111"
        // These ids are shopId + "111" plus a three-digit code, which is the same prefix that
        // buildGiftPromotion passes to isPeopleTypeMatch as idStrForPromotion.
        val orders = arrayOf("${openShopId}003", "${openShopId}002", "${openShopId}001")
        for (i in orders.indices) {
            peopleTypes.add(PeopleTypeEntity(CommonUtil.parseLong(orders[i]), shopName[i]))
        }
        val helper = RootApplication.getDbHelper()

        val list: List<MemberRank>
        // Online with memberSourceType 1 uses the card-level endpoint, any other online source
        // uses the two-request lookup, and offline reads the local DAO. Both online paths block on
        // HTTP.
        if (helper.isMemberOnline()) {
            val sVip = RootApplication.getDbHelper()
            list = if (sVip.memberSourceType == 1) {
                fetchCardLevelDiscounts()
            } else {
                fetchRemoteMemberRanks()
            }
        } else {
            list = loadMemberRankDiscounts()
        }
        // Ranks are appended after the three fixed entries, each with its own id and rank name.
        for (rank in list) {
            peopleTypes.add(PeopleTypeEntity(rank.id, rank.rankName))
        }
        return peopleTypes
    }

    // ── 按商品类型汇总金额 ──

    /**
     * 按适用的商品类型汇总促销商品金额。
     * 返回 [0] = 促销总额, [1] = 促销总数, [2] = 是否有促销, [3] = 赠送金额。
     */
    fun sumProductTypeAmounts(
        item: PromotionEntity, productTypeSalesVolumesMap: HashMap<Long, Double>,
        productTypeAmountMap: HashMap<Long, OrderTypeEntity>
    ): DoubleArray {
        // The result indexes are: [0] amount, [1] sales volume, [2] flag as 0.0 or 1.0, [3] gift
        // amount.
        var isPromotion = 0
        val outputArray = DoubleArray(4)
        var isSetAmount = false
        // A storewide entity with id 1 forces the first branch even when there are no fit types.
        // The loop then runs over an empty list and returns all zeros with the flag at 0.
        val storewide = item.getStorewideTypeEntity()
        if (storewide != null && storewide.getIdOfItem() == 1L) {
            isSetAmount = true
        }
        if ((item.getFitProductType() != null && item.getFitProductType().size > 0) || isSetAmount) {
            for (productTypeEntity in item.getFitProductType() ?: ArrayList<ProductTypeEntity>()) {
                // Types whose typeDiscount is exactly 100.0 add nothing.
                if (productTypeEntity.getTypeDiscount() == 100.0) {
                    continue
                }
                if (productTypeAmountMap.containsKey(productTypeEntity.ID)) {
                    outputArray[0] += productTypeAmountMap[productTypeEntity.ID]!!.amount
                    outputArray[3] += productTypeAmountMap[productTypeEntity.ID]!!
                        .sumGiftAmountPay()
                    // Every key present in productTypeAmountMap must also be in
                    // productTypeSalesVolumesMap, otherwise the !! throws. Example: type A has
                    // amount 50, gift 5 and volume 2, and type B has discount 100.0. The result is
                    // [50, 2, 1, 5].
                    outputArray[1] += productTypeSalesVolumesMap[productTypeEntity.ID]!!
                    isPromotion = 1
                }
            }
        } else {
            // With no fit types and no storewide id 1, every entry in the amount map counts. The
            // flag is set to 1 even when the map is empty.
            isPromotion = 1
            for (key in productTypeAmountMap.keys) {
                outputArray[0] += productTypeAmountMap[key]!!.amount
                outputArray[3] += productTypeAmountMap[key]!!.sumGiftAmountPay()
                outputArray[1] += productTypeSalesVolumesMap[key]!!
            }
        }
        outputArray[2] = isPromotion.toDouble()
        return outputArray
    }

    // ── 促销分组构建 ──

    /**
     * 从促销列表构建类型级促销分组（含赠品分组）。
     */
    fun buildTypePromotionGroups(promotionEntityList: List<PromotionEntity>): PromotionList {
        // Each entity has one promotion type, so it lands in at most one of the two lists. Types
        // outside 1, 2, 7 and 8 land in neither.
        val promotionList = PromotionList()
        val mainPromotions = ArrayList<PromotionItem>()
        val giftPromotions = ArrayList<PromotionItem>()

        for (promotionEntity in promotionEntityList) {
            var promotionItem = buildTypePromotion(promotionEntity, 1, 7)
            if (promotionItem != null) {
                mainPromotions.add(promotionItem)
            }

            // Type 7 goes only to the main list, and the secondary list takes types 2 and 8.
            promotionItem = buildTypePromotion(promotionEntity, 2, 8)
            if (promotionItem != null) {
                giftPromotions.add(promotionItem)
            }
        }

        promotionList.setPromotions(mainPromotions)
        promotionList.setSecondaryPromotions(giftPromotions)
        return promotionList
    }

    /**
     * 从单条 PromotionEntity 构建商品类型到折扣率/减免金额的映射。
     */
    private fun buildProductPromotion(
        item: PromotionEntity, vararg promotionTypes: Int
    ): ItemDiscountMap? {
        // The map is built only for the first listed type equal to the entity's type. Otherwise
        // the result is null.
        for (promotionType in promotionTypes) {
            if (promotionType == item.getPromotionType()) {
                val itemDiscountMap = ItemDiscountMap()
                val discounts = HashMap<Long, Double>()
                val fitProductTypes = getFitProductTypes(item)

                for (fitProductType in fitProductTypes) {
                    // Types 1 and 7 store a rate. Of the types this file passes in, 2 and 8 fall
                    // to the deduction branch.
                    if (isDiscountPromotionType(promotionType)) {
                        // 折扣类型：跳过已处理的类型ID
                        if (discounts.containsKey(fitProductType.ID)) {
                            continue
                        }
                        val storewideTypeEntity = item.getStorewideTypeEntity()
                        // 全场类型为 2 时：所有商品类型用促销的统一折扣率
                        if (storewideTypeEntity != null && storewideTypeEntity.getIdOfItem() == 2L) {
                            // If a type appears twice in the fit list, the first rate stored is
                            // kept, because the check above skips later copies.
                            applyDiscountRate(discounts, fitProductType, item.getDiscount())
                        } else {
                            // 否则用每个商品类型自身的折扣率
                            applyDiscountRate(discounts, fitProductType, fitProductType.getTypeDiscount())
                        }
                    } else {
                        // Deductions add up per appearance, so a type listed twice with
                        // deductAmount 10 maps to 20.
                        if (discounts.containsKey(fitProductType.ID)) {
                            discounts[fitProductType.ID] =
                                discounts[fitProductType.ID]!! + item.getDeductAmount()
                        } else {
                            discounts[fitProductType.ID] = item.getDeductAmount()
                        }
                    }
                }
                itemDiscountMap.setDiscounts(discounts)
                // The map is tagged with the entity's id so that later lookups can find the
                // promotion it came from.
                itemDiscountMap.setId(item.getID())
                return itemDiscountMap
            }
        }
        return null
    }

    /**
     * 从促销列表构建商品级促销分组（含赠品分组）。
     */
    fun buildProductPromotionGroups(
        promotionEntityList: List<PromotionEntity>
    ): PromotionSummary {
        // This mirrors buildTypePromotionGroups, with types 1 and 7 going to items and types 2 and
        // 8 going to extra items.
        val promotionSummary = PromotionSummary()
        val mainPromotions = ArrayList<ItemDiscountMap>()
        val giftPromotions = ArrayList<ItemDiscountMap>()

        for (promotionEntity in promotionEntityList) {
            val promotionItem = buildProductPromotion(promotionEntity, 1, 7)
            if (promotionItem != null) {
                mainPromotions.add(promotionItem)
            }

            val promotionItem1 = buildProductPromotion(promotionEntity, 2, 8)
            if (promotionItem1 != null) {
                giftPromotions.add(promotionItem1)
            }
        }

        promotionSummary.setExtraItems(giftPromotions)
        promotionSummary.setItems(mainPromotions)
        return promotionSummary
    }

    // ── 商品类型 ──

    /**
     * 当促销类型在给定类型中时，从单条 PromotionEntity 构建类型级促销项；否则返回 null。
     */
    fun buildTypePromotion(
        entity: PromotionEntity, vararg promotionTypeArray: Int
    ): PromotionItem? {
        // The first matching vararg type decides the result. When none matches, the result is
        // null.
        for (promotionType in promotionTypeArray) {
            if (promotionType == entity.getPromotionType()) {
                val promotionItem = PromotionItem()
                promotionItem.setId(entity.getID())
                promotionItem.setName(entity.getName())
                val giftIds = ArrayList<Long>()

                val fitProductTypes = getFitProductTypes(entity)
                // The not-discount ids are loaded from the database on every matching call. They
                // are compared against product type IDs.
                val notDiscountProductIds = getNotDiscountProductIds()
                for (fitProductType in fitProductTypes) {
                    // Only when ProductPriceResolver.isTaxableType holds for the matched type are
                    // listed type IDs left out of giftIds. For any other type, every fit type ID
                    // is added.
                    if (ProductPriceResolver.isTaxableType(promotionType)) {
                        if (notDiscountProductIds.contains(fitProductType.ID)) {
                            continue
                        }
                    }
                    giftIds.add(fitProductType.ID)
                }

                // 根据类型映射到 PromotionItem 字段
                if (ProductPriceResolver.isTaxableType(promotionType)) {
                    // The taxable path stores TaxUtils.applyDiscountRate(discount) and passes
                    // minBuyNum to ignoreAmount. The other path stores deductAmount and
                    // minBuyAmount instead.
                    promotionItem.setAmount(TaxUtils.applyDiscountRate(entity.getDiscount()))
                    promotionItem.ignoreAmount(entity.getMinBuyNum())
                } else {
                    promotionItem.setAmount(entity.getDeductAmount())
                    promotionItem.setDiscountAmount(entity.getMinBuyAmount())
                }
                // When the fit list falls back to all product types, giftIds holds every type not
                // excluded above.
                promotionItem.setGiftIds(giftIds)
                return promotionItem
            }
        }
        return null
    }

    /**
     * 累加与当前商品共享同一促销的其他商品的数量和金额（含当前商品），返回 (数量, 金额)。
     */
    fun sumOtherProductAmounts(
        productPromotionEntities: HashMap<Long, ArrayList<ProductPromotionEntity2>>,
        map: HashMap<Long, SelectProductInfoEntity>,
        productId: Long,
        targetPromotion: ProductPromotionEntity2
    ): Pair<Double, Double> {
        // The first value of the pair is quantity and the second is amount. buildGiftPromotion
        // checks them against buyNum and buyAmount respectively.
        var buyNum = 0.0
        var amount = 0.0

        for ((mapProductId, allPromotions) in productPromotionEntities) {
            val list = allPromotions ?: ArrayList()
            // The current product is skipped here and added once after the loop. Products missing
            // from map are ignored.
            if (mapProductId == productId) continue
            if (!map.containsKey(mapProductId)) continue

            // 检查所选促销是否匹配
            if (map[mapProductId]!!.productPromotionEntity != null) {
                // A product whose selected promotion differs from the target is excluded. A
                // product with no selection still counts if its list contains the target.
                val selectedPromotionId =
                    map[mapProductId]!!.productPromotionEntity!!.getPromotionID()
                if (selectedPromotionId != targetPromotion.id) continue
            }

            // 累加匹配的促销
            for (promotion in list) {
                if (promotion.id == targetPromotion.id) {
                    amount += map[mapProductId]!!.productAmount
                    buyNum += map[mapProductId]!!.productQty
                }
            }
        }

        // 包含当前商品
        buyNum += map[productId]!!.productQty
        // map must contain productId, otherwise the !! throws. Example: the current product has
        // qty 1 and amount 10, and one sharing product has qty 2 and amount 30. The result is
        // (3.0, 40.0).
        amount += map[productId]!!.productAmount

        return Pair(buyNum, amount)
    }

    /**
     * 获取不可折扣的商品 ID 列表。
     */
    fun getNotDiscountProductIds(): ArrayList<Long> {
        // The list is read fresh from the database and the DAO is closed before returning.
        val productTypeDao = ProductTypeDao(RootApplication.getInstance())
        val notDiscountProductIds = productTypeDao.loadNotDiscountProductIds()
        productTypeDao.close()
        return notDiscountProductIds
    }

    /**
     * 获取该促销适用的商品类型；若未配置则回退到所有商品类型。
     */
    fun getFitProductTypes(entity: PromotionEntity): ArrayList<ProductTypeEntity> {
        // A null or empty fit list is replaced by every product type the DAO loads with both flags
        // true. The two flags are passed unexplained.
        val fitProductTypes = entity.getFitProductType()
        if (fitProductTypes == null || fitProductTypes.isEmpty()) {
            val productTypeDao = ProductTypeDao(RootApplication.getInstance())
            val allProductTypes = productTypeDao.loadProductTypes(true, true)
            productTypeDao.close()
            return allProductTypes
        }
        return fitProductTypes
    }

    // ── 人员类型 ──

    /**
     * 判断所选会员（或非会员）是否属于此促销的人员类型。
     */
    fun isPeopleTypeMatch(
        peopleTypeEntity: PeopleTypeEntity, vipEntity: VipEntity?,
        idStrForPromotion: String
    ): Boolean {
        val peopleIdStr = peopleTypeEntity.getIdOfItem().toString() + ""
        val rankNumber: String

        // Short ids are zero-padded to three digits, so "7" becomes "007". Longer ids keep their
        // last three characters, so an id ending in "111003" gives "003".
        if (peopleIdStr.length <= 3) {
            rankNumber = String.format("%03d", StringUtils.toInt(peopleIdStr))
        } else {
            rankNumber = peopleIdStr.substring(peopleIdStr.length - 3, peopleIdStr.length)
        }

        if (vipEntity != null) {
            // Code 002 stands for non-members, so a member never matches it. Codes 003 and 001
            // accept any member. Any other code matches only when the last three digits of the
            // member's level equal rankNumber, with shorter levels zero-padded as rankNumber is.
            if (idStrForPromotion + "002" != peopleIdStr) {
                val level = vipEntity.levelNumber.toString()
                if (idStrForPromotion + "003" == peopleIdStr ||
                    idStrForPromotion + "001" == peopleIdStr
                ) {
                    return true
                } else if (level.padStart(3, '0').takeLast(3) == rankNumber) {
                    return true
                }
            }
        } else {
            // Without a member, the only matches are the ids ending 003 or 002 under this shop's
            // prefix. Rank-based entries never match here.
            if (idStrForPromotion + "003" == peopleIdStr ||
                idStrForPromotion + "002" == peopleIdStr
            ) {
                return true
            }
        }
        return false
    }

    /** 按折扣率计算：每个类型只记一次折扣率，已处理的类型由调用方跳过。 */
    private fun applyDiscountRate(
        store: HashMap<Long, Double>, entity: ProductTypeEntity,
        discountRate: Double
    ) {
        // This overwrites any existing entry for the type. buildProductPromotion skips repeats so
        // that the first rate stays.
        store[entity.ID] = discountRate
    }

    /**
     * 为单个商品构建促销结果；取第一个满足条件的促销。
     */
    fun buildGiftPromotion(
        promotionMap: HashMap<Long, ArrayList<ProductPromotionEntity2>>,
        map: HashMap<Long, SelectProductInfoEntity>,
        productId: Long,
        checkedVipEntity: VipEntity?
    ): ProductPromotionEntity? {
        var productPromotionEntity: ProductPromotionEntity? = null
        // map must contain productId, otherwise the !! throws. A product missing from promotionMap
        // gets an empty list and a null result.
        val selectProductInfoEntity = map[productId]!!
        val availablePromotionList = promotionMap[productId] ?: ArrayList()

        val finalArrayList =  ArrayList<PromotionProduct>()
        // Promotions are tried in list order, and the first one that qualifies ends the search.
        for (promotionEntity in availablePromotionList) {

            val dateSelectEntity = DateSelectEntity.Builder()
            dateSelectEntity.startTime(promotionEntity.nStartTime)
            dateSelectEntity.dateType(promotionEntity.nDateType)
            dateSelectEntity.endTime(promotionEntity.nEndTime)
            // monthDayStr and weekDayStr are both built from sDateDay.
            dateSelectEntity.monthDayStr(StringBuilder(promotionEntity.sDateDay))
            dateSelectEntity.weekDayStr(StringBuilder(promotionEntity.sDateDay))

            // 是否在活动时间内
            val thisDateVaild: Boolean = DayBoundsUtil.isDateValid(dateSelectEntity.build())

            // 是否属于指定人群
            val idStrForPromotion: String = RootApplication.getDbHelper().shopId + "111"
            // Any one matching people type is enough. An empty peopleTypeList leaves the flag
            // false, so that promotion never qualifies.
            var checkPeopleTypeYes = false
            for (peopleTypeEntity in promotionEntity.peopleTypeList) {
                checkPeopleTypeYes = isPeopleTypeMatch(peopleTypeEntity!!, checkedVipEntity, idStrForPromotion)
                if (checkPeopleTypeYes) break // 满足条件
            }

            // 根据促销类型计算赠送数量和是否满足条件
            val giveNumTemp: Double
            var isDiscount: Boolean
            // For a discount product, a half-price promotion qualifies on people type and date
            // alone. Any other discount product must reach buyAmount in amount and buyNum in
            // quantity across every product sharing it.
            if (promotionEntity.isDiscountProduct) {
                giveNumTemp = promotionEntity.giftNum
                if (promotionEntity.isHalfPriceProduct) {
                    isDiscount = true
                } else {
                    // 同一促销下的金额和数量检验
                    val result = sumOtherProductAmounts(
                        promotionMap, map, productId, promotionEntity
                    )
                    // The pair's second value is the summed amount and its first is the summed
                    // quantity, despite the local names.
                    val typeSaleNum = result.second
                    val prodSaleNum = result.first
                    isDiscount = promotionEntity.buyAmount <= typeSaleNum &&
                        promotionEntity.buyNum <= prodSaleNum
                }
            } else if (promotionEntity.isDiscountPriceProduct) {
                // A giftTotalNum of zero or less means no cap, so giftNum is used as is.
                if (promotionEntity.giftTotalNum <= 0.0) {
                    giveNumTemp = promotionEntity.giftNum
                } else {
                    // 赠送数量不超过总量减去购买数量
                    if (promotionEntity.giftTotalNum - promotionEntity.buyNum < promotionEntity.giftNum) {
                        // The gift count is capped at total minus buyNum. Example: total 5, buyNum
                        // 3, giftNum 4 gives 2.
                        giveNumTemp = promotionEntity.giftTotalNum - promotionEntity.buyNum
                    } else {
                        giveNumTemp = promotionEntity.giftNum
                    }
                }
                // A capped promotion qualifies while the total is at least buyNum, and the product
                // quantity must be positive either way.
                isDiscount = (promotionEntity.giftTotalNum <= 0 || promotionEntity.giftTotalNum - promotionEntity.buyNum >= 0) &&
                    selectProductInfoEntity.productQty > 0
            } else {
                // A promotion that is neither a discount product nor a discount-price product
                // never qualifies.
                giveNumTemp = 0.0
                isDiscount = false
            }

            // 构建促销产品
            if (thisDateVaild && checkPeopleTypeYes && isDiscount) {
                // Each field is copied from promotionEntity. Only the gift count is the adjusted
                // giveNumTemp value.
                val discountInfoBuilder = PromotionProduct.Builder()
                discountInfoBuilder.withPromotionId(promotionEntity.id)
                discountInfoBuilder.withBuyNum(promotionEntity.buyNum)
                discountInfoBuilder.withPromotionType(promotionEntity.nPromotionType)
                discountInfoBuilder.withBuyAmount(promotionEntity.buyAmount)
                discountInfoBuilder.withGiftNum(giveNumTemp)
                discountInfoBuilder.withPromotionName(promotionEntity.sPromotionName)
                discountInfoBuilder.withGiftTotalNum(promotionEntity.giftTotalNum)
                discountInfoBuilder.withPromotionDiscount(promotionEntity.discount)
                discountInfoBuilder.withPromotionDiscountPrice(promotionEntity.discountPrice)
                discountInfoBuilder.withDiscountPriceProduct(promotionEntity.isDiscountPriceProduct)
                discountInfoBuilder.withHalfPriceProduct(promotionEntity.isHalfPriceProduct)
                discountInfoBuilder.withDiscountProduct(promotionEntity.isDiscountProduct)
                discountInfoBuilder.withBuyGiftProduct(promotionEntity.isGiftProduct)
                val discountInfoEntity = discountInfoBuilder.build()

                finalArrayList.add(discountInfoEntity)
            }

            // The break happens inside the loop just after the first qualifying promotion is
            // added, so finalArrayList holds at most one entry.
            if (finalArrayList.size != 0) {
                val builder = ProductPromotionEntity.ProductPromotionEntityBuilder()
                builder.promotionId(promotionEntity.id)
                productPromotionEntity = builder.build()
                break
            }
        }

        if (productPromotionEntity != null) {
            // The returned entity's fields are taken from that single entry. Its promotion id
            // already equals the one set by the builder.
            val infoEntity = finalArrayList[0]
            productPromotionEntity.setPromotionID(infoEntity.getPromotionID())
            productPromotionEntity.setDiscountPriceProduct(infoEntity.isDiscountPriceProduct())
            productPromotionEntity.setDiscountProduct(infoEntity.isDiscountProduct())
            productPromotionEntity.setHalfPriceProduct(infoEntity.isHalfPriceProduct())
            productPromotionEntity.setBuyGiftProduct(infoEntity.isBuyGiftProduct())
            // productPromotion is set to the opposite of the copied buy-gift flag before the lines
            // below run.
            productPromotionEntity.setProductPromotion(!infoEntity.isBuyGiftProduct())
            productPromotionEntity.setGiftAndDiscountProductInfoEntityArrayList(finalArrayList)

            // Both setOnlyBuyGift and a second setBuyGiftProduct receive false, so the returned
            // entity reports no buy-gift. productPromotion keeps the value derived just above.
            val onlyBuyGift = false
            productPromotionEntity.setOnlyBuyGift(onlyBuyGift)
            productPromotionEntity.setBuyGiftProduct(onlyBuyGift)
        }

        // The result is null when no promotion passes the date, people-type and quantity checks.
        return productPromotionEntity
    }

    // ── 内部辅助 ──

    /**
     * 返回与当前商品共享同一促销、且尚未选定促销的其他商品 ID。
     */
    fun getPromotionSharingProductIds(
        productPromotionEntities: HashMap<Long, ArrayList<ProductPromotionEntity2>>,
        map: HashMap<Long, SelectProductInfoEntity>,
        productId: Long,
        targetPromotion: ProductPromotionEntity2
    ): ArrayList<Long> {
        // This is the same walk as sumOtherProductAmounts, except that only products with no
        // selected promotion are kept. Products that chose any promotion are left out, even if
        // they chose the target.
        val promotionSharingProductIds = ArrayList<Long>()

        for ((mapProductId, allPromotions) in productPromotionEntities) {
            val list = allPromotions ?: ArrayList()
            if (mapProductId == productId) continue
            if (!map.containsKey(mapProductId)) continue

            // 检查是否已选促销
            if (map[mapProductId]!!.productPromotionEntity == null) {
                // An id is added once for each entry in the product's list that matches the
                // target, so duplicated entries repeat it.
                for (promotion in list) {
                    // 如果有相同的促销，则处理
                    if (promotion.id == targetPromotion.id) {
                        promotionSharingProductIds.add(mapProductId)
                    }
                }
            }
        }

        return promotionSharingProductIds
    }

    // ── 内部辅助 ──

    /** 在促销可用列表中按 ID 查找促销。 */
    fun findPromotionById(
        productPromotionEntities: ArrayList<ProductPromotionEntity2>, id: Long
    ): ProductPromotionEntity2? {
        // This returns the first entry with a matching id, or null when none matches or the list
        // is empty.
        for (entity in productPromotionEntities) {
            if (entity.id == id) return entity
        }
        return null
    }

    /** 判断类型是否为折扣类促销（类型 0、1、7）。 */
    fun isDiscountPromotionType(promotionType: Int): Boolean {
        // Type 0 also counts as a discount type here, although the group builders only pass types
        // 1, 2, 7 and 8.
        return promotionType == 0
            || promotionType == 1
            || promotionType == 7
    }
}
