package com.taltevex.app.ui.sing

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.taltevex.app.music.Phrase

// The lyrics column's state reads and writes, under the names its parts call them.

internal fun readFloat(state: State<Float>): Float = state.value

internal fun readLineIndex(state: State<Int>): Int = state.value

internal fun readVolatileInt(state: MutableIntState): Int = state.intValue

internal fun writeVolatileInt(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun readIndex(state: MutableState<Int?>): Int? = state.value

internal fun writeIndex(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

internal fun readMeter(state: MutableIntState): Int = state.intValue

internal fun writeMeter(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun <T> readRangeCallback(state: State<T>): T = state.value

internal fun readPhrases(state: State<List<Phrase>>): List<Phrase> = state.value

internal fun readCountdown(state: State<(Double) -> Unit>): (Double) -> Unit = state.value

/** The index of the laid-out line under [y], in the list's own pixels; null between or past the lines. */
internal fun itemIndexAt(listState: LazyListState, y: Float): Int? {
    val info = listState.layoutInfo
    val at = y + info.viewportStartOffset
    return info.visibleItemsInfo.firstOrNull { at >= it.offset && at < it.offset + it.size }?.index
}
