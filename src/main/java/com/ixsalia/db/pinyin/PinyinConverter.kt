/*
 * Turns a string into phone-keypad search keys covering every combination of readings for Chinese
 * characters that have more than one. toPinyinPair asks pinyin4j for each character's toneless
 * readings and builds two lists joined by '&': one of full pinyin and one of initials.
 * toPinyinResult maps each letter in those lists to its keypad digit with toNumberKey. The digit
 * buffers are shared object state, which is why toPinyinResult is synchronized.
 */
package com.ixsalia.db.pinyin

import android.util.Pair
import com.ixsalia.db.util.TrackLogger
import com.ixsalia.util.StringUtils2
import java.util.HashSet
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

object PinyinConverter {

    /**
     * Lowercase, no tones, ü written as 'v', so every reading is plain ASCII letters that
     * toNumberKey can map.
     */
    val defaultFormat: HanyuPinyinOutputFormat by lazy {
        HanyuPinyinOutputFormat()
                .also {
                    it.caseType = HanyuPinyinCaseType.LOWERCASE
                    it.toneType = HanyuPinyinToneType.WITHOUT_TONE
                    it.vCharType = HanyuPinyinVCharType.WITH_V
                }
    }

    /**
     * Scratch buffers shared by every toPinyinResult call, cleared at its start and only touched
     * under its lock.
     */
    val numberOfJianpin: StringBuilder by lazy { StringBuilder() }

    val numberOfQuanpin: StringBuilder by lazy { StringBuilder() }

    @Synchronized
    fun toPinyinResult(s: String?): PinyinResult {
        try {
            if (StringUtils2.isBlank(s)) {
                return PinyinResult("", "", "")
            }
            val toPinyin = toPinyinPair(s!!)
            // A blank list, e.g. when no character has any reading, gives an all-empty result.
            if (StringUtils2.isBlank(toPinyin.first)) {
                return PinyinResult("", "", "")
            }
            if (StringUtils2.isBlank(toPinyin.second)) {
                return PinyinResult("", "", "")
            }
            val pingyin: String = toPinyin.first
            val jianpin: String = toPinyin.second

            numberOfJianpin.setLength(0)
            numberOfQuanpin.setLength(0)
            for (i in pingyin.indices) {
                // '&' and non-letters pass through unchanged, so the digit strings keep the same
                // variant boundaries as the letter lists.
                numberOfQuanpin.append(pingyin[i].toNumberKey())
            }
            for (i in jianpin.indices) {
                numberOfJianpin.append(jianpin[i].toNumberKey())
            }
            // Initials are lowercased because appendUppercaseMatches uppercases earlier ones; the
            // full pinyin is returned only as digits.
            return PinyinResult(
                    jianpin.lowercase(),
                    numberOfJianpin.toString(),
                    numberOfQuanpin.toString()
            )
        } catch (ex: Exception) {
            // Any failure is reported and becomes empty keys, so callers get no exception.
            ex.printStackTrace()
            TrackLogger.instance.reportError(ex)
            return PinyinResult(
                    letterOfJianpin = "",
                    numberOfJianpin = "",
                    numberOfQuanpin = ""
            )
        }
    }

    /**
     * Returns (full pinyin, initials). Characters at or below code 128 are appended once at the
     * end of each buffer, after whatever variants are already there; characters with a null
     * reading array are dropped.
     */
    fun toPinyinPair(chinese: String): Pair<String, String> {
        var pinyinStr = StringBuffer()
        var pinyinFirstStr = StringBuffer()
        for (curchar in chinese.toCharArray()) {
            if (curchar > 128.toChar()) {
                try {
                    val temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat)
                    if (temp != null) {
                        // Nothing before this character: seed one variant per reading, e.g.
                        // readings [x, y] give "x&y".
                        if (pinyinStr.isEmpty()) {
                            for (i in 0 until temp.size) {
                                pinyinStr.append(temp[i])
                                pinyinFirstStr.append(temp[i][0])
                                if (i != temp.size - 1) {
                                    pinyinStr.append("&")
                                    pinyinFirstStr.append("&")
                                }
                            }
                        } else {
                            // Each later character multiplies the variants, so n characters with k
                            // readings each give k^n.
                            pinyinStr = appendPinyinVariants(temp, pinyinStr, "&")
                            pinyinFirstStr = appendUppercaseMatches(temp, pinyinFirstStr, "&")
                        }
                    }
                } catch (e: net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination) {
                    e.printStackTrace()
                }
            } else {
                pinyinStr.append(curchar)
                pinyinFirstStr.append(curchar)
            }
        }
        return Pair.create(pinyinStr.toString(), pinyinFirstStr.toString())
    }

    /**
     * Cartesian product of existing variants and readings: "ab&cd" with [x, y] gives
     * "abx&aby&cdx&cdy"; with [x] alone it gives "abx&cdx".
     */
    private fun appendPinyinVariants(temp: Array<String>, tempPingying: StringBuffer, splitChar: String): StringBuffer {
        val strs1 = tempPingying.toString().split(splitChar.toRegex())
        val result = if (temp.size == 1) {
            strs1.indices.fold(StringBuffer()) { acc, i ->
                acc.append(strs1[i])
                acc.append(temp[0])
                if (i != strs1.size - 1) {
                    acc.append(splitChar)
                }
                acc
            }
        } else {
            strs1.indices.fold(StringBuffer()) { acc, i ->
                temp.indices.forEach { j ->
                    acc.append(strs1[i])
                    acc.append(temp[j])
                    if (j != temp.size - 1) {
                        acc.append(splitChar)
                    }
                }
                if (i != strs1.size - 1) {
                    acc.append(splitChar)
                }
                acc
            }
        }
        return result
    }

    private fun appendUppercaseMatches(temp: Array<String>, tempJianpin: StringBuffer, splitChar: String): StringBuffer {
        // Earlier initials are uppercased and deduplicated through a HashSet, so variant order
        // follows set iteration; the new lowercase initials are not deduplicated.
        val strs1 = tempJianpin.toString().uppercase().split(splitChar.toRegex())
        val tempSb = StringBuffer()
        val tempSet = HashSet(strs1).toTypedArray()
        for (i in 0 until tempSet.size) {
            for (j in 0 until temp.size) {
                tempSb.append(tempSet[i])
                tempSb.append(temp[j][0])
                if (j != temp.size - 1) {
                    tempSb.append(splitChar)
                }
            }
            if (i != tempSet.size - 1) {
                tempSb.append(splitChar)
            }
        }
        return tempSb
    }

    /**
     * 提供查询关键字转换
     * - 大小写字符都转换为数字按键，例如：
     * - 字符`'a'`与`'A'`都将转换成等效的数字目标'2'
     * - 字符`'h'`与`'H'`都将转换成等效的数字目标'4'
     * - 数字’0-9‘将会维持原样展现，例如：
     * - 数字`'1'` 将会转换成数字目标`'1'`
     */
    private fun Char.toNumberKey(): Char {
        @Suppress("NAME_SHADOWING")
        val c = this
        val key = if (c in 'a'..'z') c - 0x20 else c // 小写字母转换成大写

        return if (key in 'A'..'Z') {
            // 查询的字符是字母
            // 按手机键盘分组：ABC→2 … PQRS→7，TUV→8，WXYZ→9
            val temp: Int = when {
                // Shifts letters after R and Y down so that each key's group spans three indices:
                // 'S' is 18−1=17, 17/3=5, giving '7'; 'Z' is 25−2=23, giving '9'.
                key > 'Y' -> key.toInt() - 65 - 2
                key > 'R' -> key.toInt() - 65 - 1
                else -> key.toInt() - 65
            }
            (50 + temp / 3).toChar()
        } else {
            // Returns the original character, so digits keep their value.
            c
        }
    }

    /**
     * All three fields are empty for blank input, no readings, or a failure.
     */
    class PinyinResult(
            /** 首字母信息 */
            val letterOfJianpin: String,
            /** 首字母数字信息 */
            val numberOfJianpin: String,
            /** 全拼数字信息 */
            val numberOfQuanpin: String
    )
}
