/*
 * Three layouts serialized by constant name, so renaming a constant changes stored values while
 * the label texts can change freely.
 */
package com.taltevex.app.ui.share

import kotlinx.serialization.Serializable

/**
 * Frame layout of a Shorts cut, with its full label, short label and description.
 */

@Serializable
enum class ShortsLayout(val label: String, val short: String, val detail: String) {
    NotesOnTop(
        label = "Notes on top",
        short = "Notes top",
        detail = "The background fills the frame; the notes float under the logo, the lyrics below",
    ),
    FullBackground(
        label = "Notes on bottom",
        short = "Notes bottom",
        detail = "The background fills the frame; the lyrics above, the notes float below",
    ),
    /**
     * The only layout whose detail keeps the background undarkened, with a dark strip behind the
     * sung line.
     */
    ClearVideo(
        label = "Clear video",
        short = "Clear video",
        detail = "The background as it is, not darkened; the notes float above, below only the line being sung, on a dark strip",
    ),
}
