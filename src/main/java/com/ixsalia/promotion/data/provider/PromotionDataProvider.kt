/*
 * Supplies promotion data to the promotion module. It reads promotions, promotion history and the
 * cloud flag from the local promotion database, and when member rank discounts are enabled it
 * appends one storewide promotion for each discounting member rank. Rank data comes either from a
 * blocking HTTP call that parses card tiers or from the local member rank table, depending on the
 * stored member source type. Each database read opens its own helper and closes it before
 * returning, so no connection is held between calls.
 */
package com.ixsalia.promotion.data.provider

import android.content.Context
import android.text.TextUtils
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.bpartnercharge.MemberRankDao
import com.ixsalia.db.util.DayBoundsUtil
import com.ixsalia.db.entity.MemberRank
import com.ixsalia.db.productext.PromotionDbHelper
import com.ixsalia.db.promotion.entity.PeopleTypeEntity
import com.ixsalia.db.promotion.entity.ProductPromotionEntity2
import com.ixsalia.db.promotion.entity.PromotionEntity
import com.ixsalia.db.promotion.entity.StorewideTypeEntity
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.promotion.R
import com.ixsalia.promotion.datasource2.PromotionDataSource
import com.ixsalia.util.HttpUtil
import com.ixsalia.util.helpers.JsonUtils
import com.ixsalia.util.helpers.NumberFormatter
import org.json.JSONArray
import org.json.JSONObject

class PromotionDataProvider(
    private val mContext: Context
) : PromotionDataSource {
    override fun getPromotions(): ArrayList<PromotionEntity> {
        val helper = PromotionDbHelper(mContext)
        // This list is also the return value; the rank promotions below are appended to it.
        val promotionList = helper.queryPromotions(true)
        helper.close()
        // 将会员等级折扣作为全场折扣促销追加
        if (LQKConfiguration.getInstance().isMemberRankDiscountEnabled()) {
            // Member source type 1 fetches ranks over the network on the calling thread; any other
            // value reads them from the local member rank table.
            val list: List<MemberRank> = when {
                RootApplication.getIxsaliaPreferenceManager().getMemberSourceType() == 1 -> {
                    loadMemberCardLevels()
                }
                else -> {
                    MemberRankDao(mContext).run {
                        val data = memberRankDiscount
                        close()
                        data
                    }
                }
            }
            for (memberRank in list) {
                // A rank discount of exactly 100.0 produces no promotion; any other value, e.g.
                // 85.0, becomes a storewide promotion limited to that rank's people type, with
                // discount 85.0.
                if (memberRank.rankDiscount != 100.0) {
                    promotionList.add(DayBoundsUtil.createPromotion(
                        memberRank.rankName + buildRankDiscountName(memberRank),
                        mContext,
                        1,
                    ).apply {
                        this.storewideTypeEntity = StorewideTypeEntity(2, RootApplication.getApplication().getString(R.string.promotion_storewide))
                        this.peopleTypeEntity = PeopleTypeEntity(memberRank.id, memberRank.rankName)
                        this.discount = memberRank.rankDiscount
                    })
                }
            }
        }
        return promotionList
    }

    override fun getPromotionHistory(startTime: Long, endTime: Long): ArrayList<ProductPromotionEntity2> {
        val helper = PromotionDbHelper(mContext)
        val data = helper.queryPromotionHistory(startTime, endTime)
        helper.close()
        return data
    }

    override fun isCloud(): Boolean {
        val helper = PromotionDbHelper(mContext)
        val data = helper.isCloud()
        helper.close()
        return data
    }

    /**
     * Blocks on an HTTP request for the shop's card tiers. A non-empty reply yields three fixed
     * tiers (silver, gold and diamond at levels 0, 1 and 2) followed by any extra levels. Each
     * fixed tier's id is the shop id string with a fixed suffix appended, converted to Long. An
     * empty reply gives an empty list.
     */
    private fun loadMemberCardLevels(): List<MemberRank> {
        val list: MutableList<MemberRank> = ArrayList()
        val shopId = RootApplication.getIxsaliaPreferenceManager().getShopId()
        val params: MutableMap<String, String> = HashMap()
        params["shopid"] = shopId
        val result: String = HttpUtil.request(
            ServerUrls.checkBpartner(),
            RootApplication.getApplication().applicationContext,
            params
        )
        if (!TextUtils.isEmpty(result)) {
            try {
                val jsonMap =
                    JsonUtils.parseJsonObject(result)
                // Each tier value is turned back into a string and parsed as its own JSON object;
                // a missing key or field throws and stops parsing.
                val sSilverCard = JSONObject("${jsonMap["sSilverCard"]}")
                list.add(
                    MemberRank(
                        (RootApplication.getIxsaliaPreferenceManager().getShopId() + "26001").toLong(),  // 等级id
                        0,  // level
                        sSilverCard.getDouble("start_amount"),  // startAmount
                        sSilverCard.getDouble("discount"),  // 折扣
                        sSilverCard.getString("name"),  // 会员等级名字
                        1.0,
                        0
                    )
                )
                val sGoldCard = JSONObject("${jsonMap["sGoldCard"]}")
                list.add(
                    MemberRank(
                        (RootApplication.getIxsaliaPreferenceManager().getShopId() + "26002").toLong(),  // 等级id
                        1,  // level
                        sGoldCard.getDouble("start_amount"),  // startAmount
                        sGoldCard.getDouble("discount"),  // 折扣
                        sGoldCard.getString("name"),  // 会员等级名字
                        1.0,
                        0
                    )
                )
                val sDiamondCard = JSONObject("${jsonMap["sDiamondCard"]}")
                list.add(
                    MemberRank(
                        (RootApplication.getIxsaliaPreferenceManager().getShopId() + "26003").toLong(),  // 等级id
                        2,  // level
                        sDiamondCard.getDouble("start_amount"),  // startAmount
                        sDiamondCard.getDouble("discount"),  // 折扣
                        sDiamondCard.getString("name"),  // 会员等级名字
                        1.0,
                        0
                    )
                )
                // Extra levels use their id as both rank id and level, and the opt readers fall
                // back to defaults (0, an empty name, NaN amounts) for missing fields.
                val sMoreMemberLevels = "${jsonMap["sMoreMemberLevels"]}"
                if (!TextUtils.isEmpty(sMoreMemberLevels)) {
                    val moreMemberLevels = JSONArray(sMoreMemberLevels)
                    val len = moreMemberLevels.length()
                    for (i in 0 until len) {
                        val `object` = moreMemberLevels.optJSONObject(i)
                        val id = `object`.optInt("id")
                        val name = `object`.optString("name")
                        val start_amount = `object`.optDouble("start_amount")
                        val discount = `object`.optDouble("discount")
                        list.add(
                            MemberRank(
                                id.toLong(),  // 等级id
                                id,  // level
                                start_amount,  // startAmount
                                discount,  // 折扣
                                name
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Parsing errors are swallowed, so any tiers added before the failure are still
                // returned.
                e.printStackTrace()
            }
        }
        return list
    }

    /**
     * Builds the label appended to the rank name. With is_DiscountConvertion set, a rankDiscount
     * of 85.0 gives 100 − 85 = 15, shown as 15% after trailing zeros are trimmed. Otherwise 85.0 /
     * 10 = 8.5 is followed by the member_discount_unit string.
     */
    private fun buildRankDiscountName(memberRank: MemberRank): String {
        return if (mContext.resources.getBoolean(R.bool.is_DiscountConvertion)) {
            NumberFormatter.trimTrailingZeros(100 - memberRank.rankDiscount) + "%"
        } else {
            NumberFormatter.trimTrailingZeros(memberRank.rankDiscount / 10) + mContext.getString(R.string.member_discount_unit)
        }
    }
}
