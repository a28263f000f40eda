package com.ixsalia.util.text

/** Builds text from parts with [delimiter] between them (none before the first). */
class DelimitedBuilder(private val delimiter: CharSequence) {
    private val builder = StringBuilder()
    private var empty = true

    fun append(part: CharSequence?): DelimitedBuilder {
        if (!empty) builder.append(delimiter)
        builder.append(part)
        empty = false
        return this
    }

    override fun toString(): String = builder.toString()
}
