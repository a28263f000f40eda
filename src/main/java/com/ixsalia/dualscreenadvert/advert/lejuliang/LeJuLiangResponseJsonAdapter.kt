/*
 * Converts LeJuLiangResponse to and from a JSON object with the keys adnum, return_code, adtype,
 * message and ads. Reading fills nullable locals key by key and skips unknown keys. It then
 * requires the four scalar fields but lets ads stay null. Each element of the ads list is parsed
 * by whatever adapter Moshi supplies for List of LeJuLiangResultData, so per-ad errors arise
 * there. Writing emits all five keys in a fixed order.
 */
package com.ixsalia.dualscreenadvert.advert.lejuliang

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException

class LeJuLiangResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LeJuLiangResponse>() {
    /**
     * These positions are the indexes 0 to 4 matched in fromJson, so inserting a name here shifts
     * every branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adnum", "return_code", "adtype", "message","ads")

    /**
     * The single int adapter is shared by adnum, return_code and adtype.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "adnum")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * The type is built with Types.newParameterizedType because a Kotlin class literal cannot
     * carry the LeJuLiangResultData element type.
     */
    private val nullableListOfLeJuLiangResultDataAdapter: JsonAdapter<List<LeJuLiangResultData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LeJuLiangResultData::class.java), emptySet<Annotation>(), "ads")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): LeJuLiangResponse {
        var adnum: Int? = null
        var returnCode: Int? = null
        var adtype: Int? = null
        var message: String? = null
        var ads: List<LeJuLiangResultData>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> adnum = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'adnum' was null at ${reader.path}")
                1 -> returnCode = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'return_code' was null at ${reader.path}")
                2 -> adtype = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'adtype' was null at ${reader.path}")
                3 -> message = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
                // Unlike the other branches, this one has no null check, so a missing ads key and
                // "ads": null both leave ads null.
                4 -> ads = nullableListOfLeJuLiangResultDataAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"adnum":0,"return_code":0,"adtype":1,"message":"x"} builds a response
        // whose ads is null, while the same object without message throws.
        return LeJuLiangResponse(
            adnum =  adnum
                ?: throw JsonDataException("Required property 'adnum' missing at ${reader.path}"),
            return_code = returnCode
                ?: throw JsonDataException("Required property 'return_code' missing at ${reader.path}"),
            adtype = adtype
                ?: throw JsonDataException("Required property 'adtype' missing at ${reader.path}"),
            message = message
                ?: throw JsonDataException("Required property 'message' missing at ${reader.path}"),
            ads = ads
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: LeJuLiangResponse?) {
        // A null response is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("adnum")
        intAdapter.toJson(writer, value.adnum)
        writer.name("return_code")
        intAdapter.toJson(writer, value.return_code)
        writer.name("adtype")
        intAdapter.toJson(writer, value.adtype)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("ads")
        // ads is handed to the list adapter as is, even when it is null.
        nullableListOfLeJuLiangResultDataAdapter.toJson(writer, value.ads)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "LeJuLiangResponse" + ")"
}
