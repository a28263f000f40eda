/*
 * Maps SubmitUserInfoRequest to a flat five-key JSON object and back. Two adapters are built once:
 * intAdapter handles province, city and area, and stringAdapter handles address and mobile.
 * fromJson collects each key into a nullable local in whatever order the keys arrive, then builds
 * the request only after the object is closed. toJson writes the keys in declaration order.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SubmitUserInfoRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SubmitUserInfoRequest>() {
    /**
     * The index order here matches the when branches below, so adding or reordering names means
     * renumbering those branches.
     */
    private val options = JsonReader.Options.of("province", "city", "area", "address", "mobile")

    private val intAdapter = moshi.adapter<Int>(Int::class.java, setOf(), "province")
    /**
     * Requested under the name address but also used for mobile; the name only labels Moshi's
     * lookup errors.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, setOf(), "address")

    override fun fromJson(reader: JsonReader): SubmitUserInfoRequest {
        var province: Int? = null
        var city: Int? = null
        var area: Int? = null
        var address: String? = null
        var mobile: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any known key throws at once with the reader path, e.g. $.city
                // for a null city.
                0 -> province = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'province' was null at ${reader.path}")
                1 -> city = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'city' was null at ${reader.path}")
                2 -> area = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'area' was null at ${reader.path}")
                3 -> address = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'address' was null at ${reader.path}")
                4 -> mobile = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'mobile' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Properties are checked in constructor order, so if both city and mobile are absent, the
        // error names city.
        return SubmitUserInfoRequest(province ?: throw JsonDataException("Required property 'province' missing at ${reader.path}"), city ?: throw JsonDataException("Required property 'city' missing at ${reader.path}"), area ?: throw JsonDataException("Required property 'area' missing at ${reader.path}"), address ?: throw JsonDataException("Required property 'address' missing at ${reader.path}"), mobile ?: throw JsonDataException("Required property 'mobile' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, submitUserInfoRequest: SubmitUserInfoRequest?) {
        // A null request is rejected instead of being written as JSON null; callers who need that
        // must wrap the adapter with nullSafe(), as the message says.
        if (submitUserInfoRequest == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("province")
        intAdapter.toJson(writer, submitUserInfoRequest.province)
        writer.name("city")
        intAdapter.toJson(writer, submitUserInfoRequest.city)
        writer.name("area")
        intAdapter.toJson(writer, submitUserInfoRequest.area)
        writer.name("address")
        stringAdapter.toJson(writer, submitUserInfoRequest.address)
        writer.name("mobile")
        stringAdapter.toJson(writer, submitUserInfoRequest.mobile)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SubmitUserInfoRequest)"
}
