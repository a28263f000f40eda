/*
 * Lists weight units by their symbols.
 */
package com.ixsalia.main.weight.protocol

/**
 * 重量单位
 */
enum class WeightUnit(val symbol: String) {
    KG("kg"),
    G("g"),
    LB("lb"),
    OZ("oz");

    companion object {
        /**
         * Matches case-insensitively, so "KG" gives KG; an empty or unknown symbol falls back to
         * KG.
         */
        fun fromSymbol(symbol: String): WeightUnit {
            return values().find { it.symbol.equals(symbol, ignoreCase = true) }
                ?: KG
        }
    }
}
