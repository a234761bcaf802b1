package com.taltevex.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Counts how many times each key is tracked, in observable state.
 */
object KeyOrder {
    /**
     * Zero counts are removed, so any key present was tracked at least once.
     */
    private val counts = mutableStateMapOf<Any, Int>()
    /**
     * Only ever increases; untrack leaves it unchanged.
     */
    var totalCount by mutableStateOf(0)
    var distinctCount by mutableStateOf(0)

    fun getCount(key: Any): Int = counts[key] ?: 0

    fun isTracked(key: Any): Boolean = (counts[key] ?: 0) > 0

    fun track(key: Any) {
        totalCount++
        distinctCount++
        counts[key] = (counts[key] ?: 0) + 1
    }

    /**
     * An unknown key falls back to 1, ends at 0 and is dropped, so counts never go negative.
     */
    fun untrack(key: Any) {
        distinctCount--
        val newCount = (counts[key] ?: 1) - 1
        if (newCount == 0) counts.remove(key) else counts[key] = newCount
    }
}

/** The owner's current order: how many times it is tracked (each open dialog tracks it once). */
fun KeyOrder.order(key: Any): Int = getCount(key)
