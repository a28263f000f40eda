/*
 * Converts AdvertiserInfo objects to and from JSON objects with Moshi. The constructor gets one
 * delegate adapter per value type from the given Moshi, and both directions pass every field
 * through those delegates. Reading stores each recognised key in a local and skips unknown keys.
 * It then builds the object, and throws JsonDataException when any of the six required values is
 * absent or null. Writing emits all eleven keys in a fixed order and rejects a null top-level
 * value.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AdvertiserInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdvertiserInfo>() {

    /**
     * The order of these keys sets the indices that selectName returns in fromJson, from 0 for
     * platform_id to 10 for ad_show_type, so adding or reordering a name means renumbering the
     * when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "platform_id",
        "platform_name", "play_interval",
        "priority", "token", "channelId",
        "status", "slotId", "size", "requestUrl", "ad_show_type"
    )
    /**
     * Shared by platform_id, play_interval, priority and status. The field name passed here is
     * only a label, and Int::class.java asks Moshi for the primitive int adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "platform_id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "platform_name")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "slotId")
    private val nullableListOfRequestUrlAdapter: JsonAdapter<List<RequestUrl>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, RequestUrl::class.java), emptySet(),"requestUrl")
    /**
     * Uses the boxed Integer type so a JSON null for ad_show_type can be read as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "ad_show_type")

    override fun fromJson(reader: JsonReader): AdvertiserInfo {
        var platformId: Int? = null
        var platformName: String? = null
        var playInterval: Int? = null
        var priority: Int? = null
        var token: String? = null
        var channelId: String? = null
        var status: Int? = null
        var slotId: String? = null
        var size: String? = null
        var requestUrl: List<RequestUrl>? = null
        var ad_show_type: Int? = null
        // Records whether the ad_show_type key appeared at all, because a null local cannot tell
        // an explicit JSON null from a missing key, and the two cases are resolved differently
        // when the result is built.
        var ad_show_typeSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched name gives -1 and is skipped together with its value, so extra fields
            // in the input are ignored.
            when (reader.selectName(options)) {
                0 -> {
                    platformId = intAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'platform_id' was null at ${reader.path}"
                    )
                }
                1 -> platformName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'platform_name' was null at ${reader.path}"
                )
                2 -> playInterval = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'play_interval' was null at ${reader.path}"
                )
                3 -> priority = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'priority' was null at ${reader.path}"
                )
                4 -> token = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'token' was null at ${reader.path}"
                )
                5 -> channelId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'channelId' was null at ${reader.path}")
                // A status that is present must be non-null, even though the key may be missing
                // entirely.
                6 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'status' was null at ${reader.path}"
                )
                // slotId, size and requestUrl accept JSON null and stay null when their keys are
                // absent.
                7 -> slotId = nullableStringAdapter.fromJson(reader)
                8 -> size = nullableStringAdapter.fromJson(reader)
                9 -> requestUrl = nullableListOfRequestUrlAdapter.fromJson(reader)
                10 -> {
                    ad_show_type = nullableIntAdapter.fromJson(reader)
                    ad_show_typeSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // status and ad_show_type are not passed here, so the constructor's defaults apply to
        // them. Because endObject has already run, reader.path in these errors points at the
        // enclosing object.
        var result = AdvertiserInfo(
            platform_id = platformId ?: throw JsonDataException("Required property 'platform_id' missing at ${reader.path}"),
            platform_name = platformName ?: throw JsonDataException(
                "Required property 'platform_name' missing at ${reader.path}"
            ),
            play_interval = playInterval ?: throw JsonDataException(
                "Required property 'play_interval' missing at ${reader.path}"
            ),
            priority = priority ?: throw JsonDataException("Required property 'priority' missing at ${reader.path}"),
            token = token ?: throw JsonDataException("Required property 'token' missing at ${reader.path}"),
            channelId = channelId ?: throw JsonDataException("Required property 'channelId' missing at ${reader.path}"),
            slotId = slotId,
            size = size,
            requestUrl = requestUrl
        )
        // Overlays the two defaulted fields. status replaces the default only when it was read,
        // while ad_show_type replaces it whenever its key appeared, so {"ad_show_type": null}
        // gives null but a missing key keeps the default.
        result = result.copy(
            status = status ?: result.status,
            ad_show_type = if (ad_show_typeSet) ad_show_type else result.ad_show_type
        )
        return result
    }

    /**
     * Writes every property in the same key order as options. A null argument throws, so callers
     * that need null output must use nullSafe().
     */
    override fun toJson(writer: JsonWriter, advertiserInfo: AdvertiserInfo?) {
        if (advertiserInfo == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("platform_id")
        intAdapter.toJson(writer, advertiserInfo.platform_id)

        writer.name("platform_name")
        stringAdapter.toJson(writer, advertiserInfo.platform_name)

        writer.name("play_interval")
        intAdapter.toJson(writer, advertiserInfo.play_interval)

        writer.name("priority")
        intAdapter.toJson(writer, advertiserInfo.priority)

        writer.name("token")
        stringAdapter.toJson(writer, advertiserInfo.token)

        writer.name("channelId")
        stringAdapter.toJson(writer, advertiserInfo.channelId)

        writer.name("status")
        intAdapter.toJson(writer, advertiserInfo.status)

        writer.name("slotId")
        nullableStringAdapter.toJson(writer, advertiserInfo.slotId)

        writer.name("size")
        nullableStringAdapter.toJson(writer, advertiserInfo.size)

        writer.name("requestUrl")
        nullableListOfRequestUrlAdapter.toJson(writer, advertiserInfo.requestUrl)

        writer.name("ad_show_type")
        nullableIntAdapter.toJson(writer, advertiserInfo.ad_show_type)

        writer.endObject()
    }

    /**
     * Builds the label GeneratedJsonAdapter(AdvertiserInfo); 43 is only the builder's starting
     * capacity.
     */
    override fun toString(): String = buildString(43) {
        this.append("GeneratedJsonAdapter(").append("AdvertiserInfo")
        this.append(')')
    }
}
