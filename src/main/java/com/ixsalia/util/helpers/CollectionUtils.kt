/*
 * Offers loop-based grouping, filtering, searching, summing and difference helpers over
 * collections. Each helper takes one of the callback interfaces declared at the bottom, which
 * Kotlin callers must pass as object expressions.
 */
package com.ixsalia.util.helpers

import java.util.Arrays
import java.util.Comparator
import kotlin.jvm.JvmStatic

object CollectionUtils {
    @JvmField
    val instance = this


    @JvmStatic
    fun <K, V> groupBy(
        collection: Collection<V>,
        keyExtractor: KeyExtractor<K, V>
    ): LinkedHashMap<K, ArrayList<V>> {
        // LinkedHashMap keeps keys in first-seen order, e.g. apple, bean, avocado grouped by first
        // letter give {a=[apple, avocado], b=[bean]}.
        val result = LinkedHashMap<K, ArrayList<V>>()
        for (value in collection) {
            val key = keyExtractor.extractKey(value)
            if (!result.containsKey(key)) {
                result[key] = ArrayList()
            }
            result[key]!!.add(value)
        }
        return result
    }

    @JvmStatic
    fun <T> filter(collection: Collection<T>, filter: Filter<T>): ArrayList<T> {
        // Matches go into a new list in input order; the input is left unchanged.
        val result = ArrayList<T>()
        for (item in collection) {
            if (filter.accept(item)) {
                result.add(item)
            }
        }
        return result
    }

    fun <T> removeIf(collection: MutableCollection<T>, filter: Filter<T>): Boolean {
        var removed = false
        // Removing through the iterator avoids the ConcurrentModificationException a for-each
        // removal raises; the result is true once any item is removed.
        val it = collection.iterator()
        while (it.hasNext()) {
            if (filter.accept(it.next())) {
                it.remove()
                removed = true
            }
        }
        return removed
    }

    @JvmStatic
    fun <T> find(collection: Collection<T>, filter: Filter<T>): T? {
        for (item in collection) {
            if (filter.accept(item)) {
                return item
            }
        }
        // Null means either no match or a matching item that is itself null.
        return null
    }

    @JvmStatic
    fun <T> findMatch(collection: Collection<T>, value: T, comparator: Comparator<T>): T? {
        for (item in collection) {
            if (comparator.compare(item, value) == 0) {
                return item
            }
        }
        return null
    }

    @JvmStatic
    fun <T> sumBy(collection: Collection<T>, func: Mapper<T, Double>): Double {
        var result = 0.0
        for (item in collection) {
            result += func.apply(item)
        }
        return result
    }

    @JvmStatic
    fun <T> difference(t1: Array<T>, t2: Array<T>): List<T> {
        // Keeps elements of t2 absent from t1, in t2 order with duplicates, e.g. t1=[1,2],
        // t2=[2,3,3] gives [3,3].
        val items = Arrays.asList(*Arrays.copyOf(t1, t1.size))
        val result = mutableListOf<T>()
        for (item in t2) {
            if (!items.contains(item)) {
                result.add(item)
            }
        }
        return result
    }

    interface KeyExtractor<K, V> {
        fun extractKey(value: V): K
    }

    interface Filter<T> {
        fun accept(item: T): Boolean
    }

    interface Mapper<P, R> {
        fun apply(item: P): R
    }
}
