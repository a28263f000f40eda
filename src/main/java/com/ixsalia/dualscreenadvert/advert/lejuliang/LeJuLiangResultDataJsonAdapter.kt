/*
 * Reads and writes LeJuLiangResultData as a JSON object with snake_case keys, using Moshi adapters
 * for the field types. fromJson matches each key against options and decodes its value into a
 * local with the adapter for its type. It builds the object only after the whole JSON object has
 * been read, and all eight properties are required and must be non-null. Unknown keys are skipped,
 * and a key seen twice keeps its last value. toJson writes the same eight keys in a fixed order.
 */
package com.ixsalia.dualscreenadvert.advert.lejuliang

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Type
import java.util.ArrayList

class LeJuLiangResultDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<LeJuLiangResultData>() {
    /**
     * The key order here sets the index that selectName returns, so it must stay in step with the
     * branches in fromJson and with the keys written by toJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ad_creative_id",
        "ad_creative_type",
        "ad_plan_id",
        "click_id",
        "click_url",
        "creative_img",
        "impression_url",
        "landing_page"
    )
    /**
     * One Int adapter serves both integer fields, and stringAdapter serves the three string
     * fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(), "adCreativeId"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "adPlanId"
    )
    /**
     * Shared by click_url and impression_url, which are both decoded as an ArrayList of String.
     */
    private val arrayListOfStringAdapter: JsonAdapter<ArrayList<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                ArrayList::class.java,
                *arrayOf<Type>(String::class.java)
            ),
            emptySet(), "clickUrl"
        )
    private val creativeImgAdapter: JsonAdapter<CreativeImg> =
        moshi.adapter(CreativeImg::class.java, emptySet(), "creativeImg")

    /**
     * Each local stays null until its key is read, which is how a missing key is detected after
     * the loop.
     */
    override fun fromJson(reader: JsonReader): LeJuLiangResultData {
        var adCreativeId: Int? = null
        var adCreativeType: Int? = null
        var adPlanId: String? = null
        var clickId: String? = null
        var clickUrl: ArrayList<String>? = null
        var creativeImg: CreativeImg? = null
        var impressionUrl: ArrayList<String>? = null
        var landingPage: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for any key not in options. That key and its whole value, even a
            // nested object, are skipped so the reader stays aligned.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws here at once, with the reader's path in the message. The
                    // same check repeats for every field below.
                    adCreativeId = intAdapter.fromJson(reader)
                    if (adCreativeId == null) {
                        throw JsonDataException(
                            "Non-null value 'adCreativeId' was null at " + reader.path
                        )
                    }
                }
                1 -> {
                    adCreativeType = intAdapter.fromJson(reader)
                    if (adCreativeType == null) {
                        throw JsonDataException(
                            "Non-null value 'adCreativeType' was null at " + reader.path
                        )
                    }
                }
                2 -> {
                    adPlanId = stringAdapter.fromJson(reader)
                    if (adPlanId == null) {
                        throw JsonDataException(
                            "Non-null value 'adPlanId' was null at " + reader.path
                        )
                    }
                }
                3 -> {
                    clickId = stringAdapter.fromJson(reader)
                    if (clickId == null) {
                        throw JsonDataException(
                            "Non-null value 'clickId' was null at " + reader.path
                        )
                    }
                }
                4 -> {
                    clickUrl = arrayListOfStringAdapter.fromJson(reader)
                    if (clickUrl == null) {
                        throw JsonDataException(
                            "Non-null value 'clickUrl' was null at " + reader.path
                        )
                    }
                }
                5 -> {
                    creativeImg = creativeImgAdapter.fromJson(reader)
                    if (creativeImg == null) {
                        throw JsonDataException(
                            "Non-null value 'creativeImg' was null at " + reader.path
                        )
                    }
                }
                6 -> {
                    impressionUrl = arrayListOfStringAdapter.fromJson(reader)
                    if (impressionUrl == null) {
                        throw JsonDataException(
                            "Non-null value 'impressionUrl' was null at " + reader.path
                        )
                    }
                }
                7 -> {
                    landingPage = stringAdapter.fromJson(reader)
                    if (landingPage == null) {
                        throw JsonDataException(
                            "Non-null value 'landingPage' was null at " + reader.path
                        )
                    }
                }
            }
        }
        reader.endObject()
        // These checks run only after endObject and catch keys that never appeared. For example,
        // an object without landing_page throws 'Required property 'landingPage' missing'. When
        // several keys are absent, the first one in this order is the one reported.
        if (adCreativeId == null) {
            throw JsonDataException("Required property 'adCreativeId' missing at " + reader.path)
        }
        if (adCreativeType == null) {
            throw JsonDataException("Required property 'adCreativeType' missing at " + reader.path)
        }
        if (adPlanId == null) {
            throw JsonDataException("Required property 'adPlanId' missing at " + reader.path)
        }
        if (clickId == null) {
            throw JsonDataException("Required property 'clickId' missing at " + reader.path)
        }
        if (clickUrl == null) {
            throw JsonDataException("Required property 'clickUrl' missing at " + reader.path)
        }
        if (creativeImg == null) {
            throw JsonDataException("Required property 'creativeImg' missing at " + reader.path)
        }
        if (impressionUrl == null) {
            throw JsonDataException(
                "Required property 'impressionUrl' missing at " + reader.path
            )
        }
        if (landingPage == null) {
            throw JsonDataException("Required property 'landingPage' missing at " + reader.path)
        }
        return LeJuLiangResultData(
            adCreativeId.toInt(),
            adCreativeType.toInt(),
            adPlanId,
            clickId,
            clickUrl,
            creativeImg,
            impressionUrl,
            landingPage
        )
    }

    /**
     * Writes the keys in the same order as options, passing each value to the adapter that reads
     * it.
     */
    override fun toJson(
        writer: JsonWriter,
        value: LeJuLiangResultData?
    ) {
        // A null value is rejected, so callers that need null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ad_creative_id")
        intAdapter.toJson(writer, value.adCreativeId)
        writer.name("ad_creative_type")
        intAdapter.toJson(writer, value.adCreativeType)
        writer.name("ad_plan_id")
        stringAdapter.toJson(writer, value.adPlanId)
        writer.name("click_id")
        stringAdapter.toJson(writer, value.clickId)
        writer.name("click_url")
        arrayListOfStringAdapter.toJson(writer, value.clickUrl)
        writer.name("creative_img")
        creativeImgAdapter.toJson(writer, value.creativeImg)
        writer.name("impression_url")
        arrayListOfStringAdapter.toJson(writer, value.impressionUrl)
        writer.name("landing_page")
        stringAdapter.toJson(writer, value.landingPage)
        writer.endObject()
    }

    /**
     * A fixed label that identifies this adapter when it is printed.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(LeJuLiangResultData)"
    }
}
