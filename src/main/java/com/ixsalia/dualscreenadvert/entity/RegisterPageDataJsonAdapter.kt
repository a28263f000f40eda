/*
 * Converts RegisterPageData to and from JSON for Moshi. fromJson reads keys by their index in
 * options and passes each value to a per-type delegate adapter taken from Moshi at construction.
 * attract_message and wechat_qrcode_image are checked twice: once for an explicit null as they are
 * read, and once for absence when the object is built. toJson always writes all five keys, nulls
 * included.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "PropertyName", "ClassName")
class RegisterPageDataJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterPageData>() {
  /**
   * The position of each name is the index that selectName returns, and the when branches in
   * fromJson rely on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("exp", "attract_message",
      "day_settlement", "user_info", "wechat_qrcode_image")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "exp")

  private val attractMessageAdapter: JsonAdapter<AttractMessage> = moshi.adapter(AttractMessage::class.java,
      emptySet(), "attract_message")

  private val nullableDaySettlementAdapter: JsonAdapter<DaySettlement?> = moshi.adapter(DaySettlement::class.java,
      emptySet(), "day_settlement")

  private val nullableUserInfoAdapter: JsonAdapter<UserInfo?> = moshi.adapter(UserInfo::class.java, emptySet(),
      "user_info")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "wechat_qrcode_image")

  override fun fromJson(reader: JsonReader): RegisterPageData {
    reader.beginObject()

    var exp: Int? = null
    // Tells a missing exp apart from an explicit JSON null, because only a key that was read may
    // replace the default.
    var expSet = false
    var attract_message: AttractMessage? = null
    var day_settlement: DaySettlement? = null
    var user_info: UserInfo? = null
    var wechat_qrcode_image: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Both the name and its value must be skipped to keep the reader aligned on the next
          // key.
          reader.skipName()
          reader.skipValue()
          continue
        }
        0 -> {
          exp = nullableIntAdapter.fromJson(reader)
          expSet = true
        }
        // An explicit null fails at once, reporting the path of the value.
        1 -> attract_message = attractMessageAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'attract_message' was null at ${reader.path}")
        // day_settlement and user_info stay null both when they are absent and when they are null
        // in the input.
        2 -> day_settlement = nullableDaySettlementAdapter.fromJson(reader)
        3 -> user_info = nullableUserInfoAdapter.fromJson(reader)
        4 -> wechat_qrcode_image = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'wechat_qrcode_image' was null at ${reader.path}")
      }
    }
    reader.endObject()

    // Absent required keys are reported here, after endObject, so the path names the enclosing
    // object. exp is not passed, so it takes the default of 0.
    val result = RegisterPageData(
        attract_message = attract_message ?: throw JsonDataException(
            "Required property 'attract_message' missing at ${reader.path}"),
        day_settlement = day_settlement,
        user_info = user_info,
        wechat_qrcode_image = wechat_qrcode_image ?: throw JsonDataException(
            "Required property 'wechat_qrcode_image' missing at ${reader.path}")
    )
    // Given {"attract_message":{...},"wechat_qrcode_image":"q","exp":5}, result.exp is 0 and copy
    // makes it 5. Without the exp key, it stays 0.
    return result.copy(
        exp = if (expSet) exp else result.exp
    )
  }

  override fun toJson(writer: JsonWriter, value: RegisterPageData?) {
    if (value == null) {
      // Nullable values must be handled by wrapping this adapter with nullSafe.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("exp")
    nullableIntAdapter.toJson(writer, value.exp)
    writer.name("attract_message")
    attractMessageAdapter.toJson(writer, value.attract_message)
    writer.name("day_settlement")
    nullableDaySettlementAdapter.toJson(writer, value.day_settlement)
    writer.name("user_info")
    nullableUserInfoAdapter.toJson(writer, value.user_info)
    writer.name("wechat_qrcode_image")
    stringAdapter.toJson(writer, value.wechat_qrcode_image)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(RegisterPageData)"
}
