/*
 * Reads and writes AttractMessage as a JSON object with two string keys, using a single String
 * adapter from the given Moshi for both. fromJson collects the two values, discards any other
 * keys, and throws JsonDataException if either value is null or missing. toJson writes both keys
 * and refuses a null message.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AttractMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AttractMessage>() {
    /**
     * selectName returns 0 for attract_register_message and 1 for authentication_total, which
     * matches the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "attract_register_message",
        "authentication_total"
    )
    /**
     * The field name argument is only a label, since the same adapter also reads and writes
     * authentication_total.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "attract_register_message")
    override fun fromJson(reader: JsonReader): AttractMessage {
        var attract_register_message: String? = null
        var authentication_total: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    attract_register_message = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'attract_register_message' was null at ${reader.path}"
                    )
                }
                1 -> {
                    authentication_total = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'authentication_total' was null at ${reader.path}"
                    )
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both values are checked after the whole object is read, so the keys may come in either
        // order. For example, {"authentication_total":"5"} fails here on attract_register_message.
        return AttractMessage(
            attract_register_message = attract_register_message ?: throw JsonDataException(
                "Required property 'attract_register_message' missing at ${reader.path}"
            ),
            authentication_total = authentication_total ?: throw JsonDataException(
                "Required property 'authentication_total' missing at ${reader.path}"
            )
        )
    }

    /**
     * Throws on a null message instead of writing JSON null; wrap the adapter with nullSafe()
     * where null must be allowed.
     */
    override fun toJson(writer: JsonWriter, attractMessage: AttractMessage?) {
        if (attractMessage == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("attract_register_message")
        stringAdapter.toJson(writer, attractMessage.attract_register_message)
        writer.name("authentication_total")
        stringAdapter.toJson(writer, attractMessage.authentication_total)
        writer.endObject()
    }

    /**
     * 41 is only the builder's initial capacity for the GeneratedJsonAdapter(AttractMessage)
     * label.
     */
    override fun toString(): String = buildString(41) {
        this.append("GeneratedJsonAdapter(").append("AttractMessage")
        this.append(')')
    }
}
