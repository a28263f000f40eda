/*
 * Converts UpgradeBusinessEntity to and from a flat JSON object of eight fields with Moshi.
 * Reading walks the object once, matches each key by its index in a fixed name table, holds values
 * in nullable locals, and builds the entity only after the object closes. Writing emits the same
 * eight keys in the same order. One String adapter and one Int adapter serve every field in both
 * directions. A null or absent field ends reading with a JsonDataException that names the field
 * and the reader path.
 */
package com.ixsalia.businessstatistics.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpgradeBusinessEntityJsonAdapter(moshi: Moshi) :
        JsonAdapter<UpgradeBusinessEntity>() {
    /**
     * selectName returns a name's position in this list, and the when branches in fromJson depend
     * on it: "appVersion" gives 2, for example. Reordering this list without the branches would
     * put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("account", "industryVersion",
            "appVersion", "upgradeVersion", "clientUniqueNumber", "clientType", "screenType",
            "actionType")

    /**
     * Shared by the five text fields: account, appVersion, upgradeVersion, clientUniqueNumber and
     * clientType.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "account")

    /**
     * Shared by the three numeric fields. Int always has a primitive class, so the !! cannot fail.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, kotlin.collections.emptySet(),
            "industryVersion")

    /**
     * Each branch overwrites its local, so a key that appears twice keeps its last value. A local
     * still null after the loop marks a key that never appeared.
     */
    override fun fromJson(reader: JsonReader): UpgradeBusinessEntity {
        var account: String? = null
        var industryVersion: Int? = null
        var appVersion: String? = null
        var upgradeVersion: String? = null
        var clientUniqueNumber: String? = null
        var clientType: String? = null
        var screenType: Int? = null
        var actionType: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here, while the object is still being read. An
                // absent key fails only when the entity is built below.
                0 -> account = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'account' was null at ${reader.path}")
                1 -> industryVersion = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'industryVersion' was null at ${reader.path}")
                2 -> appVersion = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'appVersion' was null at ${reader.path}")
                3 -> upgradeVersion = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'upgradeVersion' was null at ${reader.path}")
                4 -> clientUniqueNumber = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'clientUniqueNumber' was null at ${reader.path}")
                5 -> clientType = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'clientType' was null at ${reader.path}")
                6 -> screenType = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'screenType' was null at ${reader.path}")
                7 -> actionType = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'actionType' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped along with the name. Otherwise the unknown key's
                    // value would be read as the next name.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the required checks, so their error paths point past the
        // object.
        reader.endObject()
        // Fields are checked in argument order, so only the first missing one is reported. Input
        // holding only account fails on industryVersion.
        return UpgradeBusinessEntity(
                account = account ?: throw JsonDataException("Required property 'account' missing at ${reader.path}"),
                industryVersion = industryVersion ?: throw JsonDataException("Required property 'industryVersion' missing at ${reader.path}"),
                appVersion = appVersion ?: throw JsonDataException("Required property 'appVersion' missing at ${reader.path}"),
                upgradeVersion = upgradeVersion ?: throw JsonDataException("Required property 'upgradeVersion' missing at ${reader.path}"),
                clientUniqueNumber = clientUniqueNumber ?: throw JsonDataException("Required property 'clientUniqueNumber' missing at ${reader.path}"),
                clientType = clientType ?: throw JsonDataException("Required property 'clientType' missing at ${reader.path}"),
                screenType = screenType ?: throw JsonDataException("Required property 'screenType' missing at ${reader.path}"),
                actionType = actionType ?: throw JsonDataException("Required property 'actionType' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: UpgradeBusinessEntity?) {
        if (value == null) {
            // Callers that need to write null must wrap this adapter with nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eight keys are always written, in the same order as the name table, including fields
        // the reader would skip.
        writer.beginObject()
        writer.name("account")
        stringAdapter.toJson(writer, value.account)
        writer.name("industryVersion")
        intAdapter.toJson(writer, value.industryVersion)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("upgradeVersion")
        stringAdapter.toJson(writer, value.upgradeVersion)
        writer.name("clientUniqueNumber")
        stringAdapter.toJson(writer, value.clientUniqueNumber)
        writer.name("clientType")
        stringAdapter.toJson(writer, value.clientType)
        writer.name("screenType")
        intAdapter.toJson(writer, value.screenType)
        writer.name("actionType")
        intAdapter.toJson(writer, value.actionType)
        writer.endObject()
    }

    override fun toString(): String {
        return ("GeneratedJsonAdapter(UpgradeBusinessEntity)")
    }
}
