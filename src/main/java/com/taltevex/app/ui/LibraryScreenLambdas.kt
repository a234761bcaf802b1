/*
 * Provides the library screen's reusable Compose content lambdas as properties of one object, so
 * every caller shares a single instance created when the object initializes. Each property wraps a
 * private content function with composableLambdaInstance under its own integer key. That function
 * asks Composer.shouldExecute whether to run. If it runs, it emits UI; if not, skipToGroupEnd
 * keeps the output from the previous composition. Most bodies show one fixed label or icon; three
 * lay out an icon, a gap and a label; one centers a progress indicator; one adapts a logo to the
 * available width; and one emits nothing.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package com.taltevex.app.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp


/**
 * Shared composable lambdas used by the library screen.
 */
object LibraryScreenLambdas {

    /**
     * Built once, when the object initializes. The same key reappears in the traceEventStart call
     * of cancelButtonContent, which ties the trace event to this lambda. The block forwards all
     * three arguments unchanged, and the result is cast to a Function3 whose first parameter is
     * the RowScope receiver that row slots supply.
     */
    val cancelButton: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1863506699, false) { scope: RowScope, composer: Composer, changed: Int ->
        cancelButtonContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * This is the only lambda here whose body reads its scope. dividerContent uses the
     * BoxWithConstraintsScope maxWidth, so it only fits places that provide that receiver, and its
     * skip decision depends on whether that scope changed.
     */
    val divider: Function3<BoxWithConstraintsScope, Composer, Int, Unit> = composableLambdaInstance(1810290613, false) { scope: BoxWithConstraintsScope, composer: Composer, changed: Int ->
        dividerContent(scope, composer, changed)
    }.let { unsafeCast<Function3<BoxWithConstraintsScope, Composer, Int, Unit>>(it) }

    /**
     * Label-only content for a row slot. The RowScope receiver is accepted but never read, so it
     * plays no part in skipping.
     */
    val myReports: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(854643548, false) { scope: RowScope, composer: Composer, changed: Int ->
        myReportsContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Text content for a row slot. Like the other label lambdas, it holds no click handling of its
     * own.
     */
    val openStudio: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1388422100, false) { scope: RowScope, composer: Composer, changed: Int ->
        openStudioContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Row content that shows only the Retry word. The icon-and-label variant with its own retry
     * wording is tryAgain.
     */
    val retry: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1787492044, false) { scope: RowScope, composer: Composer, changed: Int ->
        retryContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Has no receiver, so it is a Function2 and is cast with as instead of unsafeCast. Both forms
     * end with the declared function type.
     */
    val emptyColumn: Function2<Composer, Int, Unit> = composableLambdaInstance(-1742143407, false) { composer: Composer, changed: Int ->
        emptyColumnContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * One of six properties whose bodies all emit the text Cancel; the others are cancelButton,
     * cancelRename, cancelDelete, cancelAdd and cancelCreate. They remain separate instances with
     * distinct keys, so changing one body affects only the slot that uses that property.
     */
    val cancelDialog: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2014167031, false) { scope: RowScope, composer: Composer, changed: Int ->
        cancelDialogContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Holds only the Save label. Whatever happens on press is decided where this content is
     * placed.
     */
    val save: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(567058983, false) { scope: RowScope, composer: Composer, changed: Int ->
        saveContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Has the same body as cancelDialog but a different key, so Compose treats the two as
     * unrelated lambdas.
     */
    val cancelRename: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1704408762, false) { scope: RowScope, composer: Composer, changed: Int ->
        cancelRenameContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Receiver-less text content cast to the plain Function2 type, for slots that offer no row
     * scope.
     */
    val renameHit: Function2<Composer, Int, Unit> = composableLambdaInstance(-369686206, false) { composer: Composer, changed: Int ->
        renameHitContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Another Cancel label with its own key. Its content function differs from the other five only
     * in its trace key and source information.
     */
    val cancelDelete: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(499905341, false) { scope: RowScope, composer: Composer, changed: Int ->
        cancelDeleteContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Its text call differs from every other label here: it passes 1 where the others pass 0, and
     * it uses different trailing flag words. See selectContent.
     */
    val select: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1542632588, false) { scope: RowScope, composer: Composer, changed: Int ->
        selectContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Typed for a LazyGridItemScope receiver, so it fits lazy grid item content. The body never
     * reads the scope.
     */
    val songBox: Function3<LazyGridItemScope, Composer, Int, Unit> = composableLambdaInstance(-713106974, false) { scope: LazyGridItemScope, composer: Composer, changed: Int ->
        songBoxContent(scope, composer, changed)
    }.let { unsafeCast<Function3<LazyGridItemScope, Composer, Int, Unit>>(it) }

    /**
     * Row-slot text content asking the user to choose a song.
     */
    val chooseSong: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-399846861, false) { scope: RowScope, composer: Composer, changed: Int ->
        chooseSongContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Icon-only content showing the filled Flag icon. It carries no text, and nothing in this
     * object joins it to a label property.
     */
    val reportRightsIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-594200068, false) { composer: Composer, changed: Int ->
        reportRightsIconContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Receiver-less text content. The Flag icon is supplied separately through reportRightsIcon.
     */
    val reportRightsIssue: Function2<Composer, Int, Unit> = composableLambdaInstance(309635760, false) { composer: Composer, changed: Int ->
        reportRightsIssueContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Receiver-less Sing label. Its icon is a separate property, singIcon.
     */
    val sing: Function2<Composer, Int, Unit> = composableLambdaInstance(224826289, false) { composer: Composer, changed: Int ->
        singContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Shows the filled MusicNote icon and no text.
     */
    val singIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(295161332, false) { composer: Composer, changed: Int ->
        singIconContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Shows the filled Edit icon, with no receiver and no text.
     */
    val menuItemIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(210351861, false) { composer: Composer, changed: Int ->
        menuItemIconContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Text-only content. The OpenInNew icon comes from editInNewWindowIcon.
     */
    val editInNewWindow: Function2<Composer, Int, Unit> = composableLambdaInstance(55207347, false) { composer: Composer, changed: Int ->
        editInNewWindowContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Uses the AutoMirrored variant of OpenInNew, which Material flips horizontally in
     * right-to-left layouts.
     */
    val editInNewWindowIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(125542390, false) { composer: Composer, changed: Int ->
        editInNewWindowIconContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Text-only content whose label ends with a single ellipsis character.
     */
    val shareToSing: Function2<Composer, Int, Unit> = composableLambdaInstance(-29602124, false) { composer: Composer, changed: Int ->
        shareToSingContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Shows the filled LibraryMusic icon on its own.
     */
    val shareToSingIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(40732919, false) { composer: Composer, changed: Int ->
        shareToSingIconContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Text-only Publish label. Like shareToSing, it ends with a single ellipsis character.
     */
    val publish: Function2<Composer, Int, Unit> = composableLambdaInstance(-114411595, false) { composer: Composer, changed: Int ->
        publishContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Shows the filled CloudUpload icon on its own.
     */
    val publishIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-44076552, false) { composer: Composer, changed: Int ->
        publishIconContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Row-slot text content with the Sign in label.
     */
    val signIn: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1873005027, false) { scope: RowScope, composer: Composer, changed: Int ->
        signInContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Row content that combines an icon, a gap and a label. The sizes are set in tryAgainContent.
     */
    val tryAgain: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-573920874, false) { scope: RowScope, composer: Composer, changed: Int ->
        tryAgainContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Row content with the same icon, gap and label arrangement as tryAgain, using the Add icon.
     */
    val addSong: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1409409237, false) { scope: RowScope, composer: Composer, changed: Int ->
        addSongContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Cancel label for a row slot, with its own key.
     */
    val cancelAdd: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-65931113, false) { scope: RowScope, composer: Composer, changed: Int ->
        cancelAddContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Receiver-less label. Unlike addSong, it has no icon.
     */
    val addASong: Function2<Composer, Int, Unit> = composableLambdaInstance(-1520362766, false) { composer: Composer, changed: Int ->
        addASongContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Row content that puts an icon, a gap and a label together, using the auto-mirrored
     * PlaylistAdd icon.
     */
    val allWays: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1566919656, false) { scope: RowScope, composer: Composer, changed: Int ->
        allWaysContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Row-slot Create label.
     */
    val create: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2137662176, false) { scope: RowScope, composer: Composer, changed: Int ->
        createContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Cancel label that sits alongside create in whatever row uses both.
     */
    val cancelCreate: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1311579246, false) { scope: RowScope, composer: Composer, changed: Int ->
        cancelCreateContent(scope, composer, changed)
    }.let { unsafeCast<Function3<RowScope, Composer, Int, Unit>>(it) }

    /**
     * Receiver-less label text.
     */
    val blankProject: Function2<Composer, Int, Unit> = composableLambdaInstance(748606094, false) { composer: Composer, changed: Int ->
        blankProjectContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Receiver-less Title label, one of two field labels together with artist.
     */
    val title: Function2<Composer, Int, Unit> = composableLambdaInstance(-1111218979, false) { composer: Composer, changed: Int ->
        titleContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Receiver-less Artist label, the last property in the object.
     */
    val artist: Function2<Composer, Int, Unit> = composableLambdaInstance(-1866950650, false) { composer: Composer, changed: Int ->
        artistContent(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * Emits the Cancel label when the group must run, and otherwise keeps what was emitted before.
     * The test masks bits 0 and 4 of changed. Only a masked value of exactly 16 passes false.
     * Example: changed = 16 masks to 16 and may skip; changed = 17 masks to 17, so the body runs.
     */
    private fun cancelButtonContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C157@9002L14:LibraryScreen.kt#8z7eud")
        // Passing false does not force a skip by itself. The composer still runs the body when it
        // is not in a skipping state. Bit 0 of changed is handed over as the second argument.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                // Tracing is guarded by isTraceInProgress, so traceEventStart and traceEventEnd do
                // nothing unless a trace is active. When one is active, both calls sit on the same
                // path and are paired.
                traceEventStart(-1863506699, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1863506699.<anonymous> (LibraryScreen.kt:157)")
            }
            // The text is a fixed English literal, not a resource lookup, so changing it means
            // editing this call.
            M3Text("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves this group's earlier content in place and moves the composer past
            // it, rather than removing the label.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Shows the brand logo in compact form when the width offered by the enclosing
     * BoxWithConstraints is below 150.dp. The comparison is strict: maxWidth 120.dp yields true,
     * while exactly 150.dp yields false and gives the full form.
     */
    private fun dividerContent(scope: BoxWithConstraintsScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C166@9593L46:LibraryScreen.kt#8z7eud")
        var dirty = changed
        // When bits 1 and 2 (mask 6) are both clear, the caller has not said whether scope
        // changed, so the composer is asked directly. If the caller did set them, they are used as
        // given.
        if ((changed and 6) == 0) {
            // Sets 4 when scope differs from the value recorded in the previous composition and 2
            // when it matches. composer.changed also records the new value for the next
            // comparison.
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // The mask 0x13 keeps bits 0, 1 and 4. The value 18 means bits 1 and 4 set with bit 0
        // clear. Example: changed = 16 with an unchanged scope gives dirty 18, which may skip. A
        // changed scope gives dirty 20, which masks to 16, so the body runs and the width is
        // re-read.
        if (composer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1810290613, dirty, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$1810290613.<anonymous> (LibraryScreen.kt:166)")
            }
            // Compact form when the available width is below 150dp
            BrandLogoBridge(26.dp, null, scope.maxWidth < 150.dp, composer, 6, 2)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // The logo from the last run stays in place, which is correct only because an
            // unchanged scope means the same maxWidth.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the My reports label under the mask-0x11 rule explained at cancelButtonContent. The
     * scope argument is never read.
     */
    private fun myReportsContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C179@10686L18:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(854643548, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$854643548.<anonymous> (LibraryScreen.kt:179)")
            }
            // Passes the fixed label together with the same default and flag arguments that every
            // plain label call here uses.
            M3Text("My reports", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Open Studio. Apart from the text and the trace key, it matches the other row label
     * functions.
     */
    private fun openStudioContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C292@20173L19:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1388422100, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1388422100.<anonymous> (LibraryScreen.kt:292)")
            }
            // The label text is the only argument that differs from myReportsContent.
            M3Text("Open Studio", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits only the word Retry. There is no icon, unlike tryAgainContent.
     */
    private fun retryContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C360@25668L13:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1787492044, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$1787492044.<anonymous> (LibraryScreen.kt:360)")
            }
            M3Text("Retry", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Runs the usual skip test and tracing but adds no UI in either branch.
     */
    private fun emptyColumnContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C:LibraryScreen.kt#8z7eud")
        // With no receiver, the test masks only bits 0 and 1. A masked value of 2 (bit 1 set, bit
        // 0 clear) is the only value that passes false.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1742143407, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1742143407.<anonymous> (LibraryScreen.kt:380)")
            }
            // The trace event is closed right after it opens, because no content sits between the
            // two calls.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Cancel for a row slot, identical in behaviour to cancelButtonContent.
     */
    private fun cancelDialogContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C632@45023L14:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-2014167031, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-2014167031.<anonymous> (LibraryScreen.kt:632)")
            }
            M3Text("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the Save label for a row slot. The RowScope receiver is unused.
     */
    private fun saveContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C640@45560L12:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(567058983, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$567058983.<anonymous> (LibraryScreen.kt:640)")
            }
            M3Text("Save", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Cancel for the rename context, identical to the other Cancel functions apart from its
     * trace key.
     */
    private fun cancelRenameContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C641@45680L14:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1704408762, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1704408762.<anonymous> (LibraryScreen.kt:641)")
            }
            M3Text("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Receiver-less text, so the mask-3 test from emptyColumnContent applies instead of mask 0x11.
     */
    private fun renameHitContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C638@45244L23:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-369686206, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-369686206.<anonymous> (LibraryScreen.kt:638)")
            }
            // The label names the action directly. No value is substituted into the text.
            M3Text("Rename this hit", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Cancel for the delete context, with its own trace key matching cancelDelete.
     */
    private fun cancelDeleteContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C650@46261L14:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(499905341, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$499905341.<anonymous> (LibraryScreen.kt:650)")
            }
            M3Text("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the Select label. It is the only text call here that passes 1 in the slot the others
     * leave at 0, and its two trailing flag words also differ from the other labels.
     */
    private fun selectContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C693@50084L28:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1542632588, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1542632588.<anonymous> (LibraryScreen.kt:693)")
            }
            // The 1, the 24576 and the 245758 all differ from the other label calls, while the
            // remaining arguments match theirs.
            M3Text("Select", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 6, 24576, 245758)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Fills the grid cell's width at a fixed 160.dp height and centers a circular progress
     * indicator. The height stays 160.dp no matter how wide the cell is.
     */
    private fun songBoxContent(scope: LazyGridItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C699@50322L112:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-713106974, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-713106974.<anonymous> (LibraryScreen.kt:699)")
            }
            // Box: full-width, 160dp high, with a centered progress indicator
            val boxModifier = Modifier.fillMaxWidth().height(160.dp)
            // Center places the indicator in the middle of the box both horizontally and
            // vertically.
            val alignment = Alignment.Center
            // The third argument is false. The content lambda ignores its first and third
            // parameters and uses only the composer it is given, passing that composer to the
            // indicator.
            BoxBridge(boxModifier, alignment, false, composer) { _, boxComposer, _ ->
                sourceInformationMarkerStart(boxComposer, -77118100, "C699@50405L27:LibraryScreen.kt#8z7eud")
                // Receives null, zero and 0.0f values throughout, so its appearance depends
                // entirely on how the callee treats those values.
                CircularProgressIndicatorBridge(null, 0L, 0.0f, 0L, 0, 0.0f, boxComposer, 0, 63)
                // Closes the marker opened at the top of this lambda. The two calls must stay
                // paired for the marker bookkeeping to balance.
                sourceInformationMarkerEnd(boxComposer)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Choose a song for a row slot. The scope is accepted but unused.
     */
    private fun chooseSongContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C705@51108L21:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-399846861, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-399846861.<anonymous> (LibraryScreen.kt:705)")
            }
            M3Text("Choose a song", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the filled Flag icon with no text. Being receiver-less, it uses the mask-3 skip test.
     */
    private fun reportRightsIconContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C866@62471L31:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-594200068, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-594200068.<anonymous> (LibraryScreen.kt:866)")
            }
            // The argument pattern null, null, 0L with flags 0x30 and 0xc is shared by every
            // icon-only function here. Only the icon changes.
            M3Icon(Icons.Filled.Flag, null, null, 0L, composer, 0x30, 0xc)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the Report rights issue text. The icon comes from reportRightsIconContent.
     */
    private fun reportRightsIssueContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C867@62607L27:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(309635760, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$309635760.<anonymous> (LibraryScreen.kt:867)")
            }
            M3Text("Report rights issue", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Sing as text only.
     */
    private fun singContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C868@62764L12:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(224826289, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$224826289.<anonymous> (LibraryScreen.kt:868)")
            }
            M3Text("Sing", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the filled MusicNote icon with no label.
     */
    private fun singIconContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C868@62796L28:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(295161332, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$295161332.<anonymous> (LibraryScreen.kt:868)")
            }
            M3Icon(Icons.Filled.MusicNote, null, null, 0L, composer, 0x30, 0xc)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the filled Edit icon with no label.
     */
    private fun menuItemIconContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C869@62987L29:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(210351861, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$210351861.<anonymous> (LibraryScreen.kt:869)")
            }
            M3Icon(Icons.Filled.Edit, null, null, 0L, composer, 0x30, 0xc)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Edit in new window as text only.
     */
    private fun editInNewWindowContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C870@63149L26:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(55207347, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$55207347.<anonymous> (LibraryScreen.kt:870)")
            }
            M3Text("Edit in new window", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the auto-mirrored OpenInNew icon, which flips direction in right-to-left layouts.
     */
    private fun editInNewWindowIconContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C870@63195L47:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(125542390, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$125542390.<anonymous> (LibraryScreen.kt:870)")
            }
            M3Icon(Icons.AutoMirrored.Filled.OpenInNew, null, null, 0L, composer, 0x30, 0xc)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the share label. The trailing character is one ellipsis glyph, not three periods.
     */
    private fun shareToSingContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C871@63376L22:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-29602124, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-29602124.<anonymous> (LibraryScreen.kt:871)")
            }
            M3Text("Share to sing…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the filled LibraryMusic icon with no label.
     */
    private fun shareToSingIconContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C871@63418L30:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(40732919, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$40732919.<anonymous> (LibraryScreen.kt:871)")
            }
            M3Icon(Icons.Filled.LibraryMusic, null, null, 0L, composer, 0x30, 0xc)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the Publish label, which also ends in one ellipsis glyph.
     */
    private fun publishContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C872@63580L16:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-114411595, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-114411595.<anonymous> (LibraryScreen.kt:872)")
            }
            M3Text("Publish…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the filled CloudUpload icon with no label.
     */
    private fun publishIconContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C872@63616L36:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-44076552, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-44076552.<anonymous> (LibraryScreen.kt:872)")
            }
            M3Icon(Icons.Filled.CloudUpload, null, null, 0L, composer, 0x30, 0xc)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Sign in for a row slot. The RowScope is not read.
     */
    private fun signInContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C896@65620L15:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1873005027, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1873005027.<anonymous> (LibraryScreen.kt:896)")
            }
            M3Text("Sign in", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Lays out a Refresh icon, a gap and the Try again label in that order, because a Row places
     * children in call order. In a left-to-right layout the label therefore starts 18.dp + 6.dp =
     * 24.dp after the icon's leading edge.
     */
    private fun tryAgainContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C898@65795L65,898@65862L28,898@65892L17:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-573920874, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-573920874.<anonymous> (LibraryScreen.kt:898)")
            }
            // Modifier.size fixes the icon at 18.dp square. Its flag words, 0x1b0 and 8, differ
            // from the icon-only functions.
            M3Icon(Icons.Filled.Refresh, null, Modifier.size(18.dp), 0L, composer, 0x1b0, 8)
            // The 6.dp horizontal gap separates the icon from the label. Without it the two would
            // sit edge to edge.
            SpacerBridge(Modifier.width(6.dp), composer, 6)
            M3Text("Try again", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Same icon, gap and label layout as tryAgainContent, with the Add icon and the Add song text.
     */
    private fun addSongContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C901@66049L61,901@66112L28,901@66142L16:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1409409237, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$1409409237.<anonymous> (LibraryScreen.kt:901)")
            }
            // The icon is again 18.dp square, so this row lines up with the Try again row when
            // both appear.
            M3Icon(Icons.Filled.Add, null, Modifier.size(18.dp), 0L, composer, 0x1b0, 8)
            SpacerBridge(Modifier.width(6.dp), composer, 6)
            M3Text("Add song", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Cancel for the add context, matching the other five Cancel functions.
     */
    private fun cancelAddContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C939@67760L14:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-65931113, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-65931113.<anonymous> (LibraryScreen.kt:939)")
            }
            M3Text("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Receiver-less Add a song text, checked with the mask-3 test.
     */
    private fun addASongContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C935@67556L18:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1520362766, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1520362766.<anonymous> (LibraryScreen.kt:935)")
            }
            M3Text("Add a song", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Same icon, gap and label layout as tryAgainContent. It uses the auto-mirrored PlaylistAdd
     * icon, which flips in right-to-left layouts.
     */
    private fun allWaysContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C968@70191L80,968@70273L28,968@70303L30:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1566919656, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1566919656.<anonymous> (LibraryScreen.kt:968)")
            }
            // Only the icon and the text differ from the other two icon-and-label rows. The 18.dp
            // size and 6.dp gap are the same.
            M3Icon(Icons.AutoMirrored.Filled.PlaylistAdd, null, Modifier.size(18.dp), 0L, composer, 0x1b0, 8)
            SpacerBridge(Modifier.width(6.dp), composer, 6)
            M3Text("All ways to add a song", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the Create label for a row slot.
     */
    private fun createContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C1029@74450L14:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2137662176, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$2137662176.<anonymous> (LibraryScreen.kt:1029)")
            }
            M3Text("Create", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits Cancel next to create, with its own trace key.
     */
    private fun cancelCreateContent(scope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C1030@74545L14:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1311579246, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1311579246.<anonymous> (LibraryScreen.kt:1030)")
            }
            M3Text("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Receiver-less Blank project label.
     */
    private fun blankProjectContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C1017@73325L21:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(748606094, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$748606094.<anonymous> (LibraryScreen.kt:1017)")
            }
            M3Text("Blank project", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Receiver-less Title label under the mask-3 skip test.
     */
    private fun titleContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C1021@73722L13:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1111218979, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1111218979.<anonymous> (LibraryScreen.kt:1021)")
            }
            M3Text("Title", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the Artist label the same way as titleContent. Only the text and the trace key differ.
     */
    private fun artistContent(composer: Composer, changed: Int) {
        sourceInformation(composer, "C1023@73934L14:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1866950650, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1866950650.<anonymous> (LibraryScreen.kt:1023)")
            }
            M3Text("Artist", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
