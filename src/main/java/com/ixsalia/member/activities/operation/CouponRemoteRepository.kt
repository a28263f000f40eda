/*
 * Implements the coupon repository with blocking HTTP posts through OkHttpUtil, each built from a
 * parameter map and sent with the ENCRYPT_YII mode. Methods catch every exception, print it and
 * return a neutral value, so callers never see an exception. A failed fetch gives an empty list,
 * and a failed save or status update gives LqkResponse(false, 0, ""). Status is exchanged with the
 * server as "Y" or "N" text and kept locally as the integers 1 and 2.
 */
package com.ixsalia.member.activities.operation

import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.network.OkHttpUtil
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONObject

class CouponRemoteRepository : CouponRepository {

    /**
     * 查询优惠券
     */
    override fun fetchCoupons(couponId: Long): ArrayList<VipCouponEntity> {
        // Returned whenever the request fails, the reply is empty or parsing throws.
        val vipCoupons = ArrayList<VipCouponEntity>()
        val client = OkHttpUtil()
        try {
            val params = HashMap<String, Any>()
            // The promotion type is sent as the fixed value 10.
            params["promotion_type"] = 10
            val builder = client.buildBody(params)
            val response = client.postRequest(builder, ServerUrls.promotionQueryOne(), OkHttpUtil.ENCRYPT_YII)
            // A reply that is unsuccessful or has an empty message both give an empty list,
            // without any parsing.
            if (!response.isResult) {
                return vipCoupons
            } else if (response.message.isEmpty()) {
                return vipCoupons
            }
            // The response message carries the JSON object for a single promotion.
            val json = response.message
            val root = JSONObject(json)
            val coupons = ArrayList<VipCouponEntity>()
            // Any missing or mistyped key makes the JSONObject getters throw; the catch below
            // turns that into an empty list.
            val id = root.getLong("_id")
            val sPromotionName = root.getString("sPromotionName")
            val nPromotionType = root.getLong("nPromotionType")
            val endtime = root.getLong("nEndTime")
            val fitPeople = root.getLong("nFitPeople")
            val giftValue = root.getDouble("fGiftAmount")
            val description = root.getString("sText")
            val status = root.getString("sIsActive")
            // "Y" maps to state 1 and any other text maps to state 2. For example, "N" gives 2,
            // which the list adapter draws as paused.
            coupons.add(VipCouponEntity(id, sPromotionName, nPromotionType, endtime, fitPeople, giftValue, description, if (status == "Y") 1 else 2, false))
            // The result holds exactly one coupon.
            return coupons
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return vipCoupons
    }

    override fun saveCoupon(vipCouponEntity: VipCouponEntity): LqkResponse {
        try {
            val client = OkHttpUtil()
            // Only the id and the gift amount are sent; other fields of the entity are not
            // included.
            val builder = client.buildBody(hashMapOf<String, Any?>(
                    "_id" to vipCouponEntity.vipCouponID,
                    "gift_amount" to vipCouponEntity.giftBalanceAmount
            ))
            return client.postRequest(builder, ServerUrls.promotionCreate(), OkHttpUtil.ENCRYPT_YII)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Fallback when building or posting throws; callers read isResult false and an empty
        // message.
        return LqkResponse(false, 0, "")
    }

    override fun updateStatus(id: Long, status: Int): LqkResponse {
        try {
            val client = OkHttpUtil()
            val builder = client.buildBody(hashMapOf<String, Any?>(
                    "_id" to id,
                    "status" to if (1 == status) "Y" else "N"
            ))
            return client.postRequest(builder, ServerUrls.promotionCreate(), OkHttpUtil.ENCRYPT_YII)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return LqkResponse(false, 0, "")
    }
}
