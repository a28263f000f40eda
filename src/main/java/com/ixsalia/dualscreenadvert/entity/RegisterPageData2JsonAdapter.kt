/*
 * Converts RegisterPageData2 to and from JSON for Moshi. fromJson matches each key to an index in
 * options and passes the value to a delegate adapter fetched from the Moshi instance at
 * construction. Once the closing brace is read, fromJson builds the object. toJson writes all four
 * keys in a fixed order. One Int delegate serves both exp and user_register_status.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "PropertyName", "ClassName")
class RegisterPageData2JsonAdapter(moshi: Moshi) : JsonAdapter<RegisterPageData2>() {
  /**
   * The index order here must match the when branches in fromJson: exp is 0, day_settlement 1,
   * user_register_status 2 and wechat_qrcode_image 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("exp", "day_settlement",
      "user_register_status", "wechat_qrcode_image")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "exp")

  private val nullableDaySettlementAdapter: JsonAdapter<DaySettlement?> = moshi.adapter(DaySettlement::class.java,
      emptySet(), "day_settlement")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "wechat_qrcode_image")

  override fun fromJson(reader: JsonReader): RegisterPageData2 {
    reader.beginObject()

    var exp: Int? = null
    // Records whether the key appeared at all, so an explicit JSON null for exp is kept apart from
    // a missing key.
    var expSet = false
    var day_settlement: DaySettlement? = null
    var user_register_status: Int? = null
    var wechat_qrcode_image: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
          continue
        }
        0 -> {
          exp = nullableIntAdapter.fromJson(reader)
          expSet = true
        }
        1 -> day_settlement = nullableDaySettlementAdapter.fromJson(reader)
        2 -> user_register_status = nullableIntAdapter.fromJson(reader)
        // A present but null value fails here, at the path of that value.
        3 -> wechat_qrcode_image = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'wechat_qrcode_image' was null at ${reader.path}")
      }
    }
    reader.endObject()

    // exp is left out so the constructor default of 0 applies, and copy then overrides it only if
    // the key was read. For example, {"wechat_qrcode_image":"a"} gives exp 0, but adding
    // "exp":null gives exp null.
    val result = RegisterPageData2(
        day_settlement = day_settlement,
        user_register_status = user_register_status,
        wechat_qrcode_image = wechat_qrcode_image ?: throw JsonDataException(
            "Required property 'wechat_qrcode_image' missing at ${reader.path}")
    )
    return result.copy(
        exp = if (expSet) exp else result.exp
    )
  }

  override fun toJson(writer: JsonWriter, value: RegisterPageData2?) {
    if (value == null) {
      // A null value is rejected rather than written as JSON null.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("exp")
    nullableIntAdapter.toJson(writer, value.exp)
    writer.name("day_settlement")
    nullableDaySettlementAdapter.toJson(writer, value.day_settlement)
    writer.name("user_register_status")
    nullableIntAdapter.toJson(writer, value.user_register_status)
    writer.name("wechat_qrcode_image")
    stringAdapter.toJson(writer, value.wechat_qrcode_image)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(RegisterPageData2)"
}
