/*
 * Turns JSON text into plain Java collections. The org.json methods strip a leading U+FEFF, copy
 * each key of a JSONObject into a HashMap and turn parse errors into an empty map or null.
 * parseJsonArray reuses parseJsonStringMap for each element of an array. parseJsonMapList builds a
 * Moshi list-of-map type for JsonUtils2, and parseJsonObjects uses Gson to map each object of an
 * array onto the requested class.
 */
package com.ixsalia.util.helpers

import com.squareup.moshi.Types
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {

    @JvmStatic
    fun parseJsonObject(s: String?): HashMap<String, Any> {
        return try {
            val ss = if (s != null && s.startsWith("\uFEFF")) s.substring(1) else s
            val obj = JSONObject(ss)
            val result = HashMap<String, Any>()
            val iterator: Iterator<String> = obj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // Values keep their org.json types, so nested objects and arrays come back as
                // JSONObject and JSONArray, and a JSON null comes back as JSONObject.NULL rather
                // than Kotlin null.
                val value: Any = obj.get(key)
                result[key] = value
            }
            result
        } catch (e: JSONException) {
            HashMap()
        } catch (e: Exception) {
            HashMap()
        }
    }

    @JvmStatic
    fun parseJsonStringMap(s: String?): HashMap<String, String>? {
        return try {
            val ss = if (s != null && s.startsWith("\uFEFF")) s.substring(1) else s
            val obj = JSONObject(ss)
            val result = HashMap<String, String>()
            val iterator = obj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // optString turns every value into text, so numbers and booleans arrive as their
                // string form and nested objects as their JSON text.
                val value = obj.optString(key)
                result[key] = value
            }
            result
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun parseJsonMapList(sValue: Any): ArrayList<Map<String, String>>? {
        return try {
            val mapType = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
            val listType = Types.newParameterizedType(java.util.ArrayList::class.java, mapType)
            // sValue is passed on as its toString, so any object whose text is a JSON array of
            // string maps works.
            JsonUtils2.fromJson(sValue.toString(), listType) as ArrayList<Map<String, String>>?
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun parseJsonArray(sValue: Any): ArrayList<Map<String, String>?>? {
        return try {
            val result: ArrayList<Map<String, String>?> = ArrayList()
            val jo = JSONArray(sValue.toString())
            var map: HashMap<String, String>? = HashMap()
            var i = 0
            val length = jo.length()
            while (i < length) {
                // Each element is printed and parsed again; an element that is not an object
                // throws JSONException, and the whole call then returns null.
                val item = JSONObject(jo.get(i).toString())
                map = parseJsonStringMap(item.toString())
                // parseJsonStringMap may return null, which is stored as a null entry, hence the
                // nullable element type.
                result.add(map)
                i++
            }
            result
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun <T> parseJsonObjects(s: String?, clazz: Class<T>?): ArrayList<T> {
        val type = object : com.google.gson.reflect.TypeToken<ArrayList<com.google.gson.JsonObject>>() {}.type
        // Gson gives null for null or empty input, which the loop treats as an empty list;
        // malformed JSON is not caught and throws to the caller.
        val list = com.google.gson.Gson().fromJson<ArrayList<com.google.gson.JsonObject>>(s, type)
        val result = ArrayList<T>()
        for (o in list ?: emptyList<com.google.gson.JsonObject>()) {
            // Each element is mapped onto clazz separately with a new Gson instance.
            val item = com.google.gson.Gson().fromJson(o, clazz)
            result.add(item)
        }
        return result
    }
}
