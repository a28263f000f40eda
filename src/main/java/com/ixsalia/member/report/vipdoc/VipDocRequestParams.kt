/*
 * An immutable request body for the VIP document query, serialized by Gson with shopId sent as
 * "shop_id" and kept from code shrinking by @Keep. Paging works through copies: nextPage
 * increments page, while refresh and copyEntity reset it to 1. updateFilters swaps selected
 * filters and also resets page, so callers must keep the instance each method returns.
 */
package com.ixsalia.member.report.vipdoc

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingRequestParams

@Keep
data class VipDocRequestParams(
    val username: String,
    val password: String,
    @SerializedName("shop_id") val shopId: String,
    val chainQueryScope: Int,
    val version: String,
    val id: Long,
    val types: String,
    @SerializedName("payType") val payType: Int,
    @SerializedName("childPayType") val childPayType: Int,
    @SerializedName("startTime") val startTime: Long,
    @SerializedName("endTime") val endTime: Long,
    override val page: Int,
    override val limit: Int,
) : PagingRequestParams(limit, page) {

    /**
     * Every filter is kept and only page returns to 1, which gives the same result as refresh.
     */
    override fun copyEntity(): PagingRequestParams = this.copy(page = 1)

    /** Applies the given filters (null keeps the current value) and restarts from the first page. */
    fun updateFilters(
        newTypes: String? = null,
        newPayType: Int? = null,
        newChildPayType: Int? = null,
        newStartTime: Long? = null,
        newEndTime: Long? = null
    ): VipDocRequestParams = this.copy(
        types = newTypes ?: this.types,
        payType = newPayType ?: this.payType,
        childPayType = newChildPayType ?: this.childPayType,
        startTime = newStartTime ?: this.startTime,
        endTime = newEndTime ?: this.endTime,
        page = 1
    )

    /**
     * For example, page 3 becomes 4, with limit and every filter unchanged.
     */
    override fun nextPage(): VipDocRequestParams = this.copy(page = this.page + 1)

    override fun refresh(): VipDocRequestParams = this.copy(page = 1)
}
