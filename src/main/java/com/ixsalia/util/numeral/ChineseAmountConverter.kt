/*
 * Converts a decimal amount string into uppercase Chinese financial numerals ending in 元. The
 * integer part gets a position unit after each digit, and the fractional part keeps only its first
 * two digits, with no units. After that, runs of 零 are collapsed and 零 before 亿 or 万 is removed,
 * along with a trailing 零. For example, "100000" becomes "壹拾万元".
 */
package com.ixsalia.util.numeral

object ChineseAmountConverter {
    @JvmField
    val instance = this


    //拾、佰、仟、万、亿
    val sectionUnits = arrayOf("拾", "佰", "仟", "万", "亿")
    //零、壹、贰、叁、肆、伍、陆、柒、捌、玖
    val digits = arrayOf("零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖")
    //元
    val yuan = arrayOf("元")

    //点
    val point = arrayOf("点")

    //位权,个,十,百,千,万,
    //十万,百万,千万,亿
    private val positionUnits = arrayOf("", sectionUnits[0], sectionUnits[1], sectionUnits[2],
            sectionUnits[3], sectionUnits[0], sectionUnits[1], sectionUnits[2],
            sectionUnits[4])

    //零亿,零万,零零,零
    private val zeroPatterns = arrayOf("零亿", "零万", "零零", "零")

    private fun containsDoubleZero(step: String): Boolean {
        return step.indexOf(zeroPatterns[2]) > -1
    }

    /**
     * Each regex pass replaces non-overlapping pairs, so the method recurses until no 零零 is left:
     * 零零零 becomes 零零 and then 零.
     */
    private fun collapseDoubleZeros(step: String): String {
        //多个零替换成零
        val nextStep = step.replace(zeroPatterns[2].toRegex(), zeroPatterns[3])
        return if (containsDoubleZero(nextStep)) {
            collapseDoubleZeros(nextStep)
        } else nextStep
    }

    private fun needsSimplify(str: String): Boolean {
        return (str.indexOf(zeroPatterns[0]) > -1
                || str.indexOf(zeroPatterns[1]) > -1
                || str.endsWith(zeroPatterns[3]))
    }

    /**
     * Each pass removes only the first 零亿 or 零万 and one trailing 零, then recurses while any of
     * them remains. For example, 壹拾零万零 becomes 壹拾万零 and then 壹拾万.
     */
    private fun simplifyZeros(input: String): String {
        var result = input
        //零亿,替换成亿
        if (result.contains(zeroPatterns[0])) {
            result = result.replaceFirst(zeroPatterns[0].toRegex(), sectionUnits[4])
        }

        //零万,替换成万
        if (result.contains(zeroPatterns[1])) {
            result = result.replaceFirst(zeroPatterns[1].toRegex(), sectionUnits[3])
        }

        //去掉末尾的零
        if (result.endsWith(zeroPatterns[3])) {
            result = result.substring(0, result.length - 1)
        }

        return if (needsSimplify(result)) {
            simplifyZeros(result)
        } else result

    }

    /**
     * The fraction gets digits without units, and only its first two characters are used. For
     * example, "50" becomes 伍零 and then 伍, "05" stays 零伍, and "00" becomes the empty string.
     */
    private fun convertSection(section: String): String {
        val sb = StringBuilder() // 缓冲值
        val sectionLength = section.length
        // 只转换前两位
        if (sectionLength > 0) {
            val n1 = section.substring(0, 1).toInt()
            sb.append(digits[n1])
        }
        if (sectionLength > 1) {
            val n2 = section.substring(1, 2).toInt()
            sb.append(digits[n2])
        }

        var sectionResult = sb.toString()
        if (containsDoubleZero(sectionResult)) {
            sectionResult = collapseDoubleZeros(sectionResult)
        }

        return if (needsSimplify(sectionResult)) {
            simplifyZeros(sectionResult)
        } else sectionResult
    }

    private fun convertDigits(section: String): String {
        val sb = java.lang.StringBuilder() // 缓冲值
        val sectionLength = section.length

        // 位置
        var sectionPosition = sectionLength - 1
        for (i in 0 until sectionLength) {
            // A non-digit character makes toInt throw NumberFormatException.
            val n = section.substring(i, i + 1).toInt()
            sb.append(digits[n])

            //当前不是0或者 位权==亿或者 位权==万的时候添加单位
            if (n != 0 ||
                    sectionPosition == 8 ||
                    sectionPosition == 4) {
                sb.append(positionUnits[sectionPosition])
            }
            sectionPosition--
        }

        var sectionResult = sb.toString()
        // 如果存在两个0 根据情况去除一个
        if (containsDoubleZero(sectionResult)) {
            sectionResult = collapseDoubleZeros(sectionResult)
        }
        return if (needsSimplify(sectionResult)) {
            simplifyZeros(sectionResult)
        } else sectionResult
    }

    fun toChineseAmount(price: String): String {
        var digitsPart: String = ""
        var pointPart: String = ""
        if (price.indexOf("") > -1) {
            // dropLastWhile removes a trailing empty piece, so "12." has no fraction; any digits
            // after a second dot are ignored.
            val priceArr = price.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            digitsPart = convertDigits(priceArr[0])
            if (priceArr.size > 1) {
                pointPart = convertSection(priceArr[1])
            }
        } else {
            digitsPart = convertDigits(price)
        }
        var res = StringBuilder(digitsPart)
        if (pointPart.isNotEmpty()) {
            // An integer part of zero simplifies to the empty string, so 零 is put back before the
            // point: "0.5" gives 零点伍元.
            if (res.isEmpty()) {
                res.append(zeroPatterns[3])
            }
            res.append(point[0]).append(pointPart)
        }
        // An amount whose parts are both empty after simplifying, such as "0", gives 零元.
        if (res.isEmpty()) {
            res.append(zeroPatterns[3])
        }
        return res.append(yuan[0]).toString()
    }
}
