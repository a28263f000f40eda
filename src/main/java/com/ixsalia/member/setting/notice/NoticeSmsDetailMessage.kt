/*
 * Pairs a total count with NoticeSmsDetailItem rows, and list may still be set to null.
 */
package com.ixsalia.member.setting.notice

import java.io.Serializable

data class NoticeSmsDetailMessage(
    val total: Int = 0,
    val list: List<NoticeSmsDetailItem>? = emptyList()
) : Serializable {
    override fun toString(): String {
        return "NoticeSmsDetailMessageResponse(total=$total, list=$list)"
    }
}
