/*
 * Maps JdmomediaRequest to and from a JSON object with six keys. fromJson walks the object once
 * and sends each name, by its index in options, to a per-type adapter taken from the Moshi
 * instance. Results are stored in nullable locals, and after endObject it builds the request,
 * failing on any missing required key. Device is the only field allowed to be absent or null.
 * toJson writes every key in declared order, passing device to its adapter even when it is null,
 * and leaves nested Device and Network encoding to their own adapters.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class JdmomediaRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JdmomediaRequest>() {
  /**
   * The order here fixes the branch indexes below: 0 is request_id and so on through 5, which is
   * type.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("request_id", "appid", "device",
      "network", "times", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "request_id")

  /**
   * Typed nullable so that branch 2 can store whatever it returns, null included, without the
   * elvis check the other branches use.
   */
  private val nullableDeviceAdapter: JsonAdapter<Device?> =
      moshi.adapter(Device::class.java, emptySet(), "device")

  private val networkAdapter: JsonAdapter<Network> = moshi.adapter(Network::class.java, emptySet(),
      "network")

  /**
   * One adapter serves both times and type; the "times" argument is only the field name passed to
   * Moshi.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "times")

  override fun fromJson(reader: JsonReader): JdmomediaRequest {
    var request_id: String? = null
    var appid: String? = null
    var device: Device? = null
    var network: Network? = null
    var times: Int? = null
    var type: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> request_id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'request_id' was null at ${reader.path}")
        1 -> appid = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'appid' was null at ${reader.path}")
        // Unlike the other branches, a JSON null here is kept rather than thrown. If a key appears
        // twice, the later value overwrites the earlier one, and the same holds in every branch.
        2 -> device = nullableDeviceAdapter.fromJson(reader)
        3 -> network = networkAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'network' was null at ${reader.path}")
        4 -> times = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'times' was null at ${reader.path}")
        5 -> type = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'type' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object with request_id, appid, network and times but no type gets through the
    // loop, then throws "Required property 'type' missing" here, while a missing device simply
    // becomes null.
    return JdmomediaRequest(
        request_id = request_id ?: throw JsonDataException(
            "Required property 'request_id' missing at ${reader.path}"),
        appid = appid ?: throw JsonDataException("Required property 'appid' missing at ${reader.path}"),
        device = device,
        network = network ?: throw JsonDataException(
            "Required property 'network' missing at ${reader.path}"),
        times = times ?: throw JsonDataException("Required property 'times' missing at ${reader.path}"),
        type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: JdmomediaRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("request_id")
    stringAdapter.toJson(writer, value.request_id)
    writer.name("appid")
    stringAdapter.toJson(writer, value.appid)
    writer.name("device")
    nullableDeviceAdapter.toJson(writer, value.device)
    writer.name("network")
    networkAdapter.toJson(writer, value.network)
    writer.name("times")
    intAdapter.toJson(writer, value.times)
    writer.name("type")
    intAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("JdmomediaRequest").append(')') }
}
