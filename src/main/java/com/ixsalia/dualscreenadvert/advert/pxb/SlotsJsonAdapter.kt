/*
 * Moshi adapter that converts Slots to and from a JSON object with the keys slot-id, width, height
 * and type, where slot-id maps to the slotId property. Reading accepts the keys in any order,
 * skips unknown ones and throws JsonDataException for a null or absent field, while writing always
 * emits all four keys in a fixed order.
 */
package com.ixsalia.dualscreenadvert.advert.pxb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Slots 的 Json 适配器
 */
class SlotsJsonAdapter(moshi: Moshi) : JsonAdapter<Slots>() {
    /**
     * Positions in this list are the indexes matched in fromJson's when, so reordering it sends
     * values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("slot-id", "width", "height", "type")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "slotId")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "width")

    override fun fromJson(reader: JsonReader): Slots {
        reader.beginObject()
        var slotId: String? = null
        var width: Int? = null
        var height: Int? = null
        var type: String? = null
        while (reader.hasNext()) {
            // For {"type":"IMG","slot-id":"s1","x":1,"width":1280,"height":720} this yields
            // Slots("s1", 1280, 720, "IMG") with x skipped; a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> slotId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'slotId' was null at ${reader.path}"
                )
                1 -> width = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'width' was null at ${reader.path}"
                )
                2 -> height = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'height' was null at ${reader.path}"
                )
                3 -> type = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'type' was null at ${reader.path}"
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader positioned at the
                    // next key, even for nested objects or arrays.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local null and throws here, after the whole
        // object has already been consumed.
        return Slots(
            slotId ?: throw JsonDataException("Required property 'slotId' missing at ${reader.path}"),
            width ?: throw JsonDataException("Required property 'width' missing at ${reader.path}"),
            height ?: throw JsonDataException("Required property 'height' missing at ${reader.path}"),
            type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Slots?) {
        if (value == null) {
            // Null is rejected rather than written as JSON null; wrapping the adapter with
            // nullSafe() handles nullable values.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slot-id")
        stringAdapter.toJson(writer, value.slotId)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Slots)"
}
