/*
 * Converts Data to and from a JSON object, handing the nested adMaterial object to the AdMaterial
 * adapter that Moshi provides. fromJson collects the three fields in any order and fails if any of
 * them is null or missing. toJson emits adKey, adMaterial and requestId in that order.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

/**
 * Moshi JSON adapter of [Data].
 */
class DataJsonAdapter(moshi: Moshi) : JsonAdapter<Data>() {
    /**
     * Positions 0 to 2 here are the case labels used in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "adKey", "adMaterial", "requestId")

    /**
     * Used for both adKey and requestId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "adKey")

    /**
     * A JsonDataException raised inside the nested object, such as a missing width, propagates out
     * through fromJson here, because nothing catches it.
     */
    private val adMaterialAdapter: JsonAdapter<AdMaterial> = moshi.adapter(AdMaterial::class.java,
        emptySet(), "adMaterial")

    override fun toString(): String = "GeneratedJsonAdapter(Data)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Data {
        reader.beginObject()
        var adKey: String? = null
        var adMaterial: AdMaterial? = null
        var requestId: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue skips the whole value, including a nested object or array, so
                    // unknown keys of any shape are tolerated.
                    reader.skipValue()
                }
                0 -> adKey = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'adKey' was null at ${reader.path}")

                1 -> adMaterial = adMaterialAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'adMaterial' was null at ${reader.path}")

                2 -> requestId = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'requestId' was null at ${reader.path}")

            }
        }
        reader.endObject()
        // Reached only after the closing brace. For example, {"adKey":"k","requestId":"r"} fails
        // here because adMaterial is missing.
        return Data(
            adKey = adKey ?: throw JsonDataException("Required property 'adKey' missing at ${reader.path}"),
            adMaterial = adMaterial ?: throw JsonDataException("Required property 'adMaterial' missing at ${reader.path}"),
            requestId = requestId ?: throw JsonDataException("Required property 'requestId' missing at ${reader.path}")
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: Data?) {
        // Throws instead of writing a JSON null.
        if (value_ == null) { throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.") }

        writer.beginObject()
        writer.name("adKey")
        stringAdapter.toJson(writer, value_.adKey)
        writer.name("adMaterial")
        adMaterialAdapter.toJson(writer, value_.adMaterial)
        writer.name("requestId")
        stringAdapter.toJson(writer, value_.requestId)
        writer.endObject()
    }
}
