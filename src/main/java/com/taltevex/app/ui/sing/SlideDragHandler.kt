package com.taltevex.app.ui.sing

import androidx.compose.b.c.X
import androidx.compose.d.bQ
import androidx.compose.e.k.d.D
import androidx.compose.e.k.d.J

internal class SlideDragHandler(
    private val valueChange: bQ<(Float) -> Unit>,
    private val done: bQ<() -> Unit>,
) : D {
    override suspend fun a(j: J) {
        // Each tap reports a fraction of the width and then calls done right away.
        X.a(j) { position ->
            val onValueChange = valueChangeOf(valueChange)
            // The upper 32 bits hold the position's x and the area's width.
            val x = Float.fromBits((position.a() shr 32).toInt())
            // The area's width is stored as an integer, while the tap's x is stored as a float's
            // bits.
            val width = (j.a() shr 32).toInt()
            onValueChange(dragFraction(x, width))
            doneOf(done)()
        }
    }
}
