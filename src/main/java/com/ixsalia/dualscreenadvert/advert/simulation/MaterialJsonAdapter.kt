/*
 * Converts Material objects to and from JSON objects that carry eight required fields: four
 * integers and four strings. fromJson matches each key against a fixed name table and keeps each
 * value in a local nullable slot. It skips unknown keys and builds the Material only after the
 * closing brace, so key order in the input does not matter. An explicit null or a missing key for
 * any field throws JsonDataException with the field name and reader path. toJson writes all eight
 * fields in a fixed order and rejects a null Material.
 */
package com.ixsalia.dualscreenadvert.advert.simulation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MaterialJsonAdapter(moshi: Moshi) : JsonAdapter<Material>() {
  /**
   * selectName returns a name's position in this table, and the when branches in fromJson match on
   * that index. Reordering or inserting names means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("height", "material_type", "md5",
      "show_time", "size", "title", "url", "width")

  /**
   * One adapter is shared by the four integer fields: height, show_time, size and width.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "height")

  /**
   * One adapter is shared by the four string fields: material_type, md5, title and url.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "material_type")

  public override fun fromJson(reader: JsonReader): Material {
    // Every slot starts as null, so after the loop a null slot means the key never appeared. A
    // duplicate key overwrites the earlier value.
    var height: Int? = null
    var material_type: String? = null
    var md5: String? = null
    var show_time: Int? = null
    var size: Int? = null
    var title: String? = null
    var url: String? = null
    var width: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null is rejected as soon as it is read. For example, {"height":null}
        // fails even if every other field is valid.
        0 -> height = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'height' was null at ${reader.path}")
        1 -> material_type = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'material_type' was null at ${reader.path}")
        2 -> md5 = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'md5' was null at ${reader.path}")
        3 -> show_time = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'show_time' was null at ${reader.path}")
        4 -> size = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'size' was null at ${reader.path}")
        5 -> title = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
        6 -> url = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'url' was null at ${reader.path}")
        7 -> width = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'width' was null at ${reader.path}")
      }
    }
    reader.endObject()
    // Each field still unset here throws. For example, an object with seven of the eight keys
    // fails, naming the one that is absent.
    return Material(
        height = height ?: throw JsonDataException("Required property 'height' missing at ${reader.path}"),
        material_type = material_type ?: throw JsonDataException("Required property 'material_type' missing at ${reader.path}"),
        md5 = md5 ?: throw JsonDataException("Required property 'md5' missing at ${reader.path}"),
        show_time = show_time ?: throw JsonDataException("Required property 'show_time' missing at ${reader.path}"),
        size = size ?: throw JsonDataException("Required property 'size' missing at ${reader.path}"),
        title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}"),
        url = url ?: throw JsonDataException("Required property 'url' missing at ${reader.path}"),
        width = width ?: throw JsonDataException("Required property 'width' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Material?) {
    // A null Material cannot be written here. Callers that may hold null have to go through the
    // nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is always written, since none is nullable, in the same order as the options
    // table.
    writer.beginObject()
    writer.name("height")
    intAdapter.toJson(writer, value_.height)
    writer.name("material_type")
    stringAdapter.toJson(writer, value_.material_type)
    writer.name("md5")
    stringAdapter.toJson(writer, value_.md5)
    writer.name("show_time")
    intAdapter.toJson(writer, value_.show_time)
    writer.name("size")
    intAdapter.toJson(writer, value_.size)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(Material)"
}
