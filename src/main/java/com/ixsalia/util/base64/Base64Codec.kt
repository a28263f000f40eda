/*
 * Converts byte arrays to and from standard Base64 text, using the A–Z, a–z, 0–9, '+', '/'
 * alphabet with '=' padding. Two lookup tables built once in the object's initializer drive both
 * directions. The encode table maps each 6-bit value to a character. The decode table maps an
 * ASCII code back to its 6-bit value, with -1 marking characters outside the alphabet. Encoding
 * emits four characters per three input bytes and pads the last block. Decoding first strips
 * spaces, tabs and line breaks, then requires whole four-character blocks and returns null on
 * malformed input.
 */
package com.ixsalia.util.base64

import com.ixsalia.util.log.Logger2

object Base64Codec {
    /**
     * 解码表的大小
     */
    private var DECODE_SIZE = 128
    /**
     * 编码表的大小
     */
    private var ENCODE_SIZE = 64
    /**
     * 每组的比特数
     * 含义：
     *  3个8比特的字节为一组，这24个比特正好组成4个基数64的数字
     */
    private var BITS_PER_GROUP = 24
    private var BITS_PER_BYTE = 8
    private var BITS_TWO_BYTES = 16
    private var CHARS_PER_BLOCK = 4
    /**
     * Only the top bit (0x80) is set, so ANDing it with a byte tests whether that byte is
     * negative.
     */
    private var SIGN_MASK: Byte = -128
    private var PAD_CHAR = '='
    private val DEBUG = false

    /**
     * Filled in init; entries left at -1 mark characters outside the alphabet, including '=' and
     * whitespace.
     */
    private val decodeTable = ByteArray(DECODE_SIZE)
    /**
     * Inverse of decodeTable: position n holds the character for 6-bit value n, for example
     * encodeTable[16] is 'Q'.
     */
    private val encodeTable = CharArray(ENCODE_SIZE)

    init {
        // Every slot is set to -1 first, so only the 64 alphabet characters assigned below end up
        // with a valid value.
        for (i in 0 until DECODE_SIZE) {
            decodeTable[i] = -1
        }
        var i = 90
        while (i >= 65) { // A-Z
            // 'A' (65) maps to 0 and 'Z' (90) maps to 25.
            decodeTable[i] = (i - 65).toByte()
            i--
        }
        i = 122
        while (i >= 97) { // a-z
            decodeTable[i] = (i - 97 + 26).toByte() // 范围是：26 - 51
            i--
        }
        i = 57
        while (i >= 48) { // 0-9
            decodeTable[i] = (i - 48 + 52).toByte() // 52 - 61
            i--
        }
        decodeTable[43] = 62 // +
        decodeTable[47] = 63 // /

        i = 0
        while (i <= 25) { // A-Z
            encodeTable[i] = (65 + i).toChar() // 范围是：65(A) - 90(Z)
            i++
        }
        i = 26
        var j = 0
        while (i <= 51) { // a-z
            encodeTable[i] = (97 + j).toChar() // 范围是：97(a) - 122(z)
            i++
            j++
        }
        i = 52
        j = 0
        while (i <= 61) { // 0-9
            encodeTable[i] = (48 + j).toChar() // 范围是：48(0) - 57(9)
            i++
            j++
        }
        // 补充两个字符
        encodeTable[62] = '+'
        encodeTable[63] = '/'
    }

    private fun isBase64Char(c: Char): Boolean {
        // 只接受解码表范围内的ASCII字符
        return c.toInt() < DECODE_SIZE && decodeTable[c.toInt()] != (-1).toByte()
    }

    private fun isPadChar(c: Char): Boolean {
        return c == PAD_CHAR
    }

    /**
     * @param bytes 需要编码的二进制字节数据
     * @return 返回编码后得到的String字符串
     */
    fun encode(bytes: ByteArray?): String? {
        if (bytes == null) {
            return null
        }
        // Counts bits, not bytes; modulo 24 this leaves 0, 8 or 16, which means zero, one or two
        // bytes remain after the full triplets.
        val byteCount = bytes.size * BITS_PER_BYTE
        if (byteCount == 0) {
            return ""
        }
        val remainder8b = byteCount % BITS_PER_GROUP
        val octetCount = byteCount / BITS_PER_GROUP
        // Adds one extra four-character block when bytes remain; for example, 4 bytes give 32
        // bits, one full triplet with remainder 8, and so 8 characters.
        val results = CharArray((if (remainder8b != 0) octetCount + 1 else octetCount) * CHARS_PER_BLOCK)

        if (DEBUG) {
            Logger2.debug("number of triplets = $octetCount")
        }

        var index = 0
        var b1: Byte
        var b2: Byte
        var b3: Byte
        var curKeyIndex = 0
        // 每个循环把3个字节编码为4个字符
        for (i in 0 until octetCount) {
            // Bytes are signed, so shifting a negative value below sign-extends it; XOR clears the
            // filled-in high bits. For example, b1 = -1 (0xFF) gives (-1 shr 2) xor 0xC0 = 0x3F,
            // which is 63.
            b1 = bytes[index++]
            b2 = bytes[index++]
            b3 = bytes[index++]
            if (DEBUG) {
                Logger2.debug("b1= $b1, b2= $b2, b3= $b3")
            }

            // b2的低4比特
            val l = (b2.toInt() and 0x0f).toByte()
            // b1的低2比特
            val k = (b1.toInt() and 0x03).toByte()

            // 负数右移时会补符号位，这里用异或把补进来的高位清掉
            // b1的高6比特
            val val1 = (if ((SIGN_MASK.toInt() and b1.toInt()) == 0) b1.toInt() shr 2 else (b1.toInt() shr 2) xor 0xc0).toByte()
            // b2的高4比特
            val val2 = (if ((SIGN_MASK.toInt() and b2.toInt()) == 0) b2.toInt() shr 4 else (b2.toInt() shr 4) xor 0xf0).toByte()
            // b3的高2比特
            val val3 = (if ((SIGN_MASK.toInt() and b3.toInt()) == 0) b3.toInt() shr 6 else (b3.toInt() shr 6) xor 0xfc).toByte()

            // Each table index stays within 0–63: k (0–3) shifted left 4 plus val2 (0–15), l
            // (0–15) shifted left 2 plus val3 (0–3), and b3 and 0x3f.
            if (DEBUG) {
                Logger2.debug("val2 = $val2")
                Logger2.debug("k4   = " + (k.toInt() shl 4))
                Logger2.debug("vak  = " + ((k.toInt() shl 4).toByte().toInt() or val2.toInt()).toByte())
            }

            // b1的高6比特
            results[curKeyIndex++] = encodeTable[val1.toInt()]
            // b1的低2比特 和 b2的高4比特
            results[curKeyIndex++] = encodeTable[(k.toInt() shl 4) or val2.toInt()]
            // b2的低4比特 和 b3的高2比特
            results[curKeyIndex++] = encodeTable[(l.toInt() shl 2) or val3.toInt()]
            // b3的低6比特
            results[curKeyIndex++] = encodeTable[b3.toInt() and 0x3f]
        }

        // 字节数不是3的整数倍时，处理剩余的1个或2个字节
        if (remainder8b == BITS_PER_BYTE) { // 等于8
            // With one leftover byte, its high 6 bits and its low 2 bits shifted left 4 give two
            // characters, and two '=' fill the block; byte 65 gives 16 and 16, so the output is
            // "QQ==".
            b1 = bytes[index]
            // b1后两比特
            val k = (b1.toInt() and 0x03).toByte()
            if (DEBUG) {
                Logger2.debug("b1=$b1")
                Logger2.debug("b1<<2 = " + (b1.toInt() shr 2))
            }
            // b1前面6个比特
            val val1 = (if ((SIGN_MASK.toInt() and b1.toInt()) == 0) b1.toInt() shr 2 else (b1.toInt() shr 2) xor 0xc0).toByte()
            results[curKeyIndex++] = encodeTable[val1.toInt()]
            results[curKeyIndex++] = encodeTable[k.toInt() shl 4]
            results[curKeyIndex++] = PAD_CHAR
            results[curKeyIndex] = PAD_CHAR
        } else if (remainder8b == BITS_TWO_BYTES) { // 等于16
            // Two leftover bytes give three characters from 16 bits, the last carrying b2's low 4
            // bits followed by two zero bits, plus one '='.
            b1 = bytes[index++]
            b2 = bytes[index]
            // b2的低4比特
            val l = (b2.toInt() and 0x0f).toByte()
            // b1的低2比特
            val k = (b1.toInt() and 0x03).toByte()
            // b1的高6比特
            val val1 = (if ((SIGN_MASK.toInt() and b1.toInt()) == 0) b1.toInt() shr 2 else (b1.toInt() shr 2) xor 0xc0).toByte()
            // b2的高4比特
            val val2 = (if ((SIGN_MASK.toInt() and b2.toInt()) == 0) b2.toInt() shr 4 else (b2.toInt() shr 4) xor 0xf0).toByte()

            results[curKeyIndex++] = encodeTable[val1.toInt()]
            results[curKeyIndex++] = encodeTable[val2.toInt() or (k.toInt() shl 4)]
            results[curKeyIndex++] = encodeTable[l.toInt() shl 2]
            results[curKeyIndex] = PAD_CHAR
        }

        return String(results)
    }

    /**
     * 将base64编码的字符串进行base64解码
     */
    fun decode(string: String?): ByteArray? {
        if (string == null) {
            return null
        }

        // toCharArray returns a new array, so removeWhitespace can compact it in place without
        // touching the caller's string.
        val baseB64charArr = string.toCharArray()

        val charArrSize = removeWhitespace(baseB64charArr)

        // After whitespace removal the text must be whole 4-character blocks; an empty or
        // all-whitespace string passes here and yields an empty array below.
        if (charArrSize % CHARS_PER_BLOCK != 0) {
            // 长度不是4的整数倍
            return null
        }

        val numberQuadruple = charArrSize / CHARS_PER_BLOCK
        if (numberQuadruple == 0) return ByteArray(0)

        // Sized for full blocks; when the last block has padding, the result is copied into a
        // shorter array.
        val decodedByteArr = ByteArray(numberQuadruple * 3)

        var index = 0
        var decodeIndex = 0

        // 最后一组单独处理，因为其中可能有填充字符
        for (n in 0 until numberQuadruple - 1) {
            // Padding is accepted only in the last block, so '=' here fails isBase64Char and the
            // whole decode returns null.
            val c1 = baseB64charArr[index++]
            val c2 = baseB64charArr[index++]
            val c3 = baseB64charArr[index++]
            val c4 = baseB64charArr[index++]
            if (!isBase64Char(c1) || !isBase64Char(c2) || !isBase64Char(c3) || !isBase64Char(c4)) {
                return null // 含有非Base64字符
            }

            val i0 = decodeTable[c1.toInt()].toInt()
            val i1 = decodeTable[c2.toInt()].toInt()
            val i2 = decodeTable[c3.toInt()].toInt()
            val i3 = decodeTable[c4.toInt()].toInt()

            // Kotlin evaluates infix shl, or and and left to right at equal precedence, and toByte
            // keeps only the low 8 bits. For example, "QUJD" gives 16, 20, 9, 3, which decode to
            // 65, 66, 67.
            decodedByteArr[decodeIndex++] = (i0 shl 2 or (i1 shr 4)).toByte()
            decodedByteArr[decodeIndex++] = ((i1 and 0xf) shl 4 or (i2 shr 2 and 0xf)).toByte()
            decodedByteArr[decodeIndex++] = (i2 shl 6 or i3).toByte()
        }

        // 最后一组：可能没有填充字符，也可能有一个或两个填充字符（=）
        val c1 = baseB64charArr[index++]
        val c2 = baseB64charArr[index++]
        // If either of the first two characters is padding or invalid, control falls to the final
        // return null.
        if (isBase64Char(c1) && isBase64Char(c2)) {
            val i0 = decodeTable[c1.toInt()].toInt()
            val i1 = decodeTable[c2.toInt()].toInt()
            val c3 = baseB64charArr[index]
            val c4 = baseB64charArr[index + 1]

            if (isBase64Char(c3) && isBase64Char(c4)) { // 没有填充字符
                val i2 = decodeTable[c3.toInt()].toInt()
                val i3 = decodeTable[c4.toInt()].toInt()
                decodedByteArr[decodeIndex] = (i0 shl 2 or (i1 shr 4)).toByte()
                decodedByteArr[decodeIndex + 1] = ((i1 and 0xf) shl 4 or (i2 shr 2 and 0xf)).toByte()
                decodedByteArr[decodeIndex + 2] = (i3 or (i2 shl 6)).toByte()
                Logger2.dumpBytes("_LQK", decodedByteArr)
                return decodedByteArr
            }

            // Any other mix, such as '=' followed by a letter, or a letter followed by an invalid
            // character, matches neither branch below and returns null.
            val p0 = isPadChar(c3)
            val p1 = isPadChar(c4)

            if (p0 && p1) { // 两个填充字符
                // With two pads only 8 bits carry data, so the low 4 bits of the second character
                // must be zero; "QQ==" gives (16 shl 2) or (16 shr 4) = 65.
                if ((i1 and 0xf) != 0)
                    return null // 最后一组数据有误
                val bt = ByteArray((numberQuadruple - 1) * 3 + 1)
                // Copies the bytes decoded from the full blocks in the loop; decodeIndex equals
                // their count at this point.
                System.arraycopy(decodedByteArr, 0, bt, 0, (numberQuadruple - 1) * 3)
                bt[decodeIndex] = (i0 shl 2 or (i1 shr 4)).toByte()
                return bt
            } else if (!p0 && p1) { // 一个填充字符
                val i2 = decodeTable[c3.toInt()].toInt()
                // With one pad 16 bits carry data, so the low 2 bits of the third character must
                // be zero.
                if ((i2 and 0x3) != 0)
                    return null

                val bt = ByteArray((numberQuadruple - 1) * 3 + 2)
                System.arraycopy(decodedByteArr, 0, bt, 0, (numberQuadruple - 1) * 3)
                bt[decodeIndex] = (i0 shl 2 or (i1 shr 4)).toByte()
                bt[decodeIndex + 1] = (i2 shr 2 and 0xf or ((i1 and 0xf) shl 4)).toByte()
                return bt
            }
        }
        return null
    }

    /**
     * 去掉空白字符（在原数组中前移剩余字符），返回剩余的字符数
     */
    private fun removeWhitespace(array: CharArray?): Int {
        // Moves non-whitespace characters to the front of the same array; characters past the
        // returned count are leftovers that decode never reads.
        if (array == null) return 0
        var arrCount = 0
        for (c in array) {
            if (!isWhitespace(c)) {
                array[arrCount++] = c
            }
        }
        return arrCount
    }

    /**
     * @param ch
     * The character to test for white-space-ness
     */
    private fun isWhitespace(ch: Char): Boolean {
        // Only these four characters count as whitespace; any other control character, such as a
        // form feed, stays and makes decode return null.
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t'
    }
}
