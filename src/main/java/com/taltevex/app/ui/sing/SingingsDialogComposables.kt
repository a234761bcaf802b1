package com.taltevex.app.ui.sing

import androidx.compose.b.c_2
import androidx.compose.b.f.`as`
import androidx.compose.b.f.av
import androidx.compose.b.f.ax
import androidx.compose.c.a.a_2
import androidx.compose.d.bX
import androidx.compose.e.m_2
import androidx.compose.material3.an
import com.taltevex.app.ui.controls.Button
import com.taltevex.app.ui.withEnabled

/**
 * Composable lambdas of SingingsDialog.kt, created once and kept as singletons.
 */
internal class SingingsDialogComposables {

    val audioLabel: Function2<androidx.compose.d.o, Int, Unit>
        get() = Companion.audioLabel

    val shortsLabel: Function2<androidx.compose.d.o, Int, Unit>
        get() = Companion.shortsLabel

    val fullVideoLabel: Function2<androidx.compose.d.o, Int, Unit>
        get() = Companion.fullVideoLabel

    val enabledActionButton: Function4<Boolean, Function0<Unit>, androidx.compose.d.o, Int, Unit>
        get() = Companion.enabledActionButton

    val cancelLabel: Function3<`as`, androidx.compose.d.o, Int, Unit>
        get() = Companion.cancelLabel

    val saveLabel: Function3<`as`, androidx.compose.d.o, Int, Unit>
        get() = Companion.saveLabel

    val renameCancelLabel: Function3<`as`, androidx.compose.d.o, Int, Unit>
        get() = Companion.renameCancelLabel

    val renameHitTitle: Function2<androidx.compose.d.o, Int, Unit>
        get() = Companion.renameHitTitle

    val removeCancelLabel: Function3<`as`, androidx.compose.d.o, Int, Unit>
        get() = Companion.removeCancelLabel

    val removeWarningText: Function2<androidx.compose.d.o, Int, Unit>
        get() = Companion.removeWarningText

    val selectButtonLabel: Function3<`as`, androidx.compose.d.o, Int, Unit>
        get() = Companion.selectButtonLabel

    val moreIcon: Function2<androidx.compose.d.o, Int, Unit>
        get() = Companion.moreIcon

    val renameLabel: Function2<androidx.compose.d.o, Int, Unit>
        get() = Companion.renameLabel

    val selectMenuLabel: Function2<androidx.compose.d.o, Int, Unit>
        get() = Companion.selectMenuLabel

    /**
     * INSTANCE and each lambda are built once when the class loads. Callers always get the same
     * object, so comparing them by identity never triggers recomposition.
     */
    companion object {
        @JvmField
        val INSTANCE = SingingsDialogComposables()

        /**
         * The int key names this lambda's group and must stay unique within the file; the trace
         * call in the body reuses it. The false flag means the lambda is not tracked as one that
         * captures changing values.
         */
        private val audioLabel: Function2<androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(1086398716, false) { composer: androidx.compose.d.o, changed: Int ->
                renderAudioLabel(composer, changed)
            } as Function2<androidx.compose.d.o, Int, Unit>

        private val shortsLabel: Function2<androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(1727645285, false) { composer: androidx.compose.d.o, changed: Int ->
                renderShortsLabel(composer, changed)
            } as Function2<androidx.compose.d.o, Int, Unit>

        private val fullVideoLabel: Function2<androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(-966155964, false) { composer: androidx.compose.d.o, changed: Int ->
                renderFullVideoLabel(composer, changed)
            } as Function2<androidx.compose.d.o, Int, Unit>

        /**
         * Unlike its siblings, this one has no public getter. It is only used as Button content
         * inside renderEnabledActionButton.
         */
        private val addHitButton: Function3<`as`, androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(-1402154579, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
                renderAddHitButton(scope, composer, changed)
            } as Function3<`as`, androidx.compose.d.o, Int, Unit>

        /**
         * This is the only singleton that takes plain arguments (enabled, press) ahead of the
         * composer, so its body has to compute its own change bits.
         */
        private val enabledActionButton: Function4<Boolean, Function0<Unit>, androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(316050877, false) { enabled: Boolean, press: Function0<Unit>,
                                                         composer: androidx.compose.d.o, changed: Int ->
                renderEnabledActionButton(enabled, press, composer, changed)
            } as Function4<Boolean, Function0<Unit>, androidx.compose.d.o, Int, Unit>

        private val cancelLabel: Function3<`as`, androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(1835998577, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
                renderCancelLabel(scope, composer, changed)
            } as Function3<`as`, androidx.compose.d.o, Int, Unit>

        private val saveLabel: Function3<`as`, androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(203349262, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
                renderSaveLabel(scope, composer, changed)
            } as Function3<`as`, androidx.compose.d.o, Int, Unit>

        private val renameCancelLabel: Function3<`as`, androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(-1980926675, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
                renderRenameCancelLabel(scope, composer, changed)
            } as Function3<`as`, androidx.compose.d.o, Int, Unit>

        private val renameHitTitle: Function2<androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(908720425, false) { composer: androidx.compose.d.o, changed: Int ->
                renderRenameHitTitle(composer, changed)
            } as Function2<androidx.compose.d.o, Int, Unit>

        private val removeCancelLabel: Function3<`as`, androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(854971492, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
                renderRemoveCancelLabel(scope, composer, changed)
            } as Function3<`as`, androidx.compose.d.o, Int, Unit>

        private val removeWarningText: Function2<androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(111826367, false) { composer: androidx.compose.d.o, changed: Int ->
                renderRemoveWarningText(composer, changed)
            } as Function2<androidx.compose.d.o, Int, Unit>

        private val selectButtonLabel: Function3<`as`, androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(-1286469732, false) { scope: `as`, composer: androidx.compose.d.o, changed: Int ->
                renderSelectButtonLabel(scope, composer, changed)
            } as Function3<`as`, androidx.compose.d.o, Int, Unit>

        private val moreIcon: Function2<androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(-1470235599, false) { composer: androidx.compose.d.o, changed: Int ->
                renderMoreIcon(composer, changed)
            } as Function2<androidx.compose.d.o, Int, Unit>

        private val renameLabel: Function2<androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(2012402728, false) { composer: androidx.compose.d.o, changed: Int ->
                renderRenameLabel(composer, changed)
            } as Function2<androidx.compose.d.o, Int, Unit>

        private val selectMenuLabel: Function2<androidx.compose.d.o, Int, Unit> =
            androidx.compose.d.d.g.a(811545937, false) { composer: androidx.compose.d.o, changed: Int ->
                renderSelectMenuLabel(composer, changed)
            } as Function2<androidx.compose.d.o, Int, Unit>

        // region private render helpers

        @androidx.compose.d.h
        @JvmStatic
        private fun renderAudioLabel(composer: androidx.compose.d.o, i: Int): Unit {
            // The source marker string must be balanced by the group that closes when the call
            // returns. Editing it only changes tooling output, not behaviour.
            androidx.compose.d.p.a(composer, "C226@12636L14:SingingsDialog.kt#uorssi")
            // Two-argument lambdas have no scope slot, so only mask 3 is checked. A value of 2
            // means nothing changed and no pass was forced.
            if (composer.a(i and 3 != 2, i and 1)) {
                // The trace begin/end pair runs only while composition tracing is on. Each begin
                // here has its matching end after the draw, so the two must stay together.
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        1086398716, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$1086398716.<anonymous> (SingingsDialog.kt:226)"
                    )
                }
                // Flags 6 mark the literal text as static. Mask 262142 sets every default bit
                // except bit 0, so only the text is given and every other argument takes its
                // default.
                an.a(
                    "Audio…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                // Skipping tells the composer to reuse the last output of this group. Leaving this
                // out would leave the group's slots out of step.
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderShortsLabel(composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C227@12767L15:SingingsDialog.kt#uorssi")
            if (composer.a(i and 3 != 2, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        1727645285, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$1727645285.<anonymous> (SingingsDialog.kt:227)"
                    )
                }
                an.a(
                    "Shorts…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderFullVideoLabel(composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C228@12921L19:SingingsDialog.kt#uorssi")
            if (composer.a(i and 3 != 2, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        -966155964, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-966155964.<anonymous> (SingingsDialog.kt:228)"
                    )
                }
                an.a(
                    "Full video…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderAddHitButton(scope: `as`, composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C417@24502L50,418@24561L28,419@24598L15:SingingsDialog.kt#uorssi")
            // Content lambdas with a scope parameter keep their own state in bits 4 and 5 (mask
            // 0x11 together with force bit 0). A value of 16 means "unchanged", so the body is
            // skipped.
            if (composer.a(i and 0x11 != 16, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        -1402154579, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-1402154579.<anonymous> (SingingsDialog.kt:417)"
                    )
                }
                // 432 packs the change flags for the icon, description and modifier arguments. The
                // trailing 8 marks the tint argument (0L here) as defaulted.
                androidx.compose.material3.u.a(
                    androidx.compose.c.a.b.a.a(a_2.b_2.a),
                    null,
                    av.c(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(18)),
                    0L,
                    composer,
                    432,
                    8,
                )
                // A fixed 6-unit horizontal spacer between the 18-unit icon and the "Add hit"
                // text.
                ax.a(av.a(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(6)), composer, 6)
                an.a(
                    "Add hit", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderEnabledActionButton(
            enabled: Boolean,
            press: Function0<Unit>,
            composer: androidx.compose.d.o,
            i: Int,
        ): Unit {
            androidx.compose.d.p.a(composer, "CN(enabled,press)416@24414L205:SingingsDialog.kt#uorssi")
            var composerVal = i
            // When the caller left enabled's two-bit field (mask 6) at zero, this lambda asks the
            // composer itself: 4 if enabled changed since the last pass, 2 if not.
            if ((i and 6) == 0) {
                composerVal = composerVal or (if (composer.b(enabled)) 4 else 2)
            }
            // Same check for press, in the next field (mask 0x30): 32 if the lambda reference
            // changed, 16 if not. The composer compares by instance, so a new lambda each pass
            // always reads changed.
            if ((i and 0x30) == 0) {
                composerVal = composerVal or (if (composer.c(press)) 32 else 16)
            }
            // Drawing runs only if some recomposition bit is set, or bit 0 asks for a forced pass.
            // 0x93 masks the two-bit fields of enabled (bits 1 and 2) and press (bits 4 and 5)
            // plus bit 7. Result 146 (0x92) means both args read "same" and nothing else applies,
            // so the pass can be skipped.
            if (composer.a(composerVal and 0x93 != 146, composerVal and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        316050877, composerVal, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$316050877.<anonymous> (SingingsDialog.kt:416)"
                    )
                }
                // The content is the shared addHitButton singleton, not a new lambda. Its
                // reference never changes, so passing it does not make Button recompose.
                // Reordering Button's arguments means rebuilding both shifts above.
                Button(
                    press,
                    (androidx.compose.e.s.b as androidx.compose.e.s).withEnabled(enabled),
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
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderCancelLabel(scope: `as`, composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C467@27894L14:SingingsDialog.kt#uorssi")
            if (composer.a(i and 0x11 != 16, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        1835998577, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$1835998577.<anonymous> (SingingsDialog.kt:467)"
                    )
                }
                an.a(
                    "Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderSaveLabel(scope: `as`, composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C475@28398L12:SingingsDialog.kt#uorssi")
            if (composer.a(i and 0x11 != 16, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        203349262, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$203349262.<anonymous> (SingingsDialog.kt:475)"
                    )
                }
                an.a(
                    "Save", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderRenameCancelLabel(scope: `as`, composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C476@28518L14:SingingsDialog.kt#uorssi")
            if (composer.a(i and 0x11 != 16, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        -1980926675, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-1980926675.<anonymous> (SingingsDialog.kt:476)"
                    )
                }
                an.a(
                    "Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderRenameHitTitle(composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C473@28104L23:SingingsDialog.kt#uorssi")
            if (composer.a(i and 3 != 2, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        908720425, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$908720425.<anonymous> (SingingsDialog.kt:473)"
                    )
                }
                an.a(
                    "Rename this hit", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderRemoveCancelLabel(scope: `as`, composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C485@29055L14:SingingsDialog.kt#uorssi")
            if (composer.a(i and 0x11 != 16, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        854971492, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$854971492.<anonymous> (SingingsDialog.kt:485)"
                    )
                }
                an.a(
                    "Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderRemoveWarningText(composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C483@28728L57:SingingsDialog.kt#uorssi")
            if (composer.a(i and 3 != 2, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        111826367, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$111826367.<anonymous> (SingingsDialog.kt:483)"
                    )
                }
                an.a(
                    "Its video and voice are removed from this device.", null, 0L, null, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderSelectButtonLabel(scope: `as`, composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C510@31103L28:SingingsDialog.kt#uorssi")
            if (composer.a(i and 0x11 != 16, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        -1286469732, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-1286469732.<anonymous> (SingingsDialog.kt:510)"
                    )
                }
                // Unlike the menu "Select" label, this one passes 1 in the max-lines slot. The
                // 24576 flag pairs with that argument, and the mask 245758 takes it out of the
                // defaults.
                an.a(
                    "Select", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null,
                    composer, 6, 24576, 245758,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderMoreIcon(composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C608@38811L252:SingingsDialog.kt#uorssi")
            if (composer.a(i and 3 != 2, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        -1470235599, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$-1470235599.<anonymous> (SingingsDialog.kt:608)"
                    )
                }
                // A 26-unit square clipped to the shape from androidx.compose.b.k.h.a(). The
                // background below is drawn inside that clip.
                val baseModifier = androidx.compose.e.f.f.a(
                    av.c(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(26)),
                    androidx.compose.b.k.h.a() as androidx.compose.e.i.al,
                )
                // A copy of the base color with the first component set to 0.5f. The 14 mask keeps
                // the other three components as they are, so the zeros passed for them are
                // ignored.
                val overlayModifier = androidx.compose.e.i.o.a(
                    androidx.compose.e.i.o.a.a(),
                    0.5f,
                    0f,
                    0f,
                    0f,
                    14,
                    null,
                )
                // Arguments 2 and null mean the shape parameter is defaulted.
                val finalModifier = c_2.a(baseModifier, overlayModifier, null, 2, null)
                val center = androidx.compose.e.e.a.e()
                // Inlined Box layout around the icon.
                val composer2 = composer
                // Box opens three nested groups: Box, Layout, then ReusableComposeNode. Each needs
                // its own closing call further down, in reverse order.
                androidx.compose.d.p.a(composer2, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
                // Centered content. false is propagateMinConstraints, so the icon is measured at
                // its own size, not stretched to the 26-unit box.
                val measure = androidx.compose.b.f.g.a(center, false)
                val composer3 = composer2
                androidx.compose.d.p.a(composer3, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh")
                val compositeKeyHash = androidx.compose.d.j.c(composer3, 0).hashCode()
                val localMap = composer3.u()
                val materializedModifierVal = m_2.a(composer3, finalModifier)
                val nodeFactory = androidx.compose.e.p.g.a.a()
                val composable = composer3
                androidx.compose.d.p.a(composable, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
                val applier = composable.a()
                // Node emission only works with the expected applier type. Anything else goes to
                // the runtime's failure path.
                if (applier !is androidx.compose.d.c<*>) {
                    androidx.compose.d.j.a()
                }
                // Opens the node group. On first composition a new layout node is made from the
                // factory; on later passes the existing node is reused.
                composable.p()
                if (composable.b()) {
                    composable.a(nodeFactory)
                } else {
                    composable.q()
                }
                val composerMaterializeScope = bX.c(composable)
                // Measure policy, locals, key hash, the update hook and the modifier are written
                // into the node. On reuse, the update calls only act on values that changed.
                bX.a(composerMaterializeScope, measure, androidx.compose.e.p.g.a.e())
                bX.a(composerMaterializeScope, localMap, androidx.compose.e.p.g.a.d())
                bX.a(composerMaterializeScope, compositeKeyHash, androidx.compose.e.p.g.a.f())
                bX.a(composerMaterializeScope, androidx.compose.e.p.g.a.g())
                bX.a(composerMaterializeScope, materializedModifierVal, androidx.compose.e.p.g.a.c())
                val composerOfComposerMaterializeScope = composable
                androidx.compose.d.p.a(composerOfComposerMaterializeScope, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
                androidx.compose.d.p.a(composerOfComposerMaterializeScope, -1575980896, "C609@38957L88:SingingsDialog.kt#uorssi")
                // The 20-unit "More" icon sits inside the 26-unit box, so 3 units of the
                // background show on each side.
                androidx.compose.material3.u.a(
                    androidx.compose.c.a.b.Q.a(a_2.b_2.a),
                    "More",
                    av.c(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(20)),
                    androidx.compose.e.i.o.a.b(),
                    composerOfComposerMaterializeScope,
                    3504,
                    0,
                )
                // This and the next four calls close the groups opened above, innermost first: the
                // two content markers, the node (r), then ReusableComposeNode, Layout and Box.
                // Adding or removing one breaks the group stack.
                androidx.compose.d.p.a(composerOfComposerMaterializeScope)
                androidx.compose.d.p.a(composerOfComposerMaterializeScope)
                composable.r()
                androidx.compose.d.p.a(composable)
                androidx.compose.d.p.a(composer3)
                androidx.compose.d.p.a(composer2)
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderRenameLabel(composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C614@39300L14:SingingsDialog.kt#uorssi")
            if (composer.a(i and 3 != 2, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        2012402728, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$2012402728.<anonymous> (SingingsDialog.kt:614)"
                    )
                }
                an.a(
                    "Rename", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        @androidx.compose.d.h
        @JvmStatic
        private fun renderSelectMenuLabel(composer: androidx.compose.d.o, i: Int): Unit {
            androidx.compose.d.p.a(composer, "C615@39428L14:SingingsDialog.kt#uorssi")
            if (composer.a(i and 3 != 2, i and 1)) {
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.a(
                        811545937, i, -1,
                        "com.taltevex.app.ui.sing.ComposableSingletons" +
                            "\$SingingsDialogKt.lambda\$811545937.<anonymous> (SingingsDialog.kt:615)"
                    )
                }
                an.a(
                    "Select", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142,
                )
                if (androidx.compose.d.p.b()) {
                    androidx.compose.d.p.c()
                }
            } else {
                composer.n()
            }
        }

        // endregion
    }
}
