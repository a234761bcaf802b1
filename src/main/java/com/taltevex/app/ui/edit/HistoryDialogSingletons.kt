/*
 * Holds the history dialog's fixed title and Close label as composable lambdas, each built once
 * when the object is first used and then reused on every composition. Each lambda has its own
 * fixed integer key. On every call it asks the composer whether it must run; if not, it skips to
 * the end of its group so the earlier output stays in place. Trace events wrap the emitted text
 * only while a trace is active.
 */
@file:OptIn(InternalComposeApi::class)

package com.taltevex.app.ui.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.taltevex.app.ui.M3Text
import com.taltevex.app.ui.unsafeCast

/**
 * Conteúdos composáveis fixos do diálogo de histórico.
 */
object HistoryDialogSingletons {
    // Content for com.taltevex.app.ui.edit.ComposableSingletons$HistoryDialogKt.lambda$1207989907
    val historyTitleContent: Function2<Composer, Int, Unit> = composableLambdaInstance(1207989907, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C54@2216L15:HistoryDialog.kt#uoir5p")
        // The composer uses the changed mask to decide whether this group must run again; when
        // nothing relevant changed, the else branch reuses the previous output.
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            // Start and end are each guarded by the same tracing check, so an event is opened only
            // when it will also be closed.
            if (isTraceInProgress()) {
                traceEventStart(1207989907, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$HistoryDialogKt.lambda\$1207989907.<anonymous> (HistoryDialog.kt:54)")
            }
            M3Text("History", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        Unit
    } as Function2<Composer, Int, Unit>

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$HistoryDialogKt.lambda$1366976462
    val closeButtonContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1366976462, false) { scope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C78@3722L13:HistoryDialog.kt#uoir5p")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1366976462, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$HistoryDialogKt.lambda\$1366976462.<anonymous> (HistoryDialog.kt:78)")
            }
            // The RowScope parameter is never read; this label is the only content emitted into
            // the caller's row.
            M3Text("Close", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
}
