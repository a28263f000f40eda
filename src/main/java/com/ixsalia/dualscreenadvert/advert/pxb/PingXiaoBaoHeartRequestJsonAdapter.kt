/*
 * Converts PingXiaoBaoHeartRequest to and from JSON through Moshi. It maps device-uuid and up-time
 * to deviceUUID and upTime, and the other four keys by their own names. The constructor builds the
 * option table and three delegate adapters once: one String adapter serves deviceUUID, upTime and
 * ip, and one Double adapter serves both coordinates. fromJson accepts the keys in any order but
 * requires all six with non-null values. toJson writes all six in a fixed order.
 */
package com.ixsalia.dualscreenadvert.advert.pxb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.util.ArrayList

class PingXiaoBaoHeartRequestJsonAdapter(
        moshi: Moshi
) : JsonAdapter<PingXiaoBaoHeartRequest>() {
  /**
   * The position in this list is the branch index of the when in fromJson, so "device-uuid" is 0
   * and "latitude" is 5. The list and the branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device-uuid", "up-time",
      "slots", "ip", "longitude", "latitude")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceUUID")

  private val arrayListOfSlotsAdapter: JsonAdapter<ArrayList<Slots>> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, Slots::class.java), emptySet(), "slots")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "longitude")

  override fun fromJson(reader: JsonReader): PingXiaoBaoHeartRequest {
    var deviceUUID: String? = null
    var upTime: String? = null
    var slots: ArrayList<Slots>? = null
    var ip: String? = null
    var longitude: Double? = null
    var latitude: Double? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Keys outside the six names are dropped along with their value, so extra fields do not
          // cause a failure.
          reader.skipName()
          reader.skipValue()
        }
        0 -> deviceUUID = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'deviceUUID' was null at ${reader.path}")
        1 -> upTime = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'upTime' was null at ${reader.path}")
        2 -> slots = arrayListOfSlotsAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'slots' was null at ${reader.path}")
        3 -> ip = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'ip' was null at ${reader.path}")
        // A JSON null such as "longitude": null fails at once, while an absent key fails later in
        // the constructor call.
        4 -> longitude = doubleAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'longitude' was null at ${reader.path}")
        5 -> latitude = doubleAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'latitude' was null at ${reader.path}")
      }
    }
    reader.endObject()

    // Each property is checked in declaration order, so an object missing both ip and latitude
    // reports ip.
    return PingXiaoBaoHeartRequest(
        deviceUUID = deviceUUID ?: throw JsonDataException("Required property 'deviceUUID' missing at ${reader.path}"),
        upTime = upTime ?: throw JsonDataException("Required property 'upTime' missing at ${reader.path}"),
        slots = slots ?: throw JsonDataException("Required property 'slots' missing at ${reader.path}"),
        ip = ip ?: throw JsonDataException("Required property 'ip' missing at ${reader.path}"),
        longitude = longitude ?: throw JsonDataException("Required property 'longitude' missing at ${reader.path}"),
        latitude = latitude ?: throw JsonDataException("Required property 'latitude' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: PingXiaoBaoHeartRequest?) {
    // Nullable values need a nullSafe wrapper, because this adapter rejects null outright.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Writes the hyphenated names so that the output matches what fromJson reads back.
    writer.name("device-uuid")
    stringAdapter.toJson(writer, value.deviceUUID)
    writer.name("up-time")
    stringAdapter.toJson(writer, value.upTime)
    writer.name("slots")
    arrayListOfSlotsAdapter.toJson(writer, value.slots)
    writer.name("ip")
    stringAdapter.toJson(writer, value.ip)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PingXiaoBaoHeartRequest)"
}
