/*
 * Wraps a Compose mutable int state, starting at zero, so reads of count are tracked and writes
 * recompose readers.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/**
 * Holds an observable integer counter.
 */
class CounterState {
    private val countState: MutableIntState = mutableIntStateOf(0)

    var count: Int
        get() = countState.intValue
        set(value) {
            countState.intValue = value
        }
}
