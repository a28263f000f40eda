/*
 * Callbacks for an AreaEntity list: change or insertion at a position, and removal.
 */
package com.ixsalia.newopentable

import com.ixsalia.entity.AreaEntity

interface OrderItemListener {
    fun onItemChanged(position: Int, item: AreaEntity)
    fun onItemAdded(position: Int, item: AreaEntity)
    fun onItemRemoved(areaEntity: AreaEntity)
}
