/*
 * Converts AdvertDefaultImage to and from a one-field JSON object through Moshi. fromJson walks
 * every name in the object, matches it against options, reads the one known name through
 * stringAdapter and skips all others. A null or missing value ends in JsonDataException, so a
 * returned object always has a string. toJson writes the same single field back and refuses a null
 * value.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.io.IOException

class AdvertDefaultImageJsonAdapter(moshi: Moshi) : JsonAdapter<AdvertDefaultImage>() {
    /**
     * selectName returns the index in this list, so 0 means default_ad_image and -1 means no
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "default_ad_image"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "default_ad_image")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): AdvertDefaultImage {
        // Starts as null so that a missing key can still be detected after the loop.
        var default_ad_image: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If the key appears twice, the later value replaces the earlier one.
                    default_ad_image = (stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'default_ad_image' was null at " + reader.path))
                }
            }
        }
        reader.endObject()
        // The missing check runs only after endObject, so the whole object has been consumed
        // before it throws.
        return AdvertDefaultImage(
                default_ad_image = default_ad_image
                        ?: throw JsonDataException("Required property 'default_ad_image' missing at " + reader.path)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: AdvertDefaultImage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("default_ad_image")
        stringAdapter.toJson(writer, value.default_ad_image)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdvertDefaultImage)"
}
