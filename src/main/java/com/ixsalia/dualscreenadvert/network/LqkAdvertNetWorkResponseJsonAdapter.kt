/*
 * Reads and writes the response envelope for one payload type, taken from types[0]. fromJson
 * streams the object, matching keys by their index in options, and keeps each field in a nullable
 * local. The response is built only after the object closes, so a key that is missing and a key
 * that is present but null each throw JsonDataException. Example:
 * {"result":true,"msg_no":0,"message":"ok","x":1} yields data = null, and the unknown "x" is
 * skipped.
 */
package com.ixsalia.dualscreenadvert.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Type

class LqkAdvertNetWorkResponseJsonAdapter<T>(
        moshi: Moshi,
        types: Array<out Type>) : JsonAdapter<LqkAdvertNetWorkResponse<T>>() {
    /**
     * The order of these names fixes the indices 0 to 3 matched in fromJson's when branches, so
     * both must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("result", "msg_no", "message",
            "data")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "result")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "msg_no")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    /**
     * types[0] is the payload type T; an empty types array throws here, when the adapter is
     * constructed.
     */
    private val nullableTNullableAnyAdapter: JsonAdapter<T?> =
            moshi.adapter(types[0], emptySet(), "data")

    override fun fromJson(reader: JsonReader): LqkAdvertNetWorkResponse<T> {
        reader.beginObject()

        var result: Boolean? = null
        var msgNo: Int? = null
        var message: String? = null
        var datax: T? = null
        var data = false

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> result = booleanAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'result' was null at ${reader.path}")
                1 -> msgNo = intAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'msg_no' was null at ${reader.path}")
                2 -> message = stringAdapter.fromJson(reader) ?: throw
                JsonDataException("Non-null value 'message' was null at ${reader.path}")
                // data may legitimately be null, so the flag records that the key was seen,
                // separate from its value.
                3 -> {
                    datax = nullableTNullableAnyAdapter.fromJson(reader)
                    data = true
                }
            }
        }
        reader.endObject()
        val response = LqkAdvertNetWorkResponse<T>(
                result = result ?: throw JsonDataException("Required property 'result' missing at ${reader.path}"),
                msg_no = msgNo ?: throw JsonDataException("Required property 'msg_no' missing at ${reader.path}"),
                message = message ?: throw JsonDataException("Required property 'message' missing at ${reader.path}")
                )
        // Data is replaced only when the key appeared; otherwise the constructor default of null
        // is kept.
        return response.copy(data = if (data) datax else response.data)
    }

    override fun toJson(writer: JsonWriter, value_: LqkAdvertNetWorkResponse<T>?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all four keys in a fixed order, including data when it is null.
        writer.beginObject()
        writer.name("result")
        booleanAdapter.toJson(writer, value_.result)
        writer.name("msg_no")
        intAdapter.toJson(writer, value_.msg_no)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("data")
        nullableTNullableAnyAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(LqkAdvertNetWorkResponse)"
    }
}
