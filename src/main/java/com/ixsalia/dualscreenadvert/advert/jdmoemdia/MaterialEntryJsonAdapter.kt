/*
 * Converts MaterialEntry to and from JSON with Moshi. fromJson reads the fields by their index in
 * options and skips unknown names. It then copies the results over a default MaterialEntry(), so
 * any field absent from the JSON keeps its default. toJson writes the seven fields under the same
 * names in a fixed order.
 */
package com.ixsalia.dualscreenadvert.advert.jdmoemdia

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class MaterialEntryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MaterialEntry>() {
  /**
   * The order of names here fixes the indexes 0 to 6 matched in fromJson, so the two must change
   * together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title",
      "type", "width", "height", "url", "show_time", "md5")

  /**
   * One adapter is reused for all four string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * Used for width, height and show_time. A JSON null in any of them throws JsonDataException.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "width")

  override fun toString(): String = "GeneratedJsonAdapter(MaterialEntry)"

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): MaterialEntry {
    // The Set flags tell an explicit JSON null apart from an absent string. The int fields need no
    // flag, because null there can only mean absent.
    var title: String? = null
    var titleSet = false
    var type: String? = null
    var typeSet = false
    var width: Int? = null
    var height: Int? = null
    var url: String? = null
    var urlSet = false
    var show_time: Int? = null
    var md5: String? = null
    var md5Set = false

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any name not in options.
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          titleSet = true
        }
        1 -> {
          type = nullableStringAdapter.fromJson(reader)
          typeSet = true
        }
        2 -> width = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'width' was null at ${reader.path}")
        3 -> height = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'height' was null at ${reader.path}")
        4 -> {
          url = nullableStringAdapter.fromJson(reader)
          urlSet = true
        }
        5 -> show_time = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'show_time' was null at ${reader.path}")
        6 -> {
          md5 = nullableStringAdapter.fromJson(reader)
          md5Set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Example: {"url":null,"width":640} gives a null url and a width of 640, and every other field
    // keeps its default.
    val result = MaterialEntry()
    return result.copy(
      title = if (titleSet) title else result.title,
      type = if (typeSet) type else result.type,
      width = width ?: result.width,
      height = height ?: result.height,
      url = if (urlSet) url else result.url,
      show_time = show_time ?: result.show_time,
      md5 = if (md5Set) md5 else result.md5
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: MaterialEntry?) {
      // A null value is rejected, so nullable uses need .nullSafe().
      if (value == null) {
          throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
      }

      writer.beginObject()
      writer.name("title")
      nullableStringAdapter.toJson(writer, value.title)
      writer.name("type")
      nullableStringAdapter.toJson(writer, value.type)
      writer.name("width")
      intAdapter.toJson(writer, value.width)
      writer.name("height")
      intAdapter.toJson(writer, value.height)
      writer.name("url")
      nullableStringAdapter.toJson(writer, value.url)
      writer.name("show_time")
      intAdapter.toJson(writer, value.show_time)
      writer.name("md5")
      nullableStringAdapter.toJson(writer, value.md5)
      writer.endObject()
  }
}
