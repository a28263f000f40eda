/*
 * Converts Simulation objects to and from JSON with four keys. code and data are optional: an
 * absent key or an explicit null leaves them null. msg and request_id must be present and
 * non-null, or JsonDataException is thrown with the reader path. Reading and writing the nested
 * data object is delegated to whatever adapter the Moshi instance supplies for Data.
 */
package com.ixsalia.dualscreenadvert.advert.simulation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SimulationJsonAdapter(moshi: Moshi) : JsonAdapter<Simulation>() {
  /**
   * The position of each name is the index that the when branches in fromJson match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "data", "msg", "request_id")

  /**
   * Uses the boxed Integer type so that a JSON null decodes to null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "code")

  private val nullableDataAdapter: JsonAdapter<Data?> = moshi.adapter(Data::class.java, emptySet(),
      "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  public override fun fromJson(reader: JsonReader): Simulation {
    var code: Int? = null
    var data: Data? = null
    var msg: String? = null
    var request_id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // There is no null check here, so a missing code and an explicit null both produce a null
        // code. The player treats that as not successful.
        0 -> code = nullableIntAdapter.fromJson(reader)
        1 -> data = nullableDataAdapter.fromJson(reader)
        // msg and request_id share one adapter and both reject an explicit null.
        2 -> msg = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'msg' was null at ${reader.path}")
        3 -> request_id = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'request_id' was null at ${reader.path}")
      }
    }
    reader.endObject()
    // Only msg and request_id are enforced here. code and data pass through as read, even when
    // both are null.
    return Simulation(
        code = code,
        data = data,
        msg = msg ?: throw JsonDataException("Required property 'msg' missing at ${reader.path}"),
        request_id = request_id ?: throw JsonDataException("Required property 'request_id' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Simulation?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four names are always emitted, in the same order as the options table, whether or not
    // code or data is null.
    writer.beginObject()
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.name("data")
    nullableDataAdapter.toJson(writer, value_.data)
    writer.name("msg")
    stringAdapter.toJson(writer, value_.msg)
    writer.name("request_id")
    stringAdapter.toJson(writer, value_.request_id)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(Simulation)"
}
