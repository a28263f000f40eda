/*
 * Holds one string key and its integer value, read from a JSONObject.
 */
package com.ixsalia.util.newmessage.entity

import org.json.JSONObject

class JsonEntry {
    var key: String = ""
    var value: Int = 0

    companion object {
        // Only the last key of the object is kept
        fun fromJson(jsonObject: JSONObject): JsonEntry? {
            return try {
                var jsonEntry: JsonEntry? = null
                val keys: Iterator<String> = jsonObject.keys()
                while (keys.hasNext()) {
                    jsonEntry = JsonEntry()
                    jsonEntry.key = keys.next().toString()
                    // optInt gives 0 for a missing or non-numeric value, e.g. {"a":"x"} yields key
                    // a with value 0.
                    jsonEntry.value = jsonObject.optInt(jsonEntry.key)
                }
                // An empty object leaves this null.
                jsonEntry
            } catch (ex: Exception) {
                null
            }
        }
    }
}
