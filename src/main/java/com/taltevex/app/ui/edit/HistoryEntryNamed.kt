package com.taltevex.app.ui.edit

import com.taltevex.app.data.HistoryEntry

/** A history entry in the named form the editor's intake writes: [detail] is the entry's text. */
operator fun HistoryEntry.Companion.invoke(timeMs: Long, kind: String, detail: String, model: String?): HistoryEntry =
    HistoryEntry(at = timeMs, text = detail, kind = kind, model = model)
