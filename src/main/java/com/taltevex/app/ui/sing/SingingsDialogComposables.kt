/*
 * Supplies fixed pieces of a dialog's UI as composable lambdas that are created once and reused:
 * text labels (audio, shorts, full video, cancel, save, rename, select), a removal warning, an add
 * button with a plus icon and a round "more" icon. Each lambda lives in a private companion field,
 * and an instance getter reads that field, so callers go through INSTANCE and always get the same
 * object. Every lambda passes its composer and changed flags to a private render helper. The
 * helper records source information and asks the composer whether to run. If it runs, it wraps the
 * body in trace events while tracing is active; if not, it skips to the group's end.
 * enabledActionButton is the one lambda that compares its own arguments, and it passes
 * addHitButton as the button's content, which is why addHitButton has no getter. The file-level
 * opt-in allows the use of Compose runtime APIs marked InternalComposeApi.
 */
@file:OptIn(InternalComposeApi::class)

package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.taltevex.app.ui.BoxBridge
import com.taltevex.app.ui.packed
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.taltevex.app.ui.M3Icon
import com.taltevex.app.ui.M3Text
import com.taltevex.app.ui.SpacerBridge
import com.taltevex.app.ui.unsafeCast
import androidx.compose.runtime.InternalComposeApi
import com.taltevex.app.ui.ButtonBridge
import com.taltevex.app.ui.withEnabled

/**
 * Composable lambdas of SingingsDialog.kt, created once and kept as singletons.
 */
internal class SingingsDialogComposables {

    /**
     * Like every getter below, this reads the companion field at call time, so all instances,
     * INSTANCE included, hand out the same lambda object. The getters differ only in the function
     * type they expose: no scope, a RowScope, or the enabled/press pair.
     */
    val audioLabel: Function2<Composer, Int, Unit>
        get() = Companion.audioLabel

    val shortsLabel: Function2<Composer, Int, Unit>
        get() = Companion.shortsLabel

    val fullVideoLabel: Function2<Composer, Int, Unit>
        get() = Companion.fullVideoLabel

    /**
     * Takes the enabled flag and press callback before the composer and changed flags. Callers
     * must supply both, because the helper compares them against the previous composition itself.
     */
    val enabledActionButton: Function4<Boolean, Function0<Unit>, Composer, Int, Unit>
        get() = Companion.enabledActionButton

    /**
     * RowScope-shaped, so it fits slots that expect row content. Its helper receives the scope but
     * never reads it.
     */
    val cancelLabel: Function3<RowScope, Composer, Int, Unit>
        get() = Companion.cancelLabel

    val saveLabel: Function3<RowScope, Composer, Int, Unit>
        get() = Companion.saveLabel

    /**
     * A separate lambda from cancelLabel and removeCancelLabel, although all three render the same
     * text, so restyling one Cancel label leaves the other two unchanged.
     */
    val renameCancelLabel: Function3<RowScope, Composer, Int, Unit>
        get() = Companion.renameCancelLabel

    val renameHitTitle: Function2<Composer, Int, Unit>
        get() = Companion.renameHitTitle

    val removeCancelLabel: Function3<RowScope, Composer, Int, Unit>
        get() = Companion.removeCancelLabel

    val removeWarningText: Function2<Composer, Int, Unit>
        get() = Companion.removeWarningText

    /**
     * Not interchangeable with selectMenuLabel. This one is RowScope-shaped, and its text call
     * passes different options.
     */
    val selectButtonLabel: Function3<RowScope, Composer, Int, Unit>
        get() = Companion.selectButtonLabel

    val moreIcon: Function2<Composer, Int, Unit>
        get() = Companion.moreIcon

    /**
     * renameLabel and selectMenuLabel take no RowScope, so they fit slots that expect a plain
     * composable with only composer and flags.
     */
    val renameLabel: Function2<Composer, Int, Unit>
        get() = Companion.renameLabel

    val selectMenuLabel: Function2<Composer, Int, Unit>
        get() = Companion.selectMenuLabel

    /**
     * Holds the single set of lambda objects. Each private field is assigned once when the
     * companion initializes and is never reassigned.
     */
    companion object {
        /**
         * Created before the lambda fields below are assigned, because Kotlin initializes
         * companion properties in declaration order. This works because the constructor does
         * nothing and the getters read the fields only when called. Nothing in the companion's
         * initializers may call those getters.
         */
        @JvmField
        val INSTANCE = SingingsDialogComposables()

        /**
         * The first argument is the group key and must equal the number this field's helper passes
         * to traceEventStart. false is passed for tracking. The result is cast to the plain
         * two-argument function type for storage.
         */
        private val audioLabel: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1086398716, false) { composer: Composer, changed: Int ->
                renderAudioLabel(composer, changed)
            } as Function2<Composer, Int, Unit>

        /**
         * Each key must stay unique among these fields, because the composer tells the groups
         * apart by key. The same pairing of key and helper repeats for every field below.
         */
        private val shortsLabel: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1727645285, false) { composer: Composer, changed: Int ->
                renderShortsLabel(composer, changed)
            } as Function2<Composer, Int, Unit>

        /**
         * Keys may be any Int, including negative ones such as this one and the one its helper
         * traces.
         */
        private val fullVideoLabel: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-966155964, false) { composer: Composer, changed: Int ->
                renderFullVideoLabel(composer, changed)
            } as Function2<Composer, Int, Unit>

        /**
         * Has no getter. Only renderEnabledActionButton reads it, as the button content, which
         * gives an icon, a spacer and text inside the button's row.
         */
        private val addHitButton: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(-1402154579, false) { scope: RowScope, composer: Composer, changed: Int ->
                renderAddHitButton(scope, composer, changed)
            }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

        /**
         * The block's parameters run enabled, press, composer, changed, in the same order as the
         * Function4 type it is cast to. Reordering one side without the other would mismatch the
         * arguments at call time.
         */
        private val enabledActionButton: Function4<Boolean, Function0<Unit>, Composer, Int, Unit> =
            composableLambdaInstance(316050877, false) { enabled: Boolean, press: Function0<Unit>,
                                                         composer: Composer, changed: Int ->
                renderEnabledActionButton(enabled, press, composer, changed)
            }.let { unsafeCast<Function4<Boolean, Function0<Unit>, Composer, Int, Unit>>(it) }

        private val cancelLabel: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(1835998577, false) { scope: RowScope, composer: Composer, changed: Int ->
                renderCancelLabel(scope, composer, changed)
            }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

        private val saveLabel: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(203349262, false) { scope: RowScope, composer: Composer, changed: Int ->
                renderSaveLabel(scope, composer, changed)
            }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

        private val renameCancelLabel: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(-1980926675, false) { scope: RowScope, composer: Composer, changed: Int ->
                renderRenameCancelLabel(scope, composer, changed)
            }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

        private val renameHitTitle: Function2<Composer, Int, Unit> =
            composableLambdaInstance(908720425, false) { composer: Composer, changed: Int ->
                renderRenameHitTitle(composer, changed)
            } as Function2<Composer, Int, Unit>

        private val removeCancelLabel: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(854971492, false) { scope: RowScope, composer: Composer, changed: Int ->
                renderRemoveCancelLabel(scope, composer, changed)
            }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

        private val removeWarningText: Function2<Composer, Int, Unit> =
            composableLambdaInstance(111826367, false) { composer: Composer, changed: Int ->
                renderRemoveWarningText(composer, changed)
            } as Function2<Composer, Int, Unit>

        private val selectButtonLabel: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(-1286469732, false) { scope: RowScope, composer: Composer, changed: Int ->
                renderSelectButtonLabel(scope, composer, changed)
            }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

        private val moreIcon: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1470235599, false) { composer: Composer, changed: Int ->
                renderMoreIcon(composer, changed)
            } as Function2<Composer, Int, Unit>

        private val renameLabel: Function2<Composer, Int, Unit> =
            composableLambdaInstance(2012402728, false) { composer: Composer, changed: Int ->
                renderRenameLabel(composer, changed)
            } as Function2<Composer, Int, Unit>

        private val selectMenuLabel: Function2<Composer, Int, Unit> =
            composableLambdaInstance(811545937, false) { composer: Composer, changed: Int ->
                renderSelectMenuLabel(composer, changed)
            } as Function2<Composer, Int, Unit>

        // region private render helpers

        @JvmStatic
        private fun renderAudioLabel(composer: Composer, i: Int): Unit {
            // Records a source-information string on the composer for inspection tooling. The
            // string does not change what is drawn.
            sourceInformation(composer, "C226@12636L14:SingingsDialog.kt#uorssi")
            // Runs the body unless the low two changed bits equal 2. For example, i = 2 gives 2
            // and 3 = 2, so false is passed and the composer may skip. i = 0 or i = 3 passes true.
            // The value of i and 1 is passed as the flags argument.
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                // Start and end are each guarded by isTraceInProgress, so a trace event is opened
                // and closed only while tracing is on.
                if (isTraceInProgress()) {
                    traceEventStart(
                        1086398716, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$1086398716.<anonymous> (SingingsDialog.kt:226)"
                    )
                }
                // Renders the fixed text with every styling argument at its empty value. The
                // trailing numbers are constants and are not derived from i.
                M3Text(
                    "Audio…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When skipped, the composer keeps what this group emitted last time and moves
                // past it without running the body.
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderShortsLabel(composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C227@12767L15:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1727645285, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$1727645285.<anonymous> (SingingsDialog.kt:227)"
                    )
                }
                // Same pattern as renderAudioLabel. Only the text, key and source string differ.
                M3Text(
                    "Shorts…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderFullVideoLabel(composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C228@12921L19:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -966155964, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-966155964.<anonymous> (SingingsDialog.kt:228)"
                    )
                }
                M3Text(
                    "Full video…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderAddHitButton(scope: RowScope, composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C417@24502L50,418@24561L28,419@24598L15:SingingsDialog.kt#uorssi")
            // RowScope-shaped helpers test bits 0x11 against 16 instead of 3 against 2. For
            // example, i = 16 passes false, so the body may be skipped, while i = 17 gives 17 and
            // 17 = 17, which is not 16, so the body runs.
            if (composer.shouldExecute(i and 0x11 != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1402154579, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-1402154579.<anonymous> (SingingsDialog.kt:417)"
                    )
                }
                // Drawn at 18 dp with null as its description, so the text that follows is the
                // only label the button carries.
                M3Icon(
                    Icons.Filled.Add,
                    null,
                    Modifier.size(18.dp),
                    0L,
                    composer,
                    432,
                    8,
                )
                // Keeps 6 dp between icon and text. The emission order icon, spacer, text is the
                // order in which the row places them.
                SpacerBridge(Modifier.width(6.dp), composer, 6)
                M3Text(
                    "Add hit", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderEnabledActionButton(
            enabled: Boolean,
            press: Function0<Unit>,
            composer: Composer,
            i: Int,
        ): Unit {
            sourceInformation(composer, "CN(enabled,press)416@24414L205:SingingsDialog.kt#uorssi")
            // Starts from the caller's flags and fills in, by its own comparison, each argument's
            // bits that the caller left at zero.
            var composerVal = i
            // Bits 1–2 describe enabled. When the caller gives none, composer.changed adds 4 if
            // the value differs from the last composition and 2 if it is the same.
            if ((i and 6) == 0) {
                composerVal = composerVal or (if (composer.changed(enabled)) 4 else 2)
            }
            // Bits 4–5 describe press, compared by instance. A new callback object adds 32, and
            // the same object adds 16.
            if ((i and 0x30) == 0) {
                composerVal = composerVal or (if (composer.changedInstance(press)) 32 else 16)
            }
            // Skips only when the masked flags equal 146. With i = 0, a changed enabled and the
            // same press give 4 or 16 = 20, and 20 and 0x93 = 16, so the body runs. With i = 0x80
            // and neither argument changed, 0x80 or 2 or 16 = 146, so false is passed and the
            // composer may skip.
            if (composer.shouldExecute(composerVal and 0x93 != 146, composerVal and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        316050877, composerVal, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$316050877.<anonymous> (SingingsDialog.kt:416)"
                    )
                }
                // Passes enabled twice: once into the modifier through withEnabled and once as the
                // third argument, with addHitButton as content. The flags expression moves press's
                // bits 4–6 down to bits 1–3 and enabled's bits 1–3 up to bits 7–9, matching their
                // argument positions. For example, composerVal = 20 yields 2 or 256, combined with
                // the fixed 0x30000000.
                ButtonBridge(
                    press,
                    (Modifier).withEnabled(enabled),
                    enabled,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    addHitButton,
                    composer,
                    0x30000000 or ((composerVal shr 3) and 0xe) or
                        ((composerVal shl 6) and 0x380),
                    504,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderCancelLabel(scope: RowScope, composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C467@27894L14:SingingsDialog.kt#uorssi")
            // Like the other RowScope helpers, this ignores scope and uses only the composer and
            // flags.
            if (composer.shouldExecute(i and 0x11 != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1835998577, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$1835998577.<anonymous> (SingingsDialog.kt:467)"
                    )
                }
                M3Text(
                    "Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderSaveLabel(scope: RowScope, composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C475@28398L12:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 0x11 != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        203349262, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$203349262.<anonymous> (SingingsDialog.kt:475)"
                    )
                }
                // The only helper that renders the Save text. Its key and source string are its
                // own and are not shared with the Cancel helpers.
                M3Text(
                    "Save", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderRenameCancelLabel(scope: RowScope, composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C476@28518L14:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 0x11 != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1980926675, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-1980926675.<anonymous> (SingingsDialog.kt:476)"
                    )
                }
                // Same body as renderCancelLabel apart from key and source string. Keep the two in
                // step when a shared look for Cancel is wanted.
                M3Text(
                    "Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderRenameHitTitle(composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C473@28104L23:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        908720425, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$908720425.<anonymous> (SingingsDialog.kt:473)"
                    )
                }
                // A title with no scope, so it uses the 3-against-2 test rather than the RowScope
                // one.
                M3Text(
                    "Rename this hit", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderRemoveCancelLabel(scope: RowScope, composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C485@29055L14:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 0x11 != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        854971492, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$854971492.<anonymous> (SingingsDialog.kt:485)"
                    )
                }
                // Third copy of the Cancel text, owned by the removal dialog's cancel slot.
                M3Text(
                    "Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderRemoveWarningText(composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C483@28728L57:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        111826367, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$111826367.<anonymous> (SingingsDialog.kt:483)"
                    )
                }
                // Shown as one fixed sentence. No hit data is inserted into it.
                M3Text(
                    "Its video and voice are removed from this device.", null, 0L, null, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderSelectButtonLabel(scope: RowScope, composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C510@31103L28:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 0x11 != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1286469732, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-1286469732.<anonymous> (SingingsDialog.kt:510)"
                    )
                }
                // Differs from the text call in renderSelectMenuLabel in two ways: the fifteenth
                // argument is 1 instead of 0, and the last two numbers differ. The two Select
                // labels are therefore rendered with different options.
                M3Text(
                    "Select", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null,
                    composer, 6, 24576, 245758,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderMoreIcon(composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C608@38811L252:SingingsDialog.kt#uorssi")
            // Uses the same skip test as the other no-scope helpers. The Box and icon below are
            // emitted only when the test passes.
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1470235599, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-1470235599.<anonymous> (SingingsDialog.kt:608)"
                    )
                }
                // A 26-unit square clipped to CircleShape. The
                // background below is drawn inside that clip.
                val baseModifier = Modifier.size(26.dp).clip(
                    CircleShape,
                )
                // Despite its name, this holds a Color: black with alpha set to 0.5, which gives a
                // half-transparent backdrop.
                val overlayModifier = Color.Black.copy(
                    0.5f,
                )
                val finalModifier = baseModifier.background(overlayModifier)
                // Centers the icon in the 26 dp circle. The 20 dp icon leaves (26 − 20) / 2 = 3 dp
                // on each side.
                val center = Alignment.Center
                // Inlined Box layout around the icon.
                BoxBridge(finalModifier, center, false, composer) { _, composerOfComposerMaterializeScope, _ ->
                sourceInformationMarkerStart(composerOfComposerMaterializeScope, -1575980896, "C609@38957L88:SingingsDialog.kt#uorssi")
                // Must be emitted through the composer handed to the content lambda, not the outer
                // one, so that it lands inside the Box. The marker start above and the marker end
                // below must stay paired around it. The icon is white at 20 dp with the
                // description More.
                M3Icon(
                    Icons.Filled.MoreVert,
                    "More",
                    Modifier.size(20.dp),
                    Color.White.packed,
                    composerOfComposerMaterializeScope,
                    3504,
                    0,
                )
                // Closes the content marker opened above.
                sourceInformationMarkerEnd(composerOfComposerMaterializeScope)
                }
                // Closes the trace only after the whole Box, so the span covers the Box and its
                // icon.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderRenameLabel(composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C614@39300L14:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        2012402728, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$2012402728.<anonymous> (SingingsDialog.kt:614)"
                    )
                }
                // Plain Rename text used by a no-scope slot. It is a separate object from
                // renameHitTitle.
                M3Text(
                    "Rename", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        @JvmStatic
        private fun renderSelectMenuLabel(composer: Composer, i: Int): Unit {
            sourceInformation(composer, "C615@39428L14:SingingsDialog.kt#uorssi")
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        811545937, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$811545937.<anonymous> (SingingsDialog.kt:615)"
                    )
                }
                // Plain Select text. Unlike renderSelectButtonLabel's call, it keeps 0 in the
                // fifteenth argument and uses the same trailing numbers as the other labels.
                M3Text(
                    "Select", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

        // endregion
    }
}
