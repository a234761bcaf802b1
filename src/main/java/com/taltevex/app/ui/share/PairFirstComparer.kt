package com.taltevex.app.ui.share

import kotlin.Pair
import kotlin.comparisons.compareValues

/** Compares a pair's first value against [key]. */
class PairFirstComparer(private val key: Comparable<*>?) : (Pair<Double, *>) -> Int {
    /**
     * The key may be null; compareValues orders null before any value, so every pair then compares
     * greater than zero.
     */
    override fun invoke(pair: Pair<Double, *>): Int = compareValues(pair.first, key)
}
