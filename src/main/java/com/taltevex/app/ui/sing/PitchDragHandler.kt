package com.taltevex.app.ui.sing

import androidx.compose.b.c.o
import androidx.compose.d.bQ
import androidx.compose.e.k.d.D
import androidx.compose.e.k.d.J

/**
 * Done is called both when a drag starts and when it ends, with value changes in between.
 */
internal class PitchDragHandler(
    private val done: bQ<() -> Unit>,
    private val valueChange: bQ<(Float) -> Unit>,
) : D {
    override suspend fun a(j: J) {
        o.b(
            j,
            onStart = { doneOf(done)() },
            onEnd = { doneOf(done)() }
        ) { change, _ ->
            change.n()
            val onValueChange = valueChangeOf(valueChange)
            // The upper 32 bits hold the position's x and the area's width.
            val x = Float.fromBits((change.c() shr 32).toInt())
            val width = (j.a() shr 32).toInt()
            onValueChange(dragFraction(x, width))
        }
    }
}
