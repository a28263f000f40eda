/*
 * Reads and writes ScreenSize as a JSON object with integer width and height, both required and
 * non-null. Keys may arrive in any order and unknown keys are skipped. A missing or null dimension
 * raises JsonDataException naming the reader path.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Generated `JsonAdapter` for [ScreenSize].
 */
@Suppress("unused")
class ScreenSizeJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenSize>() {
    private val options: JsonReader.Options = JsonReader.Options.of("width", "height")
    /**
     * A single Int adapter handles both dimensions, so a non-integer value such as 1080.5 makes
     * reading fail rather than being rounded.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "width")

    override fun fromJson(reader: JsonReader): ScreenSize {
        var width: Int? = null
        var height: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> width = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'width' was null at ${reader.path}")
                1 -> height = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'height' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both values are checked only here, after the whole object has been consumed. For
        // example, {"width":1080} fails once the brace closes, with height reported as missing.
        return ScreenSize(
            width = width ?: throw JsonDataException("Required property 'width' missing at ${reader.path}"),
            height = height ?: throw JsonDataException("Required property 'height' missing at ${reader.path}"),
        )
    }

    override fun toJson(writer: JsonWriter, value: ScreenSize?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ScreenSize)"
}
