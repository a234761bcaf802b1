package com.taltevex.app.ui

import androidx.compose.c.a.b.a
import androidx.compose.d.bX
import androidx.compose.e.m_2

/**
 * Shared composable lambdas used by the library screen.
 */
object LibraryScreenLambdas {

    /**
     * Each property wraps its content function once at object load, so callers always get the same
     * lambda instance. The integer passed with it is that lambda's key and matches the key in its
     * trace call; keep the two in step.
     */
    val cancelButton: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1863506699, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        cancelButtonContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    /**
     * The scope parameter here is read inside the body, so this is the only lambda whose change
     * check looks at the scope argument.
     */
    val divider: Function3<androidx.compose.b.f.l, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(1810290613, false) { scope: androidx.compose.b.f.l, composer: androidx.compose.d.o, changed: Int ->
        dividerContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.l, androidx.compose.d.o, Int, Unit>

    val myReports: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(854643548, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        myReportsContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val openStudio: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1388422100, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        openStudioContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val retry: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(1787492044, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        retryContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    /**
     * The body draws nothing. It still opens and closes its trace section, so callers can pass it
     * where a content slot is required but no content is wanted.
     */
    val emptyColumn: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1742143407, false) { composer: androidx.compose.d.o, changed: Int ->
        emptyColumnContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val cancelDialog: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-2014167031, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        cancelDialogContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val save: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(567058983, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        saveContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val cancelRename: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1704408762, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        cancelRenameContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val renameHit: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-369686206, false) { composer: androidx.compose.d.o, changed: Int ->
        renameHitContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val cancelDelete: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(499905341, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        cancelDeleteContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val select: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1542632588, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        selectContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    /**
     * The scope type differs from the other row lambdas, so this cannot be passed where one of
     * them is expected.
     */
    val songBox: Function3<androidx.compose.b.g.a.o, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-713106974, false) { scope: androidx.compose.b.g.a.o, composer: androidx.compose.d.o, changed: Int ->
        songBoxContent(scope, composer, changed)
    } as Function3<androidx.compose.b.g.a.o, androidx.compose.d.o, Int, Unit>

    val chooseSong: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-399846861, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        chooseSongContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val reportRightsIcon: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-594200068, false) { composer: androidx.compose.d.o, changed: Int ->
        reportRightsIconContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val reportRightsIssue: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(309635760, false) { composer: androidx.compose.d.o, changed: Int ->
        reportRightsIssueContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val sing: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(224826289, false) { composer: androidx.compose.d.o, changed: Int ->
        singContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val singIcon: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(295161332, false) { composer: androidx.compose.d.o, changed: Int ->
        singIconContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val menuItemIcon: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(210351861, false) { composer: androidx.compose.d.o, changed: Int ->
        menuItemIconContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val editInNewWindow: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(55207347, false) { composer: androidx.compose.d.o, changed: Int ->
        editInNewWindowContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val editInNewWindowIcon: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(125542390, false) { composer: androidx.compose.d.o, changed: Int ->
        editInNewWindowIconContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val shareToSing: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-29602124, false) { composer: androidx.compose.d.o, changed: Int ->
        shareToSingContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val shareToSingIcon: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(40732919, false) { composer: androidx.compose.d.o, changed: Int ->
        shareToSingIconContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val publish: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-114411595, false) { composer: androidx.compose.d.o, changed: Int ->
        publishContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val publishIcon: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-44076552, false) { composer: androidx.compose.d.o, changed: Int ->
        publishIconContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val signIn: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1873005027, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        signInContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val tryAgain: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-573920874, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        tryAgainContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val addSong: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(1409409237, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        addSongContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val cancelAdd: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-65931113, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        cancelAddContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val addASong: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1520362766, false) { composer: androidx.compose.d.o, changed: Int ->
        addASongContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val allWays: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1566919656, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        allWaysContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val create: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(2137662176, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        createContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val cancelCreate: Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1311579246, false) { scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int ->
        cancelCreateContent(scope, composer, changed)
    } as Function3<androidx.compose.b.f.`as`, androidx.compose.d.o, Int, Unit>

    val blankProject: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(748606094, false) { composer: androidx.compose.d.o, changed: Int ->
        blankProjectContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val title: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1111218979, false) { composer: androidx.compose.d.o, changed: Int ->
        titleContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val artist: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(-1866950650, false) { composer: androidx.compose.d.o, changed: Int ->
        artistContent(composer, changed)
    } as Function2<androidx.compose.d.o, Int, Unit>

    /**
     * All the scoped content functions below follow the same pattern: record a source marker, then
     * either draw or skip based on the change bits, with tracing bracketed on both sides.
     */
    @androidx.compose.d.h
    private fun cancelButtonContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C157@9002L14:LibraryScreen.kt#8z7eud")
        // 0x11 masks the scope-change bits and the force bit. Exactly 16 means the scope is known
        // to be unchanged and nothing is forced, so the body is skipped. Any other value redraws.
        // The scope is never read here, so skipping on it costs nothing.
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            // Tracing is optional. The start call here and the end call after the body are each
            // guarded by the same check, so they always pair up.
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1863506699, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1863506699.<anonymous> (LibraryScreen.kt:157)")
            }
            androidx.compose.material3.an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            // When skipped, the composer reuses what it drew last time. Removing this branch would
            // leave the slot empty on a skipped pass.
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun dividerContent(scope: androidx.compose.b.f.l, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C166@9593L46:LibraryScreen.kt#8z7eud")
        // The caller's bits are copied so the scope's own comparison result can be added without
        // changing the incoming value.
        var dirty = changed
        // A zero in the low two bits means the caller did not say whether the scope changed. The
        // scope is then compared here: 4 marks it changed, 2 marks it the same.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.b(scope)) 4 else 2)
        }
        // 0x13 covers the scope bits and the force bit. 18 means the scope is the same and nothing
        // is forced, which skips the body. For example, dirty = 2 | 16 gives 18 and skips, while
        // dirty = 4 | 16 gives 20 and redraws.
        if (composer.a((dirty and 0x13) != 18, dirty and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1810290613, dirty, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$1810290613.<anonymous> (LibraryScreen.kt:166)")
            }
            // Compact form when the available width is below 150dp
            BrandLogoKt.BrandLogo(androidx.compose.e.z.f.d(26), null, androidx.compose.e.z.f.a(scope.b(), androidx.compose.e.z.f.d(150)) < 0, composer, 6, 2)
            // This end call must stay paired with the guarded start call above.
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun myReportsContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C179@10686L18:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(854643548, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$854643548.<anonymous> (LibraryScreen.kt:179)")
            }
            androidx.compose.material3.an.a("My reports", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun openStudioContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C292@20173L19:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1388422100, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1388422100.<anonymous> (LibraryScreen.kt:292)")
            }
            androidx.compose.material3.an.a("Open Studio", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun retryContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C360@25668L13:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1787492044, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$1787492044.<anonymous> (LibraryScreen.kt:360)")
            }
            androidx.compose.material3.an.a("Retry", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    /**
     * Parameterless content uses mask 3 rather than 0x11, because there is no scope argument to
     * check. A value of 2 means nothing changed and nothing is forced, so the body is skipped.
     */
    @androidx.compose.d.h
    private fun emptyColumnContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C:LibraryScreen.kt#8z7eud")
        // Both branches still open and close the same groups, so an empty body keeps the group
        // structure intact.
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1742143407, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1742143407.<anonymous> (LibraryScreen.kt:380)")
            }
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun cancelDialogContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C632@45023L14:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-2014167031, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-2014167031.<anonymous> (LibraryScreen.kt:632)")
            }
            androidx.compose.material3.an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun saveContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C640@45560L12:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(567058983, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$567058983.<anonymous> (LibraryScreen.kt:640)")
            }
            androidx.compose.material3.an.a("Save", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun cancelRenameContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C641@45680L14:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1704408762, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1704408762.<anonymous> (LibraryScreen.kt:641)")
            }
            androidx.compose.material3.an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun renameHitContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C638@45244L23:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-369686206, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-369686206.<anonymous> (LibraryScreen.kt:638)")
            }
            androidx.compose.material3.an.a("Rename this hit", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun cancelDeleteContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C650@46261L14:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(499905341, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$499905341.<anonymous> (LibraryScreen.kt:650)")
            }
            androidx.compose.material3.an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun selectContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C693@50084L28:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1542632588, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1542632588.<anonymous> (LibraryScreen.kt:693)")
            }
            // Unlike the other labels, this call passes 1 and different flag words, so its text is
            // styled differently. Keep the flag words consistent with the values passed if either
            // one changes.
            androidx.compose.material3.an.a("Select", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 6, 24576, 245758)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun songBoxContent(scope: androidx.compose.b.g.a.o, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C699@50322L112:LibraryScreen.kt#8z7eud")
        // This body builds a layout node by hand, so every group it opens must be closed before it
        // returns.
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-713106974, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-713106974.<anonymous> (LibraryScreen.kt:699)")
            }
            // Inlined Box: full-width, 160dp high, with a centered progress indicator
            val boxModifier = androidx.compose.b.f.av.b(androidx.compose.b.f.av.a(androidx.compose.e.s.b as androidx.compose.e.s, 0.0f, 1, null), androidx.compose.e.z.f.d(160))
            // The content is aligned to the center, so the progress indicator sits in the middle
            // of the 160dp area.
            val alignment = androidx.compose.e.e.a.e()
            // Groups open here in order: Box, Layout, node, Box content, then this screen's
            // content. The closing calls further down must match them in reverse order.
            androidx.compose.d.p.a(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
            // false means the box does not pass its minimum size constraints down to its child.
            val measurePolicy = androidx.compose.b.f.g.a(alignment, false)
            androidx.compose.d.p.a(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh")
            // The hash is taken before the node starts, so it identifies this position in the tree
            // and not the node's contents.
            val compositeKeyHash = androidx.compose.d.j.c(composer, 0).hashCode()
            val localMap = composer.u()
            val materializedModifier = m_2.a(composer, boxModifier)
            val factory = androidx.compose.e.p.g.a.a()
            androidx.compose.d.p.a(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
            // Building a node needs a composer that supports node insertion. If it does not, this
            // call reports the error rather than building a mismatched tree.
            if (composer.a() !is androidx.compose.d.c) {
                androidx.compose.d.j.a()
            }
            // The node must be started before the choice below between creating a new node and
            // reusing the existing one.
            composer.p()
            // While new content is being inserted, a fresh node is built from the factory. On
            // later passes, the node already in the tree is reused instead.
            if (composer.b()) {
                composer.a(factory)
            } else {
                composer.q()
            }
            // The updater applies each property only when its value differs from the one stored.
            // The measure policy goes first, so the node can be measured once the rest is set.
            val updater = bX.c(composer)
            bX.a(updater, measurePolicy, androidx.compose.e.p.g.a.e())
            bX.a(updater, localMap, androidx.compose.e.p.g.a.d())
            bX.a(updater, compositeKeyHash, androidx.compose.e.p.g.a.f())
            // This entry takes no value; it runs its update on the node when the node is first set
            // up.
            bX.a(updater, androidx.compose.e.p.g.a.g())
            bX.a(updater, materializedModifier, androidx.compose.e.p.g.a.c())
            androidx.compose.d.p.a(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
            androidx.compose.d.p.a(composer, -77118100, "C699@50405L27:LibraryScreen.kt#8z7eud")
            // The indicator draws with default values, since the trailing 63 marks all six
            // arguments as defaults.
            androidx.compose.material3.K.a(null, 0L, 0.0f, 0L, 0, 0.0f, composer, 0, 63)
            // These two calls close, in order, this screen's content group and the Box content
            // group.
            androidx.compose.d.p.a(composer)
            androidx.compose.d.p.a(composer)
            // This ends the node started above. It must come after the child is drawn and before
            // the outer groups close.
            composer.r()
            // These three calls close the node, Layout and Box groups. Five groups and one node
            // were opened, and five group ends plus one node end are made, so the structure
            // balances.
            androidx.compose.d.p.a(composer)
            androidx.compose.d.p.a(composer)
            androidx.compose.d.p.a(composer)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun chooseSongContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C705@51108L21:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-399846861, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-399846861.<anonymous> (LibraryScreen.kt:705)")
            }
            androidx.compose.material3.an.a("Choose a song", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun reportRightsIconContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C866@62471L31:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-594200068, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-594200068.<anonymous> (LibraryScreen.kt:866)")
            }
            // The 0x30 flag marks the description argument as a fixed null, which makes this icon
            // decorative.
            androidx.compose.material3.u.a(androidx.compose.c.a.b.U.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 0x30, 0xc)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun reportRightsIssueContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C867@62607L27:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(309635760, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$309635760.<anonymous> (LibraryScreen.kt:867)")
            }
            androidx.compose.material3.an.a("Report rights issue", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun singContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C868@62764L12:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(224826289, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$224826289.<anonymous> (LibraryScreen.kt:868)")
            }
            androidx.compose.material3.an.a("Sing", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun singIconContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C868@62796L28:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(295161332, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$295161332.<anonymous> (LibraryScreen.kt:868)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.O.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 0x30, 0xc)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun menuItemIconContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C869@62987L29:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(210351861, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$210351861.<anonymous> (LibraryScreen.kt:869)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.t.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 0x30, 0xc)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun editInNewWindowContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C870@63149L26:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(55207347, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$55207347.<anonymous> (LibraryScreen.kt:870)")
            }
            androidx.compose.material3.an.a("Edit in new window", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun editInNewWindowIconContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C870@63195L47:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(125542390, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$125542390.<anonymous> (LibraryScreen.kt:870)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.a.a.h.a(androidx.compose.c.a.a_2.a.a_3.a), null, null, 0L, composer, 0x30, 0xc)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun shareToSingContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C871@63376L22:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-29602124, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-29602124.<anonymous> (LibraryScreen.kt:871)")
            }
            androidx.compose.material3.an.a("Share to sing…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun shareToSingIconContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C871@63418L30:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(40732919, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$40732919.<anonymous> (LibraryScreen.kt:871)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.af.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 0x30, 0xc)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun publishContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C872@63580L16:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-114411595, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-114411595.<anonymous> (LibraryScreen.kt:872)")
            }
            androidx.compose.material3.an.a("Publish…", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun publishIconContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C872@63616L36:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-44076552, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-44076552.<anonymous> (LibraryScreen.kt:872)")
            }
            androidx.compose.material3.u.a(androidx.compose.c.a.b.m.a(androidx.compose.c.a.a_2.b_2.a), null, null, 0L, composer, 0x30, 0xc)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun signInContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C896@65620L15:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1873005027, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1873005027.<anonymous> (LibraryScreen.kt:896)")
            }
            androidx.compose.material3.an.a("Sign in", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun tryAgainContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        // The marker lists three calls because this row draws three children: an icon, a spacer
        // and a label.
        androidx.compose.d.p.a(composer, "C898@65795L65,898@65862L28,898@65892L17:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-573920874, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-573920874.<anonymous> (LibraryScreen.kt:898)")
            }
            // The icon is fixed at 18dp so the row has the same height as the other icon-and-label
            // buttons. 0x1b0 marks the icon, description and modifier as static arguments.
            androidx.compose.material3.u.a(androidx.compose.c.a.b.Y.a(androidx.compose.c.a.a_2.b_2.a), null, androidx.compose.b.f.av.c(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(18)), 0L, composer, 0x1b0, 8)
            // A 6dp gap separates the icon from the label. Keep it the same as in the rows for
            // adding a song and for all ways to add a song.
            androidx.compose.b.f.ax.a(androidx.compose.b.f.av.a(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(6)), composer, 6)
            androidx.compose.material3.an.a("Try again", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun addSongContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C901@66049L61,901@66112L28,901@66142L16:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(1409409237, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$1409409237.<anonymous> (LibraryScreen.kt:901)")
            }
            // This uses the same 18dp icon and 6dp spacer as the row for trying again, so the
            // buttons line up with each other.
            androidx.compose.material3.u.a(a.a(androidx.compose.c.a.a_2.b_2.a), null, androidx.compose.b.f.av.c(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(18)), 0L, composer, 0x1b0, 8)
            androidx.compose.b.f.ax.a(androidx.compose.b.f.av.a(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(6)), composer, 6)
            androidx.compose.material3.an.a("Add song", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun cancelAddContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C939@67760L14:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-65931113, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-65931113.<anonymous> (LibraryScreen.kt:939)")
            }
            androidx.compose.material3.an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun addASongContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C935@67556L18:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1520362766, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1520362766.<anonymous> (LibraryScreen.kt:935)")
            }
            androidx.compose.material3.an.a("Add a song", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun allWaysContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C968@70191L80,968@70273L28,968@70303L30:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1566919656, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1566919656.<anonymous> (LibraryScreen.kt:968)")
            }
            // This is the third row with the 18dp icon and 6dp gap. Changing the size in one row
            // alone would make these buttons uneven.
            androidx.compose.material3.u.a(androidx.compose.c.a.a.a.a.a(androidx.compose.c.a.a_2.a.a_3.a), null, androidx.compose.b.f.av.c(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(18)), 0L, composer, 0x1b0, 8)
            androidx.compose.b.f.ax.a(androidx.compose.b.f.av.a(androidx.compose.e.s.b as androidx.compose.e.s, androidx.compose.e.z.f.d(6)), composer, 6)
            androidx.compose.material3.an.a("All ways to add a song", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun createContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C1029@74450L14:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(2137662176, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$2137662176.<anonymous> (LibraryScreen.kt:1029)")
            }
            androidx.compose.material3.an.a("Create", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun cancelCreateContent(scope: androidx.compose.b.f.`as`, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C1030@74545L14:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 0x11) != 16, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1311579246, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1311579246.<anonymous> (LibraryScreen.kt:1030)")
            }
            androidx.compose.material3.an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun blankProjectContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C1017@73325L21:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(748606094, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$748606094.<anonymous> (LibraryScreen.kt:1017)")
            }
            androidx.compose.material3.an.a("Blank project", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun titleContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C1021@73722L13:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1111218979, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1111218979.<anonymous> (LibraryScreen.kt:1021)")
            }
            androidx.compose.material3.an.a("Title", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }

    @androidx.compose.d.h
    private fun artistContent(composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "C1023@73934L14:LibraryScreen.kt#8z7eud")
        if (composer.a((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(-1866950650, changed, -1, "com.taltevex.app.ui.ComposableSingletons\$LibraryScreenKt.lambda\$-1866950650.<anonymous> (LibraryScreen.kt:1023)")
            }
            androidx.compose.material3.an.a("Artist", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            composer.n()
        }
    }
}
