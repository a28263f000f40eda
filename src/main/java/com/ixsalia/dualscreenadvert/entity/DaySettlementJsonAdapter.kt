/*
 * Converts DaySettlement between JSON and Kotlin using Moshi's streaming API. Five members are
 * strings handled by one shared string adapter, and play_num is an int handled by a separate int
 * adapter. fromJson holds all six in nullable locals while it walks the object, then builds the
 * value only if every field was seen with a non-null value. toJson writes the six keys in
 * declaration order.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DaySettlementJsonAdapter(moshi: Moshi) : JsonAdapter<DaySettlement>() {
  /**
   * Positions in this list are the branch numbers in fromJson (0 is amount, 3 is play_num, 5 is
   * incomeDesc), so keep the two aligned when editing.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("amount", "totalIncome",
      "canCashOutAmount", "play_num", "settlement_time", "incomeDesc")

  /**
   * The amount and income fields are kept as text and are not parsed as numbers here. A JSON
   * number such as 12.5 for amount is read through nextString and arrives as "12.5".
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "amount")

  /**
   * play_num goes through nextInt, so values like 3.0 or "3" are accepted, while 3.5 or a number
   * outside the int range fails.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "play_num")

  override fun toString(): String = "GeneratedJsonAdapter(DaySettlement)"

  override fun fromJson(reader: JsonReader): DaySettlement {
    var amount: String? = null
    var totalIncome: String? = null
    var canCashOutAmount: String? = null
    // The type is Int? so that an absent play_num can be told apart from a real 0.
    var play_num: Int? = null
    var settlement_time: String? = null
    var incomeDesc: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> amount = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'amount' was null at ${reader.path}")
        1 -> totalIncome = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'totalIncome' was null at ${reader.path}")
        2 -> canCashOutAmount = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'canCashOutAmount' was null at ${reader.path}")
        3 -> play_num = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'play_num' was null at ${reader.path}")
        4 -> settlement_time = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'settlement_time' was null at ${reader.path}")
        5 -> incomeDesc = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'incomeDesc' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks follow the constructor's argument order, so when several fields are missing the
    // message names amount before the others.
    return DaySettlement(
        amount = amount ?: throw JsonDataException(
            "Required property 'amount' missing at ${reader.path}"),
        totalIncome = totalIncome ?: throw JsonDataException(
            "Required property 'totalIncome' missing at ${reader.path}"),
        canCashOutAmount = canCashOutAmount ?: throw JsonDataException(
            "Required property 'canCashOutAmount' missing at ${reader.path}"),
        play_num = play_num ?: throw JsonDataException(
            "Required property 'play_num' missing at ${reader.path}"),
        settlement_time = settlement_time ?: throw JsonDataException(
            "Required property 'settlement_time' missing at ${reader.path}"),
        incomeDesc = incomeDesc ?: throw JsonDataException(
            "Required property 'incomeDesc' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: DaySettlement?) {
    // A null input throws NullPointerException instead of writing null; wrap the adapter with
    // nullSafe() wherever a nullable DaySettlement must be serialized.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("amount")
    stringAdapter.toJson(writer, value.amount)
    writer.name("totalIncome")
    stringAdapter.toJson(writer, value.totalIncome)
    writer.name("canCashOutAmount")
    stringAdapter.toJson(writer, value.canCashOutAmount)
    writer.name("play_num")
    intAdapter.toJson(writer, value.play_num)
    writer.name("settlement_time")
    stringAdapter.toJson(writer, value.settlement_time)
    writer.name("incomeDesc")
    stringAdapter.toJson(writer, value.incomeDesc)
    writer.endObject()
  }
}
