/*
 * Reads and writes Network as a JSON object with connection_type and operator_type string keys.
 * fromJson collects both values in any order and skips unknown keys. It constructs Network only
 * after the whole object is consumed, so both checks run once the reader has left the object.
 * toJson emits the two keys in a fixed order with one String adapter.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NetworkJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Network>() {
  /**
   * Index 0 is connection_type and index 1 is operator_type in the when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("connection_type",
      "operator_type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "connection_type")

  override fun fromJson(reader: JsonReader): Network {
    var connection_type: String? = null
    var operator_type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> connection_type = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'connection_type' was null at ${reader.path}")
        1 -> operator_type = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'operator_type' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader on the next key, so keys this
          // class does not know are ignored rather than failing the parse.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both strings must have appeared. For example, {"connection_type":"wifi"} on its own reaches
    // this point and throws "Required property 'operator_type' missing".
    return Network(
        connection_type = connection_type ?: throw JsonDataException(
            "Required property 'connection_type' missing at ${reader.path}"),
        operator_type = operator_type ?: throw JsonDataException(
            "Required property 'operator_type' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Network?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("connection_type")
    stringAdapter.toJson(writer, value.connection_type)
    writer.name("operator_type")
    stringAdapter.toJson(writer, value.operator_type)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("Network").append(')') }
}
