package com.ixsalia.ui

import com.trello.rxlifecycle2.LifecycleProvider

/**
 * Adds an index callback to LifecycleProvider<E>.
 */
interface IndexedListener<E> : LifecycleProvider<E> {
    fun onIndexSelected(index: Int)
}
