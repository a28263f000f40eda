/*
 * Converts PingXiaoBaoAdResponse to and from JSON through Moshi, using the keys code, message and
 * payload. The constructor builds the delegate adapters once, and every call reuses them. fromJson
 * accepts the keys in any order, then builds the object. toJson always writes all three keys in a
 * fixed order.
 */
package com.ixsalia.dualscreenadvert.advert.pxb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PingXiaoBaoAdResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<PingXiaoBaoAdResponse>() {
  /**
   * The position of each name here is its branch number in the when in fromJson. Reordering these
   * names without changing the branches would put values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "payload")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val nullableListOfPingXiaoBaoResultDataAdapter:
      JsonAdapter<List<PingXiaoBaoResultData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PingXiaoBaoResultData::class.java), emptySet(),
      "payload")

  override fun fromJson(reader: JsonReader): PingXiaoBaoAdResponse {
    var code: Int? = null
    var message: String? = null
    var payload: List<PingXiaoBaoResultData>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their value. For example, "extra" in
          // {"code":0,"message":"ok","extra":1} is dropped, and payload stays null.
          reader.skipName()
          reader.skipValue()
        }
        0 -> code = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
        1 -> message = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
        // Unlike code and message, there is no null check here, so payload stays null when the key
        // is absent.
        2 -> payload = nullableListOfPingXiaoBaoResultDataAdapter.fromJson(reader)
      }
    }
    reader.endObject()

    // The required checks run only after the whole object is read, so a missing message fails here
    // even when code was present.
    return PingXiaoBaoAdResponse(
        code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
        message = message ?: throw JsonDataException("Required property 'message' missing at ${reader.path}"),
        payload = payload
    )
  }

  override fun toJson(writer: JsonWriter, value: PingXiaoBaoAdResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("payload")
    nullableListOfPingXiaoBaoResultDataAdapter.toJson(writer, value.payload)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PingXiaoBaoAdResponse)"
}
