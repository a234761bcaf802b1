package com.taltevex.app.data

import com.taltevex.app.music.VocalRange
import com.taltevex.app.ui.ThemeLook
import com.taltevex.app.ui.ThemeMode
import kotlinx.serialization.Serializable

/**
 * Last-session UI state — panel split, visual style, effect toggles — persisted so
 * the stage reopens the way the user left it. The orientation split is remembered *separately*:
 * [side] is the landscape split and [stacked] is the portrait split. Both are null until set.
 */
@Serializable
data class StageLayout(
    val side: Float? = null,
    val stacked: Float? = null,
    val notesOn: Boolean = true,
    val lyricsOn: Boolean = true,
    val visual: MusicVisual = MusicVisual.Waves,
    val voiceReverbOn: Boolean = true,
    val voiceReverb: Float = 0.35f,
    // The chosen theme mode and look.
    val theme: ThemeMode = ThemeMode.Dark,
    val look: ThemeLook = ThemeLook.Glass,
    // The lyrics panel state: true = the full lyric scroll, false = the collapsed mode.
    val lyricsFull: Boolean = true,
    // In-app tab-bar zoom (1.0 = normal).
    val bandZoom: Float = 1.0f,
    // The Hits gallery's column width. Null falls back to the default.
    val hitsWidth: Float? = null,
    // Whether the Hits gallery is open; null until first set.
    val hitsOpen: Boolean? = null,
    // Hits card selections per hit, and the current selection.
    val scenes: Map<String, String> = emptyMap(),
    val scene: String? = null,
    // Video export choices per hit.
    val videoExport: Map<String, VideoExportChoices> = emptyMap(),
    // Selected vocal range per hit, and the hits whose range hasn't been sent yet.
    val vocalRanges: Map<String, com.taltevex.app.music.VocalRange> = emptyMap(),
    val unsentRanges: Set<String> = emptySet(),
    // Cached range checks per hit.
    val rangeChecks: Map<String, String> = emptyMap(),
    // The remembered model choices. ModelChoices carries its own defaults.
    val lastChoices: ModelChoices = ModelChoices(),
    // The Hits-gallery side menu's last selection.
    val homeTab: String? = null,
    // Sing-screen mixer and view settings (their setters are in StageLayoutStore).
    val instLevel: Float? = null,
    val vocalLevel: Float? = null,
    val muted: Boolean = false,
    val flipped: Boolean = false,
    val autoScroll: Boolean = true,
    val zoom: Float = 1.0f,
    val renderMode: String? = null,
    val tempo: Float? = null,
    val guideEnabled: Boolean = true,
    val fadeEnabled: Boolean = false,
    val fadeSeconds: Float = 0f,
)
