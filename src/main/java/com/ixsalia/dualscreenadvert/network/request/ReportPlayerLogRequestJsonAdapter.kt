/*
 * Converts ReportPlayerLogRequest to and from a JSON object with one required key, playLogs. Its
 * array goes element by element through the PlayLog adapter that the same Moshi instance supplies.
 * fromJson and toJson share a single list adapter, built once in the constructor.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.ixsalia.dualscreenadvert.room.entity.PlayLog
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ReportPlayerLogRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<ReportPlayerLogRequest>() {
    private val options = JsonReader.Options.of("playLogs")

    /**
     * MutableList::class.java is java.util.List at runtime, so this resolves Moshi's standard list
     * adapter. The field name is only a label in Moshi's lookup error messages.
     */
    private val listOfPlayLogAdapter = moshi.adapter<List<PlayLog>>(
        Types.newParameterizedType(MutableList::class.java, PlayLog::class.java),
        setOf(), "playLogs"
    )

    override fun fromJson(reader: JsonReader): ReportPlayerLogRequest {
        var playLogs: List<PlayLog>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated playLogs key overwrites the earlier list. An explicit null fails
                // here, while an empty array gives an empty list and passes.
                0 -> playLogs = listOfPlayLogAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'playLogs' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReportPlayerLogRequest(playLogs ?: throw JsonDataException("Required property 'playLogs' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, request: ReportPlayerLogRequest?) {
        if (request == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("playLogs")
        listOfPlayLogAdapter.toJson(writer, request.playLogs)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ReportPlayerLogRequest)"
}
