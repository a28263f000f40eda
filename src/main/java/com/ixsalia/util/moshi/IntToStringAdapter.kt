/*
 * Maps JSON strings to Ints, unparsable text such as "1.5" becoming 0, and back.
 */
package com.ixsalia.util.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class IntToStringAdapter {
    @FromJson
    fun fromJson(value: String): Int = value.toIntOrNull() ?: 0

    @ToJson
    fun toJson(value: Int): String = value.toString()
}
