/*
 * Converts JdHeartRequest to and from a JSON object keyed udid and time. fromJson matches each
 * name against the options table and keeps the values in nullable locals. It builds the request
 * only after endObject, so key order in the input does not matter. toJson writes both keys in a
 * fixed order through one shared String adapter.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class JdHeartRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JdHeartRequest>() {
  /**
   * Index 0 is udid and 1 is time, matching the when branches in fromJson; reordering these names
   * would swap the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("udid",
      "time")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "udid")

  override fun fromJson(reader: JsonReader): JdHeartRequest {
    var udid: String? = null
    var time: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> udid = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'udid' was null at ${reader.path}")
        1 -> time = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'time' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key leaves its local null and fails here, while an explicit JSON null has already
    // failed inside the loop.
    return JdHeartRequest(
        udid = udid ?: throw JsonDataException("Required property 'udid' missing at ${reader.path}"),
        time = time ?: throw JsonDataException("Required property 'time' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: JdHeartRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("udid")
    stringAdapter.toJson(writer, value.udid)
    writer.name("time")
    stringAdapter.toJson(writer, value.time)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("JdHeartRequest").append(')') }
}
