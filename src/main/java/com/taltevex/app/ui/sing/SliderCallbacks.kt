package com.taltevex.app.ui.sing

import androidx.compose.runtime.State

/** The latest "done" callback of a practice-tool slider, as its gesture handlers read it. */
internal fun doneOf(state: State<() -> Unit>): () -> Unit = state.value

/** The latest value callback of a practice-tool slider. */
internal fun valueChangeOf(state: State<(Float) -> Unit>): (Float) -> Unit = state.value

/** Where [x] lies across a slider [width] pixels wide, from 0 to 1. */
internal fun dragFraction(x: Float, width: Int): Float = (x / width).coerceIn(0f, 1f)
