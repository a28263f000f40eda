/*
 * Holds one sync account's user id, shop id, phone and password, with equality and hashing over
 * all four fields.
 */
package com.ixsalia.db.sync

/**
 * 同步用户的帐号信息
 */
class SyncUser(
    val userID: Long,
    val shopID: String,
    val userPhone: String,
    val password: String
) {

    override fun toString(): String {
        return "SyncUserEntity(userID=$userID, shopID=$shopID, userPhone=$userPhone, password=$password)"
    }

    override fun hashCode(): Int {
        // The hash is built as a Long with the usual 31 multiplier and cut to its low 32 bits on
        // return.
        var result = userID.hashCode().toLong()
        result = 31 * result + shopID.hashCode()
        result = 31 * result + userPhone.hashCode()
        result = 31 * result + password.hashCode()
        return result.toInt()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SyncUser) return false

        if (userID != other.userID) return false
        if (shopID != other.shopID) return false
        if (userPhone != other.userPhone) return false
        if (password != other.password) return false

        return true
    }
}
