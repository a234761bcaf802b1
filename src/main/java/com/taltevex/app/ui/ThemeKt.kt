package com.taltevex.app.ui

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentCompositionLocalContext
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import com.taltevex.app.resources.ResourceReader
import com.taltevex.app.resources.manropeBold
import com.taltevex.app.resources.manropeExtraBold
import com.taltevex.app.resources.manropeMedium
import com.taltevex.app.resources.manropeRegular
import com.taltevex.app.resources.manropeSemibold
import org.jetbrains.compose.resources.Font
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/** Theme colors: composition-local so every composable reads the active
 *  scheme via [LocalTaltevexColors].
 */

private val LightAccent = Color(0xFF6B4EFF)
/**
 * The dark accent is lighter and less saturated than the light one to keep contrast on near-black
 * backgrounds.
 */
private val DarkAccent = Color(0xFFB49CFF)

/**
 * Arguments are positional, so their order must match the ThemeColors constructor; inserting a
 * field shifts every later color.
 */
private val LightScheme = ThemeColors(
    Color(0xFFF6F4EE),
    Color(0xFFFFFDF8),
    Color(0xFFEFEBE1),
    Color(0x1A14231C),
    Color(0xFF14231C),
    Color(0xFF66706A),
    LightAccent,
    Color(0xFF0A7D50),
    Color.White,
    Color(0xFFD93F3F),
    Color(0xFFFFFDF8),
    Color(0xFFF2EEE4),
    Color(0x1F14231C),
    Color(0x1714231C),
    Color(0x3814231C),
    Color(0xFF33463D),
    Color(0xFF0A7D50),
    Color(0xFFCBC5B7),
    Color(0xFFD99A2B),
    Color(0xFFE0644F),
    Color.White,
    Color(0xFF17A062),
    Color(0xFFE0892B),
    Color(0xCC14231C),
    Color(0xFFEEEAE0),
    Color(0xFFFFFDF8),
    Color(0xFF22332B),
    Color(0xFF14231C),
    Color(0xFFE9EFEA),
    Color(0xFF14231C),
    Color(0xFF0A7D50),
    Color(0xFF8A918C),
    LightAccent,
    LightAccent.copy(alpha = 0.38f),
)

private val darkHighlight = Color(0xFFFF5FB0)

/**
 * DarkScheme passes two trailing arguments LightScheme omits, so those fields fall back to their
 * defaults in light mode.
 */
val DarkScheme = ThemeColors(
    Color(0xFF110D1B),
    Color(0xFF1A1427),
    Color(0xFF241C35),
    Color(0x17FFFFFF),
    Color(0xFFF5F0FF),
    Color(0xFFA49CB9),
    DarkAccent,
    Color(0xFFFFB547),
    Color(0xFF1E1405),
    Color(0xFFFF5C6C),
    Color(0xFF161121),
    Color(0xFF130F1D),
    Color(0x17FFFFFF),
    Color(0x12FFFFFF),
    Color(0x33FFFFFF),
    Color(0xFF8D7BC4),
    Color(0xFFFFB547),
    Color(0xFF3A3150),
    Color(0xFFE8C547),
    Color(0xFFFF6B7A),
    Color(0xFF16101F),
    Color(0xFF4BE3A0),
    Color(0xFFFF9F43),
    Color(0xD9F5F0FF),
    Color(0xFF110D1B),
    Color(0xFFE6E0F5),
    Color(0xFF2A2240),
    Color(0xFF1A1427),
    Color(0xFFCFC6E6),
    Color(0xFFF5F0FF),
    Color(0xFFFFB547),
    Color(0xFF7E7598),
    darkHighlight,
    DarkAccent.copy(alpha = 0.45f),
    true,
    Color(0xFF3ECF8E),
)

// Uses the accent as primary, with a matching content color on top of it.
fun withSurfaceTint(colors: ThemeColors): ThemeColors =
    colors.copy(primary = colors.accent, onPrimary = colorScheme4SurfaceTint(colors))

/**
 * Content color drawn on the accent when it serves as primary: a dark tone on the light dark-mode
 * accent, white on the saturated light-mode accent.
 */
fun colorScheme4SurfaceTint(colors: ThemeColors): Color =
    if (colors.isDark) Color(0xFF1D1240) else Color.White

/**
 * Static local: a change invalidates the whole providing subtree, which suits a value that changes
 * only on theme switches. Readers outside TaltevexTheme get LightScheme.
 */
val LocalTaltevexColors = staticCompositionLocalOf { LightScheme }

/**
 * extraSmall and small share 14dp, so components using either get identical corners.
 */
private val TaltevexShapes = Shapes(
    extraSmall = RoundedCornerShape(14.dp),
    small = RoundedCornerShape(14.dp),
    medium = RoundedCornerShape(18.dp),
    large = RoundedCornerShape(22.dp),
    extraLarge = RoundedCornerShape(26.dp),
)

// Every requested mode currently resolves to Dark.
@Suppress("UNUSED_PARAMETER")
fun resolveDefaultMode(mode: ThemeMode): ThemeMode = ThemeMode.Dark

private fun buildTypography(fontFamily: FontFamily): Typography {
    // Material3 defaults supply sizes, line heights and letter spacing; only weight, family and
    // line-height style are replaced.
    val tq = Typography()
    // Shared by every style: centered line height, no trimming.
    val lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None)
    // Weights step down by role: display and large or medium headlines Bold, small headline and
    // titles SemiBold except titleSmall Medium, body Normal.
    return Typography(
        displayLarge = withFontFamily(tq.displayLarge, fontFamily, lineHeightStyle, FontWeight.Bold),
        displayMedium = withFontFamily(tq.displayMedium, fontFamily, lineHeightStyle, FontWeight.Bold),
        displaySmall = withFontFamily(tq.displaySmall, fontFamily, lineHeightStyle, FontWeight.Bold),
        headlineLarge = withFontFamily(tq.headlineLarge, fontFamily, lineHeightStyle, FontWeight.Bold),
        headlineMedium = withFontFamily(tq.headlineMedium, fontFamily, lineHeightStyle, FontWeight.Bold),
        headlineSmall = withFontFamily(tq.headlineSmall, fontFamily, lineHeightStyle, FontWeight.SemiBold),
        titleLarge = withFontFamily(tq.titleLarge, fontFamily, lineHeightStyle, FontWeight.SemiBold),
        titleMedium = withFontFamily(tq.titleMedium, fontFamily, lineHeightStyle, FontWeight.SemiBold),
        titleSmall = withFontFamily(tq.titleSmall, fontFamily, lineHeightStyle, FontWeight.Medium),
        bodyLarge = withFontFamily(tq.bodyLarge, fontFamily, lineHeightStyle, FontWeight.Normal),
        bodyMedium = withFontFamily(tq.bodyMedium, fontFamily, lineHeightStyle, FontWeight.Normal),
        bodySmall = withFontFamily(tq.bodySmall, fontFamily, lineHeightStyle, FontWeight.Normal),
        labelLarge = withFontFamily(tq.labelLarge, fontFamily, lineHeightStyle, FontWeight.SemiBold),
        labelMedium = withFontFamily(tq.labelMedium, fontFamily, lineHeightStyle, FontWeight.Medium),
        labelSmall = withFontFamily(tq.labelSmall, fontFamily, lineHeightStyle, FontWeight.Medium),
    )
}

/**
 * A null weight keeps the base style's weight; every call in buildTypography passes a non-null
 * one.
 */
private fun withFontFamily(
    base: TextStyle,
    family: FontFamily,
    lineHeightStyle: LineHeightStyle,
    weight: FontWeight?,
): TextStyle = base.copy(
    fontWeight = weight ?: base.fontWeight,
    fontFamily = family,
    lineHeightStyle = lineHeightStyle,
)

/**
 * Taltevex's top-level theme wrapper. Provides:
 *   - [LocalTaltevexColors] and the app font family as composition locals
 *     that the leaf composables read via `LocalTaltevexColors.current`, etc.
 *   - A nested Material3 `MaterialTheme` seeded with the matched
 *     [ThemeColors] so M3 primitives (Surface, Card, Button, etc.)
 *     pick up sensible values without per-component overrides.
 *   - Haze, overlay, backdrop and popup state for the content tree.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaltevexTheme(
    mode: ThemeMode = ThemeMode.Dark,
    look: ThemeLook = ThemeLook.Glass,
    content: @Composable () -> Unit,
) {
    // System follows the device setting at composition time and recomposes when it changes; Light
    // and Dark ignore it.
    val isDark = when (mode) {
        ThemeMode.Light -> false
        ThemeMode.Dark -> true
        ThemeMode.System -> isSystemInDarkTheme()
    }

    val rawBaseColors = if (isDark) DarkScheme else LightScheme
    // Flat look only sets flatMode on a copy, so every color matches the base scheme and only
    // blur-dependent behavior changes.
    val colors = if (look == ThemeLook.Flat) rawBaseColors.copy(flatMode = true) else rawBaseColors

    // Seed a per-app Material3 ColorScheme from our ThemeColors so M3
    // primitives (Card, Surface, Button, etc.) read sensible values
    // without every call-site overriding colors.
    val baseScheme = if (isDark) darkColorScheme() else lightColorScheme()
    // Every surface container slot maps to the same surface color, so M3 components that pick
    // different container tones still render one flat surface; only surfaceContainerLow uses
    // surfaceVariant.
    val m3 = baseScheme.copy(
        primary                 = colors.primary,
        onPrimary               = colors.onPrimary,
        background              = colors.background,
        surface                 = colors.surface,
        surfaceVariant          = colors.surfaceVariant,
        onBackground            = colors.text,
        onSurface               = colors.text,
        onSurfaceVariant        = colors.textDim,
        secondary               = colors.accent,
        error                   = colors.error,
        outline                 = colors.outline,
        outlineVariant          = colors.outline,
        surfaceDim              = colors.surface,
        surfaceContainerLowest  = colors.surface,
        surfaceContainer        = colors.surface,
        surfaceContainerHigh    = colors.surface,
        surfaceContainerHighest = colors.surface,
        surfaceContainerLow     = colors.surfaceVariant,
        surfaceTint             = colors.surface,
    )

    val fontFamily = rememberTaltevexFontFamily()

    // Colors and font family are provided outside MaterialTheme so both are readable inside the
    // Material scope and by its children.
    CompositionLocalProvider(
        LocalTaltevexColors     provides colors,
        LocalTaltevexFontFamily provides fontFamily,
    ) {
        // Typography is rebuilt only when the font family instance changes, since building it
        // copies all fifteen styles.
        val typography = remember(fontFamily) { buildTypography(fontFamily) }
        MaterialTheme(
            colorScheme = m3,
            shapes = TaltevexShapes,
            typography = typography,
        ) {
            // Indication and ripple are provided inside MaterialTheme so they apply to content
            // rather than being replaced by MaterialTheme's defaults.
            CompositionLocalProvider(
                LocalIndication provides TaltevexIndication,
                LocalRippleConfiguration provides RippleConfiguration(
                    colors.accent,
                    RippleAlpha(0.16f, 0.12f, 0.08f, 0.16f),
                ),
            ) {
                // HazeState is remembered even in flat mode because hazeSource and
                // AmbientBackground still take it; only the composition local receives null.
                val hazeState = remember { HazeState() }
                val overlayHost = remember { OverlayHostState() }
                val backdropCapture = remember { BackdropCaptureState() }
                val popupHost = remember { PopupHostState() }
                val graphicsLayer = rememberGraphicsLayer()
                val overlayActive = remember {
                    // derivedStateOf re-derives only when the active-overlay answer flips, not on
                    // every entry change, so the semantics modifier below is rebuilt only then. An
                    // empty entry list or all-dismissed entries yields false.
                    derivedStateOf { overlayHost.entries.any { !it.dismissed } }
                }

                // The flat look disables blur, so no haze state is handed down.
                CompositionLocalProvider(
                    LocalHazeState       provides if (!colors.flatMode) hazeState else null,
                    LocalOverlayHost     provides overlayHost,
                    LocalBackdropCapture provides backdropCapture,
                    LocalPopupHost       provides popupHost,
                ) {
                    // isDark is passed on explicitly so descendants see the resolved mode,
                    // including the System case.
                    ThemeModeHost(isDark) {
                        Box(propagateMinConstraints = true) {
                            AmbientBackground(hazeState, colors)
                            // While an overlay entry is active, the content beneath
                            // is removed from the semantics tree.
                            val contentModifier = Modifier
                                .hazeSource(hazeState)
                                .backdropCapture(backdropCapture, graphicsLayer)
                                .then(if (overlayActive.value) Modifier.clearAndSetSemantics { } else Modifier)
                            // Content is drawn after AmbientBackground and before OverlayHost, so
                            // overlays stack above content and content above the background;
                            // reordering these children changes what draws on top.
                            Box(modifier = contentModifier, propagateMinConstraints = true) {
                                ThemeContent(content)
                            }
                            OverlayHost(overlayHost)
                        }
                    }
                }
            }
        }
    }
}

/** The Manrope family in the five weights the typography uses. */
@Composable
fun rememberTaltevexFontFamily(): FontFamily {
    val regular = Font(ResourceReader.Fonts.manropeRegular, FontWeight.Normal)
    val medium = Font(ResourceReader.Fonts.manropeMedium, FontWeight.Medium)
    val semibold = Font(ResourceReader.Fonts.manropeSemibold, FontWeight.SemiBold)
    val bold = Font(ResourceReader.Fonts.manropeBold, FontWeight.Bold)
    val extraBold = Font(ResourceReader.Fonts.manropeExtraBold, FontWeight.ExtraBold)
    return remember(regular, medium, semibold, bold, extraBold) {
        FontFamily(regular, medium, semibold, bold, extraBold)
    }
}

val LocalTaltevexFontFamily = staticCompositionLocalOf<FontFamily> { FontFamily.Default }
val LocalAppFont: ProvidableCompositionLocal<FontFamily> get() = LocalTaltevexFontFamily

/** Press and hover feedback of every clickable: the theme's overlay colour (InteractionAlphaNode). */
val TaltevexIndication: IndicationNodeFactory get() = NoIndication

val LocalHazeState = staticCompositionLocalOf<HazeState?> { null }
val LocalOverlayHost = staticCompositionLocalOf<OverlayHostState?> { null }
val LocalBackdropCapture = staticCompositionLocalOf { BackdropCaptureState() }
val LocalPopupHost = staticCompositionLocalOf { PopupHostState() }

/** One in-window overlay; once dismissed it is no longer drawn and no longer hides the content's semantics. */
class OverlayEntry(val content: @Composable () -> Unit) {
    var dismissed by mutableStateOf(false)
}

/** The window's overlay stack, drawn above the content by [OverlayHost]. */
class OverlayHostState {
    val entries: SnapshotStateList<OverlayEntry> = mutableStateListOf()
}

@Composable
fun OverlayHost(state: OverlayHostState) {
    state.entries.forEach { if (!it.dismissed) it.content() }
}

/** Full-screen sheets show in the window's overlay stack, when there is one. */
val LocalSheetHost: ProvidableCompositionLocal<OverlayHostState?> get() = LocalOverlayHost

/** Sheets go to the overlay stack while glass is on, so they draw over the blurred content. */
fun useSheetHost(): Boolean = isGlassEnabled()

/** Shows [content] in [host] while this is composed, with the composition locals of the caller. */
@Composable
fun ShowInSheetHost(host: OverlayHostState, content: @Composable () -> Unit) {
    val locals = currentCompositionLocalContext
    val current by rememberUpdatedState(content)
    DisposableEffect(host) {
        val entry = OverlayEntry { CompositionLocalProvider(locals) { current() } }
        host.entries.add(entry)
        onDispose {
            entry.dismissed = true
            host.entries.remove(entry)
        }
    }
}

/** A dialog over the whole window, for the sheet when it is not in the overlay stack. */
fun sheetDialogProperties(usePlatformDefaultWidth: Boolean, scrimColor: Color, usePlatformInsets: Boolean) =
    DialogProperties(
        usePlatformDefaultWidth = usePlatformDefaultWidth,
        usePlatformInsets = usePlatformInsets,
        scrimColor = scrimColor,
    )

/** Holds the last capture of the window content, for glass surfaces drawn over it. */
class BackdropCaptureState {
    var layer: GraphicsLayer? = null
}

/** In-window popups of the content tree. */
class PopupHostState

/** Records the content into [layer] on each draw and keeps it in [state]. */
fun Modifier.backdropCapture(state: BackdropCaptureState, layer: GraphicsLayer): Modifier =
    drawWithContent {
        layer.record { this@drawWithContent.drawContent() }
        drawLayer(layer)
        state.layer = layer
    }

/** Hands the resolved dark mode down as the window's system theme. */
@Composable
fun ThemeModeHost(isDark: Boolean, content: @Composable () -> Unit) = ProvideGlassAppearance(isDark, content)

@Suppress("UNUSED_PARAMETER")
@Composable
fun AmbientBackground(hazeState: HazeState, colors: ThemeColors) {
    Box(Modifier.fillMaxSize().background(colors.background))
}

@Composable
fun ThemeContent(content: @Composable () -> Unit) = TextMenus(content)
