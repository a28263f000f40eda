/*
 * Does arithmetic on doubles by turning each operand's string form into a BigDecimal, working
 * there and converting back, so short decimal inputs avoid binary rounding; divisions round
 * half-up to a scale.
 */
package com.ixsalia.util.helpers

import java.math.BigDecimal

object Calculator {
    @JvmField
    val instance = this

    private var defaultScale = 10

    /**
     * 依次减去所有数值
     */
    fun subtractAll(vararg os: Any?): Double {
        // Starts from the first argument and subtracts every later one in order; a null or absent
        // first argument throws.
        var result = BigDecimal.valueOf(NumberParser.parseObjectDouble(os[0]!!))
        for (i in 1 until os.size) {
            result =
                result.subtract(BigDecimal.valueOf(NumberParser.parseObjectDouble(os[i]!!)))
        }
        return result.toDouble()
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指
     * 定精度（默认10位），后面的位数四舍五入；除数为0时返回-1
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    fun divide2(v1: Double, v2: Double): Double {
        if (v2 == 0.0) {
            return -1.0
        }
        return divideWithScale(v1, v2, defaultScale)
    }

    fun multiply2(v1: Double, v2: Double): Double {
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.multiply(b2).toDouble()
    }

    fun subtract2(v1: Double, v2: Double): Double {
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.subtract(b2).toDouble()
    }

    fun add2(v1: Double, v2: Double): Double {
        // Going through toString keeps the short decimal form, so add2(0.1, 0.2) yields 0.3 rather
        // than 0.30000000000000004.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.add(b2).toDouble()
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1
     * 被除数
     * @param v2
     * 除数
     * @param scale
     * 表示表示需要精确到小数点以后几位
     * @return 两个参数的商
     */
    fun divideWithScale(v1: Double, v2: Double, scale: Int): Double {
        if (scale < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero")
        }
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        // Rounds half-up to scale fraction digits, e.g. 2.0 / 3.0 with scale 2 gives 0.67; a zero
        // divisor throws ArithmeticException here, so divide2 checks it first.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }
}
