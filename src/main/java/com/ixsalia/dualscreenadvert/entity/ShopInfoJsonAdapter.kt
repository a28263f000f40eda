/*
 * Reads and writes ShopInfo as a JSON object with eight keys, using Moshi's streaming JsonReader
 * and JsonWriter. fromJson walks the keys once and keeps each value in a nullable local. It builds
 * ShopInfo only after the object closes, so a missing or null field throws JsonDataException
 * instead of giving a partial object. toJson writes the same eight keys. The three value adapters
 * are looked up from Moshi once, in the constructor, and reused on every call.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ShopInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ShopInfo>() {

    /**
     * selectName returns a key's position in this list, so this order must match the when branches
     * in fromJson. For example, "city" yields 5 and fills the city local; a key not in the list
     * yields -1.
     */
    private val options = JsonReader.Options.of(
        "_id",
        "shopName",
        "shopType",
        "shopIndustrys",
        "province",
        "city",
        "district",
        "shopAddress"
    )

    /**
     * Primitive long adapter for _id; the trailing name only labels the property in Moshi's lookup
     * errors.
     */
    private val longAdapter = moshi.adapter<Long>(
        Long::class.javaPrimitiveType, emptySet(),
        "_id"
    )

    /**
     * This one String adapter serves all seven text fields, even though it is labelled with
     * shopName.
     */
    private val stringAdapter = moshi.adapter<String>(
        String::class.java, emptySet(),
        "shopName"
    )

    private val intAdapter = moshi.adapter<Int>(
        Int::class.javaPrimitiveType, emptySet(),
        "shopType"
    )

    /**
     * Key order in the input does not matter, and a repeated key overwrites the earlier value in
     * its local.
     */
    override fun fromJson(reader: JsonReader): ShopInfo {
        reader.beginObject()
        var _id: Long? = null
        var shopName: String? = null
        var shopType: Int? = null
        var shopIndustrys: String? = null
        var province: String? = null
        var city: String? = null
        var district: String? = null
        var shopAddress: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here or in any branch below ends parsing with JsonDataException,
                // whose message carries the reader's path.
                0 -> _id = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value '_id' was null at ${reader.getPath()}")
                1 -> shopName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shopName' was null at ${reader.getPath()}")
                2 -> shopType = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shopType' was null at ${reader.getPath()}")
                3 -> shopIndustrys = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shopIndustrys' was null at ${reader.getPath()}")
                4 -> province = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'province' was null at ${reader.getPath()}")
                5 -> city = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'city' was null at ${reader.getPath()}")
                6 -> district = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'district' was null at ${reader.getPath()}")
                7 -> shopAddress = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shopAddress' was null at ${reader.getPath()}")
                -1 -> {
                    // Unknown keys are consumed, name then value, so extra fields are ignored
                    // rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws here. For example, an object
        // lacking district fails even when the other seven fields are valid.
        return ShopInfo(
            _id = _id ?: throw JsonDataException("Required property '_id' missing at ${reader.getPath()}"),
            shopName = shopName ?: throw JsonDataException("Required property 'shopName' missing at ${reader.getPath()}"),
            shopType = shopType ?: throw JsonDataException("Required property 'shopType' missing at ${reader.getPath()}"),
            shopIndustrys = shopIndustrys ?: throw JsonDataException("Required property 'shopIndustrys' missing at ${reader.getPath()}"),
            province = province ?: throw JsonDataException("Required property 'province' missing at ${reader.getPath()}"),
            city = city ?: throw JsonDataException("Required property 'city' missing at ${reader.getPath()}"),
            district = district ?: throw JsonDataException("Required property 'district' missing at ${reader.getPath()}"),
            shopAddress = shopAddress ?: throw JsonDataException("Required property 'shopAddress' missing at ${reader.getPath()}")
        )
    }

    /**
     * A null value fails fast instead of being written as JSON null; callers that need null go
     * through a nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value: ShopInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, in the same order as the options list.
        writer.beginObject()
        writer.name("_id")
        longAdapter.toJson(writer, value._id)
        writer.name("shopName")
        stringAdapter.toJson(writer, value.shopName)
        writer.name("shopType")
        intAdapter.toJson(writer, value.shopType)
        writer.name("shopIndustrys")
        stringAdapter.toJson(writer, value.shopIndustrys)
        writer.name("province")
        stringAdapter.toJson(writer, value.province)
        writer.name("city")
        stringAdapter.toJson(writer, value.city)
        writer.name("district")
        stringAdapter.toJson(writer, value.district)
        writer.name("shopAddress")
        stringAdapter.toJson(writer, value.shopAddress)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ShopInfo)"
}
