/*
 * Keeps pending order ids in one persisted JSON object of the form {key: [ids]}, stored as a
 * string by the preference manager. addOrders merges ids into a key, removeOrders subtracts them,
 * and pollOrder returns the first key with any ids left. All three read, change and save the
 * string while holding one lock. containsOrder works only on the string it is given.
 */
package com.ixsalia.takeaway

import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.TakeOrderEntity
import com.ixsalia.util.helpers.StringUtils
import kotlin.Pair
import org.json.JSONArray
import org.json.JSONObject

object TakeawayOrderStore {
    /**
     * Serializes the read-modify-write of the stored order JSON, so concurrent add and remove
     * calls cannot overwrite each other's result.
     */
    private val lock = Object()

    fun addOrders(orderInfo: JSONObject): Boolean {
        synchronized(lock) {
            // Only the first key the iterator yields is used, and any other keys in orderInfo are
            // ignored. An empty object gives a blank key and a false result.
            val shopCodeKey = orderInfo.keys().takeIf { it.hasNext() }?.next() ?: ""
            if (!StringUtils.isBlank(shopCodeKey)) {
                var preferenceManager = (RootApplication.getIxsaliaPreferenceManager())
                val json = preferenceManager.getOrderJson()
                // Throws JSONException when the stored string is not valid JSON; nothing here
                // catches it.
                val orderInfoJSONObject = JSONObject(json)
                if (orderInfoJSONObject.has(shopCodeKey)) {
                    val oldArray = orderInfoJSONObject.getJSONArray(shopCodeKey)
                    val curArray = orderInfo.getJSONArray(shopCodeKey)
                    // A set union drops duplicates and keeps first-seen order: old ["a","b"]
                    // merged with new ["b","c"] becomes ["a","b","c"].
                    val orderJsonArraySet = mergeOrderIds(oldArray, curArray)
                    val jsonArray = JSONArray()
                    orderJsonArraySet.forEach { jsonArray.put(it) }
                    orderInfoJSONObject.put(shopCodeKey, jsonArray)
                } else {
                    // A new key stores the incoming array as it is, including any duplicate ids
                    // inside it.
                    orderInfoJSONObject.put(shopCodeKey, orderInfo.getJSONArray(shopCodeKey))
                }
                RootApplication.getIxsaliaPreferenceManager().setOrderJson(orderInfoJSONObject.toString())
                return true
            }
            return false
        }
    }

    fun removeOrders(orderInfo: JSONObject): Boolean {
        synchronized(lock) {
            val shopCodeKey = orderInfo.keys().takeIf { it.hasNext() }?.next() ?: ""
            if (!StringUtils.isBlank(shopCodeKey)) {
                var preferenceManager = RootApplication.getIxsaliaPreferenceManager()
                val json = preferenceManager.getOrderJson()
                val orderInfoJSONObject = JSONObject(json)
                if (orderInfoJSONObject.has(shopCodeKey)) {
                    val oldArray = orderInfoJSONObject.getJSONArray(shopCodeKey)
                    val curArray = orderInfo.getJSONArray(shopCodeKey)
                    // For example, ["a","b","c"] minus ["b"] leaves ["a","c"]. Removing every id
                    // leaves an empty array under the key instead of deleting it, and pollOrder
                    // then skips that key.
                    val orderJsonArraySet = subtractOrderIds(oldArray, curArray)
                    val jsonArray = JSONArray()
                    orderJsonArraySet.forEach { jsonArray.put(it) }
                    orderInfoJSONObject.put(shopCodeKey, jsonArray)
                    RootApplication.getIxsaliaPreferenceManager().setOrderJson(orderInfoJSONObject.toString())

                }
                // Returns true for any non-blank key, even when the store lacked that key and
                // nothing was saved.
                return true
            }
            return false

        }
    }

    /**
     * The set is insertion-ordered, so ids keep the order of the arrays they came from, earlier
     * arrays first.
     */
    private fun mergeOrderIds(vararg arrays: JSONArray): Set<String> {
        val orderJsonArraySet = mutableSetOf<String>()
        arrays.forEach {
            for (ii in 0 until it.length()) {
                orderJsonArraySet.add(it.getString(ii))
            }
        }
        return orderJsonArraySet
    }

    /**
     * @param[value] the value to subtract from [from]
     *
     * @return `from\value`
     */
    private fun subtractOrderIds(from: JSONArray, value: JSONArray): Set<String> {
        val orderJsonArraySet = mutableSetOf<String>()
        for (ii in 0 until from.length()) {
            orderJsonArraySet.add(from.getString(ii))
        }
        for (ii in 0 until value.length()) {
            orderJsonArraySet.remove(value.getString(ii))
        }
        return orderJsonArraySet
    }

    /**
     * Only reads the store and leaves it unchanged. The returned object has the {key: [ids]} shape
     * that removeOrders accepts, so a caller can pass it back to clear those ids.
     */
    fun pollOrder(): Pair<String, JSONObject>? {
        synchronized(lock) {
            val preferenceManager = (RootApplication.getIxsaliaPreferenceManager())
            val json = preferenceManager.getOrderJson()
            val orderInfoJSONObject = JSONObject(json)
            orderInfoJSONObject.keys().forEach {
                val shopCode = it
                val orderJsonArray = orderInfoJSONObject.getJSONArray(it)
                if (orderJsonArray.length() > 0) {
                    return Pair(shopCode, JSONObject().apply {
                        put(shopCode, orderJsonArray)
                    })
                }
            }
            return null
        }
    }

    /**
     * @param[entity] the entity to remove
     * @return false if the entity's type is blank
     */
    fun removeOrder(entity: TakeOrderEntity) = JSONArray().apply {
        // Wraps the single id as {type: [id]} and goes through removeOrders, so the removal
        // happens under the same lock.
        put(entity.id)
    }.let {
        JSONObject().apply {
            put(entity.type, it)
        }
    }.let {
        removeOrders(it)
    }
    /**
     * Parses the given string, not the stored one. Ids are compared by toString, so a stored
     * number 42 matches id "42". Returns false when orderType is absent or its array is empty.
     */
    fun containsOrder(orders: String, id: String, orderType: String) = JSONObject(orders).let { jsonObject ->
        if (jsonObject.has(orderType)) jsonObject.getJSONArray(orderType)
            .takeUnless { jsonArray -> jsonArray?.length() == 0 || jsonArray == null }
            ?.let { jsonArray ->
                (0 until jsonArray.length()).any { jsonArray[it].toString() == id }
            } ?: false else false
    }
}
