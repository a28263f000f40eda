/*
 * Maps JSON strings to Longs, unparsable text becoming 0, and writes Longs back as strings.
 */
package com.ixsalia.util.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class LongToStringAdapter {
    @FromJson
    fun fromJson(value: String): Long = value.toLongOrNull() ?: 0L

    @ToJson
    fun toJson(value: Long): String = value.toString()
}
