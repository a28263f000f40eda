/*
 * Converts SimulateAdvert to and from a two-key JSON object with Moshi. fromJson reads the keys in
 * any order and skips unknown ones. Only switch_simulate is required; simulateStrategy may be
 * absent or null.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SimulateAdvertJsonAdapter(moshi: Moshi) : JsonAdapter<SimulateAdvert>() {

    private val options = JsonReader.Options.of(
        "simulateStrategy",
        "switch_simulate"
    )

    /**
     * Types.newParameterizedType builds List<AdvertiserInfo> so Moshi can find an adapter for the
     * elements; the bare List class would lose the element type.
     */
    private val nullableListOfAdvertiserInfoAdapter = moshi.adapter<List<AdvertiserInfo>>(
        Types.newParameterizedType(
            List::class.java, AdvertiserInfo::class.java
        ),
        emptySet(),
        "simulateStrategy"
    )

    private val booleanAdapter = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType, emptySet(),
        "switch_simulate"
    )

    override fun fromJson(reader: JsonReader): SimulateAdvert {
        reader.beginObject()
        var simulateStrategy: List<AdvertiserInfo>? = null
        var switch_simulate: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There is no null check here, so a JSON null and a missing key both leave
                // simulateStrategy null. For example, {"switch_simulate":true} gives
                // SimulateAdvert(null, true).
                0 -> simulateStrategy = nullableListOfAdvertiserInfoAdapter.fromJson(reader)
                1 -> switch_simulate = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'switch_simulate' was null at ${reader.getPath()}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // switch_simulate has no default, so an object without it throws rather than being read as
        // false.
        return SimulateAdvert(
            simulateStrategy = simulateStrategy,
            switch_simulate = switch_simulate ?: throw JsonDataException("Required property 'switch_simulate' missing at ${reader.getPath()}")
        )
    }

    /**
     * A null value throws NullPointerException; otherwise both keys are written, the list first.
     */
    override fun toJson(writer: JsonWriter, value: SimulateAdvert?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("simulateStrategy")
        nullableListOfAdvertiserInfoAdapter.toJson(writer, value.simulateStrategy)
        writer.name("switch_simulate")
        booleanAdapter.toJson(writer, value.switch_simulate)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SimulateAdvert)"
}
