/*
 * Holds two shared composable lambdas whose bodies pass the fixed labels "Export…" and "Cancel" to
 * M3Text along with the composer. Each public property wraps a private function in
 * composableLambdaInstance once, when the object is first initialized. Callers invoke it with a
 * RowScope, the current Composer and a changed bitmask. The function records source information,
 * then asks the composer whether to run. If it runs, the M3Text call is bracketed by trace events
 * while tracing is active; if not, the composer skips to the end of the group.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lambdas de la clase `ComposableSingletons$ExportDialogKt`.
 */
object ExportDialogComposables {
    /**
     * Created once per object, so every read returns the same wrapper. Its key -1242954938 is also
     * the first argument to traceEventStart in exportButton. The wrapper is passed through
     * unsafeCast and exposed as a function of RowScope, Composer and Int.
     */
    val exportLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1242954938, false, { scope: RowScope, composer: Composer, changed: Int ->
            exportButton(scope, composer, changed)
        }).let { unsafeCast<(RowScope, Composer, Int) -> Unit>(it) }

    private fun exportButton(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C48@2460L15:ExportDialog.kt#8z7eud")
        // Keeps bits 0 and 4 of changed. With changed = 16 the result is 16, so the first argument
        // is false and a skip is possible. With changed = 17 the result is 17 and the body is
        // asked to run. The lowest bit alone goes in as the flags argument.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                // Guarded by the same isTraceInProgress check as traceEventEnd below, so start and
                // end are issued under the same condition.
                traceEventStart(
                    -1242954938,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$ExportDialogKt.lambda\$-1242954938.<anonymous> (ExportDialog.kt:48)"
                )
            }
            M3Text(
                "Export…",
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
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Taken when shouldExecute declines; the group's earlier output stays in place instead
            // of the body running again.
            composer.skipToGroupEnd()
        }
    }

    val cancelLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1578550996, false, { scope: RowScope, composer: Composer, changed: Int ->
            cancelButton(scope, composer, changed)
        }).let { unsafeCast<(RowScope, Composer, Int) -> Unit>(it) }

    /**
     * Follows the same skip and trace flow as exportButton, under key 1578550996, and passes the
     * label Cancel.
     */
    private fun cancelButton(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C49@2567L14:ExportDialog.kt#8z7eud")
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1578550996,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$ExportDialogKt.lambda\$1578550996.<anonymous> (ExportDialog.kt:49)"
                )
            }
            M3Text(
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
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }


}
