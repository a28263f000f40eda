/*
 * Immutable online-pay outcome holding success, refresh and message fields, with equality and
 * hashing over all three.
 */
package com.ixsalia.report.onlinepay

class OnlinePayResultEntity(
    val isSuccess: Boolean,
    val isNeedRefresh: Boolean,
    val info: String
) {
    /**
     * Shorthand for a result with no refresh and an empty message.
     */
    constructor(success: Boolean) : this(success, false, "")

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is OnlinePayResultEntity) {
            if (isSuccess == other.isSuccess && isNeedRefresh == other.isNeedRefresh && info == other.info) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Uses a 31 multiplier, so success, no refresh and info "a" gives 31*(31*1+0)+97 = 1058.
        var result = if (isSuccess) 1 else 0
        result = 31 * result + (if (isNeedRefresh) 1 else 0)
        result = 31 * result + info.hashCode()
        return result
    }

    override fun toString(): String =
        "OnlinePayResultEntity(isSuccess=$isSuccess, isNeedRefresh=$isNeedRefresh, info=$info)"
}
