package com.ixsalia.util.helpers

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import com.ixsalia.util.text.ArgumentChecks
import com.ixsalia.util.text.DelimitedBuilder
import java.math.BigDecimal

object StringUtils {
    @JvmField
    val instance = this

    /** Text as a number, the digits read loosely ("x2" gives 2), 0 when it has none (the meal set picker's cell count). */
    object DoubleParser {
        @JvmStatic
        fun parseDouble(text: String?): Double = NumberParser.parseLooseDouble(text)
    }


	/**
	 * Sets foreground color and text size on the first occurrence of a substring in a string.
	 *
	 * @param tipRed string to set span on
	 * @param subString string to look for and set span on
	 * @param size text size in dip of the new span
	 * @param color text color of the new span
	 * @return SpannableString with the new spans set
	 */
	@JvmStatic
	fun highlight(tipRed: String, subString: String, size: Int, color: Int): SpannableString {
		val start = tipRed.indexOf(subString)
		val ssb = SpannableString(tipRed)
		if (start < 0) {
			return ssb
		}
		// EXCLUSIVE_INCLUSIVE lets text inserted right after the match take the color, while the
		// size span below does not grow.
		ssb.setSpan(ForegroundColorSpan(color), start, start + subString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
		// The true flag makes size a dip value rather than pixels.
		ssb.setSpan(AbsoluteSizeSpan(size, true), start, start + subString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		return ssb
	}

	/**
	 * Cuts text longer than max_len and appends "...". Otherwise texts of 7 or more characters
	 * are split into dash-separated groups of four.
	 */
	@JvmStatic
	fun abbreviate(text: String, max_len: Int): String {
		// Example with max_len 5: "123456789" becomes "12345...".
		if (text.length > max_len) {
			return StringBuffer().append(text.substring(0, max_len)).append("...").toString()
		} else if (text.length >= 7) {
			var tmp = text
			val buffer = StringBuffer()
			// Groups of four with the tail appended once it drops to four or fewer: "ABCDEFGHIJ"
			// becomes "ABCD-EFGH-IJ" and "ABCDEFGH" becomes "ABCD-EFGH".
			while (tmp.length - 4 > 0) {
				buffer.append(tmp.substring(0, 4))
				buffer.append("-")
				tmp = tmp.substring(4, tmp.length)
				if (tmp.length <= 4) {
					buffer.append(tmp)
				}
			}
			return buffer.toString()
		} else {
			return text
		}
	}

	@JvmStatic
	fun isNotBlank(text: String?): Boolean = !isBlank(text)

	/**
	 * 将其他类型的字段转换成 Boolean 类型
	 */
	@JvmStatic
	fun toBoolean(s: String?): Boolean {
		// Only "true", in any letter case, yields true; null, empty and any other text give false.
		try {
			if (s != null && s.isNotEmpty()) {
				return java.lang.Boolean.parseBoolean(s)
			}
		} catch (e: NumberFormatException) {
			e.printStackTrace()
		}
		return false
	}

	/**
	 * 将其他类型的字段转换成 int 类型
	 */
	@JvmStatic
	fun toInt(s: String?): Int {
		// Null, empty or unparsable text returns 0, including decimals such as "1.5", surrounding
		// spaces and values outside the Int range.
		var newString = 0
		try {
			if (s != null && "" != s) {
				newString = s.toInt()
			}
		} catch (e: NumberFormatException) {
			e.printStackTrace()
		}
		return newString
	}

	// The same conversions under the names the application calls them by.
	@JvmStatic
	fun parseInt(s: String?): Int = toInt(s)

	@JvmStatic
	fun parseLong(s: String?): Long = toLong(s)

	@JvmStatic
	fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()

	@JvmStatic
	fun isNullOrEmpty(s: String?): Boolean = s.isNullOrEmpty()

	/**
	 * 将其他类型的字段转换成 long 类型
	 */
	@JvmStatic
	fun toLong(s: String?): Long {
		// Same rules as toInt: null, empty or unparsable text returns 0.
		var l = 0L
		try {
			if (s != null && "" != s) {
				l = s.toLong()
			}
		} catch (e: NumberFormatException) {
			e.printStackTrace()
		}
		return l
	}

	@JvmStatic
	fun stripQuotes(string: String): String {
		var str = string
		val len = str.length
		// Strips one pair only, and only when both ends are quotes; a lone quote stays.
		if (len > 1 && str[0] == '"' && str[len - 1] == '"') {
			str = str.substring(1, len - 1)
		}
		return str
	}

	@JvmStatic
	fun removeDashes(s: String): String {
		// Pairs are removed left to right, so "---" becomes "-".
		return s.replace("--", "")
	}

	/**
	 * 去掉末尾无用的小数点0
	 */
	@JvmStatic
	fun trimTrailingZeros(s: String): String {
		var tempS = s
		// Only strings with a dot after the first character are touched: "12.500" becomes "12.5",
		// "3.000" becomes "3", while "100" and ".50" stay as they are.
		if (tempS.indexOf(".") > 0) {
			tempS = tempS.replace("0+?$".toRegex(), "") //去掉多余的0
			tempS = tempS.replace("[.]$".toRegex(), "") //如最后一位是.则去掉
		}
		return tempS
	}

	/**
	 * 将其他类型的字段转换成 double 类型
	 */
	fun toDouble(s: String?): Double = s.parseDoubleOr(0.0)

	@JvmStatic
	fun truncateBytes(s: String?, size: Int): String{
		return if (s != null) {
			var returnStr = s;
			try {
				// Length is counted in gb2312 bytes, so a Chinese character counts as two toward
				// size.
				val bytes: ByteArray = s.toByteArray(charset("gb2312"))
				if(bytes.size > size){
					var cut = 0
					while (cut < size) cut += if (bytes[cut] < 0) 2 else 1
					val newbytes: ByteArray = ByteArray(if (cut > size) size - 1 else size)
					for(i in 0 until newbytes.size) {
						newbytes[i] = bytes[i];
					}
					val buffer = StringBuffer()
					returnStr = buffer.append(String(newbytes, charset("gb2312"))).append("...").toString()
				}
			} catch (ignore: Exception) {
			}
			// Any exception, such as the charset being unavailable, leaves s unchanged.
			returnStr
		} else {
			""
		}
	}


	/**
	 * textLength is more than maxLength. Put first four text, then some *, then last four text.
	 * Otherwise texts of 7 or more characters are split into dash-separated groups of four.
	 */
	@JvmStatic
	fun maskCardNumber(text: String, maxLength: Int): String {
		// Example with maxLength 12: "6222021234567890" becomes "6222****7890".
		return if (text.length > maxLength) {
			StringBuffer()
					.append(text.substring(0, 4))
					.append("****")
					.append(text.substring(text.length - 4, text.length))
					.toString()
		} else if (text.length >= 7) {
			var tmp = text
			val buffer = StringBuffer()
			while (tmp.length - 4 > 0) {
				buffer.append(tmp.substring(0, 4))
				buffer.append("-")
				tmp = tmp.substring(4, tmp.length)
				if (tmp.length <= 4) {
					buffer.append(tmp)
				}
			}
			buffer.toString()
		} else {
			text
		}
	}

	/**
	 * 等同于String.substring(start, end)
	 */
	@JvmStatic
	fun substring2(str: String, startIndex: Int, endIndex:Int): String{
		return str.substring(startIndex, endIndex)
	}

	@JvmStatic
	fun toCommaString(array: LongArray): String {
		// A LongArray of 1, 2, 3 gives "1, 2, 3"; the spaces keep splitToLongs from reading it
		// back.
		return array.joinToString(separator = ", ")
	}

	@JvmStatic
	fun formatPhone(text: String?, maxLength: Int): String? {
		var text = text
		if (text != null && "" != text) {
			// Eleven characters are grouped 3-4-4 before maxLength is checked: "13812345678"
			// becomes "138-1234-5678".
			if (text.length == 11) {
				val buffer = StringBuffer()
				buffer.append(text.substring(0, 3))
				buffer.append("-")
				buffer.append(text.substring(3, 7))
				buffer.append("-")
				buffer.append(text.substring(7, 11))
				text = buffer.toString()
			} else if (text.length > maxLength) {
				text = StringBuffer().append(text.substring(0, maxLength)).append("...").toString()
			}
		}
		return text
	}

	/**
	 * Replaces the start (numbers shorter than 9 characters, keeping the last four) or the middle
	 * of sNumber with sReplaceContent. Numbers shorter than 5 characters are returned unchanged.
	 */
	@JvmStatic
	fun maskMiddle(sNumber: String, sReplaceContent: String): String {
		var textToBeReplaced: String = sNumber
		if (textToBeReplaced.length >= 5) {
			// sReplaceContent must be at least length minus 4 characters long: "123456" with
			// "****" becomes "**3456".
			if (textToBeReplaced.length < 9) {
				textToBeReplaced = StringBuffer()
						.append(sReplaceContent.substring(0, textToBeReplaced.length - 4))
						.append(textToBeReplaced.substring(textToBeReplaced.length - 4))
						.toString()
			} else {
				val sb: StringBuffer = StringBuffer(sNumber)
				// Six characters from length/2 - 2 are replaced: "13812345678" with "******"
				// becomes "138******78".
				sb.replace(sNumber.length / 2 - 2, sNumber.length / 2 + 4, sReplaceContent)
				textToBeReplaced = sb.toString()
			}
		}
		return textToBeReplaced
	}

	/**
	 * 等同于Objects.equals
	 */
	@JvmStatic
	fun isEqual(a: String?, b: String?): Boolean {
		return (a == null || b == null) && a == b || a == b
	}

	/**
	 * 等同于TextUtils.isEmpty，但是"null"（忽略首尾空白）也当作空
	 */
	@JvmStatic
	fun isBlank(text: String?): Boolean {
		// Characters up to ' ' are trimmed only to test for "null"; otherwise only "" counts as
		// blank, so "   " is not blank.
		if (text != null) {
			var startpos = 0
			var endpos = text.length - 1
			var checkStart = true
			while (startpos <= endpos) {
				val toEnd = if (checkStart) startpos else endpos
				val isEmpty = text[toEnd] <= ' '
				if (checkStart) {
					if (!isEmpty) {
						checkStart = false
					} else {
						startpos++
					}
				} else {
					if (!isEmpty) {
						break
					}
					endpos--
				}
			}
			return if ("null" == text.subSequence(startpos, endpos + 1).toString()) {
				true
			} else "" == text
		} else {
			return true
		}
	}

	/**
	 * Replaces the first character of text with renewCharacter, unless text is null, empty or a single character.
	 *
	 * @return the text with its first character replaced
	 */
	@JvmStatic
	fun replaceFirstChar(text: String?, renewCharacter: String?): String? {
		var modified = text
		if (text != null && "" != text && text.length != 1) {
			val sb = StringBuffer(text)
			sb.replace(0, 1, renewCharacter)
			modified = sb.toString()
		}
		return modified
	}

	fun toPlainString2(s: String?): String {
		// Null or non-numeric text throws; no default is substituted.
		return BigDecimal(s).toPlainString()
	}

	@JvmStatic
	fun formatDouble(f: Double?): String {
		// BigDecimal(Double) shows the exact binary value, so 0.1 prints as a long expansion; a
		// null f throws.
		return BigDecimal(f!!).toPlainString()
	}

	/**
	 * Maps the key code of a key event to the character it types, or the null character when it types none.
	 */
	@JvmStatic
	fun keyEventToChar(event: KeyEvent, shift:Boolean) : Char {
		val keyCode = event.keyCode
		var result = '\u0000'
		// For example KEYCODE_C gives 'c' or 'C'; the numpad digits ignore shift.
		if ((keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z)) {
			result = (if (shift) 'A' else 'a') + (keyCode - KeyEvent.KEYCODE_A)
		} else if ((keyCode in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9)) {
			result = '0' + (keyCode - KeyEvent.KEYCODE_NUMPAD_0)
		} else if ((keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9)) {
			result = if (!shift) {
				'0' + (keyCode - KeyEvent.KEYCODE_0)
			} else when (keyCode) {
				KeyEvent.KEYCODE_0 -> ')'
				KeyEvent.KEYCODE_9 -> '('
				KeyEvent.KEYCODE_1 -> '!'
				KeyEvent.KEYCODE_2 -> '@'
				KeyEvent.KEYCODE_3 -> '#'
				KeyEvent.KEYCODE_4 -> '$'
				KeyEvent.KEYCODE_5 -> '%'
				KeyEvent.KEYCODE_6 -> '^'
				KeyEvent.KEYCODE_7 -> '&'
				KeyEvent.KEYCODE_8 -> '*'
				else -> result
			}
		} else {
			when (keyCode) {
				KeyEvent.KEYCODE_SEMICOLON -> result = if (shift) ':' else ';'
				KeyEvent.KEYCODE_MINUS -> result = if (shift) '_' else '-'
				KeyEvent.KEYCODE_BACKSLASH -> result = if (shift) '|' else '\\'
				KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN -> result = '('
				KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN -> result = ')'
				KeyEvent.KEYCODE_SLASH -> result = if (shift) '?' else '/'
				KeyEvent.KEYCODE_COMMA -> result = if (shift) '<' else ','
				KeyEvent.KEYCODE_PERIOD -> result = if (shift) '>' else '.'
				KeyEvent.KEYCODE_NUMPAD_ADD -> result = '+'
				KeyEvent.KEYCODE_AT -> result = '@'
				KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> result = '-'
			}
		}
		return result
	}

	fun formatLimited(number: String, maxLength: Int, applicationContext: Context?): String? {
		var result: String? = number
		val index = number.indexOf(".")
		// Only the part before the dot counts toward maxLength, but the cut keeps the first
		// maxLength characters of the whole string: "123456.78" with 5 becomes "12345...".
		val len = if (index == -1) number.length else index
		if (len > maxLength) {
			result = StringBuffer().append(number.substring(0, maxLength)).append("...").toString()
		} else if (!number.contains(",")) {
			// Text already containing a comma is returned as is; any other text must parse as a
			// Double or this throws.
			result = NumberFormatter.formatGrouped(number.toDouble())

		}
		return result
	}

	@JvmStatic
	fun formatLimitedWith(number: String, maxLength: Int, applicationContext: Context?, formatMode: String?): String? {
		val index = number.indexOf(".")
		val len = if (index == -1) number.length else index
		return if (len > maxLength) {
			StringBuffer().append(number.substring(0, maxLength)).append("...").toString()
		} else {
			// There is no comma check here, so grouped input such as "1,234" throws.
			NumberFormatter.formatGrouped(number.toDouble())
		}
	}

	/**
	 * 将String转化成double，当出错时返回的是默认值def
	 */
	@JvmStatic
	fun String?.parseDoubleOr(def: Double): Double {
		var newString = def
		try {
			// Null or empty text returns def; unparsable text prints the trace and returns def.
			if ((this != null) && (length > 0)) {
				newString = this.toString().toDouble()
			}
		} catch (e: NumberFormatException) {
			e.printStackTrace()
		}
		return newString
	}

	/**
	 * Returns true when a shift key is pressed down, otherwise def.
	 */
	@JvmStatic
	fun isShiftKey(event: KeyEvent, def: Boolean): Boolean {
		val newMode = event.keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || event.keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
		// A shift release, like any other key, returns def, so this never reports shift as turned
		// off.
		return if (newMode && event.action == KeyEvent.ACTION_DOWN) newMode else def
	}

	@JvmStatic
	fun splitToLongs(sb: StringBuilder): LongArray {
		return if (!isBlank(sb.toString())) {
			// Every comma-separated piece must parse as a Long: "1,2,3" works, while "1, 2"
			// throws.
			sb.toString().split(",").map(String::toLong).toLongArray()
		} else {
			LongArray(0)
		}
	}

	/**
	 * String数组转换为一个带splitStr的String
	 *
	 * @param splitStr
	 * 字符串的分隔符
	 */
	fun joinWrapped(array: Array<String>, splitStr: String, startSplitStr: String, endSplitStr: String): String {
		// Example: ["a","b"] with ";", "(", ")" gives "(a;b)"; an empty array gives "()".
		val b = StringBuilder()
		b.append(startSplitStr)
		for (i in array.indices) {
			if (i > 0) {
				b.append(splitStr)
			}
			b.append(array[i])
		}
		return b.append(endSplitStr).toString()
	}

	/**
	 * String数组转换为一个带,的String
	 */
	fun joinWithComma(array: Array<String>): String {
		return joinWrapped(array, ",", "", "")
	}

	fun joinLongs(delimiter: CharSequence, vararg elements: Long): String {
		ArgumentChecks.ensure(delimiter)
		ArgumentChecks.ensure(elements)
		val b = DelimitedBuilder(delimiter)
		for (element in elements) {
			b.append(element.toString())
		}
		return b.toString()
	}

	fun joinCollection(delimiter: CharSequence, elements: Collection<*>): String {
		ArgumentChecks.ensure(delimiter)
		ArgumentChecks.ensure(elements)
		val b = DelimitedBuilder(delimiter)
		for (element in elements) {
			b.append(element.toString())
		}
		return b.toString()
	}

	/**
	 * Joins the elements with the delimiter.
	 *
	 * @param delimiter delimiter to use between array elements
	 * @param elements to be joined
	 * @return joined array
	 */
	@JvmStatic
	fun join(delimiter: CharSequence, vararg elements: CharSequence): String {
		ArgumentChecks.ensure(delimiter)
		ArgumentChecks.ensure(elements as Any)
		val b = DelimitedBuilder(delimiter)
		for (element in elements) {
			b.append(element)
		}
		return b.toString()
	}

	/** True when the text is empty or holds anything but the digits 0-9. */
	@JvmStatic
	fun isNotNumeric(text: String?): Boolean = text.isNullOrEmpty() || !text.all { it in '0'..'9' }
}
