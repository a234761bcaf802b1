package com.taltevex.app.ui.edit

import androidx.compose.b.f.`as`
import androidx.compose.material3.an

/**
 * Rótulos fixos dos botões do diálogo de resultado de intervalo.
 */
object RangeResultDialogSingletons {
    // Content for com.taltevex.app.ui.edit.ComposableSingletons$RangeResultDialogKt.lambda$-640385901
    val applyToPartContent: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-640385901, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
        androidx.compose.d.p.a(composer, "C352@21548L25:RangeResultDialog.kt#uoir5p")
        // When the parent reports no change and skipping is allowed, the else branch skips and
        // keeps the earlier text.
        if (composer.a(changed and 17 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-640385901, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$RangeResultDialogKt.lambda\$-640385901.<anonymous> (RangeResultDialog.kt:352)")
            }
            // The 17/16 test above checks both the scope and composer change bits; the label
            // itself uses default styling.
            an.a("Apply to the part", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
        Unit
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$RangeResultDialogKt.lambda$-866884575
    val cancelContent: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-866884575, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
        androidx.compose.d.p.a(composer, "C353@21674L14:RangeResultDialog.kt#uoir5p")
        // Skipped only when the scope and composer flags both report no change; trace start and
        // end calls below must stay paired.
        if (composer.a(changed and 17 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-866884575, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$RangeResultDialogKt.lambda\$-866884575.<anonymous> (RangeResultDialog.kt:353)")
            }
            // Fixed cancel label; the mask 262142 leaves every optional parameter at its default.
            an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
        Unit
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>
}
