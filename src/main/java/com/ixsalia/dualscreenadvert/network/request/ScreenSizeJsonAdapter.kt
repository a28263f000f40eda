/*
 * Reads and writes ScreenSize as a JSON object with integer width and height, both required and
 * non-null. fromJson accepts the keys in any order and ignores extra ones, while toJson writes
 * width before height.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScreenSizeJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenSize>() {
    private val options = JsonReader.Options.of("width", "height")

    /**
     * One Int adapter serves both keys; a fractional or out-of-range number fails inside it rather
     * than being truncated.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, setOf(), "width")

    override fun fromJson(reader: JsonReader): ScreenSize {
        var width: Int? = null
        var height: Int? = null

        reader.beginObject()
        // selectName gives the key's index in options, or -1 for an unknown key, which is then
        // skipped with its value so the reader stays on the next key.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> width = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'width' was null at ${reader.path}")
                1 -> height = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'height' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are only found after the whole object is read. For {"width":800} this
        // throws for height, and if both are absent, width is reported first.
        return ScreenSize(width ?: throw JsonDataException("Required property 'width' missing at ${reader.path}"), height ?: throw JsonDataException("Required property 'height' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, screenSize: ScreenSize?) {
        if (screenSize == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("width")
        intAdapter.toJson(writer, screenSize.width)
        writer.name("height")
        intAdapter.toJson(writer, screenSize.height)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ScreenSize)"
}
