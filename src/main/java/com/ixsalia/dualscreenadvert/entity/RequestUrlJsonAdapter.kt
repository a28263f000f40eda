/*
 * Reads and writes RequestUrl as a two-key JSON object for Moshi. fromJson skips unknown keys,
 * rejects a null for either field as it is read, and rejects a missing field after the object
 * closes. toJson always writes name and then url.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "PropertyName", "ClassName")
class RequestUrlJsonAdapter(moshi: Moshi) : JsonAdapter<RequestUrl>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "url")

  /**
   * One String delegate serves both fields because they share the same type and have no
   * qualifiers.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  override fun fromJson(reader: JsonReader): RequestUrl {
    reader.beginObject()

    var name: String? = null
    var url: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
          continue
        }
        0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        1 -> url = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'url' was null at ${reader.path}")
      }
    }
    reader.endObject()

    // A field that never appeared is still null here and throws, so {"name":"a"} fails on url.
    return RequestUrl(
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        url = url ?: throw JsonDataException("Required property 'url' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: RequestUrl?) {
    if (value == null) {
      // Writing a null RequestUrl requires wrapping this adapter with nullSafe.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(RequestUrl)"
}
