package com.ixsalia.util

import com.ixsalia.util.helpers.StringUtils

object ParseUtil {
    /** Text as a long, as the sync adapters read ids; empty or unreadable text is 0. */
    @JvmStatic
    fun parseLong(s: String?): Long = StringUtils.toLong(s)
}
