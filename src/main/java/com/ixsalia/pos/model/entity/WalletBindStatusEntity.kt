/*
 * Serializable pair of a wallet bind status code and the URL used for binding.
 */
package com.ixsalia.pos.model.entity

import java.io.Serializable

data class WalletBindStatusEntity(val status: Int, val bindUrl: String) : Serializable
