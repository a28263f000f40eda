/*
 * Reads and writes CreativeImg as a JSON object with the keys creative_url, height and width.
 * fromJson stores each known key in a nullable local, skips any other key, and builds the object
 * only after the closing brace is consumed, so a field that is null or absent fails with
 * JsonDataException. toJson writes the three keys in a fixed order through the same two delegate
 * adapters that the reader uses.
 */
package com.ixsalia.dualscreenadvert.advert.lejuliang

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class CreativeImgJsonAdapter(moshi: Moshi) : JsonAdapter<CreativeImg>() {
    /**
     * selectName returns a name's index in this list, so the when branches 0, 1 and 2 in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("creative_url", "height", "width")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "creativeUrl")

    /**
     * javaPrimitiveType gives int, so one number adapter serves both height and width.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "height")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): CreativeImg {
        var creativeUrl: String? = null
        var height: Int? = null
        var width: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // For example, {"width":4,"extra":1} gives 2 and then -1, so width becomes 4 and extra
            // is dropped.
            when (reader.selectName(options)) {
                0 -> creativeUrl = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'creativeUrl' was null at ${reader.path}")
                1 -> height = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'height' was null at ${reader.path}")
                2 -> width = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'width' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader positioned on the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the later value wins, because each branch overwrites its local.
        return CreativeImg(
            creativeUrl = creativeUrl
                ?: throw JsonDataException("Required property 'creativeUrl' missing at ${reader.path}"),
            height = height
                ?: throw JsonDataException("Required property 'height' missing at ${reader.path}"),
            width = width
                ?: throw JsonDataException("Required property 'width' missing at ${reader.path}")
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: CreativeImg?) {
        // A null value is rejected here, so callers that need null output must use a nullSafe
        // wrapper.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("creative_url")
        stringAdapter.toJson(writer, value.creativeUrl)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "CreativeImg" + ")"
}
