/*
 * Maps the one-field Config object to and from JSON. fromJson scans the object's members, keeps
 * only wechat_qrcode_image and skips every other key, then requires that field to be present and
 * non-null. toJson writes it back as the only member of the object.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ConfigJsonAdapter(moshi: Moshi) : JsonAdapter<Config>() {
  private val options: JsonReader.Options = JsonReader.Options.of("wechat_qrcode_image")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "wechat_qrcode_image")

  override fun toString(): String = "GeneratedJsonAdapter(Config)"

  override fun fromJson(reader: JsonReader): Config {
    var wechat_qrcode_image: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is the only possible match because the option table holds a single name; every
        // other key comes back as -1.
        0 -> wechat_qrcode_image = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'wechat_qrcode_image' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An input such as {"other":1} passes through the loop without setting anything, then throws
    // here because the variable is still null.
    return Config(
        wechat_qrcode_image = wechat_qrcode_image ?: throw JsonDataException(
            "Required property 'wechat_qrcode_image' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Config?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("wechat_qrcode_image")
    stringAdapter.toJson(writer, value.wechat_qrcode_image)
    writer.endObject()
  }
}
