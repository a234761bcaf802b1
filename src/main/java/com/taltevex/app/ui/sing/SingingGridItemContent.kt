/*
 * Composes one cell of a lazy grid of Singing items. invoke runs per index, looks up items[index],
 * works out whether checkboxes show and whether this item is checked or current, and hands
 * SingingRow six callbacks. Each callback sits in the composer's remember slots in a fixed order
 * and is rebuilt only when the item or model instance changes. The sequence of composer calls must
 * therefore stay the same on every pass.
 */
@file:OptIn(InternalComposeApi::class)

package com.taltevex.app.ui.sing

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.MutableState
import java.util.LinkedHashMap

/**
 * One instance serves every index, and its state holders are shared by all rows.
 */
class SingingGridItemContent(
    private val items: List<Singing>,
    private val model: SingViewModel,
    private val map: LinkedHashMap<*, *>,
    private val selectedId: String,
    private val hitState: MutableState<Set<String>?>,
    private val deleteState: MutableState<Singing?>,
    private val exportState: MutableState<Singing?>
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        var mask = changed
        if ((changed and 6) == 0) {
            // Bits 1-2 describe scope: 4 if it differs from the last pass, 2 if it is the same.
            // The comparison is skipped when the caller already set these bits.
            mask = changed or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 48) == 0) {
            mask = mask or if (composer.changed(index)) 32 else 16
        }
        // For example, changed 0 with scope and index unchanged gives mask 18, and 18 and 147 is
        // 18, not 146, so the body runs. Skipping needs the caller's bits to form 146, with force
        // bit 0 clear.
        if (!composer.shouldExecute((mask and 147) != 146, mask and 1)) {
            composer.skipToGroupEnd()
            return
        }
        // The matching traceEventEnd sits behind the same check at the end.
        if (isTraceInProgress()) {
            traceEventStart(-1117249557, mask, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
        }
        val s = items[index]
        val itemBits = 14 and mask
        // The group is closed by endReplaceGroup below; the skip path returns before opening it,
        // so nothing is left open.
        composer.startReplaceGroup(-781030614)
        sourceInformation(composer, "CN(s)*545@34125L11,546@34163L19,547@34210L60,548@34298L39,549@34366L16,549@34395L16,545@33994L418:SingingsDialog.kt#uorssi")
        val modifier: Modifier = Modifier
        val selectedIds = selectedHits(hitState)
        // Checkboxes show only when selectedHits gives a set; with null, nothing counts as
        // checked.
        val showChecks = selectedIds != null
        val isChecked = selectedIds?.contains(s.id) ?: false
        val isCurrent = s.id == selectedId

        // Each callback is cached in the composer and recreated when its keys change.
        sourceInformationMarkerStart(composer, 1083187906, "CC(remember):SingingsDialog.kt#9igjgp")
        // Each remember block takes the next slot. Its callback is rebuilt when the composer
        // reports a new item instance, or when the slot is still Composer.Empty.
        val selectChanged = ((itemBits and 0x70 xor 0x30) > 32 && composer.changedInstance(s)) || (itemBits and 0x30) == 32
        var onSelect = composer.rememberedValue()
        if (selectChanged || onSelect === Composer.Empty) {
            onSelect = SelectSingingAction(s, hitState)
            composer.updateRememberedValue(onSelect)
        }
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, 1083189130, "CC(remember):SingingsDialog.kt#9igjgp")
        // Infix or evaluates both changedInstance calls on every pass, so model and item are each
        // recorded whatever the other returns.
        val deleteChanged = composer.changedInstance(model) or (((itemBits and 0x70 xor 0x30) > 32 && composer.changedInstance(s)) || (itemBits and 0x30) == 32)
        var onDelete = composer.rememberedValue()
        if (deleteChanged || onDelete === Composer.Empty) {
            onDelete = DeleteSingingAction(model, s)
            composer.updateRememberedValue(onDelete)
        }
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, 1083190675, "CC(remember):SingingsDialog.kt#9igjgp")
        val shareChanged = composer.changedInstance(model) or (((itemBits and 0x70 xor 0x30) > 32 && composer.changedInstance(s)) || (itemBits and 0x30) == 32)
        var onShare = composer.rememberedValue()
        if (shareChanged || onShare === Composer.Empty) {
            onShare = ShareResultHandler(model, s)
            composer.updateRememberedValue(onShare)
        }
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, 1083193470, "CC(remember):SingingsDialog.kt#9igjgp")
        val exportChanged = composer.changedInstance(model) or (((itemBits and 0x70 xor 0x30) > 32 && composer.changedInstance(s)) || (itemBits and 0x30) == 32)
        var onExport = composer.rememberedValue()
        if (exportChanged || onExport === Composer.Empty) {
            onExport = ExportSingingAction(model, s)
            composer.updateRememberedValue(onExport)
        }
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, 1083195623, "CC(remember):SingingsDialog.kt#9igjgp")
        val hitChanged = ((itemBits and 0x70 xor 0x30) > 32 && composer.changedInstance(s)) || (itemBits and 0x30) == 32
        var onHit = composer.rememberedValue()
        if (hitChanged || onHit === Composer.Empty) {
            // Unlike onSelect, this callback receives deleteState, not hitState.
            onHit = SelectSingAction(s, deleteState)
            composer.updateRememberedValue(onHit)
        }
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, 1083196551, "CC(remember):SingingsDialog.kt#9igjgp")
        val shareHitChanged = ((itemBits and 0x70 xor 0x30) > 32 && composer.changedInstance(s)) || (itemBits and 0x30) == 32
        var onShareHit = composer.rememberedValue()
        if (shareHitChanged || onShareHit === Composer.Empty) {
            onShareHit = UnselectSingingAction(s, exportState)
            composer.updateRememberedValue(onShareHit)
        }
        sourceInformationMarkerEnd(composer)

        // Remembered values come back untyped and are cast to the function types SingingRow takes;
        // only onShare accepts an argument.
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
        // The group end and trace end mirror the opening steps in reverse order.
        composer.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
    }
}
