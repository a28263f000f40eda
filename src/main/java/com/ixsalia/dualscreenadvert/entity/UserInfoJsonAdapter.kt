/*
 * Converts UserInfo to and from JSON with Moshi. fromJson walks the object's keys, matches each
 * against a fixed list of names, and stores the values in nullable locals. It then builds
 * UserInfo, where six fields are required and two may be null. toJson writes all eight keys in a
 * fixed order, using one adapter per value kind.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UserInfo>() {
    /**
     * The position of each name is the index selectName returns, from 0 for "address" to 7 for
     * "user_register_unpass_message", so reordering this list means renumbering the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("address",
            "area",
            "city",
            "mobile",
            "province",
            "user_register_status",
            "user_register_status_desc",
            "user_register_unpass_message")

    /**
     * This adapter is shared by address and mobile, and both reject a JSON null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "address")

    /**
     * The primitive int adapter is shared by area, city, province and user_register_status.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "area")

    /**
     * This uses the same String type as stringAdapter, but its results are kept unchecked, so a
     * JSON null stays null for the two optional fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "user_register_status_desc")

    override fun toString(): String = "GeneratedJsonAdapter(UserInfo)"

    override fun fromJson(reader: JsonReader): UserInfo {
        reader.beginObject()
        var address: String? = null
        var area: Int? = null
        var city: Int? = null
        var mobile: String? = null
        var province: Int? = null
        var user_register_status: Int? = null
        var user_register_status_desc: String? = null
        var user_register_unpass_message: String? = null

        // If a key appears twice, the later value overwrites the earlier one; for example, two
        // "area" entries of 3 and 5 leave area as 5.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws at once, so {"address":null}
                // fails here rather than at construction.
                0 -> address = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'address' was null at ${reader.path}")
                1 -> area = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'area' was null at ${reader.path}")
                2 -> city = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'city' was null at ${reader.path}")
                3 -> mobile = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'mobile' was null at ${reader.path}")
                4 -> province = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'province' was null at ${reader.path}")
                5 -> user_register_status = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'user_register_status' was null at ${reader.path}")
                // Here a JSON null is accepted and stored as is.
                6 -> user_register_status_desc = nullableStringAdapter.fromJson(reader)
                7 -> user_register_unpass_message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue must follow skipName so that the unknown key's whole value,
                    // including any nested object or array, is consumed before the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key that never appeared leaves its local null, so a missing required field throws
        // here, while the two optional fields simply stay null.
        return UserInfo(
                address = address ?: throw JsonDataException(
                        "Required property 'address' missing at ${reader.path}"),
                area = area ?: throw JsonDataException(
                        "Required property 'area' missing at ${reader.path}"),
                city = city ?: throw JsonDataException(
                        "Required property 'city' missing at ${reader.path}"),
                mobile = mobile ?: throw JsonDataException(
                        "Required property 'mobile' missing at ${reader.path}"),
                province = province ?: throw JsonDataException(
                        "Required property 'province' missing at ${reader.path}"),
                user_register_status = user_register_status ?: throw JsonDataException(
                        "Required property 'user_register_status' missing at ${reader.path}"),
                user_register_status_desc = user_register_status_desc,
                user_register_unpass_message = user_register_unpass_message
        )
    }

    /**
     * A null UserInfo throws instead of writing JSON null; nullable callers must wrap this adapter
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: UserInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("area")
        intAdapter.toJson(writer, value.area)
        writer.name("city")
        intAdapter.toJson(writer, value.city)
        writer.name("mobile")
        stringAdapter.toJson(writer, value.mobile)
        writer.name("province")
        intAdapter.toJson(writer, value.province)
        writer.name("user_register_status")
        intAdapter.toJson(writer, value.user_register_status)
        writer.name("user_register_status_desc")
        nullableStringAdapter.toJson(writer, value.user_register_status_desc)
        writer.name("user_register_unpass_message")
        nullableStringAdapter.toJson(writer, value.user_register_unpass_message)
        writer.endObject()
    }
}
