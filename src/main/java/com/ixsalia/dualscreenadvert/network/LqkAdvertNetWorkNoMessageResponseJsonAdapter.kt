/*
 * Converts the generic LqkAdvertNetWorkNoMessageResponse to and from JSON with Moshi, using the
 * first element of the types array to pick the payload adapter. fromJson requires result and
 * msg_no to be present and non-null, and accepts a missing or null data. A flag records whether
 * data appeared, so an absent key takes the constructor default. toJson writes the three keys in a
 * fixed order.
 */
package com.ixsalia.dualscreenadvert.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * types must hold at least one element, because the payload adapter is looked up from types[0],
 * which stands for T.
 */
class LqkAdvertNetWorkNoMessageResponseJsonAdapter<T>(moshi: Moshi, types: Array<Type>) :
        JsonAdapter<LqkAdvertNetWorkNoMessageResponse<T>>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result",
            "msg_no",
            "data")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "result")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "msg_no")

    /**
     * The payload adapter's result is never checked for null, so a JSON null for data is stored as
     * null.
     */
    private val dataAdapter: JsonAdapter<T?> = moshi.adapter<T?>(types[0], emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(LqkAdvertNetWorkNoMessageResponse)"

    override fun fromJson(reader: JsonReader): LqkAdvertNetWorkNoMessageResponse<T> {
        reader.beginObject()
        var result: Boolean? = null
        var msg_no: Int? = null
        var data: T? = null
        // Whether "data" was present; if not, the constructor default is used
        var data_set = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> result = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'result' was null at ${reader.path}")
                1 -> msg_no = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'msg_no' was null at ${reader.path}")
                // Any "data" key sets the flag, even one whose value is null.
                2 -> {
                    data = dataAdapter.fromJson(reader)
                    data_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // This instance is built only to read the constructor's default for data, and building it
        // is also where a missing result or msg_no throws.
        val defaultResponse = LqkAdvertNetWorkNoMessageResponse<T>(
                result = result ?: throw JsonDataException(
                        "Required property 'result' missing at ${reader.path}"),
                msg_no = msg_no ?: throw JsonDataException(
                        "Required property 'msg_no' missing at ${reader.path}"))
        // The non-null assertions cannot fail here, since the previous step already threw if
        // either value was null.
        return LqkAdvertNetWorkNoMessageResponse<T>(
                result = result!!,
                msg_no = msg_no!!,
                data = if (data_set) data else defaultResponse.data)
    }

    /**
     * A null response throws instead of being written as JSON null; callers that allow null need
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: LqkAdvertNetWorkNoMessageResponse<T>?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        booleanAdapter.toJson(writer, value.result)
        writer.name("msg_no")
        intAdapter.toJson(writer, value.msg_no)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
