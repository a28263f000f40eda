/*
 * Loads product units of a given type, trying the local database first and asking the server only
 * when the local query finds no rows. The local path wraps DAO rows in a response that always
 * reports success. The remote path posts an empty parameter map and checks the outer envelope with
 * parseResponse. It then parses that envelope's info text as JSON holding a "units" array of
 * groups, and parseUnits turns the first matching group into entities. Parse failures come back as
 * a failed response paired with an empty list instead of being thrown.
 */
package com.ixsalia.product

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.ProductUnitDao
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * 商品单位 加载
 */
object ProductUnitLoader {
    @Throws(Exception::class)
    fun loadProductUnits(): LqkDataResponse<ArrayList<ProductUnitEntity>> {
        // loadLocalUnits always reports success, so the server is contacted only when the local
        // query returns an empty list.
        val dataResponse = loadLocalUnits(254)
        if (dataResponse.lqkResponse.isResult && dataResponse.payload.isEmpty()) {
            //如果本地数据为空，从服务器加载
            return loadRemoteUnits(254)
        }
        return dataResponse
    }

    /**
     * 从服务器 加载 指定类型的商品单位列表
     */
    @Throws(Exception::class)
    fun loadRemoteUnits(type: Int): LqkDataResponse<ArrayList<ProductUnitEntity>> {
        val params = HashMap<String, Any>()
        val client = NetworkClient()
        val json =
            client.postRequest(client.buildParams(params), ServerUrls.instance.productUnitList(), 1)
        val lqkResponse = parseResponse(json)
        // A failed or unreadable envelope returns at once with an empty list, keeping the
        // envelope's result and code.
        if (!lqkResponse.isSuccess) {
            return LqkDataResponse<ArrayList<ProductUnitEntity>>(lqkResponse, ArrayList<ProductUnitEntity>())
        }
        try {
            val message = lqkResponse.message
            // The envelope's info string is parsed a second time as JSON; a malformed body or a
            // missing key lands in the catch below.
            val jsonObject = JSONObject(message!!)
            val unitArray = jsonObject.getJSONArray("units")
            val len = unitArray.length()
            for (i in 0..<len) {
                val unitObj = unitArray.getJSONObject(i)
                val id = unitObj.getInt("id")
                // Only groups whose id is 1 or 2 and whose type equals the argument are accepted,
                // and the first one in array order wins. For example, with groups
                // [{id:3,type:254},{id:2,type:254}] and type 254, the second group's units are
                // returned.
                if (id == 1 && unitObj.getInt("type") == type) {
                    val units = parseUnits(unitObj)
                    return LqkDataResponse(lqkResponse, units)
                } else if (id == 2 && unitObj.getInt("type") == type) {
                    val units = parseUnits(unitObj)
                    return LqkDataResponse(lqkResponse, units)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any parsing error is reported as a failure with result false, code 0 and empty text.
            return LqkDataResponse<ArrayList<ProductUnitEntity>>(LqkResponse(false, 0, ""), ArrayList<ProductUnitEntity>())
        }
        // This is reached when no entry matches. The server's success response is
        // kept, paired with an empty list.
        return LqkDataResponse<ArrayList<ProductUnitEntity>>(lqkResponse, ArrayList<ProductUnitEntity>())
    }

    /**
     * 加载本地 单位数据
     */
    fun loadLocalUnits(type: Int): LqkDataResponse<ArrayList<ProductUnitEntity>> {
        val unitDao = ProductUnitDao(RootApplication.getInstance2())
        val units = unitDao.getUnitsByType(type)
        // The DAO is closed right after its single query.
        unitDao.close()
        val lqkResponse = LqkResponse(true, 0, "")
        return LqkDataResponse(lqkResponse, units)
    }

    /**
     * 加载单位数据 对应的 http响应
     */
    private fun parseResponse(json: String?): LqkResponse {
        // A null or empty body gives a failed response without any JSON parsing.
        if (StringUtils.isEmpty(json)) {
            return LqkResponse(false, 0, "")
        }
        var result = false
        var code = 0
        var message = ""
        try {
            val jsonObject = JSONObject(json)
            result = jsonObject.getBoolean("result")
            code = jsonObject.getInt("code")
            message = jsonObject.getString("info")
            // All three keys must be present; a missing key throws and falls through to the
            // failure response below.
            return LqkResponse(result, code, message)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return LqkResponse(false, 0, "")
    }

    @Throws(JSONException::class)
    private fun parseUnits(unitObj: JSONObject): ArrayList<ProductUnitEntity> {
        val unitArray = unitObj.getJSONArray("units")
        val units = ArrayList<ProductUnitEntity>()
        val unitLen = unitArray.length()
        var i = 0
        while (i < unitLen) {
            val unitJson = unitArray.getJSONObject(i)
            val nId = unitJson.getLong("id")
            val nName = unitJson.getString("name")
            val nType = unitJson.getInt("type")
            // org.json's getString also returns numbers as text, so isDefault may arrive as either
            // a string or a number before StringUtils.toInt converts it.
            val isDefault = StringUtils.toInt(unitJson.getString("isDefault"))
            val unit = ProductUnitEntity(nId, nName, nType, isDefault)
            units.add(unit)
            i++
        }
        return units
    }
}
