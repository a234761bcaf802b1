package com.taltevex.app.ui.sing

import androidx.compose.b.f.`as`
import androidx.compose.b.f.av
import androidx.compose.b.f.ax
import androidx.compose.c.a.a
import androidx.compose.d.d.g
import androidx.compose.d.h
import androidx.compose.d.o
import androidx.compose.d.p
import androidx.compose.e.s
import androidx.compose.e.z.f
import androidx.compose.material3.an
import androidx.compose.material3.u

/** Composable icon-and-label lambdas used by the take result card. */
object TakeResultCardLambdas {

    /**
     * Each button content draws an 18 dp icon, a fixed spacer, then the label, in that order; this
     * is the row layout the buttons rely on.
     */
    private val singAgainLambda: @h (`as`, o, Int) -> Unit =
        g.a(1765739665, false, { _: `as`, composer: o, changed: Int ->
            p.a(composer, "C104@6009L61,104@6072L28,104@6102L18:TakeResultCard.kt#uorssi")
            // Mask 0x11 with value 16 means the scope argument is unchanged, so the icon, spacer
            // and label are all skipped together.
            if (composer.a(changed and 0x11 != 16, changed and 1)) {
                if (p.b()) {
                    p.a(1765739665, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$TakeResultCardKt.lambda\$1765739665.<anonymous> (TakeResultCard.kt:104)")
                }
                // Flag 432 marks the icon, description and modifier arguments as static, and 8
                // leaves the tint at its default, so the 0L passed there is ignored.
                u.a(
                    androidx.compose.c.a.b.O.a(a.b.a),
                    null,
                    av.c(s.b, f.d(18)),
                    0L,
                    composer,
                    432,
                    8,
                )
                // A 6 dp gap separates the icon from "Sing again"; the export and listen buttons
                // use 4 dp instead.
                ax.a(av.a(s.b, f.d(6)), composer, 6)
                an.a(
                    "Sing again",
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
                // The trace end must mirror the start above, or the trace sections would be left
                // open.
                if (p.b()) {
                    p.c()
                }
            } else {
                composer.n()
            }
        }) as @h (`as`, o, Int) -> Unit

    /**
     * The null content description leaves the icon out of accessibility output, since the "Export"
     * label next to it already names the action.
     */
    private val exportLambda: @h (`as`, o, Int) -> Unit =
        g.a(-300837660, false, { _: `as`, composer: o, changed: Int ->
            p.a(composer, "C112@6556L66,112@6624L28,112@6654L14:TakeResultCard.kt#uorssi")
            if (composer.a(changed and 0x11 != 16, changed and 1)) {
                if (p.b()) {
                    p.a(-300837660, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$TakeResultCardKt.lambda\$-300837660.<anonymous> (TakeResultCard.kt:112)")
                }
                u.a(
                    androidx.compose.c.a.b.s.a(a.b.a),
                    null,
                    av.c(s.b, f.d(18)),
                    0L,
                    composer,
                    432,
                    8,
                )
                // The 4 dp spacer keeps this button narrower than the sing-again variants, which
                // use 6 dp.
                ax.a(av.a(s.b, f.d(4)), composer, 6)
                an.a(
                    "Export",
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
     * Keyed by its own fixed integer, distinct from the other three lambdas, so the runtime never
     * confuses their groups.
     */
    private val listenLambda: @h (`as`, o, Int) -> Unit =
        g.a(-134863549, false, { _: `as`, composer: o, changed: Int ->
            p.a(composer, "C119@7153L67,119@7222L28,119@7252L14:TakeResultCard.kt#uorssi")
            if (composer.a(changed and 0x11 != 16, changed and 1)) {
                if (p.b()) {
                    p.a(-134863549, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$TakeResultCardKt.lambda\$-134863549.<anonymous> (TakeResultCard.kt:119)")
                }
                u.a(
                    androidx.compose.c.a.b.X.a(a.b.a),
                    null,
                    av.c(s.b, f.d(18)),
                    0L,
                    composer,
                    432,
                    8,
                )
                ax.a(av.a(s.b, f.d(4)), composer, 6)
                an.a(
                    "Listen",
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
     * The longest label, "Sing this line again", shares the 6 dp gap and 18 dp icon size with
     * "Sing again" so the two look alike.
     */
    private val singThisLineAgainLambda: @h (`as`, o, Int) -> Unit =
        g.a(1072658384, false, { _: `as`, composer: o, changed: Int ->
            p.a(composer, "C96@5620L64,96@5686L28,96@5716L28:TakeResultCard.kt#uorssi")
            // Same skip rule as the other buttons: when nothing changed, the previously emitted
            // row is reused unchanged.
            if (composer.a(changed and 0x11 != 16, changed and 1)) {
                if (p.b()) {
                    p.a(1072658384, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$TakeResultCardKt.lambda\$1072658384.<anonymous> (TakeResultCard.kt:96)")
                }
                u.a(
                    androidx.compose.c.a.b.aa.a(a.b.a),
                    null,
                    av.c(s.b, f.d(18)),
                    0L,
                    composer,
                    432,
                    8,
                )
                ax.a(av.a(s.b, f.d(6)), composer, 6)
                an.a(
                    "Sing this line again",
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
     * Getters hand out the cached singleton lambdas, so callers compare equal across
     * recompositions and don't force the buttons to redraw.
     */
    fun getExportLambda(): @h (`as`, o, Int) -> Unit {
        return exportLambda
    }

    fun getListenLambda(): @h (`as`, o, Int) -> Unit {
        return listenLambda
    }

    fun getSingAgainLambda(): @h (`as`, o, Int) -> Unit {
        return singAgainLambda
    }

    fun getSingThisLineAgainLambda(): @h (`as`, o, Int) -> Unit {
        return singThisLineAgainLambda
    }
}
