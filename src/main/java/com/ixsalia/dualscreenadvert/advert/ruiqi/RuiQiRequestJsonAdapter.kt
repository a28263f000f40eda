/*
 * Maps RuiQiRequest to and from a JSON object keyed requestId, appId, appSecret and deviceEntry.
 * The three string fields share one String adapter and must be present and non-null. deviceEntry
 * goes through a nullable Device adapter, so it may be absent or null. fromJson gathers values in
 * locals while walking the object and checks the required ones after endObject. toJson emits all
 * four keys in declaration order.
 */
package com.ixsalia.dualscreenadvert.advert.ruiqi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Generated `JsonAdapter` for [RuiQiRequest].
 */
@Suppress("unused")
class RuiQiRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RuiQiRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("requestId", "appId", "appSecret", "deviceEntry")
    /**
     * This one adapter serves all three string keys; the field name passed in does not limit it to
     * requestId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "requestId")
    private val nullableDeviceAdapter: JsonAdapter<Device?> = moshi.adapter(Device::class.java, emptySet(), "deviceEntry")

    override fun fromJson(reader: JsonReader): RuiQiRequest {
        var requestId: String? = null
        var appId: String? = null
        var appSecret: String? = null
        var deviceEntry: Device? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> requestId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'requestId' was null at ${reader.path}")
                1 -> appId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'appId' was null at ${reader.path}")
                2 -> appSecret = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'appSecret' was null at ${reader.path}")
                // There is no null check here, so an explicit JSON null and a missing key both
                // leave deviceEntry null, which the constructor accepts.
                3 -> deviceEntry = nullableDeviceAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return RuiQiRequest(
            requestId = requestId ?: throw JsonDataException("Required property 'requestId' missing at ${reader.path}"),
            appId = appId ?: throw JsonDataException("Required property 'appId' missing at ${reader.path}"),
            appSecret = appSecret ?: throw JsonDataException("Required property 'appSecret' missing at ${reader.path}"),
            deviceEntry = deviceEntry,
        )
    }

    override fun toJson(writer: JsonWriter, value: RuiQiRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("requestId")
        stringAdapter.toJson(writer, value.requestId)
        writer.name("appId")
        stringAdapter.toJson(writer, value.appId)
        writer.name("appSecret")
        stringAdapter.toJson(writer, value.appSecret)
        writer.name("deviceEntry")
        // For a null deviceEntry the adapter writes a JSON null, and the writer's serializeNulls
        // setting decides whether the key itself appears in the output.
        nullableDeviceAdapter.toJson(writer, value.deviceEntry)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RuiQiRequest)"
}
