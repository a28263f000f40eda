/*
 * Converts RuiQiAdResponse to and from a JSON object with the keys code, data and info. Each value
 * is handled by an adapter that the Moshi instance supplies at construction. fromJson reads the
 * keys in any order into nullable locals and skips unknown keys. It builds the response only after
 * the closing brace, so a missing or null field fails with JsonDataException. toJson writes the
 * same three keys in a fixed order.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Generated `JsonAdapter` for [RuiQiAdResponse].
 */
@Suppress("unused")
class RuiQiAdResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RuiQiAdResponse>() {
    /**
     * The position of each name here is the index selectName returns below: code is 0, data is 1
     * and info is 2. Reordering the names without changing the when branches would assign values
     * to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "data", "info")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "code")
    private val dataAdapter: JsonAdapter<Data> = moshi.adapter(Data::class.java, emptySet(), "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "info")

    override fun fromJson(reader: JsonReader): RuiQiAdResponse {
        var code: Int? = null
        var data: Data? = null
        var info: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the later value overwrites the earlier one, so the last
                // occurrence wins.
                0 -> code = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
                1 -> data = dataAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'data' was null at ${reader.path}")
                2 -> info = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'info' was null at ${reader.path}")
                -1 -> {
                    // An unknown key comes back as -1 and is dropped together with its whole
                    // value, nested objects included, so extra fields in the response do not break
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return RuiQiAdResponse(
            code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
            data = data ?: throw JsonDataException("Required property 'data' missing at ${reader.path}"),
            info = info ?: throw JsonDataException("Required property 'info' missing at ${reader.path}"),
        )
    }

    override fun toJson(writer: JsonWriter, value: RuiQiAdResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.name("info")
        stringAdapter.toJson(writer, value.info)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RuiQiAdResponse)"
}
