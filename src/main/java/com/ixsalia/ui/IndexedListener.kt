package com.ixsalia.ui

import com.trello.rxlifecycle2.LifecycleProvider

/**
 * Adds an index callback to LifecycleProvider<E>; views that show no indexed list keep the empty default.
 */
interface IndexedListener<E> : LifecycleProvider<E> {
    fun onIndexSelected(index: Int) {}
}
