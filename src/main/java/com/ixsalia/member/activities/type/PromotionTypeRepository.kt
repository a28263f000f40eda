/*
 * Holds blocking data calls that the presenter runs off the main thread. The coupon query posts
 * promotion type 10 and turns one JSON object into a list with at most one coupon. Every failure
 * in that query yields an empty list instead of an exception. Gift items are built locally, with
 * no network call. The status update sends the coupon id with a Y/N flag and always returns a
 * response.
 */
package com.ixsalia.member.activities.type

import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.entity.VipCouponTypeEntity
import com.ixsalia.network.OkHttpUtil
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.vip.R
import org.json.JSONObject

class PromotionTypeRepository: PromotionTypeDataSource {
    override fun fetchCoupons(): ArrayList<VipCouponEntity> {
        val result = ArrayList<VipCouponEntity>()
        val okHttpUtil = OkHttpUtil()
        try {
            val params = HashMap<String, Any>()
            // Type 10 matches the single gift item built in buildGiftItems.
            params["promotion_type"] = 10
            val response = okHttpUtil.postRequest(okHttpUtil.encryptParams(params), ServerUrls.promotionQueryOne(), 1)
            // A failed response or an empty body gives an empty list, which the view receives like
            // any other result.
            if (!response.isResult) {
                return ArrayList()
            }
            if (response.message.isEmpty()) {
                return ArrayList()
            }
            // The body is read as one object, not an array. Any missing key throws a
            // JSONException, which the catch below turns into an empty list.
            val messageJson = JSONObject(response.message)
            val array = ArrayList<VipCouponEntity>()
            val vipCouponID = messageJson.getLong("_id")
            val vipCouponName = messageJson.getString("sPromotionName")
            val vipCouponType = messageJson.getLong("nPromotionType")
            val vipCouponTime = messageJson.getLong("nEndTime")
            val vipCouponNum = messageJson.getLong("nFitPeople")
            val vipCouponGift = messageJson.getDouble("fGiftAmount")
            val vipCouponDetail = messageJson.getString("sText")
            // 1 = active, 2 = inactive
            val vipCouponState = if (messageJson.getString("sIsActive") == "Y") 1 else 2
            array.add(VipCouponEntity(vipCouponID, vipCouponName, vipCouponType, vipCouponTime, vipCouponNum, vipCouponGift, vipCouponDetail, vipCouponState, false))
            return array
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    override fun buildGiftItems(): ArrayList<VipCouponTypeEntity> {
        val result = ArrayList<VipCouponTypeEntity>()
        // Uses the same type 10 that fetchCoupons queries.
        result.add(VipCouponTypeEntity(10, R.drawable.ic_promotion_full_gift, RootApplication.getAppResources().getString(R.string.joining_gifts)))

        return result
    }

    override fun setCouponStatus(id: Long, status: Int): LqkResponse {
        try {
            val okHttpUtil = OkHttpUtil()
            val params = HashMap<String, Any>()
            params["_id"] = id
            // Only 1 maps to "Y"; any other value, such as 2 or 0, is sent as "N".
            params["status"] = if (1 == status) "Y" else "N"
            return okHttpUtil.postRequest(okHttpUtil.encryptParams(params), ServerUrls.promotionCreate(), 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A failure with code 0 and an empty message makes the presenter show its localized
        // failure text.
        return LqkResponse(false, 0, "")
    }
}
