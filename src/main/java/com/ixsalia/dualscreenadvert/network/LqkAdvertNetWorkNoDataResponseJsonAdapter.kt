/*
 * Converts LqkAdvertNetWorkNoDataResponse to and from JSON with Moshi. fromJson matches keys
 * against three names, stores the values in nullable locals and builds the response only when all
 * three are present. All three values must be present and non-null. toJson always writes the keys
 * in the order result, msg_no, message.
 */
package com.ixsalia.dualscreenadvert.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LqkAdvertNetWorkNoDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LqkAdvertNetWorkNoDataResponse>() {
    /**
     * The list position is the index selectName returns: "result" is 0, "msg_no" is 1 and
     * "message" is 2, which the branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("result",
            "msg_no",
            "message")

    /**
     * The Boolean and Int adapters are built for primitive types, so the JSON must hold a real
     * boolean or number for these fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "result")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "msg_no")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "message")

    override fun toString(): String = "GeneratedJsonAdapter(LqkAdvertNetWorkNoDataResponse)"

    override fun fromJson(reader: JsonReader): LqkAdvertNetWorkNoDataResponse {
        reader.beginObject()
        var result: Boolean? = null
        var msg_no: Int? = null
        var message: String? = null

        // Keys may come in any order, and a repeated key keeps its last value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key present with a JSON null fails here, for example {"result":null}.
                0 -> result = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'result' was null at ${reader.path}")
                1 -> msg_no = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'msg_no' was null at ${reader.path}")
                2 -> message = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Absent keys throw here; for example, {"result":true,"msg_no":0} passes the loop but
        // fails because message is missing.
        return LqkAdvertNetWorkNoDataResponse(
                result = result ?: throw JsonDataException(
                        "Required property 'result' missing at ${reader.path}"),
                msg_no = msg_no ?: throw JsonDataException(
                        "Required property 'msg_no' missing at ${reader.path}"),
                message = message ?: throw JsonDataException(
                        "Required property 'message' missing at ${reader.path}")
        )
    }

    /**
     * A null response throws instead of being written as JSON null, so nullable use needs
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: LqkAdvertNetWorkNoDataResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        booleanAdapter.toJson(writer, value.result)
        writer.name("msg_no")
        intAdapter.toJson(writer, value.msg_no)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
