/*
 * Converts JdMomediaAdResponse to and from JSON through Moshi, using the keys code, msg and data.
 * The field adapters are built once in the constructor and reused on every call. The payload
 * adapter comes from the first entry of types, so the caller must pass the concrete type argument
 * of T there. Reading fills local variables key by key, then checks the required fields before it
 * builds the response.
 */
package com.ixsalia.dualscreenadvert.advert.jdmoemdia

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

class JdMomediaAdResponseJsonAdapter<T>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<JdMomediaAdResponse<T>>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("code", "msg", "data")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * Looked up from types[0], so an empty types array fails at construction, before any JSON is
     * read.
     */
    private val nullableTNullableAnyAdapter: JsonAdapter<T?> =
        moshi.adapter(types[0], emptySet(), "data")

    override fun fromJson(reader: JsonReader): JdMomediaAdResponse<T> {
        reader.beginObject()
        var code: Int? = null
        var msg: String? = null
        var data: T? = null

        while (reader.hasNext()) {
            // selectName returns the key's index in options (0 code, 1 msg, 2 data), or -1 for any
            // other key.
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping both the name and the value lets extra fields in the response pass
                    // without failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for code or msg fails at once, and the path in the message points at
                // that key.
                0 -> code = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'code' was null at ${reader.getPath()}")
                1 -> msg = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'msg' was null at ${reader.getPath()}")
                // data may be null or absent, and either way the response carries null.
                2 -> data = nullableTNullableAnyAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // A missing code or msg fails only here, after the whole object has been read; for
        // example, {"code":0} reports that 'msg' is missing.
        return JdMomediaAdResponse(
            code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.getPath()}"),
            msg = msg ?: throw JsonDataException("Required property 'msg' missing at ${reader.getPath()}"),
            data = data
        )
    }

    override fun toJson(writer: JsonWriter, response: JdMomediaAdResponse<T>?) {
        // Null is rejected here; wrapping this adapter with nullSafe() lets Moshi write a JSON
        // null instead.
        if (response == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, response.code)
        writer.name("msg")
        stringAdapter.toJson(writer, response.msg)
        writer.name("data")
        nullableTNullableAnyAdapter.toJson(writer, response.data)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(JdMomediaAdResponse)"
}
