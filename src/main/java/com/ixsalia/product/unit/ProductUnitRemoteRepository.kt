/*
 * Fetches the full unit list from the server with a blocking POST, checks the outer result
 * envelope, then picks the unit group matching a requested unit type and turns its entries into
 * ProductUnitEntity objects. parseResult reads the envelope, loadUnitsSync walks the groups, and
 * parseUnits builds the list. Every path returns a response paired with a list, which is empty
 * when nothing matches or parsing fails.
 */
package com.ixsalia.product.unit

import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONException
import org.json.JSONObject

class ProductUnitRemoteRepository: ProductUnitSyncLoader {
    /**
     * 同步网络操作，必须放在外部的线程中执行
     *
     * 同步加载单位
     * 返回：LqkDataResponse<ArrayList<ProductUnitEntity>>
     */
    override fun loadUnitsSync(productUnitTypeId: Int): LqkDataResponse<ArrayList<ProductUnitEntity>> {
        // No request parameters are added; the empty map still goes through buildParams.
        val map = HashMap<String, Any>()
        val client = NetworkClient()
        val result = client.postRequest(
            client.buildParams(map),
            ServerUrls.productUnitList(),
            1
        )

        val lqkResponse = parseResult(result)
        if (lqkResponse.isSuccess) {
            try {
                // The envelope's message is parsed as a JSON object holding a units array of
                // groups.
                val jsonObject = JSONObject(lqkResponse.message)
                val jsonArray = jsonObject.getJSONArray("units")
                val size = jsonArray.length()
                for (i in 0 until size) {
                    val unitsObject = jsonArray.getJSONObject(i)
                    // A group matches when its id is 1 or 2 and its type equals productUnitTypeId,
                    // and the first match in array order is returned; e.g. requesting type 3
                    // returns the first group with id 1 or 2 and type 3.
                    val type = unitsObject.getInt("id")
                    // 取出与单位类型匹配的单位分组
                    if (type == 1 && unitsObject.getInt("type") == productUnitTypeId) {
                        val listData = parseUnits(unitsObject)
                        return LqkDataResponse(lqkResponse, listData)
                    } else if (type == 2 && unitsObject.getInt("type") == productUnitTypeId) {
                        val listData = parseUnits(unitsObject)
                        return LqkDataResponse(lqkResponse, listData)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // Any parsing error, such as a missing key, drops the success flag and returns a
                // failed response with an empty list.
                return LqkDataResponse(LqkResponse(false, 0, ""), ArrayList())
            }

        }
        // This is reached on request failure or no matching group, so callers always
        // get a list, possibly empty.
        return LqkDataResponse(lqkResponse, ArrayList())

    }

    private fun parseUnits(obj: JSONObject): ArrayList<ProductUnitEntity> {
        val unitsArray = obj.getJSONArray("units")
        val list: ArrayList<ProductUnitEntity> = ArrayList()
        val size =  unitsArray.length()
        for (i in 0 until size) {
            val itemObj = unitsArray.getJSONObject(i)
            val item = ProductUnitEntity(
                itemObj.getLong("id"),
                itemObj.getString("name"),
                itemObj.getInt("type")
            )
            list.add(item)
        }
        return list
    }

    /**
     * An empty body or any parse failure yields a failed envelope with code 0 and empty info, so
     * callers never need to handle an exception here.
     */
    private fun parseResult(body: String): LqkResponse {
        if (StringUtils.isEmpty(body)) {
            return LqkResponse(false, 0, "")
        }
        try {
            val jsonObject = JSONObject(body)
            return LqkResponse(
                jsonObject.getBoolean("result"),
                jsonObject.getInt("code"),
                jsonObject.getString("info")
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return LqkResponse(false, 0, "")
    }
}
