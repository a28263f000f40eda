/*
 * Converts Device to and from a JSON object by passing both fields to the ScreenSize and Udid
 * adapters obtained from Moshi. fromJson accepts the two keys in either order, skips any others,
 * and requires both to be present and non-null. toJson writes screenSize before udid.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

/**
 * Moshi JSON adapter of [Device].
 */
class DeviceJsonAdapter(moshi: Moshi) : JsonAdapter<Device>() {
    /**
     * selectName maps screenSize to index 0 and udid to index 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "screenSize", "udid")

    private val screenSizeAdapter: JsonAdapter<ScreenSize> = moshi.adapter(ScreenSize::class.java,
        emptySet(), "screenSize")

    private val udidAdapter: JsonAdapter<Udid> = moshi.adapter(Udid::class.java, emptySet(), "udid")

    override fun toString(): String = "GeneratedJsonAdapter(Device)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Device {
        reader.beginObject()
        var screenSize: ScreenSize? = null
        var udid: Udid? = null

        while (reader.hasNext()) {
            // For input {"udid":{…},"extra":1,"screenSize":{…}} the branches run 1, -1, 0, and the
            // result is the same as if the keys came in order.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> screenSize = screenSizeAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'screenSize' was null at ${reader.path}")

                1 -> udid = udidAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'udid' was null at ${reader.path}")

            }
        }
        reader.endObject()
        // Both values are checked here, because a key that never appeared leaves its local null.
        return Device(
            screenSize = screenSize ?: throw JsonDataException("Required property 'screenSize' missing at ${reader.path}"),
            udid = udid ?: throw JsonDataException("Required property 'udid' missing at ${reader.path}")
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: Device?) {
        // A null Device is an error here, not a JSON null.
        if (value_ == null) { throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.") }

        writer.beginObject()
        writer.name("screenSize")
        screenSizeAdapter.toJson(writer, value_.screenSize)
        writer.name("udid")
        udidAdapter.toJson(writer, value_.udid)
        writer.endObject()
    }
}
