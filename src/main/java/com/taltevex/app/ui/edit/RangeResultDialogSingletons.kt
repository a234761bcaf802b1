/*
 * Provides the two fixed button labels of the range result dialog, one to apply the result to the
 * part and one to cancel. Both are composable lambdas created once and reused by every caller.
 * Each takes a RowScope receiver it never reads and runs only when the composer's check on the
 * changed mask says so; otherwise it skips to its group end. Trace events surround the text only
 * while tracing is active.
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
 * Rótulos fixos dos botões do diálogo de resultado de intervalo.
 */
object RangeResultDialogSingletons {
    // Content for com.taltevex.app.ui.edit.ComposableSingletons$RangeResultDialogKt.lambda$-640385901
    val applyToPartContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-640385901, false) { scope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C352@21548L25:RangeResultDialog.kt#uoir5p")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-640385901, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$RangeResultDialogKt.lambda\$-640385901.<anonymous> (RangeResultDialog.kt:352)")
            }
            // The label text is a literal, so nothing in the emission depends on inputs, and a
            // skip leaves an identical label on screen.
            M3Text("Apply to the part", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$RangeResultDialogKt.lambda$-866884575
    val cancelContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-866884575, false) { scope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C353@21674L14:RangeResultDialog.kt#uoir5p")
        // The run-or-skip check is identical to the apply label's.
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-866884575, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$RangeResultDialogKt.lambda\$-866884575.<anonymous> (RangeResultDialog.kt:353)")
            }
            // This uses the same default arguments as the apply label, so the two buttons' texts
            // differ only in their wording.
            M3Text("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
}
