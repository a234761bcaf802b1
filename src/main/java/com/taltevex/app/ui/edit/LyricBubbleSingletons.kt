package com.taltevex.app.ui.edit

import androidx.compose.b.f.`as`
import androidx.compose.b.f.ac
import androidx.compose.b.f.av
import androidx.compose.c.a.a.a.d
import androidx.compose.c.a.a_2
import androidx.compose.e.s
import androidx.compose.e.z.f
import androidx.compose.material3.an
import androidx.compose.material3.u

/**
 * Conteúdos composáveis fixos da bolha de letra: texto vazio e rótulos dos botões.
 */
object LyricBubbleSingletons {
    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$1201721170
    val noTextContent: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(1201721170, false) { composer: androidx.compose.d.o, changed: Int ->
        androidx.compose.d.p.a(composer, "C106@5671L88:LyricBubble.kt#uoir5p")
        // The content is skipped only when the change flags report no change and skipping is
        // allowed.
        if (composer.a(changed and 3 != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1201721170, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$1201721170.<anonymous> (LyricBubble.kt:106)")
            }
            // Placeholder shown when a lyric has no text: fills the available width, 20 sp font,
            // and uses a text-align value instead of the default; the mask values differ from the
            // plain labels because those extra arguments are supplied.
            an.a("no text", av.a(androidx.compose.e.s.b, 0.0f, 1, null), 0L, null, androidx.compose.e.z.u.a(20), null, null, null, 0L, null, androidx.compose.e.y.f.i.d(androidx.compose.e.y.f.i.a.c()), 0L, 0, false, 0, 0, null, null, composer, 24630, 0, 261100)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
        Unit
    } as Function2<androidx.compose.d.o, Int, Unit>

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$-1026284149
    val newLineContent: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1026284149, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
        androidx.compose.d.p.a(composer, "C125@6963L74,126@7054L48:LyricBubble.kt#uoir5p")
        // Row-scoped button content; skipped only when scope and composer flags both report no
        // change.
        if (composer.a(changed and 17 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1026284149, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$-1026284149.<anonymous> (LyricBubble.kt:125)")
            }
            // Icon sized to 16 dp, drawn before the label so it sits on the leading side within
            // the row scope.
            u.a(d.a(a_2.a.a_3.a), null, av.c(s.b, f.d(16)), 0L, composer, 432, 8)
            // The 6 dp padding applies to the start side only, which separates the label from the
            // icon; the other padding sides stay zero.
            an.a("New line", ac.a(s.b, f.d(6), 0.0f, 0.0f, 0.0f, 14, null), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
        Unit
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$-1344942426
    val previousContent: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1344942426, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
        androidx.compose.d.p.a(composer, "C129@7293L32:LyricBubble.kt#uoir5p")
        // Skipped only when the scope and composer flags both report no change.
        if (composer.a(changed and 17 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1344942426, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$-1344942426.<anonymous> (LyricBubble.kt:129)")
            }
            // Label capped at one line so the arrow and word never wrap inside a narrow button;
            // the second mask reflects that max-lines argument.
            an.a("‹ Previous", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 6, 24576, 245758)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
        Unit
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$-1915631139
    val nextContent: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1915631139, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
        androidx.compose.d.p.a(composer, "C130@7433L28:LyricBubble.kt#uoir5p")
        // Skipped only when the scope and composer flags both report no change.
        if (composer.a(changed and 17 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1915631139, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$-1915631139.<anonymous> (LyricBubble.kt:130)")
            }
            // Same single-line limit as the previous button, keeping the pair of navigation labels
            // the same height.
            an.a("Next ›", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 6, 24576, 245758)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
        Unit
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$-1562292956
    val doneContent: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1562292956, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
        androidx.compose.d.p.a(composer, "C131@7584L12:LyricBubble.kt#uoir5p")
        // Skipped only when the scope and composer flags both report no change.
        if (composer.a(changed and 17 != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1562292956, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$-1562292956.<anonymous> (LyricBubble.kt:131)")
            }
            // Plain label without a line limit, so every optional parameter is left at its
            // default.
            an.a("Done", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
        Unit
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>
}
