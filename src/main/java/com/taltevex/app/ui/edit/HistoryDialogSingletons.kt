package com.taltevex.app.ui.edit

import androidx.compose.b.f.`as`
import androidx.compose.material3.an

/**
 * Conteúdos composáveis fixos do diálogo de histórico.
 */
object HistoryDialogSingletons {
    // Content for com.taltevex.app.ui.edit.ComposableSingletons$HistoryDialogKt.lambda$1207989907
    val historyTitleContent: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(1207989907, false) { composer: androidx.compose.d.o, changed: Int ->
        androidx.compose.d.p.a(composer, "C54@2216L15:HistoryDialog.kt#uoir5p")
        // Bits 0b11 of changed are the stability flags; 2 means "no change" and the slot is
        // skippable, so the body is skipped only when the parent reports nothing changed and a
        // skip is allowed.
        if (composer.a(changed and 3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                // Trace markers run only while composition tracing is enabled, and each start must
                // be paired with the end call below.
                androidx.compose.d.p.a(1207989907, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$HistoryDialogKt.lambda\$1207989907.<anonymous> (HistoryDialog.kt:54)")
            }
            // Fixed dialog title; the trailing int masks mark every parameter after the text as
            // left at its default.
            an.a("History", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            // Skipping keeps the previously emitted text instead of recomposing it.
            composer.n()
        }
        Unit
    } as Function2<androidx.compose.d.o, Int, Unit>

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$HistoryDialogKt.lambda$1366976462
    val closeButtonContent: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(1366976462, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
        androidx.compose.d.p.a(composer, "C78@3722L13:HistoryDialog.kt#uoir5p")
        // With a scope parameter the "no change" pattern is 0b10001 equal to 16, covering both the
        // scope and composer bits.
        if (composer.a(changed and 17 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1366976462, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$HistoryDialogKt.lambda\$1366976462.<anonymous> (HistoryDialog.kt:78)")
            }
            // Fixed label for the close button of the history dialog.
            an.a("Close", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
        Unit
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>
}
