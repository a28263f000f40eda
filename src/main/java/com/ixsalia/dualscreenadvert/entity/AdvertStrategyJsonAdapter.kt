/*
 * Converts AdvertStrategy to and from JSON by hand. The constructor takes one delegate adapter per
 * field type from the given Moshi instance. fromJson matches each key against a fixed options
 * table, gathers the values into nullable locals, and builds the object only after checking that
 * every required field was seen. toJson writes all eight keys in declaration order. A null or
 * absent value for any field except config raises JsonDataException, and unknown keys are skipped.
 */
package com.ixsalia.dualscreenadvert.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AdvertStrategyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdvertStrategy>() {
    /**
     * The position of each name here, 0 to 7, is the branch number in fromJson's when. Reordering
     * this list without renumbering those branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ad_position_id",
        "is_register",
        "ad_switch",
        "play_logs_number",
        "play_strategy",
        "time",
        "config",
        "simulate"
    )
    /**
     * One Int adapter serves both ad_position_id and play_logs_number. The last argument only
     * names the property for Moshi's error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),"ad_position_id")
    /**
     * Shared by is_register and ad_switch.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),"is_register")
    /**
     * Built as a parameterized type so that Moshi resolves List<AdvertiserInfo> with its element
     * type, not a raw List.
     */
    private val listOfAdvertiserInfoAdapter: JsonAdapter<List<AdvertiserInfo>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AdvertiserInfo::class.java),
            emptySet(),"play_strategy" )
    private val stringAdapter: JsonAdapter<String> =moshi.adapter(String::class.java,
        emptySet(),"time")
    /**
     * Typed nullable because config is the only property whose value may be null.
     */
    private val nullableConfigAdapter: JsonAdapter<Config?> = moshi.adapter(Config::class.java, emptySet(),"config")
    private val simulateAdvertAdapter: JsonAdapter<SimulateAdvert> =
        moshi.adapter(SimulateAdvert::class.java, emptySet(),"simulate")

    override fun fromJson(reader: JsonReader): AdvertStrategy {
        // Every local starts as null so that, after the loop, a key that never appeared can be
        // told apart from one that was read.
        var adPositionId: Int? = null
        var isRegister: Boolean? = null
        var adSwitch: Boolean? = null
        var playLogsNumber: Int? = null
        var playStrategy: List<AdvertiserInfo>? = null
        var time: String? = null
        var config :Config? = null
        var simulate :SimulateAdvert? = null
        reader.beginObject()
        // If a key repeats, the later value wins, because each branch simply reassigns its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { // Unknown name, skip it.
                    // Both the name and its value must be consumed, otherwise the next selectName
                    // would read the value as if it were a name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here at once, while a key that is missing fails
                    // later at construction. For example, {"ad_position_id":null} stops at this
                    // line.
                    adPositionId = intAdapter.fromJson(reader) ?: throw  JsonDataException("Non-null value 'ad_position_id' was null at ${reader.path}")
                }
                1 -> {
                    isRegister = booleanAdapter.fromJson(reader) ?: throw  JsonDataException("Non-null value 'is_register' was null at ${reader.path}")
                }
                2 -> {
                    adSwitch = booleanAdapter.fromJson(reader) ?: throw  JsonDataException("Non-null value 'ad_switch' was null at ${reader.path}")
                }
                3 -> {
                    playLogsNumber = intAdapter.fromJson(reader) ?: throw  JsonDataException("Non-null value 'play_logs_number' was null at ${reader.path}")
                }
                4 -> {
                    playStrategy = listOfAdvertiserInfoAdapter.fromJson(reader) ?: throw  JsonDataException("Non-null value 'play_strategy' was null at ${reader.path}")
                }
                5 -> {
                    time = stringAdapter.fromJson(reader) ?: throw  JsonDataException("Non-null value 'time' was null at ${reader.path}")
                }
                6 -> {
                    // No null check here, so an explicit null and an absent key both leave config
                    // as null.
                    config = nullableConfigAdapter.fromJson(reader)
                }
                7 -> {
                    simulate = simulateAdvertAdapter.fromJson(reader) ?: throw  JsonDataException("Non-null value 'simulate' was null at ${reader.path}")
                }
            }
        }
        reader.endObject()
        // Arguments are positional and must follow AdvertStrategy's constructor order. Any
        // required local still null throws, with reader.path pointing at the finished object.
        return AdvertStrategy(
            adPositionId ?: throw  JsonDataException("Required property 'ad_position_id' missing at ${reader.path}"),
           isRegister ?: throw  JsonDataException("Required property 'is_register' missing at ${reader.path}"),
            adSwitch ?: throw  JsonDataException("Required property 'ad_switch' missing at ${reader.path}"),
            playLogsNumber ?: throw  JsonDataException("Required property 'play_logs_number' missing at ${reader.path}"),
            playStrategy
                            ?: throw  JsonDataException("Required property 'play_strategy' missing at ${reader.path}"),
            time
                ?: throw  JsonDataException("Required property 'time' missing at ${reader.path}"),
            config,
            simulate
                                ?: throw  JsonDataException("Required property 'simulate' missing at ${reader.path}")
        )
    }

    /**
     * The writer emits keys in a fixed order regardless of input order. A null value is rejected
     * before anything is written.
     */
    override fun toJson(writer: JsonWriter, value: AdvertStrategy?) {
        writer.apply {
            if(value==null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
            beginObject()
            name("ad_position_id")
            intAdapter.toJson(writer, value.ad_position_id)
            name("is_register")
            booleanAdapter.toJson(writer, value.is_register)
            name("ad_switch")
            booleanAdapter.toJson(writer, value.ad_switch)
            name("play_logs_number")
            intAdapter.toJson(writer, value.play_logs_number)
            name("play_strategy")
            listOfAdvertiserInfoAdapter.toJson(writer, value.play_strategy)
            name("time")
            stringAdapter.toJson(writer, value.time)
            name("config")
            nullableConfigAdapter.toJson(writer, value.config)
            name("simulate")
            simulateAdvertAdapter.toJson(writer, value.simulate)
            endObject()
        }
    }

    /**
     * Names the adapter in Moshi's debug and error output.
     */
    override fun toString(): String =
        "GeneratedJsonAdapter(AdvertStrategy)"
}
