/*
 * Pretty-prints a JSON string in one pass without parsing it. formatJson tracks whether it is
 * inside a quoted string and how deeply it is nested, and appendIndent writes one tab per depth
 * level after each inserted newline. Whitespace already in the input is copied unchanged, and the
 * input is not validated.
 */
package com.ixsalia.track.util

import java.text.SimpleDateFormat
import java.util.Locale

object JsonFormatter {

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)

    /**
     * json格式化
     */
    fun formatJson(json: String?): String {
        try {
            // Null or empty input returns an empty string, and so does any exception, through the
            // catch below.
            if (null == json || json=="") {
                return ""
            }
            val result = StringBuilder()
            var previous = 0.toChar()
            var inQuotationMarks = false
            var number = 0
            var i = 0
            val length = json.length
            // Example: {"a":[1,2]} becomes "{", newline, one tab, "\"a\":[", newline, two tabs,
            // "1,", newline, two tabs, "2", newline, one tab, "]", newline, "}". Brackets and
            // commas inside quotes are copied without breaks.
            while (i < length) {
                val current = json[i]
                when {
                    current == '"' -> {
                        // A quote preceded by a backslash is escaped and does not open or close a
                        // string.
                        if (previous != '\\') {
                            inQuotationMarks = !inQuotationMarks
                        }
                        result.append(current)
                    }
                    current == ',' -> {
                        result.append(current)
                        if (previous != '\\' && !inQuotationMarks) {
                            result.append('\n')
                            //一个\t代表一个缩进量
                            appendIndent(result, number)
                        }
                    }
                    current == '[' || current == '{' -> {
                        result.append(current)
                        if (!inQuotationMarks) {
                            result.append('\n')
                            //number自增1，同时打印number个\t
                            appendIndent(result, ++number)
                        }
                    }
                    // Closing brackets are outdented before they are written, so they line up with
                    // the line that opened them. On unbalanced input, number can go negative, and
                    // appendIndent then writes no tabs.
                    current == ']' || current == '}' -> {
                        if (!inQuotationMarks) {
                            result.append('\n')
                            //number自减1，同时打印number个\t
                            appendIndent(result, --number)
                        }
                        result.append(current)
                    }
                    else -> {
                        result.append(current)
                    }
                }
                // A backslash that is itself escaped does not escape the next character.
                previous = if (previous == '\\' && current == '\\') 0.toChar() else current
                i++
            }
            return result.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 添加缩进
     */
    private fun appendIndent(result: StringBuilder, indent: Int) {
        try {
            for (i in 0 until indent) {
                result.append('\t')
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
