package com.taltevex.app.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.graphics.Color

/**
 * The colours of one theme scheme (LightScheme, DarkScheme in ThemeKt.kt), provided through
 * [LocalTaltevexColors]. The order of the constructor parameters is the order the schemes pass them.
 * The other names the screens read (ink, muted, danger, ...) are the same fields.
 */
data class ThemeColors(
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val outline: Color,
    val text: Color,
    val textDim: Color,
    val accent: Color,
    val primary: Color,
    val onPrimary: Color,
    val error: Color,
    // Canvas buttons: panel, sunken panel, divider, then slider track and scrollbar thumb.
    val panel: Color,
    val sunken: Color,
    val divider: Color,
    val track: Color,
    val scrollbarThumb: Color,
    val iconOff: Color,
    val iconOn: Color,
    val waveformIdle: Color,
    val score: Color,
    val coral: Color,
    val selectedText: Color,
    val success: Color,
    val warning: Color,
    val overlay: Color,
    // Stage and piano-roll colours.
    val chartBackground: Color,
    val noteUpcoming: Color,
    val blackKeyRow: Color,
    val whiteKeyRow: Color,
    val lyricsText: Color,
    val cursor: Color,
    val noteActive: Color,
    val notePassed: Color,
    val highlight: Color,
    val selection: Color,
    val isDark: Boolean = false,
    val meterFill: Color = Color(0xFF17A062),
    val flatMode: Boolean = false,
) {
    val glowEnabled: Boolean get() = !flatMode
    val isHifi: Boolean get() = isDark

    val ink: Color get() = text
    val onSurface: Color get() = text
    val onBackground: Color get() = text
    val textPrimary: Color get() = text
    val textColor: Color get() = text
    val strong: Color get() = text

    val muted: Color get() = textDim
    val mutedText: Color get() = textDim
    val textMuted: Color get() = textDim
    val textSecondary: Color get() = textDim
    val onSurfaceVariant: Color get() = textDim
    val inkMuted: Color get() = textDim
    val formHint: Color get() = textDim
    val disabledColor: Color get() = textDim
    val inactiveColor: Color get() = textDim

    val danger: Color get() = error
    val errorColor: Color get() = error
    val formError: Color get() = error
    val border: Color get() = outline

    val formAccent: Color get() = accent
    val waveformActive: Color get() = accent
    val activeColor: Color get() = accent
    val toggleOnColor: Color get() = iconOn
    val toggleOffColor: Color get() = iconOff

    val scoreColor: Color get() = score
    val noteHit: Color get() = success
    val trailHeadHit: Color get() = success
    val noteMiss: Color get() = coral
    val trailHeadMiss: Color get() = coral
    val noteOk: Color get() = warning

    // Getter-call forms some screens use.
    fun accent(): Color = accent
    fun background(): Color = background
    fun textPrimary(): Color = text
    fun toggleOnColor(): Color = iconOn
    fun toggleOffColor(): Color = iconOff
}

typealias AppColors = ThemeColors
typealias TalteVexColors = ThemeColors
typealias Palette = ThemeColors

val LocalThemeColors: ProvidableCompositionLocal<ThemeColors> get() = LocalTaltevexColors
val LocalAppColors: ProvidableCompositionLocal<ThemeColors> get() = LocalTaltevexColors
val LocalTalteVexColors: ProvidableCompositionLocal<ThemeColors> get() = LocalTaltevexColors
val localTaltevexColors: ProvidableCompositionLocal<ThemeColors> get() = LocalTaltevexColors
val LocalHittaColors: ProvidableCompositionLocal<ThemeColors> get() = LocalTaltevexColors
val LocalSupportColors: ProvidableCompositionLocal<ThemeColors> get() = LocalTaltevexColors
val LocalSingTheme: ProvidableCompositionLocal<ThemeColors> get() = LocalTaltevexColors
val TaltevexColors: ProvidableCompositionLocal<ThemeColors> get() = LocalTaltevexColors

fun getDarkScheme(): ThemeColors = DarkScheme
fun darkScheme(): ThemeColors = DarkScheme
fun defaultThemeColors(): ThemeColors = DarkScheme
@get:JvmName("darkSchemeValue")
val darkScheme: ThemeColors get() = DarkScheme
