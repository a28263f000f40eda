/*
 * Resolves a member id into a VipEntity, from either a server or the local database depending on a
 * preference flag. run only delegates to findVip. On the cloud path, fetchMemberFromServer sends a
 * JSON body with shop, member and login fields, then returns the response message as a string map.
 * findVip copies that map into a new VipEntity. Request failures surface as exceptions that
 * propagate out of run.
 */
package app.order.sync

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.VipDao
import com.ixsalia.db.cursor.UseCase
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.numeral.JsonUtil
import org.json.JSONObject

/**
 * 会员查询 usecase
 */
class VipQuery() :
    UseCase<VipQuery.VipRequest, VipQuery.VipResponse>() {
    class VipRequest(val memberId: Long) : UseCase.Request
    class VipResponse(val vip: VipEntity?) : UseCase.Response

    override fun run(requestValues: VipRequest): VipResponse {
        val vip = findVip(requestValues.memberId)
        return VipResponse(vip)
    }

    @Throws(Exception::class)
    private fun findVip(vipId: Long): VipEntity? {
        // The flag is read on every call, so changing the preference affects the next lookup. The
        // preference's shopId is widened to Long before the request.
        return if (RootApplication.getIxsaliaPreferenceManager().isVipFromCloud) {
            fetchMemberFromServer(
                vipId,
                RootApplication.getIxsaliaPreferenceManager().shopId.toLong()
            )?.let {
                VipEntity().apply {
                    // A missing fAmount or fPoints key throws through !!, and non-numeric text
                    // fails the conversion. card, phone and name take the map values directly and
                    // may be null.
                    balance = it["fAmount"]!!.toDouble()
                    point = it["fPoints"]!!.toLong()
                    card = it["sNumber"]
                    phone = it["sContactMobilePhone"]
                    name = it["sName"]
                }
            }
        } else {
            // use closes the DAO after the lookup. An inactive member yields null without calling
            // findVip, which takes the id as a string.
            VipDao(
                RootApplication.getInstance2()
            ).use { vipDao ->
                if (vipDao.isActiveVip(vipId).not()) null else vipDao.findVip(vipId.toString())
            }
        }
    }

    /**
     * 从服务器查询会员信息
     *
     * @param memberId 会员ID
     * @param shopId   店铺ID
     */
    @Throws(Exception::class)
    private fun fetchMemberFromServer(memberId: Long, shopId: Long): HashMap<String, String>? {
        val lpm = RootApplication.getIxsaliaPreferenceManager()
        val jsonMemberInfo = JSONObject().apply {
            put("shop_id", shopId.toString())
            put("member_id", memberId.toString())
            put("user_name", lpm.userName)
            put("password", lpm.userPassword)
            put("auth_type", "0")
            put("version", "1")
            put("scope", lpm.scope.toString())
        }.toString()
        val preferenceManager = RootApplication.getIxsaliaPreferenceManager()
        // Both branches send the same JSON body with the same third argument and differ only in
        // the endpoint taken from ServerUrls.
        val result = if (preferenceManager.isCloudServiceEnabled) {
            // 云服务的会员详情接口
            NetworkClient().request(
                jsonMemberInfo,
                ServerUrls.instance.memberDetail(),
                1
            )
        } else {
            NetworkClient().request(
                jsonMemberInfo,
                ServerUrls.instance.bpartnerMemberInfo(),
                1
            )
        }

        // A failed result becomes an exception carrying the error code and message. On success the
        // message goes to JsonUtil.jsonToStringMap, and a null map there makes findVip return
        // null.
        if (!result.isResult) {
            throw Exception("errorCode: " + result.errorCode + "\nmessage: " + result.message)

        } else {
            return JsonUtil.jsonToStringMap(result.message)
        }
    }
}
