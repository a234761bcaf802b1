package com.taltevex.app.ui.edit

import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.ui.ThemeColors

/**
 * Lazy-list row content that draws history entry index with the boolean flag set to true.
 */
class HistoryEntryRowTrue(
    private val entries: List<*>,
    private val colors: ThemeColors
) : Function4<androidx.compose.b.g.c, Int, androidx.compose.d.o, Int, Unit> {
    @androidx.compose.d.h
    fun Content(scope: androidx.compose.b.g.c, index: Int, composer: androidx.compose.d.o, changed: Int) {
        androidx.compose.d.p.a(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Changed-bit slots left unset are filled by asking the composer whether scope or index
        // differ from last time.
        if ((changed and 6) == 0) dirty = dirty or (if (composer.b(scope)) 4 else 2)
        if ((changed and 0x30) == 0) dirty = dirty or (if (composer.d(index)) 32 else 16)
        // When nothing relevant changed and skipping is allowed, the body is skipped and
        // composer.n() runs instead.
        if (composer.a((dirty and 0x93) != 146, dirty and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if the list holds anything but HistoryEntry at this index.
            val entry = entries[index] as HistoryEntry
            // Group start paired with composer.h() below; the two must stay balanced.
            composer.b(1332707959)
            androidx.compose.d.p.a(composer, "CN(it)*71@3353L28:HistoryDialog.kt#uoir5p")
            renderEntry(
                entry,
                colors,
                true,
                composer,
                0x180 or HistoryEntry.stable or (0xe and (dirty and 0xe shr 3))
            )
            composer.h()
            if (androidx.compose.d.p.b()) androidx.compose.d.p.c()
        } else composer.n()
    }

    override fun invoke(
        scope: androidx.compose.b.g.c,
        index: Int,
        composer: androidx.compose.d.o,
        changed: Int
    ) {
        Content(scope, index, composer, changed)
    }
}
