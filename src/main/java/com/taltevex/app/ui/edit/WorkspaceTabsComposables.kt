/*
 * Holds eight ready-made callable values for the workspace tabs: four take a composer and an Int,
 * and four also take a leading `as` value. Each field wraps one private render method through
 * androidx.compose.d.d.g.a, with its own fixed integer and false, then casts the result to the
 * matching function type. Every render method has the same shape: it derives a flag from bits of i
 * and hands it, with i and 1, to composer.a. On true it makes one call that carries a fixed string
 * or icon, and otherwise it calls composer.n(). Kotlin builds the fields once, when the object is
 * first used.
 */
package com.taltevex.app.ui.edit

import androidx.compose.b.f.`as`
import androidx.compose.c.a.a_2
import androidx.compose.material3.an
import com.taltevex.app.ui.AppColors
import com.taltevex.app.ui.LocalAppColors

object WorkspaceTabsComposables {
    val renameLambda: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(
        515822134, false
    ) { composer: androidx.compose.d.o, i: Int ->
        renderRename(composer, i)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val renameIconLambda: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(
        -882456711, false
    ) { composer: androidx.compose.d.o, i: Int ->
        renderRenameIcon(composer, i)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val duplicateLambda: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(
        1684848941, false
    ) { composer: androidx.compose.d.o, i: Int ->
        renderDuplicate(composer, i)
    } as Function2<androidx.compose.d.o, Int, Unit>

    val duplicateIconLambda: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(
        -2031324752, false
    ) { composer: androidx.compose.d.o, i: Int ->
        renderDuplicateIcon(composer, i)
    } as Function2<androidx.compose.d.o, Int, Unit>

    /**
     * The fields from here on take a leading `as` argument and pass it through to their render
     * method, which tests i against 0x11 rather than 3.
     */
    val deleteLambda: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(
        -1274758003, false
    ) { rowScope: `as`, composer: androidx.compose.d.o, i: Int ->
        renderDeleteAction(rowScope, composer, i)
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

    val cancelLambda: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(
        -1690084820, false
    ) { rowScope: `as`, composer: androidx.compose.d.o, i: Int ->
        renderCancelAction(rowScope, composer, i)
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

    val cancelButtonLambda: Function3<`as`, androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(
        -1164840946, false
    ) { rowScope: `as`, composer: androidx.compose.d.o, i: Int ->
        renderCancelButton(rowScope, composer, i)
    } as Function3<`as`, androidx.compose.d.o, Int, Unit>

    val nameLambda: Function2<androidx.compose.d.o, Int, Unit> = androidx.compose.d.d.g.a(
        -1664025693, false
    ) { composer: androidx.compose.d.o, i: Int ->
        renderNameLabel(composer, i)
    } as Function2<androidx.compose.d.o, Int, Unit>

    private fun renderRename(composer: androidx.compose.d.o, i: Int) {
        // With i = 2 the mask gives 2, so false goes to composer.a; i = 3 gives 3, so true goes.
        // Only the result of composer.a picks the branch.
        if (composer.a((i and 3) != 2, i and 1)) {
            an.a("Rename", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
        } else {
            composer.n()
        }
    }

    private fun renderRenameIcon(composer: androidx.compose.d.o, i: Int) {
        if (composer.a((i and 3) != 2, i and 1)) {
            // renderRenameIcon and renderDuplicateIcon both pass 48 and 12 after the composer,
            // unlike the text calls' 6, 0 and 262142.
            androidx.compose.material3.u.a(androidx.compose.c.a.b.t.a(a_2.b_2.a), null, null, 0L, composer, 48, 12)
        } else {
            composer.n()
        }
    }

    private fun renderDuplicate(composer: androidx.compose.d.o, i: Int) {
        if (composer.a((i and 3) != 2, i and 1)) {
            an.a("Duplicate", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
        } else {
            composer.n()
        }
    }

    private fun renderDuplicateIcon(composer: androidx.compose.d.o, i: Int) {
        if (composer.a((i and 3) != 2, i and 1)) {
            // Same call as renderRenameIcon, except that the first argument comes from
            // androidx.compose.c.a.b.o instead of .t.
            androidx.compose.material3.u.a(androidx.compose.c.a.b.o.a(a_2.b_2.a), null, null, 0L, composer, 48, 12)
        } else {
            composer.n()
        }
    }

    private fun renderDeleteAction(rowScope: `as`, composer: androidx.compose.d.o, i: Int) {
        // Mask 0x11 keeps the 16 and 1 bits: i = 16 yields 16 and sends false, while i = 17 or i =
        // 0 sends true.
        if (composer.a((i and 0x11) != 16, i and 1)) {
            // This is the only call here whose third argument is not 0L. It reads AppColors.danger
            // from LocalAppColors through composer.a, and its last argument is 262138 instead of
            // 262142.
            an.a("Delete", null, (composer.a(LocalAppColors) as AppColors).danger, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262138)
        } else {
            composer.n()
        }
    }

    private fun renderCancelAction(rowScope: `as`, composer: androidx.compose.d.o, i: Int) {
        if (composer.a((i and 0x11) != 16, i and 1)) {
            an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
        } else {
            composer.n()
        }
    }

    /**
     * Makes the same call, with the same mask, as renderCancelAction; only the field that wraps it
     * differs.
     */
    private fun renderCancelButton(rowScope: `as`, composer: androidx.compose.d.o, i: Int) {
        if (composer.a((i and 0x11) != 16, i and 1)) {
            an.a("Cancel", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
        } else {
            composer.n()
        }
    }

    private fun renderNameLabel(composer: androidx.compose.d.o, i: Int) {
        if (composer.a((i and 3) != 2, i and 1)) {
            an.a("Name", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
        } else {
            composer.n()
        }
    }
}
