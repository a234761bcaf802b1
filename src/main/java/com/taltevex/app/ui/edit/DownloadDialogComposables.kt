/*
 * Holds two ready-made lambdas for the download dialog as fields of one singleton object, each
 * built once and returned as the same instance on every read. The cancel lambda takes a value of
 * type as with the composer and flags and tests the flags with mask 0x11. The label lambda takes
 * only the composer and flags and uses mask 3. Both make a p.a call with a location string, then
 * either pass a fixed string to an.a between two p.b() checks or call composer.n().
 */
package com.taltevex.app.ui.edit

import androidx.compose.b.f.`as`
import androidx.compose.material3.an

/** The composable lambdas of the download dialog. */
object DownloadDialogComposables {
    // C106:DownloadDialog.kt
    val cancelButtonLambda: (`as`, androidx.compose.d.o, Int) -> Unit =
        androidx.compose.d.d.g.a(-2067155550, false) @androidx.compose.d.h { rowScope: `as`, composer: androidx.compose.d.o, changed: Int ->
            androidx.compose.d.p.a(composer, "C106@5368L14:DownloadDialog.kt#uoir5p")
            // Runs the body unless the composer may skip it for unchanged input
            if (composer.a((changed and 0x11) != 16, changed and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(-2067155550, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$DownloadDialogKt.lambda\$-2067155550.<anonymous> (DownloadDialog.kt:106)")
                }
                // These arguments match the detect dialog's cancel lambda exactly, including 6 and
                // 262142, so both dialogs pass "Cancel" to an.a the same way.
                an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        } as (`as`, androidx.compose.d.o, Int) -> Unit

    // C67:DownloadDialog.kt
    val downloadLabelLambda: (androidx.compose.d.o, Int) -> Unit =
        androidx.compose.d.d.g.a(-1635961954, false) @androidx.compose.d.h { composer: androidx.compose.d.o, changed: Int ->
            androidx.compose.d.p.a(composer, "C67@3059L27:DownloadDialog.kt#uoir5p")
            if (composer.a((changed and 3) != 2, changed and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(-1635961954, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$DownloadDialogKt.lambda\$-1635961954.<anonymous> (DownloadDialog.kt:67)")
                }
                an.a("Download the tracks", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        } as (androidx.compose.d.o, Int) -> Unit
}
