/*
 * Holds six ready-made lambdas for the detect dialog as fields of one singleton object, so each is
 * built once and every read returns that same instance. Four take a value of type as plus a
 * composer and an Int of changed flags; two take only the composer and the flags. Every body runs
 * in one order: a p.a call with a location string, then a bit test of the flags through
 * composer.a. After that it makes either the content calls between two p.b() checks or a lone
 * composer.n() call. Each body passes a fixed English string to an.a.
 */
package com.taltevex.app.ui.edit

import androidx.compose.b.f.`as`
import androidx.compose.b.f.av
import androidx.compose.c.a.a_2
import androidx.compose.material3.an

/**
 * The composable lambdas of the detect dialog.
 */
object DetectDialogComposables {
    // C227:DetectDialog.kt
    val detectButtonLambda: (`as`, androidx.compose.d.o, Int) -> Unit =
        androidx.compose.d.d.g.a(-1191355056, false) @androidx.compose.d.h { rowScope: `as`, composer: androidx.compose.d.o, changed: Int ->
            androidx.compose.d.p.a(composer, "C227@16076L58,227@16136L46:DetectDialog.kt#uoir5p")
            // Runs the body unless the composer may skip it for unchanged input
            if (composer.a((changed and 0x11) != 16, changed and 1)) {
                // The same p.b() check comes before and after the content calls, here and in every
                // body, so the p.a call below and the p.c call at the end are made as a pair
                // whenever both checks give the same answer.
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(-1191355056, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$DetectDialogKt.lambda\$-1191355056.<anonymous> (DetectDialog.kt:227)")
                }
                // The detect and add-track bodies both make this u.a call with the size value 18f
                // and the trailing numbers 432 and 8. They differ only in reading b.e.a or b.a.a
                // for the first argument.
                androidx.compose.material3.u.a(androidx.compose.c.a.b.e.a(a_2.b_2.a), null, av.c(androidx.compose.e.s.b, androidx.compose.e.z.f.d(18f)), 0L, composer, 432, 8)
                // The ac.a call passes 6f as its first size value, zeros for the next three and
                // then 14 and null; the add-track text below gets the same modifier and the same
                // trailing numbers 54, 0 and 262140.
                an.a("Detect", androidx.compose.b.f.ac.a(androidx.compose.e.s.b, androidx.compose.e.z.f.d(6f), 0.0f, 0.0f, 0.0f, 14, null), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                // On this path neither u.a nor an.a is called, so none of this body's content
                // calls are made on that run.
                composer.n()
            }
        } as (`as`, androidx.compose.d.o, Int) -> Unit

    // C230:DetectDialog.kt
    val cancelButtonLambda: (`as`, androidx.compose.d.o, Int) -> Unit =
        androidx.compose.d.d.g.a(786541022, false) @androidx.compose.d.h { rowScope: `as`, composer: androidx.compose.d.o, changed: Int ->
            androidx.compose.d.p.a(composer, "C230@16292L14:DetectDialog.kt#uoir5p")
            // With mask 0x11, which is 17, changed = 16 gives 16 and the first argument to
            // composer.a is false. Changed = 17 gives 17 and changed = 0 gives 0, and both of
            // these make it true.
            if (composer.a((changed and 0x11) != 16, changed and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(786541022, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$DetectDialogKt.lambda\$786541022.<anonymous> (DetectDialog.kt:230)")
                }
                an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        } as (`as`, androidx.compose.d.o, Int) -> Unit

    // C131:DetectDialog.kt
    val addTrackLambda: (`as`, androidx.compose.d.o, Int) -> Unit =
        androidx.compose.d.d.g.a(1074472815, false) @androidx.compose.d.h { rowScope: `as`, composer: androidx.compose.d.o, changed: Int ->
            androidx.compose.d.p.a(composer, "C131@8315L50,131@8367L64:DetectDialog.kt#uoir5p")
            if (composer.a((changed and 0x11) != 16, changed and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(1074472815, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$DetectDialogKt.lambda\$1074472815.<anonymous> (DetectDialog.kt:131)")
                }
                androidx.compose.material3.u.a(androidx.compose.c.a.b.a.a(a_2.b_2.a), null, av.c(androidx.compose.e.s.b, androidx.compose.e.z.f.d(18f)), 0L, composer, 432, 8)
                an.a("Add a track from a file\u2026", androidx.compose.b.f.ac.a(androidx.compose.e.s.b, androidx.compose.e.z.f.d(6f), 0.0f, 0.0f, 0.0f, 14, null), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        } as (`as`, androidx.compose.d.o, Int) -> Unit

    // C176:DetectDialog.kt
    val songTextLambda: (androidx.compose.d.o, Int) -> Unit =
        androidx.compose.d.d.g.a(-365377695, false) @androidx.compose.d.h { composer: androidx.compose.d.o, changed: Int ->
            androidx.compose.d.p.a(composer, "C176@12182L34:DetectDialog.kt#uoir5p")
            // This body has no as parameter, so the flags are masked with 3 instead of 0x11.
            // Changed = 2 gives 2 and makes the first argument false, while changed = 3 gives 3
            // and makes it true. The second argument is bit 0 in both forms.
            if (composer.a((changed and 3) != 2, changed and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(-365377695, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$DetectDialogKt.lambda\$-365377695.<anonymous> (DetectDialog.kt:176)")
                }
                an.a("The song\u2019s text (optional)", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        } as (androidx.compose.d.o, Int) -> Unit

    // C177:DetectDialog.kt
    val lyricsHintLambda: (androidx.compose.d.o, Int) -> Unit =
        androidx.compose.d.d.g.a(-115276416, false) @androidx.compose.d.h { composer: androidx.compose.d.o, changed: Int ->
            androidx.compose.d.p.a(composer, "C177@12264L62:DetectDialog.kt#uoir5p")
            if (composer.a((changed and 3) != 2, changed and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(-115276416, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$DetectDialogKt.lambda\$-115276416.<anonymous> (DetectDialog.kt:177)")
                }
                an.a("Paste the lyrics here, a line of the song on each line", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        } as (androidx.compose.d.o, Int) -> Unit

    // C197:DetectDialog.kt
    val managePluginsLambda: (`as`, androidx.compose.d.o, Int) -> Unit =
        androidx.compose.d.d.g.a(697753259, false) @androidx.compose.d.h { rowScope: `as`, composer: androidx.compose.d.o, changed: Int ->
            androidx.compose.d.p.a(composer, "C197@14083L41:DetectDialog.kt#uoir5p")
            if (composer.a((changed and 0x11) != 16, changed and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(697753259, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$DetectDialogKt.lambda\$697753259.<anonymous> (DetectDialog.kt:197)")
                }
                // Unlike the other an.a calls, this one passes z.u.a(13) in the fifth position
                // where the rest pass 0L. Its last numbers are 24582 and 262126 rather than 6 and
                // 262142.
                an.a("Manage plugins\u2026", null, 0L, null, androidx.compose.e.z.u.a(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24582, 0, 262126)
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        } as (`as`, androidx.compose.d.o, Int) -> Unit
}
