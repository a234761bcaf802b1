/*
 * Builds four row-content lambdas for the take result card and exposes each through a getter. Each
 * lambda makes an icon call with an 18dp size modifier, a spacer with a fixed width, and a fixed
 * label, in that start-to-end order. Each is created once by composableLambdaInstance while the
 * object initialises, so repeated getter calls return the same instance. On every invocation the
 * lambda asks the composer whether it must execute. It then either emits its three children
 * between optional trace markers or skips to the end of its group. The RowScope argument is
 * accepted but never read.
 */
@file:OptIn(InternalComposeApi::class)

package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.taltevex.app.ui.M3Icon
import com.taltevex.app.ui.M3Text
import com.taltevex.app.ui.SpacerBridge
import com.taltevex.app.ui.unsafeCast
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay

/** Composable icon-and-label lambdas used by the take result card. */
object TakeResultCardLambdas {

    /**
     * Keyed 1765739665 with tracking set to false. The let step passes the returned instance
     * through unsafeCast so it can be stored under the plain function type declared on this val.
     */
    private val singAgainLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1765739665, false, { _: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C104@6009L61,104@6072L28,104@6102L18:TakeResultCard.kt#uorssi")
            // shouldExecute receives whether changed masked with 0x11 differs from 16, plus bit 0
            // of changed. For changed = 1 the first value is true (1 and 0x11 = 1), so the body
            // runs. For changed = 16 it is false (16 and 0x11 = 16) and bit 0 is 0, so whether the
            // body runs is left to the composer's skipping state.
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                // traceEventStart here and traceEventEnd after the text sit behind the same
                // isTraceInProgress check, so they form a start and end pair around the three
                // emitted children.
                if (isTraceInProgress()) {
                    traceEventStart(1765739665, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$TakeResultCardKt.lambda\$1765739665.<anonymous> (TakeResultCard.kt:104)")
                }
                // The icon, spacer and text calls run in this order, which keeps the icon ahead of
                // the label within the row.
                M3Icon(
                    Icons.Filled.Mic,
                    null,
                    Modifier.size(18.dp),
                    0L,
                    composer,
                    432,
                    8,
                )
                // Both sing actions use a 6dp gap here, while export and listen use 4dp.
                SpacerBridge(Modifier.width(6.dp), composer, 6)
                M3Text(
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
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // skipToGroupEnd keeps what this group emitted on an earlier pass instead of
                // calling the icon, spacer and text again.
                composer.skipToGroupEnd()
            }
        }).let { unsafeCast<(RowScope, Composer, Int) -> Unit>(it) }

    /**
     * Same structure as singAgainLambda, keyed -300837660, with the Download icon, a 4dp gap and
     * the Export label.
     */
    private val exportLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-300837660, false, { _: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C112@6556L66,112@6624L28,112@6654L14:TakeResultCard.kt#uorssi")
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-300837660, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$TakeResultCardKt.lambda\$-300837660.<anonymous> (TakeResultCard.kt:112)")
                }
                M3Icon(
                    Icons.Filled.Download,
                    null,
                    Modifier.size(18.dp),
                    0L,
                    composer,
                    432,
                    8,
                )
                SpacerBridge(Modifier.width(4.dp), composer, 6)
                M3Text(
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
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }).let { unsafeCast<(RowScope, Composer, Int) -> Unit>(it) }

    /**
     * Content for the listen action: the PlayArrow icon and a 4dp gap. Its key, sourceInformation
     * string and trace string belong to this lambda only.
     */
    private val listenLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-134863549, false, { _: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C119@7153L67,119@7222L28,119@7252L14:TakeResultCard.kt#uorssi")
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-134863549, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$TakeResultCardKt.lambda\$-134863549.<anonymous> (TakeResultCard.kt:119)")
                }
                M3Icon(
                    Icons.Filled.PlayArrow,
                    null,
                    Modifier.size(18.dp),
                    0L,
                    composer,
                    432,
                    8,
                )
                SpacerBridge(Modifier.width(4.dp), composer, 6)
                M3Text(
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
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }).let { unsafeCast<(RowScope, Composer, Int) -> Unit>(it) }

    /**
     * Content for retrying a line: the Replay icon with the same 6dp gap as singAgainLambda, so
     * both sing actions space icon and label alike.
     */
    private val singThisLineAgainLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1072658384, false, { _: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C96@5620L64,96@5686L28,96@5716L28:TakeResultCard.kt#uorssi")
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(1072658384, changed, -1, "com.taltevex.app.ui.sing.ComposableSingletons\$TakeResultCardKt.lambda\$1072658384.<anonymous> (TakeResultCard.kt:96)")
                }
                M3Icon(
                    Icons.Filled.Replay,
                    null,
                    Modifier.size(18.dp),
                    0L,
                    composer,
                    432,
                    8,
                )
                SpacerBridge(Modifier.width(6.dp), composer, 6)
                M3Text(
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
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }).let { unsafeCast<(RowScope, Composer, Int) -> Unit>(it) }

    /**
     * None of the four getters builds a lambda. Each returns the val set at initialisation, so
     * callers get the identical reference every time.
     */
    fun getExportLambda(): (RowScope, Composer, Int) -> Unit {
        return exportLambda
    }

    fun getListenLambda(): (RowScope, Composer, Int) -> Unit {
        return listenLambda
    }

    fun getSingAgainLambda(): (RowScope, Composer, Int) -> Unit {
        return singAgainLambda
    }

    fun getSingThisLineAgainLambda(): (RowScope, Composer, Int) -> Unit {
        return singThisLineAgainLambda
    }
}
