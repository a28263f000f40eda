/*
 * Converts AdvertDeviceEntity to and from a flat JSON object of 24 keys using Moshi. The
 * constructor resolves one delegate adapter per value type (String, Int, Long,
 * BaiDuLocationEntity), and both directions pass each field through its matching delegate. Reading
 * gathers values into nullable locals in whatever key order the input uses, then builds the
 * entity, failing if any key held JSON null or never appeared. Writing emits all 24 keys in a
 * fixed order and rejects a null entity.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * @Desc: GeneratedJsonAdapter for [AdvertDeviceEntity].
 */
@Suppress("unused", "DEPRECATION")
class AdvertDeviceEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdvertDeviceEntity>() {
  /**
   * selectName returns a name's position in this list, and fromJson's when branches 0 to 23 depend
   * on that order. For example, "systemType" sits at index 6, which routes it to intAdapter.
   * Reordering or inserting a name without renumbering the branches would put values into the
   * wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("clientUniqueNumber",
      "longitude", "latitude", "appVersion", "industryVersion", "clientType", "systemType",
      "systemVersion", "resolvingPower", "adResolvingPower", "horizontalVertical", "interactiveType",
      "playStartType", "macAddress", "baiduPoi", "id_shopId", "shopName", "shopIndustrys",
      "shopType", "province", "city", "district", "shopAddress", "baiduLocation")

  /**
   * One String adapter serves all 17 String properties. The trailing name only labels this lookup;
   * it does not limit the adapter to that one field.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, kotlin.collections.emptySet(),
      "clientUniqueNumber")

  /**
   * Shared by the five Int properties: systemType, horizontalVertical, interactiveType,
   * playStartType and shopType.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, kotlin.collections.emptySet(),
      "systemType")

  /**
   * id_shopId is the only property read and written as Long.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, kotlin.collections.emptySet(),
      "id_shopId")

  /**
   * The nested location object is handed whole to its own adapter, so this class knows nothing of
   * its inner keys.
   */
  private val baiDuLocationEntityAdapter: JsonAdapter<BaiDuLocationEntity> =
      moshi.adapter<BaiDuLocationEntity>(BaiDuLocationEntity::class.java, kotlin.collections.emptySet(),
      "baiduLocation")

  /**
   * Each property starts as null, so after the loop null means "never seen". A key that appears
   * twice keeps its last value, because later branches simply overwrite the local.
   */
  override fun fromJson(reader: JsonReader): AdvertDeviceEntity {
    // The input must be a JSON object. Any other token fails here before any field is read.
    reader.beginObject()
    var clientUniqueNumber: String? = null
    var longitude: String? = null
    var latitude: String? = null
    var appVersion: String? = null
    var industryVersion: String? = null
    var clientType: String? = null
    var systemType: Int? = null
    var systemVersion: String? = null
    var resolvingPower: String? = null
    var adResolvingPower: String? = null
    var horizontalVertical: Int? = null
    var interactiveType: Int? = null
    var playStartType: Int? = null
    var macAddress: String? = null
    var baiduPoi: String? = null
    var id_shopId: Long? = null
    var shopName: String? = null
    var shopIndustrys: String? = null
    var shopType: Int? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var shopAddress: String? = null
    var baiduLocation: BaiDuLocationEntity? = null
    // The loop runs until the object's closing brace, so keys may arrive in any order and any
    // subset may be absent until the checks below.
    while (reader.hasNext()) {
      // The next key is matched against options, giving its index, or -1 when no name matches.
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected at once with the reader's current path. This is
        // separate from a missing key, which is only detected after the loop. For example,
        // {"clientUniqueNumber":null} fails on this line.
        0 -> clientUniqueNumber = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'clientUniqueNumber' was null at ${reader.path}")
        1 -> longitude = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'longitude' was null at ${reader.path}")
        2 -> latitude = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'latitude' was null at ${reader.path}")
        3 -> appVersion = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'appVersion' was null at ${reader.path}")
        4 -> industryVersion = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'industryVersion' was null at ${reader.path}")
        5 -> clientType = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'clientType' was null at ${reader.path}")
        6 -> systemType = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'systemType' was null at ${reader.path}")
        7 -> systemVersion = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'systemVersion' was null at ${reader.path}")
        8 -> resolvingPower = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'resolvingPower' was null at ${reader.path}")
        9 -> adResolvingPower = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'adResolvingPower' was null at ${reader.path}")
        10 -> horizontalVertical = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'horizontalVertical' was null at ${reader.path}")
        11 -> interactiveType = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'interactiveType' was null at ${reader.path}")
        12 -> playStartType = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'playStartType' was null at ${reader.path}")
        13 -> macAddress = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'macAddress' was null at ${reader.path}")
        14 -> baiduPoi = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'baiduPoi' was null at ${reader.path}")
        // This is read through longAdapter rather than intAdapter, so shop ids beyond the Int
        // range are kept.
        15 -> id_shopId = longAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id_shopId' was null at ${reader.path}")
        16 -> shopName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'shopName' was null at ${reader.path}")
        17 -> shopIndustrys = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'shopIndustrys' was null at ${reader.path}")
        18 -> shopType = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'shopType' was null at ${reader.path}")
        19 -> province = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'province' was null at ${reader.path}")
        20 -> city = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'city' was null at ${reader.path}")
        21 -> district = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'district' was null at ${reader.path}")
        22 -> shopAddress = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'shopAddress' was null at ${reader.path}")
        // The delegate consumes the entire nested object, leaving the reader positioned at the
        // next key of this object.
        23 -> baiduLocation = baiDuLocationEntityAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'baiduLocation' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed. If only the name were skipped, the unknown value would be read
          // as if it were the next key.
          reader.skipValue()
        }
      }
    }
    // The closing brace is consumed before the checks below, so their messages report the path as
    // it stands after the object is closed.
    reader.endObject()
    // Every one of the 24 properties is required. Missing ones are checked in argument order and
    // the first absent one throws. For example, input lacking both city and district reports city.
    return AdvertDeviceEntity(
        clientUniqueNumber = clientUniqueNumber ?: throw JsonDataException(
            "Required property 'clientUniqueNumber' missing at ${reader.path}"),
        longitude = longitude ?: throw JsonDataException(
            "Required property 'longitude' missing at ${reader.path}"),
        latitude = latitude ?: throw JsonDataException(
            "Required property 'latitude' missing at ${reader.path}"),
        appVersion = appVersion ?: throw JsonDataException(
            "Required property 'appVersion' missing at ${reader.path}"),
        industryVersion = industryVersion ?: throw JsonDataException(
            "Required property 'industryVersion' missing at ${reader.path}"),
        clientType = clientType ?: throw JsonDataException(
            "Required property 'clientType' missing at ${reader.path}"),
        systemType = systemType ?: throw JsonDataException(
            "Required property 'systemType' missing at ${reader.path}"),
        systemVersion = systemVersion ?: throw JsonDataException(
            "Required property 'systemVersion' missing at ${reader.path}"),
        resolvingPower = resolvingPower ?: throw JsonDataException(
            "Required property 'resolvingPower' missing at ${reader.path}"),
        adResolvingPower = adResolvingPower ?: throw JsonDataException(
            "Required property 'adResolvingPower' missing at ${reader.path}"),
        horizontalVertical = horizontalVertical ?: throw JsonDataException(
            "Required property 'horizontalVertical' missing at ${reader.path}"),
        interactiveType = interactiveType ?: throw JsonDataException(
            "Required property 'interactiveType' missing at ${reader.path}"),
        playStartType = playStartType ?: throw JsonDataException(
            "Required property 'playStartType' missing at ${reader.path}"),
        macAddress = macAddress ?: throw JsonDataException(
            "Required property 'macAddress' missing at ${reader.path}"),
        baiduPoi = baiduPoi ?: throw JsonDataException(
            "Required property 'baiduPoi' missing at ${reader.path}"),
        id_shopId = id_shopId ?: throw JsonDataException(
            "Required property 'id_shopId' missing at ${reader.path}"),
        shopName = shopName ?: throw JsonDataException(
            "Required property 'shopName' missing at ${reader.path}"),
        shopIndustrys = shopIndustrys ?: throw JsonDataException(
            "Required property 'shopIndustrys' missing at ${reader.path}"),
        shopType = shopType ?: throw JsonDataException(
            "Required property 'shopType' missing at ${reader.path}"),
        province = province ?: throw JsonDataException(
            "Required property 'province' missing at ${reader.path}"),
        city = city ?: throw JsonDataException(
            "Required property 'city' missing at ${reader.path}"),
        district = district ?: throw JsonDataException(
            "Required property 'district' missing at ${reader.path}"),
        shopAddress = shopAddress ?: throw JsonDataException(
            "Required property 'shopAddress' missing at ${reader.path}"),
        baiduLocation = baiduLocation ?: throw JsonDataException(
            "Required property 'baiduLocation' missing at ${reader.path}")
    )
  }

  /**
   * No property of the entity is nullable, so each field is written directly without per-field
   * null handling.
   */
  override fun toJson(writer: JsonWriter, value: AdvertDeviceEntity?) {
    if (value == null) {
      // This adapter does not accept a null entity itself. Callers that need to write null must
      // use the nullSafe() wrapper, which handles it before reaching this method.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The key strings written here must match the names in options exactly, or the output could
    // not be read back by fromJson.
    writer.beginObject()
    writer.name("clientUniqueNumber")
    stringAdapter.toJson(writer, value.clientUniqueNumber)
    writer.name("longitude")
    stringAdapter.toJson(writer, value.longitude)
    writer.name("latitude")
    stringAdapter.toJson(writer, value.latitude)
    writer.name("appVersion")
    stringAdapter.toJson(writer, value.appVersion)
    writer.name("industryVersion")
    stringAdapter.toJson(writer, value.industryVersion)
    writer.name("clientType")
    stringAdapter.toJson(writer, value.clientType)
    writer.name("systemType")
    intAdapter.toJson(writer, value.systemType)
    writer.name("systemVersion")
    stringAdapter.toJson(writer, value.systemVersion)
    writer.name("resolvingPower")
    stringAdapter.toJson(writer, value.resolvingPower)
    writer.name("adResolvingPower")
    stringAdapter.toJson(writer, value.adResolvingPower)
    writer.name("horizontalVertical")
    intAdapter.toJson(writer, value.horizontalVertical)
    writer.name("interactiveType")
    intAdapter.toJson(writer, value.interactiveType)
    writer.name("playStartType")
    intAdapter.toJson(writer, value.playStartType)
    writer.name("macAddress")
    stringAdapter.toJson(writer, value.macAddress)
    writer.name("baiduPoi")
    stringAdapter.toJson(writer, value.baiduPoi)
    writer.name("id_shopId")
    longAdapter.toJson(writer, value.id_shopId)
    writer.name("shopName")
    stringAdapter.toJson(writer, value.shopName)
    writer.name("shopIndustrys")
    stringAdapter.toJson(writer, value.shopIndustrys)
    writer.name("shopType")
    intAdapter.toJson(writer, value.shopType)
    writer.name("province")
    stringAdapter.toJson(writer, value.province)
    writer.name("city")
    stringAdapter.toJson(writer, value.city)
    writer.name("district")
    stringAdapter.toJson(writer, value.district)
    writer.name("shopAddress")
    stringAdapter.toJson(writer, value.shopAddress)
    writer.name("baiduLocation")
    // The nested location object is written by its own adapter as a sub-object under this key.
    baiDuLocationEntityAdapter.toJson(writer, value.baiduLocation)
    writer.endObject()
  }

  /**
   * The label identifies this adapter when it is printed or appears in diagnostics.
   */
  override fun toString(): String = "GeneratedJsonAdapter(${"AdvertDeviceEntity"})"
}
