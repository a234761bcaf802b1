/*
 * Composes one row of a lazy list of history entries. It reads entries[index] as a HistoryEntry
 * and passes it with colors and a true flag to renderEntry. Apart from its group key and source
 * information, it differs from HistoryEntryRowFalse only in that flag. Change flags for scope and
 * index are filled in first, and they decide whether the row is composed or skipped.
 */
@file:OptIn(InternalComposeApi::class)

package com.taltevex.app.ui.edit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.ui.ThemeColors

class HistoryEntryRowTrue(
    private val entries: List<*>,
    private val colors: ThemeColors
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    fun Content(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        if ((changed and 6) == 0) dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        // Bits the caller left at zero are settled by the composer. Scope becomes 4 if changed or
        // 2 if unchanged, and index becomes 32 or 16.
        if ((changed and 0x30) == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
        // When nothing relevant changed and skipping is allowed, the body is skipped and
        // composer.skipToGroupEnd() runs instead.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            // The trace section is opened only while tracing is active, and it is matched by
            // traceEventEnd after the group closes.
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if index is out of range for entries or the element is not a HistoryEntry.
            val entry = entries[index] as HistoryEntry
            // Group start paired with composer.endReplaceGroup() below; the two must stay balanced.
            composer.startReplaceGroup(1332707959)
            sourceInformation(composer, "CN(it)*71@3353L28:HistoryDialog.kt#uoir5p")
            // The final flags keep 0x180 and HistoryEntry.stable, and add (dirty and 0xe) shr 3
            // masked with 0xe. That term is 0 when dirty is 18.
            renderEntry(
                entry,
                colors,
                true,
                composer,
                0x180 or HistoryEntry.stable or (0xe and (dirty and 0xe shr 3))
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        Content(scope, index, composer, changed)
    }
}
