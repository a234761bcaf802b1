package com.taltevex.app.ui.sing

import androidx.compose.d.aB
import androidx.compose.d.h
import androidx.compose.d.o
import androidx.compose.d.p
import java.util.LinkedHashMap

/**
 * Lazy grid item body for one Singing: builds the row's callbacks and passes the selection flags
 * into SingingRow.
 */
class SingingGridItemContent(
    private val items: List<Singing>,
    private val model: SingViewModel,
    private val map: LinkedHashMap<*, *>,
    private val selectedId: String,
    private val hitState: aB,
    private val deleteState: aB,
    private val exportState: aB
) : Function4<androidx.compose.b.g.a.o, Int, o, Int, Unit> {
    @h
    override fun invoke(scope: androidx.compose.b.g.a.o, index: Int, composer: o, changed: Int) {
        p.a(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        var mask = changed
        // When the caller left the scope bits unset, record whether scope changed (4) or stayed
        // the same (2).
        if ((changed and 6) == 0) {
            mask = changed or if (composer.b(scope)) 4 else 2
        }
        // Same for the index: 32 if it changed, 16 if not, so the skip check below can trust these
        // bits.
        if ((changed and 48) == 0) {
            mask = mask or if (composer.d(index)) 32 else 16
        }
        // Skip recomposition only when no parameter is known to have changed; otherwise the body
        // reruns.
        if (!composer.a((mask and 147) != 146, mask and 1)) {
            composer.n()
            return
        }
        if (p.b()) {
            p.a(-1117249557, mask, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
        }
        // Throws if index is past the end of items, so the grid count must match items.size.
        val s = items[index]
        // Keeps only the scope's two change bits; the callback checks below read the 0x30 bits of
        // this value.
        val itemBits = 14 and mask
        composer.b(-781030614)
        p.a(composer, "CN(s)*545@34125L11,546@34163L19,547@34210L60,548@34298L39,549@34366L16,549@34395L16,545@33994L418:SingingsDialog.kt#uorssi")
        val modifier: androidx.compose.e.s = androidx.compose.e.s.b
        val selectedIds = selectedHits(hitState)
        val showChecks = selectedIds != null
        // A null set means selection mode is off: no checks are shown and nothing counts as
        // checked.
        val isChecked = selectedIds?.contains(s.id) ?: false
        val isCurrent = s.id == selectedId

        // Each callback is cached in the composer and recreated when its keys change.
        p.a(composer, 1083187906, "CC(remember):SingingsDialog.kt#9igjgp")
        // Rebuild when the comparison flags report a change, or when the bits are 32, meaning the
        // item changed.
        val selectChanged = ((itemBits and 0x70 xor 0x30) > 32 && composer.c(s)) || (itemBits and 0x30) == 32
        var onSelect = composer.t()
        if (selectChanged || onSelect === o.a.a()) {
            onSelect = SelectSingingAction(s, hitState)
            composer.a(onSelect)
        }
        p.a(composer)

        p.a(composer, 1083189130, "CC(remember):SingingsDialog.kt#9igjgp")
        // Delete also captures model, so a new model forces a new callback.
        val deleteChanged = composer.c(model) or (((itemBits and 0x70 xor 0x30) > 32 && composer.c(s)) || (itemBits and 0x30) == 32)
        var onDelete = composer.t()
        if (deleteChanged || onDelete === o.a.a()) {
            onDelete = DeleteSingingAction(model, s)
            composer.a(onDelete)
        }
        p.a(composer)

        p.a(composer, 1083190675, "CC(remember):SingingsDialog.kt#9igjgp")
        val shareChanged = composer.c(model) or (((itemBits and 0x70 xor 0x30) > 32 && composer.c(s)) || (itemBits and 0x30) == 32)
        var onShare = composer.t()
        if (shareChanged || onShare === o.a.a()) {
            onShare = ShareResultHandler(model, s)
            composer.a(onShare)
        }
        p.a(composer)

        p.a(composer, 1083193470, "CC(remember):SingingsDialog.kt#9igjgp")
        val exportChanged = composer.c(model) or (((itemBits and 0x70 xor 0x30) > 32 && composer.c(s)) || (itemBits and 0x30) == 32)
        var onExport = composer.t()
        if (exportChanged || onExport === o.a.a()) {
            onExport = ExportSingingAction(model, s)
            composer.a(onExport)
        }
        p.a(composer)

        p.a(composer, 1083195623, "CC(remember):SingingsDialog.kt#9igjgp")
        val hitChanged = ((itemBits and 0x70 xor 0x30) > 32 && composer.c(s)) || (itemBits and 0x30) == 32
        var onHit = composer.t()
        if (hitChanged || onHit === o.a.a()) {
            onHit = SelectSingAction(s, deleteState)
            composer.a(onHit)
        }
        p.a(composer)

        p.a(composer, 1083196551, "CC(remember):SingingsDialog.kt#9igjgp")
        val shareHitChanged = ((itemBits and 0x70 xor 0x30) > 32 && composer.c(s)) || (itemBits and 0x30) == 32
        var onShareHit = composer.t()
        if (shareHitChanged || onShareHit === o.a.a()) {
            // The last row callback is bound to exportState, not hitState.
            onShareHit = UnselectSingingAction(s, exportState)
            composer.a(onShareHit)
        }
        p.a(composer)

        SingingRow(
            model,
            s,
            map,
            modifier,
            isCurrent,
            showChecks,
            isChecked,
            onSelect as () -> Unit,
            onDelete as () -> Unit,
            onShare as (Any?) -> Unit,
            onExport as () -> Unit,
            onHit as () -> Unit,
            onShareHit as () -> Unit,
            composer,
            0xc00 or SingViewModel.STABLE_BITS or (Singing.stable shl 3) or (0x70 and itemBits),
            0,
            0
        )
        // Closes the group opened for this item; it must pair with composer.b above.
        composer.h()
        if (p.b()) p.c()
    }
}
