package com.ixsalia.util.helpers

/**
 * Keeps one reusable StringBuilder per thread.
 */
object StringBuilderCache {

    private val builderHolder = object : ThreadLocal<StringBuilder>() {
        override fun initialValue(): StringBuilder {
            return StringBuilder()
        }
    }

    /**
     * The current thread's builder, cleared before it is returned.
     */
    val builder: StringBuilder
        get() {
            val builder = builderHolder.get()
            // Each read clears the same per-thread builder, so text from an earlier result on this
            // thread is lost once another is obtained.
            builder.setLength(0)
            return builder
        }

    @JvmStatic
    fun obtainBuilder(content: String?): StringBuilder {
        val result = builder
        if (content != null) {
            result.append(content)
        }
        return result
    }
}
