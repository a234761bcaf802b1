/*
 * Lists the export choices, each pairing a short title with a longer description of what that
 * export writes out.
 */
package com.taltevex.app.ui

/**
 * The declaration order sets each entry's ordinal and the order that values() returns.
 */
enum class ExportFormat(val title: String, val detail: String) {
    Project(
        title = "Taltevex project (.taltevex)",
        detail = "All vocal parts, lyrics, source audio, recorded voice tracks, mixer settings, media and edit history. Opens in Taltevex on any computer.",
    ),
    UltraStar(
        title = "UltraStar song folder",
        detail = "All vocal parts, note types and metadata as .txt, with available linked audio, artwork and video. Existing folders are kept.",
    ),
}
