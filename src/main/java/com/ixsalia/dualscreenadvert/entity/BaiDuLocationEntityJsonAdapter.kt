/*
 * Converts between JSON objects and BaiDuLocationEntity values using Moshi's streaming reader and
 * writer. fromJson walks the object's members once and matches each key against a fixed name
 * table. It holds the eight string fields in local variables and builds the entity only after the
 * closing brace, so a null or missing field stops the read with JsonDataException. toJson writes
 * the same eight keys in a fixed order through one shared string adapter.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BaiDuLocationEntityJsonAdapter(moshi: Moshi) : JsonAdapter<BaiDuLocationEntity>() {
  /**
   * selectName returns a key's position in this list, and the when branches in fromJson use 0 for
   * longitude through 7 for poi. Adding or reordering names therefore means renumbering those
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("longitude", "latitude",
      "province", "city", "area", "street", "address", "poi")

  /**
   * One adapter serves all eight fields, because every property is a non-null String; it is looked
   * up once when this adapter is built.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "longitude")

  override fun toString(): String = "GeneratedJsonAdapter(BaiDuLocationEntity)"

  override fun fromJson(reader: JsonReader): BaiDuLocationEntity {
    // Each local starts as null, so a null after the loop means the key never appeared. If a key
    // occurs twice, the later value overwrites the earlier one: city "A" followed by city "B"
    // yields "B".
    var longitude: String? = null
    var latitude: String? = null
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var street: String? = null
    var address: String? = null
    var poi: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, before the object is finished, and the message
        // includes the reader's current path.
        0 -> longitude = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'longitude' was null at ${reader.path}")
        1 -> latitude = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'latitude' was null at ${reader.path}")
        2 -> province = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'province' was null at ${reader.path}")
        3 -> city = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'city' was null at ${reader.path}")
        4 -> area = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'area' was null at ${reader.path}")
        5 -> street = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'street' was null at ${reader.path}")
        6 -> address = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'address' was null at ${reader.path}")
        7 -> poi = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'poi' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipName consumes the unmatched key and skipValue consumes its
          // whole value, including nested objects or arrays. For {"x":{"y":1},"city":"A"}, reading
          // carries on at city.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked only after endObject, once the whole object has been consumed.
    // The checks run in constructor order, so the first absent field in that order is the one
    // reported.
    return BaiDuLocationEntity(
        longitude = longitude ?: throw JsonDataException(
            "Required property 'longitude' missing at ${reader.path}"),
        latitude = latitude ?: throw JsonDataException(
            "Required property 'latitude' missing at ${reader.path}"),
        province = province ?: throw JsonDataException(
            "Required property 'province' missing at ${reader.path}"),
        city = city ?: throw JsonDataException("Required property 'city' missing at ${reader.path}"),
        area = area ?: throw JsonDataException("Required property 'area' missing at ${reader.path}"),
        street = street ?: throw JsonDataException(
            "Required property 'street' missing at ${reader.path}"),
        address = address ?: throw JsonDataException(
            "Required property 'address' missing at ${reader.path}"),
        poi = poi ?: throw JsonDataException("Required property 'poi' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: BaiDuLocationEntity?) {
    // A null value is refused instead of being written as JSON null; callers that need null output
    // must use nullSafe(), as the message says.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("longitude")
    stringAdapter.toJson(writer, value.longitude)
    writer.name("latitude")
    stringAdapter.toJson(writer, value.latitude)
    writer.name("province")
    stringAdapter.toJson(writer, value.province)
    writer.name("city")
    stringAdapter.toJson(writer, value.city)
    writer.name("area")
    stringAdapter.toJson(writer, value.area)
    writer.name("street")
    stringAdapter.toJson(writer, value.street)
    writer.name("address")
    stringAdapter.toJson(writer, value.address)
    writer.name("poi")
    stringAdapter.toJson(writer, value.poi)
    writer.endObject()
  }
}
