/*
 * Holds fixed composable labels for the editor window: three text-only button labels that take a
 * RowScope receiver they ignore, and one two-argument text slot. Each is created once, on first
 * access to the object, by composableLambdaInstance under its own key, and that key also appears
 * in the lambda's trace call. Each body runs or skips through composer.shouldExecute, and wraps
 * its single M3Text call in a trace section only while tracing is active.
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

// Label contents for the editor window's buttons and dialogs.
internal object EditorWindowComposables {
    val stopRecordingLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(864512828, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C59@2803L22:EditorWindowContent.kt#uoir5p")
        // Masking with 0x11 and getting 16 allows skipping; any other result, such as 1 or 17,
        // composes the label again.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(864512828, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorWindowContentKt.lambda\$864512828.<anonymous> (EditorWindowContent.kt:59)")
            }
            M3Text("Stop recording", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Same text as EditorRollComposables.cancelLabel but a different key, so the two lambdas
     * produce separate trace events.
     */
    val cancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1303429218, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C66@3297L14:EditorWindowContent.kt#uoir5p")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1303429218, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorWindowContentKt.lambda\$1303429218.<anonymous> (EditorWindowContent.kt:66)")
            }
            M3Text("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Returned through unsafeCast like the other row labels, while the two-argument label below
     * uses a plain as cast instead.
     */
    val doneLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2048482378, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C85@4189L12:EditorWindowContent.kt#uoir5p")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2048482378, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorWindowContentKt.lambda\$2048482378.<anonymous> (EditorWindowContent.kt:85)")
            }
            M3Text("Done", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Two-argument slot with no receiver. The count is part of the string rather than a parameter,
     * so the text does not follow any value at runtime.
     */
    val tooManyEditorsLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(2079004431, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C74@3544L38:EditorWindowContent.kt#uoir5p")
        // The mask is 3 instead of 0x11 because there is no RowScope argument: changed = 2 lets
        // the composer skip, and changed = 0 runs the body.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2079004431, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorWindowContentKt.lambda\$2079004431.<anonymous> (EditorWindowContent.kt:74)")
            }

            M3Text("Three editors are already open", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the previously composed text.
            composer.skipToGroupEnd()
        }

        // The as cast throws ClassCastException while the object initializes if the instance is
        // not a Function2.
        Unit
    } as Function2<Composer, Int, Unit>
}
