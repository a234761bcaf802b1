/*
 * Supplies the lyric bubble's fixed pieces: the placeholder shown when there is no text, and the
 * labels for the new-line, previous, next and done buttons. Each is a composable lambda built once
 * with its own fixed key and shared by every caller. On each call, the composer's answer to the
 * changed mask decides between emitting the content and skipping to the group end. Trace events
 * bracket the emission only while tracing is running.
 */
@file:OptIn(InternalComposeApi::class)

package com.taltevex.app.ui.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.ui.M3Icon
import com.taltevex.app.ui.M3Text
import com.taltevex.app.ui.textUnitRaw
import com.taltevex.app.ui.unsafeCast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardReturn

/**
 * Conteúdos composáveis fixos da bolha de letra: texto vazio e rótulos dos botões.
 */
object LyricBubbleSingletons {
    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$1201721170
    val noTextContent: Function2<Composer, Int, Unit> = composableLambdaInstance(1201721170, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C106@5671L88:LyricBubble.kt#uoir5p")
        // If the composer reports nothing to do, the else branch skips the whole group and the
        // placeholder drawn last time remains.
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1201721170, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$1201721170.<anonymous> (LyricBubble.kt:106)")
            }
            // The placeholder stretches over the full width with centred text at 20 sp, so it
            // stays centred however wide the bubble is.
            M3Text("no text", Modifier.fillMaxWidth(), 0L, null, textUnitRaw(20.sp), null, null, null, 0L, null, TextAlign.Center, 0L, 0, false, 0, 0, null, null, composer, 24630, 0, 261100)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        Unit
    } as Function2<Composer, Int, Unit>

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$-1026284149
    val newLineContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1026284149, false) { scope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C125@6963L74,126@7054L48:LyricBubble.kt#uoir5p")
        // This is the same run-or-skip decision as above, here for lambdas that also receive a
        // RowScope; none of the button labels uses the scope.
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                // The trace label names the source position of this content, so profiler events
                // can be matched to it.
                traceEventStart(-1026284149, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$-1026284149.<anonymous> (LyricBubble.kt:125)")
            }
            // The icon is emitted before the label and sized to 16 dp; the label's 6 dp start
            // padding keeps the two apart in the caller's row.
            M3Icon(Icons.AutoMirrored.Filled.KeyboardReturn, null, Modifier.size(16.dp), 0L, composer, 432, 8)
            M3Text("New line", Modifier.padding(start = 6.dp), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves both the icon and the label from the previous composition in place.
            composer.skipToGroupEnd()
        }
        // Unit is returned explicitly as the lambda's result, to match the Unit return of the
        // declared function type.
        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$-1344942426
    val previousContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1344942426, false) { scope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C129@7293L32:LyricBubble.kt#uoir5p")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1344942426, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$-1344942426.<anonymous> (LyricBubble.kt:129)")
            }
            // The arrow characters are part of the label strings themselves, so unlike the
            // new-line button, no separate icon is emitted for previous and next.
            M3Text("‹ Previous", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 6, 24576, 245758)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$-1915631139
    val nextContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1915631139, false) { scope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C130@7433L28:LyricBubble.kt#uoir5p")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1915631139, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$-1915631139.<anonymous> (LyricBubble.kt:130)")
            }
            // This passes the same non-default values as the previous label, so both navigation
            // labels are configured alike.
            M3Text("Next ›", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 6, 24576, 245758)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    // Content for com.taltevex.app.ui.edit.ComposableSingletons$LyricBubbleKt.lambda$-1562292956
    val doneContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1562292956, false) { scope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C131@7584L12:LyricBubble.kt#uoir5p")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1562292956, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$LyricBubbleKt.lambda\$-1562292956.<anonymous> (LyricBubble.kt:131)")
            }
            // A plain label with no icon or arrow.
            M3Text("Done", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
}
