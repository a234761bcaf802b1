/*
 * One label lambda, built once when the object is first accessed, passes "Cancel processing" with
 * `it` to an.a when the 0x11 bit test on `ci` passes. Otherwise it calls it.n().
 */
package com.taltevex.app.ui

import kotlin.jvm.functions.Function3

// Shared composable lambdas used by the song separation indicator.
object SongSeparationComposableSingletons {
    val cancelProcessingLabel: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-913216208, false) { scope: androidx.compose.b.f.`as`, it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C70@3763L25:SongSeparationIndicator.kt#8z7eud")
        // For ci = 16 the test is false and the else branch runs. For ci = 0 or ci = 17 the label
        // call runs.
        if (it.a(ci and 0x11 != 16, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-913216208, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$SongSeparationIndicatorKt.lambda\$-913216208.<anonymous> (SongSeparationIndicator.kt:70)")
            }
            androidx.compose.material3.an.a("Cancel processing", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
}
