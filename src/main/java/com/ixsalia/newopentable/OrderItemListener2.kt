/*
 * Listener contract that reports TableEntity2 items being appended, inserted or changed at a
 * position, or selected.
 */
package com.ixsalia.newopentable

import com.ixsalia.entity.TableEntity2

interface OrderItemListener2 {
    fun onItemAppended(item: TableEntity2)
    fun onItemInserted(position: Int, item: TableEntity2)
    fun onItemSelected(item: TableEntity2)
    fun onItemChanged(position: Int, item: TableEntity2)
}
