/*
 * Maps PingXiaoBaoRequest to and from a JSON object whose keys are hyphenated, such as device-uuid
 * and slot-id, while the constructor takes camel-case names. fromJson walks the keys in any order
 * and stores each value in a nullable local. It builds the object only after the closing brace, so
 * a JSON null fails at its key and an absent key fails at construction. toJson writes all seven
 * keys in one fixed order. The three value adapters are taken from the Moshi instance once, when
 * this adapter is built, and both directions reuse them.
 */
package com.ixsalia.dualscreenadvert.advert.pxb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PingXiaoBaoRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PingXiaoBaoRequest>() {

    /**
     * selectName returns the index in this list, so the when branches in fromJson depend on this
     * order: device-uuid is 0 and latitude is 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device-uuid", "slot-id",
            "quantity", "ip", "type", "longitude", "latitude")

    /**
     * One String adapter is shared by deviceUUID, slotId, ip and type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "deviceUUID")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "quantity")

    /**
     * Shared by longitude and latitude.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "longitude")

    override fun toString(): String = "GeneratedJsonAdapter(PingXiaoBaoRequest)"

    override fun fromJson(reader: JsonReader): PingXiaoBaoRequest {
        reader.beginObject()
        var deviceUUID: String? = null
        var slotId: String? = null
        var quantity: Int? = null
        var ip: String? = null
        var type: String? = null
        var longitude: Double? = null
        var latitude: Double? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key present with JSON null is rejected here at once, naming the reader path; a
                // repeated key simply overwrites the earlier value.
                0 -> deviceUUID = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'deviceUUID' was null at ${reader.path}")
                1 -> slotId = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'slotId' was null at ${reader.path}")
                2 -> quantity = intAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'quantity' was null at ${reader.path}")
                3 -> ip = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'ip' was null at ${reader.path}")
                4 -> type = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                5 -> longitude = doubleAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'longitude' was null at ${reader.path}")
                6 -> latitude = doubleAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'latitude' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so both the name and its whole
                    // value, nested or not, are skipped to move on to the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are checked in order, so an object holding only device-uuid fails on slotId,
        // the first missing one.
        return PingXiaoBaoRequest(
            deviceUUID = deviceUUID ?:
                    throw JsonDataException("Required property 'deviceUUID' missing at ${reader.path}"),
            slotId = slotId ?: throw JsonDataException("Required property 'slotId' missing at ${reader.path}"),
            quantity = quantity ?: throw JsonDataException("Required property 'quantity' missing at ${reader.path}"),
            ip = ip ?: throw JsonDataException("Required property 'ip' missing at ${reader.path}"),
            type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
            longitude = longitude ?: throw JsonDataException("Required property 'longitude' missing at ${reader.path}"),
            latitude = latitude ?: throw JsonDataException("Required property 'latitude' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: PingXiaoBaoRequest?) {
        if (value == null) {
            // Writing null is refused; wrapping the adapter with nullSafe() writes JSON null
            // instead.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device-uuid")
        stringAdapter.toJson(writer, value.deviceUUID)
        writer.name("slot-id")
        stringAdapter.toJson(writer, value.slotId)
        writer.name("quantity")
        intAdapter.toJson(writer, value.quantity)
        writer.name("ip")
        stringAdapter.toJson(writer, value.ip)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.endObject()
    }
}
