package com.taltevex.app.ui.edit

import androidx.compose.b.f.`as`
import androidx.compose.b.f.ac
import androidx.compose.b.f.av
import androidx.compose.c.a.a_2
import androidx.compose.d.o
import androidx.compose.d.p
import androidx.compose.e.s
import androidx.compose.e.z.f
import androidx.compose.material3.an
import androidx.compose.material3.u
import com.taltevex.app.ui.LocalAppColors
import com.taltevex.app.ui.ThemeColors

// Label contents for the roll editor's menu items and dialogs.
internal object EditorRollComposables {
    /**
     * Each label is a composable lambda built once and kept in this object, so every recomposition
     * reuses the same instance instead of allocating a new one. The key passed first must stay
     * unique among these lambdas.
     */
    val detectNotesAndWordsLabel: Function3<`as`, o, Int, Unit> = androidx.compose.d.d.g.a(279863134, false) { _: `as`, composer: o, changed: Int ->
        p.a(composer, "C869@59350L58,869@59410L67:EditorRoll.kt#uoir5p")
        // Bits 0x11 of changed carry the stability of the scope parameter and the force flag. A
        // value of exactly 16 means nothing changed, so the body may be skipped unless the
        // composer says it must run.
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            // The trace calls run only while composition tracing is on. The start call here must
            // always be paired with the end call below.
            if (p.b()) {
                p.a(279863134, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$279863134.<anonymous> (EditorRoll.kt:869)")
            }
            // The icon is sized to 18 dp with no content description. The 8 dp start padding on
            // the text that follows keeps the label apart from it.
            u.a(androidx.compose.c.a.b.e.a(a_2.b_2.a), null, av.c(s.b, f.d(18)), 0L, composer, 432, 8)
            // Passing 14 as the default mask marks every padding side except start as unset, which
            // leaves an 8 dp gap between the icon and the words.
            an.a("Detect the notes and words…", ac.a(s.b, f.d(8), 0.0f, 0.0f, 0.0f, 14, null), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (p.b()) {
                p.c()
            }
        } else composer.n()

        // The else branch skips the body and reuses the previous output. A label that has no state
        // of its own has nothing else to update.
        Unit
    } as Function3<`as`, o, Int, Unit>

    val importUltraStarLabel: Function3<`as`, o, Int, Unit> = androidx.compose.d.d.g.a(647206300, false) { _: `as`, composer: o, changed: Int ->
        p.a(composer, "C872@59695L55,872@59752L62:EditorRoll.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (p.b()) {
                p.a(647206300, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$647206300.<anonymous> (EditorRoll.kt:872)")
            }
            // This import entry shares its icon with the MIDI and SRT import entries. Only the
            // text tells the three apart.
            u.a(androidx.compose.c.a.b.x.a(a_2.b_2.a), null, av.c(s.b, f.d(18)), 0L, composer, 432, 8)
            an.a("Import from UltraStar…", ac.a(s.b, f.d(8), 0.0f, 0.0f, 0.0f, 14, null), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (p.b()) {
                p.c()
            }
        } else composer.n()

        Unit
    } as Function3<`as`, o, Int, Unit>

    val importMidiLabel: Function3<`as`, o, Int, Unit> = androidx.compose.d.d.g.a(-1146904699, false) { _: `as`, composer: o, changed: Int ->
        p.a(composer, "C875@60039L55,875@60096L52:EditorRoll.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (p.b()) {
                p.a(-1146904699, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$-1146904699.<anonymous> (EditorRoll.kt:875)")
            }
            u.a(androidx.compose.c.a.b.x.a(a_2.b_2.a), null, av.c(s.b, f.d(18)), 0L, composer, 432, 8)
            an.a("Import MIDI…", ac.a(s.b, f.d(8), 0.0f, 0.0f, 0.0f, 14, null), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (p.b()) {
                p.c()
            }
        } else composer.n()

        Unit
    } as Function3<`as`, o, Int, Unit>

    val importSrtLabel: Function3<`as`, o, Int, Unit> = androidx.compose.d.d.g.a(2111052196, false) { _: `as`, composer: o, changed: Int ->
        p.a(composer, "C878@60360L55,878@60417L63:EditorRoll.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (p.b()) {
                p.a(2111052196, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$2111052196.<anonymous> (EditorRoll.kt:878)")
            }
            u.a(androidx.compose.c.a.b.x.a(a_2.b_2.a), null, av.c(s.b, f.d(18)), 0L, composer, 432, 8)
            an.a("Import lyrics from SRT…", ac.a(s.b, f.d(8), 0.0f, 0.0f, 0.0f, 14, null), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (p.b()) {
                p.c()
            }
        } else composer.n()

        Unit
    } as Function3<`as`, o, Int, Unit>

    /**
     * This is a text-only label. With no icon beside it there is no leading padding, and the mask
     * 262142 leaves every optional argument at its default.
     */
    val putOnNotesLabel: Function3<`as`, o, Int, Unit> = androidx.compose.d.d.g.a(776247024, false) { _: `as`, composer: o, changed: Int ->
        p.a(composer, "C910@62715L24:EditorRoll.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (p.b()) {
                p.a(776247024, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$776247024.<anonymous> (EditorRoll.kt:910)")
            }
            an.a("Put on the notes", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (p.b()) {
                p.c()
            }
        } else composer.n()

        Unit
    } as Function3<`as`, o, Int, Unit>

    val clearTextLabel: Function3<`as`, o, Int, Unit> = androidx.compose.d.d.g.a(840625954, false) { _: `as`, composer: o, changed: Int ->
        p.a(composer, "C913@62962L7,913@62916L61:EditorRoll.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (p.b()) {
                p.a(840625954, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$840625954.<anonymous> (EditorRoll.kt:913)")
            }
            // The theme colors are read through a composition local inside a group of their own. A
            // change in LocalAppColors then recomposes only the readers of that local.
            p.a(composer, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp")
            val colors: ThemeColors = composer.a(LocalAppColors)
            p.a(composer)
            // The mask 262138 differs from the plain labels because the color argument is set.
            // Here it is the theme's text color, in place of the default content color.
            an.a("Clear their text", null, colors.textColor, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262138)
            if (p.b()) {
                p.c()
            }
        } else composer.n()

        Unit
    } as Function3<`as`, o, Int, Unit>

    val cancelLabel: Function3<`as`, o, Int, Unit> = androidx.compose.d.d.g.a(-2064781159, false) { _: `as`, composer: o, changed: Int ->
        p.a(composer, "C914@63083L14:EditorRoll.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (p.b()) {
                p.a(-2064781159, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$-2064781159.<anonymous> (EditorRoll.kt:914)")
            }
            an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (p.b()) {
                p.c()
            }
        } else composer.n()

        Unit
    } as Function3<`as`, o, Int, Unit>

    /**
     * This title lambda takes no scope parameter, so its skip test uses bits 3 and compares them
     * with 2, not 0x11 with 16.
     */
    val lyricsDialogTitle: Function2<o, Int, Unit> = androidx.compose.d.d.g.a(-428454286, false) { composer: o, changed: Int ->
        p.a(composer, "C904@62167L40:EditorRoll.kt#uoir5p")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (p.b()) {
                p.a(-428454286, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$-428454286.<anonymous> (EditorRoll.kt:904)")
            }

            // The hyphens in this string are part of the shown title text as written.
            an.a("Ly-rics for the se-lect-ed notes", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (p.b()) {
                p.c()
            }
        } else {
            composer.n()
        }

        Unit
    } as Function2<o, Int, Unit>

    val doneLabel: Function3<`as`, o, Int, Unit> = androidx.compose.d.d.g.a(765935915, false) { _: `as`, composer: o, changed: Int ->
        p.a(composer, "C978@66691L12:EditorRoll.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (p.b()) {
                p.a(765935915, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$765935915.<anonymous> (EditorRoll.kt:978)")
            }
            an.a("Done", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (p.b()) {
                p.c()
            }
        } else composer.n()

        Unit
    } as Function3<`as`, o, Int, Unit>
}
