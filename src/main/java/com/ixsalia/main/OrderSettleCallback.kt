package com.ixsalia.main

/**
 * What the signed-in cashier may do with a product's attributes at the till
 * (the attribute dialogs read it to show or hide their edit, delete and add actions),
 * and whether the cart's edit dialog lets the cashier change a price.
 */
data class OrderSettleCallback @JvmOverloads constructor(
    val allowEditAttribute: Boolean,
    val allowDeleteAttribute: Boolean,
    val allowAddAttribute: Boolean,
    @JvmField val canEditPrice: Boolean = false
)
