/*
 * Converts the generic AdvertResponse<T> to and from a JSON object with the keys "advertiser" and
 * "t". The caller passes the type arguments, and types[0] chooses the adapter for T, so each
 * instance serves one concrete T. Reading takes keys in any order, skips unknown ones, and
 * requires both keys to be present and non-null. Writing always emits both keys and rejects a null
 * response.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * @Desc: GeneratedJsonAdapter for [AdvertResponse].
 */
@Suppress("unused", "DEPRECATION")
class AdvertResponseJsonAdapter<T>(
  moshi: Moshi,
  types: Array<Type>
) : JsonAdapter<AdvertResponse<T>>() {
  private val options: JsonReader.Options = JsonReader.Options.of("advertiser", "t")

  private val advertiserInfoAdapter: JsonAdapter<AdvertiserInfo> =
      moshi.adapter<AdvertiserInfo>(AdvertiserInfo::class.java, kotlin.collections.emptySet(),
      "advertiser")

  /**
   * types must contain at least one element, otherwise construction fails on types[0]. For
   * example, passing a parameterised List type makes t read as that list.
   */
  private val tNullableAnyAdapter: JsonAdapter<T> = moshi.adapter<T>(types[0],
      kotlin.collections.emptySet(), "t")

  override fun fromJson(reader: JsonReader): AdvertResponse<T> {
    reader.beginObject()
    var advertiser: AdvertiserInfo? = null
    var t: T? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> advertiser = advertiserInfoAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'advertiser' was null at ${reader.path}")
        // Even when T itself could be nullable, a JSON null under "t" is rejected here.
        1 -> t = tNullableAnyAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 't' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AdvertResponse<T>(
        advertiser = advertiser ?: throw JsonDataException(
            "Required property 'advertiser' missing at ${reader.path}"),
        t = t ?: throw JsonDataException("Required property 't' missing at ${reader.path}")
    )
  }

  /**
   * Both keys are written in the same order as options, with t delegated to the adapter chosen
   * from types[0].
   */
  override fun toJson(writer: JsonWriter, value: AdvertResponse<T>?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("advertiser")
    advertiserInfoAdapter.toJson(writer, value.advertiser)
    writer.name("t")
    tNullableAnyAdapter.toJson(writer, value.t)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(${"AdvertResponse"})"
}
