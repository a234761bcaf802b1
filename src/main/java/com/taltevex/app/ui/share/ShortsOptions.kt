/*
 * Serializable Shorts rendering choices; each field has a default, which decoding uses when its
 * key is absent.
 */
package com.taltevex.app.ui.share

import kotlinx.serialization.Serializable

@Serializable
data class ShortsOptions(
    val layout: ShortsLayout = ShortsLayout.NotesOnTop,
    val notes: Boolean = true,
    val lyrics: Boolean = true,
    val score: Boolean = true,
    val points: Boolean = true,
    val endCard: Boolean = true,
    val intro: Boolean = false,
    val quickStart: Boolean = false,
    val cover: CoverKind = CoverKind.TitleCard,
    val coverFirst: Boolean = false,
) {
    /**
     * True only with quickStart on and intro off; having no backing field, it is not serialized.
     */
    val quick: Boolean get() = quickStart && !intro
}
