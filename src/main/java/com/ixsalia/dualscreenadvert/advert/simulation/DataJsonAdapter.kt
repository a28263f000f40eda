/*
 * Reads and writes Data as a JSON object with three keys. fromJson matches each name against a
 * fixed options table, delegates each value to a child adapter built once from the Moshi instance,
 * skips unknown keys, and throws JsonDataException when a value is null or a key is missing.
 * toJson writes the same three keys in a fixed order and rejects a null Data.
 */
package com.ixsalia.dualscreenadvert.advert.simulation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Data>() {

    /**
     * The position of each name here is the index that selectName returns, so the when branches 0,
     * 1 and 2 depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ad_tracking", "adslot_id",
        "materials")

    /**
     * The trailing name is the property label that Moshi uses in its error messages.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "ad_tracking")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "adslot_id")

    private val listOfMaterialAdapter: JsonAdapter<List<Material>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Material::class.java), emptySet(),
            "materials")

    /**
     * A repeated key overwrites the earlier value, because each branch simply reassigns its local
     * variable.
     */
    override fun fromJson(reader: JsonReader): Data {
        var ad_tracking: List<String>? = null
        var adslot_id: String? = null
        var materials: List<Material>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected at once with the path of the value, which
                // differs from a key that is simply absent.
                0 -> ad_tracking = listOfStringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'ad_tracking' was null at ${reader.path}")
                1 -> adslot_id = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'adslot_id' was null at ${reader.path}")
                2 -> materials = listOfMaterialAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'materials' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required keys are checked only after the whole object is consumed. For example,
        // {"adslot_id":"a","materials":[]} fails with a missing-property error for ad_tracking.
        reader.endObject()
        return Data(
            ad_tracking = ad_tracking ?: throw
                    JsonDataException("Required property 'ad_tracking' missing at ${reader.path}"),
            adslot_id = adslot_id ?: throw
                    JsonDataException("Required property 'adslot_id' missing at ${reader.path}"),
            materials = materials ?: throw
                    JsonDataException("Required property 'materials' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Data?) {
        // A null Data throws here; callers must wrap this adapter in nullSafe() to write a null
        // value.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ad_tracking")
        listOfStringAdapter.toJson(writer, value.ad_tracking)
        writer.name("adslot_id")
        stringAdapter.toJson(writer, value.adslot_id)
        writer.name("materials")
        listOfMaterialAdapter.toJson(writer, value.materials)
        writer.endObject()
    }

    /**
     * This fixed label appears when the adapter is printed or logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Data)"
}
