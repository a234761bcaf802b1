/*
 * Holds six prebuilt lambdas. Each one, when called with a composer and an integer change mask,
 * either passes one fixed English string and the composer to an.a or calls composer.n() in its
 * place. Each is made once by g.a while the object initialises and is kept in a private val. Four
 * take a leading `as` argument they ignore, and two take only the composer and mask. The getters
 * return those stored instances, so every getter call yields the same object rather than a new
 * lambda.
 */
package com.taltevex.app.ui.sing

import androidx.compose.b.f.`as`
import androidx.compose.d.d.g
import androidx.compose.d.h
import androidx.compose.d.o
import androidx.compose.d.p
import androidx.compose.material3.an

/** Composable text lambdas used by the shared-singing dialogs. */
object SharedSingingDialogLambdas {

    /**
     * Built through g.a with the key -1112543782 and false, then cast to the annotated
     * three-parameter function type. On the JVM that cast is checked only against the erased
     * three-argument function interface, not against the `as`, o and Int parameter types.
     */
    private val closeLambda: @h (`as`, o, Int) -> Unit =
        g.a(-1112543782, false, { _: `as`, composer: o, changed: Int ->
            p.a(composer, "C70@4441L13:SharedSingingDialogs.kt#uorssi")
            // composer.a gets two values: whether changed masked with 0x11 differs from 16, and
            // bit 0 of changed. Worked values: changed = 16 gives false and 0, changed = 17 gives
            // true and 1, and changed = 0 gives true and 0. Its result alone picks between the
            // an.a branch and composer.n().
            if (composer.a(changed and 0x11 != 16, changed and 1)) {
                // One p.b() test guards the opening p.a call here and another guards the closing
                // p.c() below, so the two bracket the an.a call.
                if (p.b()) {
                    p.a(-1112543782, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$SharedSingingDialogsKt.lambda\$-1112543782.<anonymous> (SharedSingingDialogs.kt:70)")
                }
                // Apart from the string, this argument list is identical in all six lambdas: null,
                // zero and false literals, then the composer, then 6, 0 and 262142. Editing one
                // list leaves the others unchanged.
                an.a(
                    "Close",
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
                    262142,
                )
                if (p.b()) {
                    p.c()
                }
            } else {
                // On this branch composer.n() is the only call, so an.a is not reached on this
                // pass.
                composer.n()
            }
        }) as @h (`as`, o, Int) -> Unit

    /**
     * Shaped like closeLambda but keyed -1772000655. The `as` parameter is named _ and never read,
     * so the output cannot vary with it.
     */
    private val myPracticeLambda: @h (`as`, o, Int) -> Unit =
        g.a(-1772000655, false, { _: `as`, composer: o, changed: Int ->
            p.a(composer, "C58@3339L19:SharedSingingDialogs.kt#uorssi")
            if (composer.a(changed and 0x11 != 16, changed and 1)) {
                if (p.b()) {
                    p.a(-1772000655, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$SharedSingingDialogsKt.lambda\$-1772000655.<anonymous> (SharedSingingDialogs.kt:58)")
                }
                an.a(
                    "My practice",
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
                    262142,
                )
                if (p.b()) {
                    p.c()
                }
            } else {
                composer.n()
            }
        }) as @h (`as`, o, Int) -> Unit

    private val stopSharingLambda: @h (o, Int) -> Unit =
        g.a(348663534, false, { composer: o, changed: Int ->
            p.a(composer, "C29@1212L21:SharedSingingDialogs.kt#uorssi")
            // With no `as` parameter, the mask test uses 3 and 2 instead of 0x11 and 16. For
            // example, changed = 2 gives false, and changed = 3 or 0 gives true. Bit 0 of changed
            // is still passed as the second value.
            if (composer.a(changed and 3 != 2, changed and 1)) {
                if (p.b()) {
                    p.a(348663534, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$SharedSingingDialogsKt.lambda\$348663534.<anonymous> (SharedSingingDialogs.kt:29)")
                }
                an.a(
                    "Stop sharing?",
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
                    262142,
                )
                if (p.b()) {
                    p.c()
                }
            } else {
                composer.n()
            }
        }) as @h (o, Int) -> Unit

    /**
     * Returned by getCancelLambda. Apart from the key 1490540394 and its string, it matches
     * closeLambda line for line.
     */
    private val cancelLambda: @h (`as`, o, Int) -> Unit =
        g.a(1490540394, false, { _: `as`, composer: o, changed: Int ->
            p.a(composer, "C39@2064L14:SharedSingingDialogs.kt#uorssi")
            if (composer.a(changed and 0x11 != 16, changed and 1)) {
                if (p.b()) {
                    p.a(1490540394, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$SharedSingingDialogsKt.lambda\$1490540394.<anonymous> (SharedSingingDialogs.kt:39)")
                }
                an.a(
                    "Cancel",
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
                    262142,
                )
                if (p.b()) {
                    p.c()
                }
            } else {
                composer.n()
            }
        }) as @h (`as`, o, Int) -> Unit

    /**
     * Each lambda's integer key is distinct among the six here and appears three times in its
     * block: in g.a, as the first p.a argument, and inside the p.a string. A copied block keeps
     * these in step only if all three are edited together.
     */
    private val signInHintLambda: @h (`as`, o, Int) -> Unit =
        g.a(-902344721, false, { _: `as`, composer: o, changed: Int ->
            p.a(composer, "C59@3466L38:SharedSingingDialogs.kt#uorssi")
            if (composer.a(changed and 0x11 != 16, changed and 1)) {
                if (p.b()) {
                    p.a(-902344721, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$SharedSingingDialogsKt.lambda\$-902344721.<anonymous> (SharedSingingDialogs.kt:59)")
                }
                an.a(
                    "Sign in to hear shared singing",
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
                    262142,
                )
                if (p.b()) {
                    p.c()
                }
            } else {
                composer.n()
            }
        }) as @h (`as`, o, Int) -> Unit

    /**
     * The second two-argument lambda, with the same 3 and 2 mask test as stopSharingLambda.
     */
    private val sharedSingingLambda: @h (o, Int) -> Unit =
        g.a(975790581, false, { composer: o, changed: Int ->
            p.a(composer, "C55@2834L22:SharedSingingDialogs.kt#uorssi")
            if (composer.a(changed and 3 != 2, changed and 1)) {
                if (p.b()) {
                    p.a(975790581, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$SharedSingingDialogsKt.lambda\$975790581.<anonymous> (SharedSingingDialogs.kt:55)")
                }
                an.a(
                    "Shared singing",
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
                    262142,
                )
                if (p.b()) {
                    p.c()
                }
            } else {
                composer.n()
            }
        }) as @h (o, Int) -> Unit

    /**
     * Returns the val assigned at object initialisation without rebuilding it, so repeated calls
     * give the identical reference.
     */
    fun getStopSharingLambda(): @h (o, Int) -> Unit {
        return stopSharingLambda
    }

    fun getCancelLambda(): @h (`as`, o, Int) -> Unit {
        return cancelLambda
    }
}
