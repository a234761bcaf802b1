/*
 * Builds five shared three-argument content functions once, when the object is first accessed.
 * Each field passes a fixed integer, false and a reference to one private method to
 * androidx.compose.d.d.g.a, then casts the result. Every private method has the same shape: it
 * passes a position string to p.a and tests its changed mask through composer.a. It then either
 * makes its content calls between guarded p.a and p.c calls, or calls only composer.n.
 */
package com.taltevex.app.ui.edit

import androidx.compose.b.f.`as`
import androidx.compose.b.f.av
import androidx.compose.c.a.a_2
import androidx.compose.material3.an

/** Button contents of the audio intake dialog, created once and shared. */
object ComposableSingletons {
    /**
     * The integer given to g.a here is also the first argument to p.a inside splitButtonContent,
     * and each other field pairs with its method the same way. The generic arguments of the cast
     * are unchecked. A result that is not a Function3 at all throws ClassCastException while the
     * object initialises, so no field becomes usable.
     */
    val lambda1: kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit> =
        androidx.compose.d.d.g.a(
             -483675914,
        false,
         ComposableSingletons::splitButtonContent) as kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit>

    val lambda2: kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit> =
        androidx.compose.d.d.g.a(
             -352514803,
        false,
         ComposableSingletons::cancelButtonContent) as kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit>

    val lambda3: kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit> =
        androidx.compose.d.d.g.a(
             907055528,
        false,
         ComposableSingletons::backButtonContent) as kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit>

    /**
     * Fields are not in method order: lambda4 wraps splitDescriptionContent and lambda5 wraps
     * stopButtonContent.
     */
    val lambda4: kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit> =
        androidx.compose.d.d.g.a(
             -634253932,
        false,
         ComposableSingletons::splitDescriptionContent) as kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit>

    val lambda5: kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit> =
        androidx.compose.d.d.g.a(
             1112782217,
        false,
         ComposableSingletons::stopButtonContent) as kotlin.jvm.functions.Function3<`as`, androidx.compose.d.o, Int, Unit>

    /**
     * Only this method of the five makes two content calls, material3.u.a and then an.a with
     * "Split".
     */
    @androidx.compose.d.h
    private fun splitButtonContent(
        scope: `as`,
        composer: androidx.compose.d.o,
        changed: Int,
    ) {
        androidx.compose.d.p.a(composer, "C117@6804L56,117@6862L45:AudioIntakeDialog.kt#uoir5p")
        // composer.a gets false only when the 16 bit is set and the 1 bit is clear. For example,
        // changed = 16 gives 16 != 16, which is false. Changed = 17 gives 17 and 0x11 = 17, which
        // is true. Changed = 0 gives true. The low bit is also passed on its own.
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                // Runs only when p.b() returns true; the number matches the one lambda1 passes to
                // g.a.
                androidx.compose.d.p.a(-483675914, changed, -1,
                    "com.taltevex.app.ui.edit.ComposableSingletons\$AudioIntakeDialogKt.lambda\$-483675914.<anonymous> (AudioIntakeDialog.kt:117)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.B.a(a_2.b_2.a),
                null,
            av.c(androidx.compose.e.s.b,
                androidx.compose.e.z.f.d(18)),
            0L,
            composer,
            432,
            8)
            // Unlike the four other an.a calls, this one passes a non-null second argument, built
            // by ac.a from f.d(8), three zeros, 14 and null. It ends with 54, 0, 262140, where the
            // others end with 6, 0, 262142.
            an.a("Split",
             androidx.compose.b.f.ac.a(androidx.compose.e.s.b,
                androidx.compose.e.z.f.d(8),
                0f,
                0f,
                0f,
                14,
                null),
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            54,
            0,
            262140)
            // p.b() is evaluated again rather than reused from the check above, so p.c runs only
            // if it still returns true after the content calls.
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        }
         else {
            // Reached when composer.a returns false; neither material3.u.a nor an.a is called on
            // this pass.
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun cancelButtonContent(
        scope: `as`,
        composer: androidx.compose.d.o,
        changed: Int,
    ) {
        androidx.compose.d.p.a(composer, "C128@7606L14:AudioIntakeDialog.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-352514803, changed, -1,
                    "com.taltevex.app.ui.edit.ComposableSingletons\$AudioIntakeDialogKt.lambda\$-352514803.<anonymous> (AudioIntakeDialog.kt:128)")
            }
            // Besides the label and composer, every argument is null, zero or false, and the call
            // ends 6, 0, 262142, like the back, description and stop calls.
            an.a("Cancel",
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            6,
            0,
            262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        }
         else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun backButtonContent(
        scope: `as`,
        composer: androidx.compose.d.o,
        changed: Int,
    ) {
        androidx.compose.d.p.a(composer, "C130@7889L12:AudioIntakeDialog.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(907055528, changed, -1,
                    "com.taltevex.app.ui.edit.ComposableSingletons\$AudioIntakeDialogKt.lambda\$907055528.<anonymous> (AudioIntakeDialog.kt:130)")
            }
            // Same as cancelButtonContent apart from its position string, trace number and the
            // label "Back".
            an.a("Back",
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            6,
            0,
            262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        }
         else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun splitDescriptionContent(
        scope: `as`,
        composer: androidx.compose.d.o,
        changed: Int,
    ) {
        androidx.compose.d.p.a(composer, "C132@8124L35:AudioIntakeDialog.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-634253932, changed, -1,
                    "com.taltevex.app.ui.edit.ComposableSingletons\$AudioIntakeDialogKt.lambda\$-634253932.<anonymous> (AudioIntakeDialog.kt:132)")
            }
            // The label ends with the single ellipsis character …, not three full stops, so any
            // text matching against it needs that character.
            an.a("Split into voice and music…",
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            6,
            0,
            262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        }
         else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun stopButtonContent(
        scope: `as`,
        composer: androidx.compose.d.o,
        changed: Int,
    ) {
        androidx.compose.d.p.a(composer, "C90@5113L12:AudioIntakeDialog.kt#uoir5p")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1112782217, changed, -1,
                    "com.taltevex.app.ui.edit.ComposableSingletons\$AudioIntakeDialogKt.lambda\$1112782217.<anonymous> (AudioIntakeDialog.kt:90)")
            }
            an.a("Stop",
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            6,
            0,
            262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        }
         else {
            composer.n()
        }
    }
}
