/*
 * Converts Udid to and from a JSON object keyed android_id, imei and device_id, all of which must
 * be present and non-null. One string adapter reads and writes every field. fromJson ignores
 * unknown keys and keeps the last value of a repeated key, while toJson writes the three keys in a
 * fixed order and rejects a null Udid.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UdidJsonAdapter(moshi: Moshi) : JsonAdapter<Udid>() {
    private val options = JsonReader.Options.of("android_id", "imei", "device_id")

    private val stringAdapter = moshi.adapter<String>(String::class.java, setOf(), "android_id")

    override fun fromJson(reader: JsonReader): Udid {
        var android_id: String? = null
        var imei: String? = null
        var device_id: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> android_id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'android_id' was null at ${reader.path}")
                1 -> imei = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'imei' was null at ${reader.path}")
                2 -> device_id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'device_id' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All three values are checked only after endObject, so the error for a missing key comes
        // once the whole object has been consumed, trailing unknown keys included.
        return Udid(android_id ?: throw JsonDataException("Required property 'android_id' missing at ${reader.path}"), imei
                ?: throw JsonDataException("Required property 'imei' missing at ${reader.path}"), device_id
                ?: throw JsonDataException("Required property 'device_id' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, udid: Udid?) {
        if (udid == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("android_id")
        stringAdapter.toJson(writer, udid.android_id)
        writer.name("imei")
        stringAdapter.toJson(writer, udid.imei)
        writer.name("device_id")
        stringAdapter.toJson(writer, udid.device_id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Udid)"
}
