/*
 * Serializes and parses JSON through a shared Moshi instance held in the mutable moshi field,
 * asking it for an adapter by Class or reflective Type on each call. The field starts null and
 * every method asserts it with !!, so moshi must be assigned before any call or a
 * NullPointerException follows.
 */
package com.ixsalia.util.helpers

import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.io.IOException
import java.lang.reflect.Type

object JsonUtils2 {
    @JvmField
    var moshi: Moshi? = null

    @JvmStatic
    fun <T : Any> toJson3(value: T): String {
        // Uses the runtime class, so a subclass instance gets the subclass adapter.
        return toJson2(value, value.javaClass)
    }

    fun <T> toJson2(value: T, clazz: Class<T>?): String {
        return moshi!!.adapter(clazz).toJson(value)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun <T> fromJson(json: String?, clazz: Class<T>?): T? {
        return moshi!!.adapter(clazz).fromJson(json)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun <T> fromJson(reader: JsonReader?, clazz: Class<T>?): T? {
        return moshi!!.adapter(clazz).fromJson(reader)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun <T> fromJson(reader: JsonReader?, type: Type?): T? {
        return moshi!!.adapter<T>(type).fromJson(reader)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun <T> fromJson(json: String?, type: Type?): T? {
        return moshi!!.adapter<T>(type).fromJson(json)
    }
}
