/*
 * Converts Udid to and from a JSON object with three required string keys, androidId, imei and
 * mac, using one shared String adapter. fromJson collects the values in locals in whatever order
 * they arrive and ignores other keys. Only after endObject does it check that all three were
 * present. toJson writes them back in a fixed order.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Generated `JsonAdapter` for [Udid].
 */
@Suppress("unused")
class UdidJsonAdapter(moshi: Moshi) : JsonAdapter<Udid>() {
    /**
     * The positions here match the when branches below: androidId is 0, imei is 1 and mac is 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("androidId", "imei", "mac")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "androidId")

    override fun fromJson(reader: JsonReader): Udid {
        var androidId: String? = null
        var imei: String? = null
        var mac: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is rejected at once, before the rest of the object is read, and with
                // a different message than a missing key gets.
                0 -> androidId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'androidId' was null at ${reader.path}")
                1 -> imei = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imei' was null at ${reader.path}")
                2 -> mac = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'mac' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return Udid(
            androidId = androidId ?: throw JsonDataException("Required property 'androidId' missing at ${reader.path}"),
            imei = imei ?: throw JsonDataException("Required property 'imei' missing at ${reader.path}"),
            mac = mac ?: throw JsonDataException("Required property 'mac' missing at ${reader.path}"),
        )
    }

    override fun toJson(writer: JsonWriter, value: Udid?) {
        // A null Udid throws here, so a caller that needs null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("androidId")
        stringAdapter.toJson(writer, value.androidId)
        writer.name("imei")
        stringAdapter.toJson(writer, value.imei)
        writer.name("mac")
        stringAdapter.toJson(writer, value.mac)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Udid)"
}
