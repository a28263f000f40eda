/*
 * Reads and writes JdMomediaResultData as a JSON object with the keys request_id, ad_key,
 * ad_tracking and material. One adapter per field is fetched from Moshi at construction.
 * ad_tracking uses a parameterized list-of-lists type, and material is handled by whatever adapter
 * Moshi supplies for MaterialEntry. Parsing collects values key by key and skips unknown keys, and
 * only ad_key rejects an explicit null.
 */
package com.ixsalia.dualscreenadvert.advert.jdmoemdia

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class JdMomediaResultDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JdMomediaResultData>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("request_id", "ad_key", "ad_tracking", "material")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "request_id")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "ad_key")

    /**
     * Built as ArrayList<ArrayList<String>> so that JSON such as [["a","b"],["c"]] decodes into
     * typed nested lists.
     */
    private val nullableArrayListOfArrayListOfStringAdapter:
            JsonAdapter<ArrayList<ArrayList<String>>?> =
        moshi.adapter(
            Types.newParameterizedType(
                ArrayList::class.java,
                Types.newParameterizedType(ArrayList::class.java, String::class.java)
            ),
            emptySet(),
            "ad_tracking"
        )

    private val nullableMaterialEntryAdapter: JsonAdapter<MaterialEntry?> =
        moshi.adapter(MaterialEntry::class.java, emptySet(), "material")

    override fun fromJson(reader: JsonReader): JdMomediaResultData {
        reader.beginObject()
        var requestId: String? = null
        var adKey: Int? = null
        var adTracking: ArrayList<ArrayList<String>>? = null
        var material: MaterialEntry? = null

        while (reader.hasNext()) {
            // Indices follow the options order (0 request_id, 1 ad_key, 2 ad_tracking, 3
            // material), and -1 means any other key.
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping both the name and the value keeps the reader lined up on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
                // request_id, ad_tracking and material accept null or absence and then stay null.
                0 -> requestId = nullableStringAdapter.fromJson(reader)
                // An explicit JSON null for ad_key throws, whereas a missing ad_key is not treated
                // as an error.
                1 -> adKey = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'ad_key' was null at ${reader.getPath()}")
                2 -> adTracking = nullableArrayListOfArrayListOfStringAdapter.fromJson(reader)
                3 -> material = nullableMaterialEntryAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // A missing ad_key falls back to the constructor's default of 0
        return JdMomediaResultData(
            request_id = requestId,
            ad_key = adKey ?: 0,
            ad_tracking = adTracking,
            material = material
        )
    }

    override fun toJson(writer: JsonWriter, data: JdMomediaResultData?) {
        // Null input is rejected; wrap this adapter with nullSafe() to write null values.
        if (data == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are written in options order, nullable ones included, so the output can be
        // read back by fromJson.
        writer.beginObject()
        writer.name("request_id")
        nullableStringAdapter.toJson(writer, data.request_id)
        writer.name("ad_key")
        intAdapter.toJson(writer, data.ad_key)
        writer.name("ad_tracking")
        nullableArrayListOfArrayListOfStringAdapter.toJson(writer, data.ad_tracking)
        writer.name("material")
        nullableMaterialEntryAdapter.toJson(writer, data.material)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(JdMomediaResultData)"
}
