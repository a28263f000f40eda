/*
 * Reads and writes PingXiaoBaoResultData as a JSON object of eleven keys, five of them hyphenated.
 * fromJson scans keys in any order, skips keys it does not know and collects values into nullable
 * locals. It builds the object once the object is closed, and toJson emits every key in the same
 * order as the options list. Only two value adapters exist, one for the five Int properties and
 * one for the six String properties, and both are fetched from Moshi at construction.
 */
package com.ixsalia.dualscreenadvert.advert.pxb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PingXiaoBaoResultDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PingXiaoBaoResultData>() {

    /**
     * The index here equals the when branch in fromJson, from ad-id at 0 to width at 10; inserting
     * a key in the middle shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ad-id", "expire-time",
            "file-size", "height", "show-time", "sign", "slot-id", "track-url", "type", "url",
            "width")

    /**
     * Serves the five Int properties.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "ad_id")

    /**
     * Serves the six String properties, including expireTime, which stays a raw string and is not
     * parsed as a time here.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "expireTime")

    override fun toString(): String = "GeneratedJsonAdapter(PingXiaoBaoResultData)"

    /**
     * Returns a fully populated object or throws JsonDataException; unknown keys are ignored, and
     * a key that appears twice keeps its last value.
     */
    override fun fromJson(reader: JsonReader): PingXiaoBaoResultData {
        reader.beginObject()
        var ad_id: Int? = null
        var expireTime: String? = null
        var fileSize: Int? = null
        var height: Int? = null
        var showTime: Int? = null
        var sign: String? = null
        var slotId: String? = null
        var track_url: String? = null
        var type: String? = null
        var url: String? = null
        var width: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // JSON null for a present key fails here with the path, before the remaining keys
                // are read.
                0 -> ad_id = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'ad_id' was null at ${reader.path}")
                1 -> expireTime = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'expireTime' was null at ${reader.path}")
                2 -> fileSize = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'fileSize' was null at ${reader.path}")
                3 -> height = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'height' was null at ${reader.path}")
                4 -> showTime = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'showTime' was null at ${reader.path}")
                5 -> sign = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'sign' was null at ${reader.path}")
                6 -> slotId = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'slotId' was null at ${reader.path}")
                7 -> track_url = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'track_url' was null at ${reader.path}")
                8 -> type = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                9 -> url = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'url' was null at ${reader.path}")
                10 -> width = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'width' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unknown key such as "extra" is skipped with its full value, nested arrays
                    // or objects included, so extra fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        // Reached only after hasNext is false, so the reader is at the closing brace.
        reader.endObject()
        // Missing keys are reported one at a time in parameter order: an object holding only ad-id
        // fails with expireTime.
        return PingXiaoBaoResultData(
            ad_id = ad_id ?: throw JsonDataException("Required property 'ad_id' missing at ${reader.path}"),
            expireTime = expireTime ?: throw JsonDataException(
                    "Required property 'expireTime' missing at ${reader.path}"),
            fileSize = fileSize ?: throw JsonDataException("Required property 'fileSize' missing at ${reader.path}"),
            height = height ?: throw JsonDataException("Required property 'height' missing at ${reader.path}"),
            showTime = showTime ?: throw JsonDataException("Required property 'showTime' missing at ${reader.path}"),
            sign = sign ?: throw JsonDataException("Required property 'sign' missing at ${reader.path}"),
            slotId = slotId ?: throw JsonDataException("Required property 'slotId' missing at ${reader.path}"),
            track_url = track_url ?: throw JsonDataException(
                    "Required property 'track_url' missing at ${reader.path}"),
            type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
            url = url ?: throw JsonDataException("Required property 'url' missing at ${reader.path}"),
            width = width ?: throw JsonDataException("Required property 'width' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: PingXiaoBaoResultData?) {
        // Null is refused; use nullSafe() on this adapter to write JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order with hyphenated names, so output from toJson reads
        // back through fromJson to an equal object.
        writer.beginObject()
        writer.name("ad-id")
        intAdapter.toJson(writer, value.ad_id)
        writer.name("expire-time")
        stringAdapter.toJson(writer, value.expireTime)
        writer.name("file-size")
        intAdapter.toJson(writer, value.fileSize)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("show-time")
        intAdapter.toJson(writer, value.showTime)
        writer.name("sign")
        stringAdapter.toJson(writer, value.sign)
        writer.name("slot-id")
        stringAdapter.toJson(writer, value.slotId)
        writer.name("track-url")
        stringAdapter.toJson(writer, value.track_url)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.endObject()
    }
}
