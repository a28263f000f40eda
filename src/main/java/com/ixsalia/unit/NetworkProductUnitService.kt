/*
 * Talks to the server for product units and keeps a local data source in step with it. Create,
 * update and delete post a JSON map to a server endpoint and turn the reply into an LqkResponse
 * through parseResult. Only when that response reports success is the same write repeated locally,
 * so a failed or unreadable reply leaves local data untouched. Unit types are read from the local
 * source and never fetched from the server. Listing units fetches the grouped list and extracts
 * one group's units with parseUnits.
 */
package com.ixsalia.unit

import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.db.entity.ProductUnitTypeEntity
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONException
import org.json.JSONObject

class NetworkProductUnitService : ProductUnitDataSource {
    /**
     * A separate local store owned by this service. It receives each write only after the server
     * accepts it, and it answers every getUnitTypes call.
     */
    private val localService = LocalProductUnitDataSource()

    override fun getUnitTypes(): LqkDataResponse<ArrayList<ProductUnitTypeEntity>> {
        return localService.getUnitTypes()
    }

    override fun deleteUnit(productUnitEntity: ProductUnitEntity): LqkResponse {
        val map: MutableMap<String, Any> = HashMap()
        map["id"] = productUnitEntity.id

        val networkClient = NetworkClient()
        val response = networkClient.postRequest(networkClient.toJson(map),
            ServerUrls.instance.productUnitDelete(), 1)
        val result: LqkResponse = parseResult(response)

        if (result.isSuccess()) {
            this.localService.deleteUnit(productUnitEntity)
        }

        return result
    }

    override fun createUnit(productUnitEntity: ProductUnitEntity): LqkResponse {
        val map: MutableMap<String, Any> = HashMap()
        map["name"] = productUnitEntity.name
        map["type"] = productUnitEntity.type
        map["id"] = productUnitEntity.id

        val networkClient = NetworkClient()
        val response = networkClient.postRequest(networkClient.toJson(map),
            ServerUrls.instance.productUnitAdd(), 1)
        val result: LqkResponse = parseResult(response)
        if (result.isSuccess()) {
            localService.createUnit(productUnitEntity)
        }

        return result
    }

    override fun getUnitsByType(type: Int): LqkDataResponse<ArrayList<ProductUnitEntity>> {
        // No filter goes into the request, so the type is matched against the reply below.
        val map: MutableMap<String, Any> = HashMap()
        val networkClient = NetworkClient()
        val response = networkClient.postRequest(networkClient.toJson(map),
            ServerUrls.instance.productUnitList(), 1)
        val result: LqkResponse = parseResult(response)

        if (result.isSuccess()) {
            try {
                // The unit data arrives as a JSON string in the reply's info field, which
                // parseResult stored as the message. For example, with type 3, a reply of
                // {"units":[{"id":1,"type":3,"units":[...]}]} returns that group's inner list.
                val dataObj = JSONObject(result.getMessage())

                val jsonArray = dataObj.getJSONArray("units")
                // 取 id 为 1 或 2 且类型匹配的分组，解析其下的单位列表
                for (i in 0..<jsonArray.length()) {
                    val unitObj = jsonArray.getJSONObject(i)
                    val unitId = unitObj.getInt("id")
                    if ((unitId == 1) && (unitObj.getInt("type") == type)) {
                        return LqkDataResponse<ArrayList<ProductUnitEntity>>(
                            result,
                            parseUnits(unitObj)
                        )
                    } else if ((unitId == 2) && (unitObj.getInt("type") == type)) {
                        return LqkDataResponse<ArrayList<ProductUnitEntity>>(
                            result,
                            parseUnits(unitObj)
                        )
                    }
                }
            } catch (e: Exception) {
                // Any parse failure, such as a missing key or non-JSON info, turns a successful
                // reply into a failure with code 0 and an empty list, and the server's message is
                // dropped.
                e.printStackTrace()
                return LqkDataResponse<ArrayList<ProductUnitEntity>>(LqkResponse(false, 0, ""), ArrayList<ProductUnitEntity>())
            }
        }
        // Reached when the request failed or when no group with id 1 or 2 matched the type. The
        // original result is kept, so a success paired with an empty list means no group matched.
        return LqkDataResponse<ArrayList<ProductUnitEntity>>(
            result,
            ArrayList<ProductUnitEntity>()
        )
    }

    /**
     * Builds entities from the group's nested units array. isDefault arrives as a string and is
     * converted with StringUtils.toInt. A missing field throws JSONException, which the caller's
     * catch handles.
     */
    @Throws(JSONException::class)
    private fun parseUnits(obj: JSONObject): ArrayList<ProductUnitEntity> {
        val jsonArray = obj.getJSONArray("units")
        val units = ArrayList<ProductUnitEntity>()
        for (i in 0..<jsonArray.length()) {
            val unitObj = jsonArray.getJSONObject(i)
            units.add(
                ProductUnitEntity(
                    unitObj.getLong("id"),
                    unitObj.getString("name"),
                    unitObj.getInt("type"),
                    StringUtils.toInt(unitObj.getString("isDefault"))
                )
            )
        }
        return units
    }

    override fun updateUnit(productUnitEntity: ProductUnitEntity): LqkResponse {
        val map: MutableMap<String, Any> = HashMap()
        map["name"] = productUnitEntity.name
        map["type"] = productUnitEntity.type
        map["id"] = productUnitEntity.id

        val networkClient = NetworkClient()
        val response = networkClient.postRequest(networkClient.toJson(map),
            ServerUrls.instance.productUnitEdit(), 1)
        val result: LqkResponse = parseResult(response)
        if (result.isSuccess()) {
            localService.updateUnit(productUnitEntity)
        }

        return result
    }

    /**
     * Builds an LqkResponse from the reply's result, code and info fields. An empty reply, invalid
     * JSON or a missing field each yield a failure with code 0 and an empty message, so callers
     * can rely on isSuccess alone.
     */
    private fun parseResult(response: String): LqkResponse {
        if (StringUtils.isEmpty(response)) {
            return LqkResponse(false, 0, "")
        }

        try {
            val obj = JSONObject(response)
            val success = obj.getBoolean("result")
            val errorCode = obj.getInt("code")
            val msg = obj.getString("info")
            return LqkResponse(success, errorCode, msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return LqkResponse(false, 0, "")
    }
}
