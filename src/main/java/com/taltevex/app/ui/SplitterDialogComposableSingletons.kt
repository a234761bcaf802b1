/*
 * Two label lambdas sit here, each created once when the object is first accessed and shared
 * afterwards. Both take a scope, `it` and `ci`, and test ci with mask 0x11 against 16. They pass
 * their fixed string and `it` to an.a, or call it.n() when the test is false.
 */
package com.taltevex.app.ui

import kotlin.jvm.functions.Function3

// Shared composable lambdas used by the splitter dialog buttons.
object SplitterDialogComposableSingletons {
    val separateLabel: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-119684674, false) { scope: androidx.compose.b.f.`as`, it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C150@7859L16:SplitterDialog.kt#8z7eud")
        // For ci = 16 the test is false, so "Separate" is not passed. For ci = 1 the test is true
        // and 1 is passed as the second argument.
        if (it.a(ci and 0x11 != 16, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-119684674, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$SplitterDialogKt.lambda\$-119684674.<anonymous> (SplitterDialog.kt:150)")
            }
            androidx.compose.material3.an.a("Separate", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    /**
     * The key here differs from separateLabel's, and the p.a call below repeats it so the two
     * lambdas stay distinct.
     */
    val cancelLabel: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(240202224, false) { scope: androidx.compose.b.f.`as`, it: androidx.compose.d.o, ci: Int ->
        androidx.compose.d.p.a(it, "C152@7977L14:SplitterDialog.kt#8z7eud")
        if (it.a(ci and 0x11 != 16, ci and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(240202224, ci, -1, "com.taltevex.app.ui.ComposableSingletons\$SplitterDialogKt.lambda\$240202224.<anonymous> (SplitterDialog.kt:152)")
            }
            androidx.compose.material3.an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            it.n()
        }
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>
}
