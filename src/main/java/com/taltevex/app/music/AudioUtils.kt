/*
 * Pure helpers for the music package: a confidence curve that caps LevelMeter's score, a two-way
 * mapping between venue keys and MusicPlayer values with a pitch fallback, and conversion of an
 * RMS level to normalized dBFS.
 */
package com.taltevex.app.music

import kotlin.math.log10
import kotlin.math.sqrt

/**
 * c 0.485 gives x 0.5 and a result of 0.354; any c ≥ 0.97 gives 1.
 */
fun shapeCurve(c: Float): Float { val x = (c / 0.97f).coerceIn(0f, 1f); return x * sqrt(x) }

// избор на сцена по ключ; при непознат ключ — по числовата стойност
fun toVenue(id: String, midi: Double, drums: Boolean = false): MusicPlayer? = when {
    // Order matters: "off" wins over drums, and drums wins over every named key.
    id == "off"     -> null
    drums           -> MusicPlayer.Class
    id == "hall"    -> MusicPlayer.Hall
    id == "bar"     -> MusicPlayer.Bar
    id == "jazz"    -> MusicPlayer.Lounge
    id == "hundred" -> MusicPlayer.Hundred
    id == "chairs"  -> MusicPlayer.Chairs
    id == "judges"  -> MusicPlayer.Judges
    id == "class"   -> MusicPlayer.Class
    midi >= 104.0   -> MusicPlayer.Hall
    // For an unknown key, midi 90 or 0 gives Bar and midi 60 gives Lounge.
    midi >= 84.0 || midi <= 0.0 -> MusicPlayer.Bar
    else            -> MusicPlayer.Lounge
}

fun venueName(u: MusicPlayer) = when (u) {
    MusicPlayer.Hall -> "hall"; MusicPlayer.Bar -> "bar"; MusicPlayer.Lounge -> "jazz"
    MusicPlayer.Hundred -> "hundred"; MusicPlayer.Chairs -> "chairs"; MusicPlayer.Judges -> "judges"
    MusicPlayer.Class -> "class"
}

// ниво (RMS) → dBFS, нормализирано към 0..1
fun toNormalizedDb(level: Float): Float {
    if (level <= 0f) return 0f
    val dbfs = 20f * log10(level)        // −∞..0
    // Level 0.1 is −20 dBFS, which gives 0.917; levels below about 0.008 give 0.
    return ((dbfs - (-42f)) / 24f).coerceIn(0f, 1f)   // −42..−18 dBFS => 0..1
}
