/*
 * Holds fixed, reusable composable content for the roll editor's menu items and dialogs:
 * icon-plus-text rows for detection and the three imports, plain text labels for the lyrics
 * actions, and one dialog title. Each property is built once, when the object is first accessed,
 * by composableLambdaInstance under its own integer key, so callers pass the same lambda instance
 * to a slot on every recomposition. Every body follows the same order: record source information,
 * decide whether to run or skip, open a trace section if tracing is active, emit the content,
 * close the trace section, and return Unit.
 */
@file:OptIn(InternalComposeApi::class)

package com.taltevex.app.ui.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.FileOpen
import com.taltevex.app.ui.M3Icon
import com.taltevex.app.ui.M3Text
import com.taltevex.app.ui.unsafeCast
import com.taltevex.app.ui.LocalAppColors
import com.taltevex.app.ui.ThemeColors

// Label contents for the roll editor's menu items and dialogs.
internal object EditorRollComposables {
    /**
     * The lambda ignores its RowScope receiver. The key 279863134 is repeated in traceEventStart
     * below, so changing one means changing both. The result goes through unsafeCast to the
     * declared three-argument function type.
     */
    val detectNotesAndWordsLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(279863134, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C869@59350L58,869@59410L67:EditorRoll.kt#uoir5p")
        // The first argument to shouldExecute is false only when bit 0x10 of changed is set and
        // bit 0x1 is clear. For example, changed = 16 gives 16 and 0x11 = 16, so the composer may
        // skip, while changed = 17 gives 17, so the body runs. When it does not run,
        // skipToGroupEnd keeps the content from the last pass.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            // The tracing calls are guarded and paired: traceEventEnd below is reached only under
            // the same check, so both checks must stay together or the trace section is left
            // unbalanced.
            if (isTraceInProgress()) {
                traceEventStart(279863134, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$279863134.<anonymous> (EditorRoll.kt:869)")
            }
            // An 18 dp icon with no content description, followed by text padded 8 dp from its
            // start. The same icon-then-text shape repeats in the three import labels.
            M3Icon(Icons.Filled.AutoAwesome, null, Modifier.size(18.dp), 0L, composer, 432, 8)
            M3Text("Detect the notes and words…", Modifier.padding(start = 8.dp), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        // Returns Unit explicitly so the lambda matches the Unit-returning function type.
        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Same icon-then-text pattern as detectNotesAndWordsLabel, with a different key and string.
     */
    val importUltraStarLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(647206300, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C872@59695L55,872@59752L62:EditorRoll.kt#uoir5p")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(647206300, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$647206300.<anonymous> (EditorRoll.kt:872)")
            }
            // Uses the FileOpen icon, which the MIDI and SRT import labels share, so only the text
            // tells the three imports apart.
            M3Icon(Icons.Filled.FileOpen, null, Modifier.size(18.dp), 0L, composer, 432, 8)
            M3Text("Import from UltraStar…", Modifier.padding(start = 8.dp), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Negative keys are accepted, and the same negative number appears in this lambda's
     * traceEventStart call.
     */
    val importMidiLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1146904699, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C875@60039L55,875@60096L52:EditorRoll.kt#uoir5p")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1146904699, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$-1146904699.<anonymous> (EditorRoll.kt:875)")
            }
            M3Icon(Icons.Filled.FileOpen, null, Modifier.size(18.dp), 0L, composer, 432, 8)
            M3Text("Import MIDI…", Modifier.padding(start = 8.dp), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * SRT import label, identical in layout to the MIDI one above apart from key and text.
     */
    val importSrtLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2111052196, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C878@60360L55,878@60417L63:EditorRoll.kt#uoir5p")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2111052196, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$2111052196.<anonymous> (EditorRoll.kt:878)")
            }
            M3Icon(Icons.Filled.FileOpen, null, Modifier.size(18.dp), 0L, composer, 432, 8)
            M3Text("Import lyrics from SRT…", Modifier.padding(start = 8.dp), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 54, 0, 262140)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Text only, with no icon, unlike the four labels above.
     */
    val putOnNotesLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(776247024, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C910@62715L24:EditorRoll.kt#uoir5p")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(776247024, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$776247024.<anonymous> (EditorRoll.kt:910)")
            }
            // Passes a null modifier, so this text gets no start padding.
            M3Text("Put on the notes", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * The only label in this object that reads a theme value, so it alone consumes a
     * CompositionLocal while composing.
     */
    val clearTextLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(840625954, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C913@62962L7,913@62916L61:EditorRoll.kt#uoir5p")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(840625954, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$840625954.<anonymous> (EditorRoll.kt:913)")
            }
            // The marker start and end bracket the consume call and must stay paired around it.
            sourceInformationMarkerStart(composer, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp")
            val colors: ThemeColors = composer.consume(LocalAppColors)
            sourceInformationMarkerEnd(composer)
            // Passes the theme's text color, converted with value.toLong(), where the other labels
            // pass 0L. Because the color is read from LocalAppColors, providing a different
            // ThemeColors changes this label's color on the next recomposition.
            M3Text("Clear their text", null, colors.textColor.value.toLong(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262138)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Separate from EditorWindowComposables.cancelLabel, which has the same text but its own key.
     */
    val cancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2064781159, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C914@63083L14:EditorRoll.kt#uoir5p")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-2064781159, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$-2064781159.<anonymous> (EditorRoll.kt:914)")
            }
            M3Text("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * A two-argument lambda with no RowScope receiver, so it fits a slot that is not row content.
     * It is cast with a plain as, which throws ClassCastException during object initialization if
     * the instance does not implement Function2.
     */
    val lyricsDialogTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(-428454286, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C904@62167L40:EditorRoll.kt#uoir5p")
        // With two arguments the mask is 3. Here (changed and 3) equals 2 for values such as 2 or
        // 6, letting the composer skip, while changed = 0 or 1 forces the body to run.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-428454286, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$-428454286.<anonymous> (EditorRoll.kt:904)")
            }

            M3Text("Ly-rics for the se-lect-ed notes", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the title from the previous composition in place.
            composer.skipToGroupEnd()
        }

        Unit
    } as Function2<Composer, Int, Unit>

    /**
     * Text-only Done label, keyed separately from EditorWindowComposables.doneLabel.
     */
    val doneLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(765935915, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C978@66691L12:EditorRoll.kt#uoir5p")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(765935915, changed, -1, "com.taltevex.app.ui.edit.ComposableSingletons\$EditorRollKt.lambda\$765935915.<anonymous> (EditorRoll.kt:978)")
            }
            M3Text("Done", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else composer.skipToGroupEnd()

        Unit
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }
}
