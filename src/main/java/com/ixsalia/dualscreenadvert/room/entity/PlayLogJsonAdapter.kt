/*
 * Converts PlayLog to and from a JSON object with Moshi, field by field and without reflection.
 * Reading matches each key against a fixed name table, fills one nullable local per field and
 * skips unknown keys. It builds the PlayLog only after the whole object is read and throws a
 * JsonDataException on any null or missing field. Writing emits all eleven fields under the same
 * names, so toJson output reads back through fromJson unchanged.
 */
package com.ixsalia.dualscreenadvert.room.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PlayLogJsonAdapter(moshi: Moshi) : JsonAdapter<PlayLog>() {

  /**
   * The positions in this list are the numbers matched in fromJson's when, so adding or reordering
   * a name means changing the branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "userAccount", "adId", "platformId", "gmtBegin", "gmtEnd", "sourceUrl", "requestId",
      "adPositionId", "bizStatus", "hasUpload")

  /**
   * The delegate adapters are looked up once per adapter instance; the last argument names a field
   * for lookup error messages.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * Shared by the four String fields, although the label names only the first.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userAccount")

  /**
   * Shared by the six Int fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "platformId")

  override fun toString(): String = "GeneratedJsonAdapter(" + "PlayLog" + ")"

  override fun fromJson(reader: JsonReader): PlayLog {
    // A null local means the key has not been seen yet; the constructor call later turns that into
    // a missing-property error.
    var id: Long? = null
    var userAccount: String? = null
    var adId: String? = null
    var platformId: Int? = null
    var gmtBegin: Int? = null
    var gmtEnd: Int? = null
    var sourceUrl: String? = null
    var requestId: String? = null
    var adPositionId: Int? = null
    var bizStatus: Int? = null
    var hasUpload: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a name that is not in the table.
      when (reader.selectName(options)) {
        -1 -> {
          // The unmatched name must be consumed before its value can be skipped.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null fails at once with its path, for example $.id. A repeated key
        // simply overwrites the earlier value.
        0 -> id = longAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> userAccount = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'userAccount' was null at ${reader.path}")
        2 -> adId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'adId' was null at ${reader.path}")
        3 -> platformId = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'platformId' was null at ${reader.path}")
        4 -> gmtBegin = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'gmtBegin' was null at ${reader.path}")
        5 -> gmtEnd = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'gmtEnd' was null at ${reader.path}")
        6 -> sourceUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'sourceUrl' was null at ${reader.path}")
        7 -> requestId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'requestId' was null at ${reader.path}")
        8 -> adPositionId = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'adPositionId' was null at ${reader.path}")
        9 -> bizStatus = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'bizStatus' was null at ${reader.path}")
        10 -> hasUpload = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'hasUpload' was null at ${reader.path}")
      }
    }
    // Absent keys are detected only after the object closes. For example, {"id":1} on its own
    // fails on userAccount, the first missing field checked.
    reader.endObject()
    return PlayLog(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        userAccount = userAccount ?: throw JsonDataException(
            "Required property 'userAccount' missing at ${reader.path}"),
        adId = adId ?: throw JsonDataException("Required property 'adId' missing at ${reader.path}"),
        platformId = platformId ?: throw JsonDataException(
            "Required property 'platformId' missing at ${reader.path}"),
        gmtBegin = gmtBegin ?: throw JsonDataException(
            "Required property 'gmtBegin' missing at ${reader.path}"),
        gmtEnd = gmtEnd ?: throw JsonDataException(
            "Required property 'gmtEnd' missing at ${reader.path}"),
        sourceUrl = sourceUrl ?: throw JsonDataException(
            "Required property 'sourceUrl' missing at ${reader.path}"),
        requestId = requestId ?: throw JsonDataException(
            "Required property 'requestId' missing at ${reader.path}"),
        adPositionId = adPositionId ?: throw JsonDataException(
            "Required property 'adPositionId' missing at ${reader.path}"),
        bizStatus = bizStatus ?: throw JsonDataException(
            "Required property 'bizStatus' missing at ${reader.path}"),
        hasUpload = hasUpload ?: throw JsonDataException(
            "Required property 'hasUpload' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: PlayLog?) {
    // A null PlayLog is rejected here; wrapping the adapter with nullSafe() writes JSON null
    // instead.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, including zeros and empty strings, because none of them is nullable.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("userAccount")
    stringAdapter.toJson(writer, value.userAccount)
    writer.name("adId")
    stringAdapter.toJson(writer, value.adId)
    writer.name("platformId")
    intAdapter.toJson(writer, value.platformId)
    writer.name("gmtBegin")
    intAdapter.toJson(writer, value.gmtBegin)
    writer.name("gmtEnd")
    intAdapter.toJson(writer, value.gmtEnd)
    writer.name("sourceUrl")
    stringAdapter.toJson(writer, value.sourceUrl)
    writer.name("requestId")
    stringAdapter.toJson(writer, value.requestId)
    writer.name("adPositionId")
    intAdapter.toJson(writer, value.adPositionId)
    writer.name("bizStatus")
    intAdapter.toJson(writer, value.bizStatus)
    writer.name("hasUpload")
    intAdapter.toJson(writer, value.hasUpload)
    writer.endObject()
  }
}
