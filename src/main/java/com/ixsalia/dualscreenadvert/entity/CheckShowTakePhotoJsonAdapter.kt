/*
 * Reads and writes CheckShowTakePhoto as a JSON object with a single integer member, isMonitor.
 * Other keys are ignored on input, and a null or absent isMonitor fails with JsonDataException.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CheckShowTakePhotoJsonAdapter(moshi: Moshi) : JsonAdapter<CheckShowTakePhoto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("isMonitor")

  /**
   * This uses the primitive int adapter, which reads through JsonReader.nextInt. That call accepts
   * a quoted number such as "1" but rejects a fractional value such as 1.5.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "isMonitor")

  override fun toString(): String = "GeneratedJsonAdapter(CheckShowTakePhoto)"

  override fun fromJson(reader: JsonReader): CheckShowTakePhoto {
    var isMonitor: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> isMonitor = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'isMonitor' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // isMonitor has no default, so an input such as {} fails here instead of producing zero.
    return CheckShowTakePhoto(
        isMonitor = isMonitor ?: throw JsonDataException(
            "Required property 'isMonitor' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: CheckShowTakePhoto?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isMonitor")
    intAdapter.toJson(writer, value.isMonitor)
    writer.endObject()
  }
}
