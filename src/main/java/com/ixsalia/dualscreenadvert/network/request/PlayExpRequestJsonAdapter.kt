/*
 * Maps PlayExpRequest, built from a single Int exp, to and from a one-key JSON object. fromJson
 * accepts the exp key among any number of unknown keys, which it skips. toJson writes only that
 * key.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PlayExpRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PlayExpRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("exp")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "exp")

  override fun fromJson(reader: JsonReader): PlayExpRequest {
    var exp: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails here at once, as in {"exp":null}, before the object is finished.
        0 -> exp = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'exp' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object {} reaches this point with exp still null and throws "Required property
    // 'exp' missing".
    return PlayExpRequest(
        exp = exp ?: throw JsonDataException("Required property 'exp' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: PlayExpRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("exp")
    // For exp = 3 the object written is {"exp":3}.
    intAdapter.toJson(writer, value.exp)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("PlayExpRequest").append(')') }
}
