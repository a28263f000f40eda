/*
 * Converts AdMaterial to and from a JSON object with Moshi. fromJson reads the keys in any order
 * into nullable locals, matching each name against a fixed options table. It builds the object
 * only after every field has been seen. toJson writes all five fields in a fixed order. Both
 * directions reuse one Int adapter and one String adapter, taken from the Moshi instance at
 * construction.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

/**
 * Moshi JSON adapter of [AdMaterial].
 */
class AdMaterialJsonAdapter(moshi: Moshi) : JsonAdapter<AdMaterial>() {
    /**
     * The index order here must match the when branches in fromJson: "height" is 0, "showTime" is
     * 1, and so on up to "width" at 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
    "height", "showTime", "title", "url", "width")

    /**
     * One primitive Int adapter serves height, showTime and width.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "height")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    override fun toString(): String = "GeneratedJsonAdapter(AdMaterial)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): AdMaterial {
        reader.beginObject()
        // Each local stays null until its key is read, which is how a missing field is told apart
        // from a present one.
        var height: Int? = null
        var showTime: Int? = null
        var title: String? = null
        var url: String? = null
        var width: Int? = null

        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unlisted key. If a key
            // appears twice, its last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails at once here instead of being treated as absent.
                0 -> height = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'height' was null at ${reader.path}")

                1 -> showTime = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'showTime' was null at ${reader.path}")

                2 -> title = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")

                3 -> url = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'url' was null at ${reader.path}")

                4 -> width = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'width' was null at ${reader.path}")

            }
        }
        reader.endObject()
        // Every property is required. For example, an object that lacks "url" fails here after
        // endObject, even if the other four fields were valid.
        return AdMaterial(
            height = height ?: throw JsonDataException("Required property 'height' missing at ${reader.path}"),
            showTime = showTime ?: throw JsonDataException("Required property 'showTime' missing at ${reader.path}"),
            title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}"),
            url = url ?: throw JsonDataException("Required property 'url' missing at ${reader.path}"),
            width = width ?: throw JsonDataException("Required property 'width' missing at ${reader.path}")
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: AdMaterial?) {
        // Null values are rejected; a caller that needs them wraps this adapter with nullSafe().
        if (value_ == null) { throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.") }

        writer.beginObject()
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("showTime")
        intAdapter.toJson(writer, value_.showTime)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.endObject()
    }
}
