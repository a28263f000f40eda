package com.ixsalia.ui

import g.l.a.b

/**
 * Adds an index callback to b<E>.
 */
interface IndexedListener<E> : b<E> {
    fun onIndexSelected(index: Int)
}
