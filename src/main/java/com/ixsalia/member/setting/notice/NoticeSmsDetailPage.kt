/*
 * Bundles one page of NoticeSmsDetail records with an optional message and a hasMore flag.
 */
package com.ixsalia.member.setting.notice

import java.io.Serializable

data class NoticeSmsDetailPage(
    val list: ArrayList<NoticeSmsDetail>,
    val message: String?,
    val hasMore: Boolean
) : Serializable {
    override fun toString(): String {
        return "NoticeSmsDetailPageResult(list=$list, message=$message, hasMore=$hasMore)"
    }
}
