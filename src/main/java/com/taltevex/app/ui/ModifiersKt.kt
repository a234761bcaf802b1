package com.taltevex.app.ui

import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Shows the hand pointer while the element is hovered. */
fun Modifier.withDefaults(): Modifier = pointerHoverIcon(PointerIcon.Hand)

/** Disabled elements keep the default pointer and also force it on their children. */
fun Modifier.withEnabled(enabled: Boolean): Modifier =
    pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default, !enabled)

/**
 * Sets the hover pointer from the same enabled flag as the click, so a disabled element shows the
 * default pointer and ignores clicks.
 */
fun Modifier.clickableWithLabel(
    enabled: Boolean = true,
    label: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = withEnabled(enabled).clickable(
    enabled = enabled,
    role = role,
    onClickLabel = label,
    onClick = onClick,
)

/**
 * Same as clickableWithLabel, but the caller's interaction source and indication let one ripple or
 * pressed state be shared with other elements.
 */
fun Modifier.clickableWithInteraction(
    interactionSource: MutableInteractionSource?,
    indication: Indication?,
    enabled: Boolean = true,
    label: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = withEnabled(enabled).clickable(
    interactionSource = interactionSource,
    indication = indication,
    enabled = enabled,
    role = role,
    onClickLabel = label,
    onClick = onClick,
)

// The names the screens give the pointer and click modifiers above.
fun Modifier.handCursor(enabled: Boolean = true): Modifier = withEnabled(enabled)
fun Modifier.handCursorWhen(enabled: Boolean): Modifier = withEnabled(enabled)
fun Modifier.handCursorIf(enabled: Boolean): Modifier = withEnabled(enabled)
fun Modifier.interactiveButton(enabled: Boolean = true): Modifier = withEnabled(enabled)
fun Modifier.clickCursor(): Modifier = withDefaults()

// Press feedback itself is the theme's indication (TaltevexIndication); these add the pointer.
fun Modifier.pressEffect(): Modifier = withDefaults()
fun Modifier.pressFeedback(enabled: Boolean = true): Modifier = withEnabled(enabled)
fun Modifier.tapFeedback(): Modifier = withDefaults()
fun Modifier.pressScale(): Modifier = withDefaults()

fun Modifier.pressable(onClick: () -> Unit): Modifier = clickableWithLabel(onClick = onClick)
fun Modifier.plainClickable(onClick: () -> Unit): Modifier = clickableWithLabel(onClick = onClick)
fun Modifier.tapClickable(onClick: () -> Unit): Modifier = clickableWithLabel(onClick = onClick)
fun Modifier.onTap(onClick: () -> Unit): Modifier = clickableWithLabel(onClick = onClick)

/** Without an interaction source or indication, the theme's indication is used. */
fun Modifier.appClickable(
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = null,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = if (interactionSource == null && indication == null) {
    clickableWithLabel(enabled, onClickLabel, role, onClick)
} else {
    clickableWithInteraction(interactionSource, indication, enabled, onClickLabel, role, onClick)
}

/** Disabled content is drawn at the Material disabled alpha. */
fun Modifier.enabledAlpha(enabled: Boolean): Modifier = alpha(if (enabled) 1f else 0.38f)

/** Text fields show the text cursor. */
fun Modifier.inputField(): Modifier = pointerHoverIcon(PointerIcon.Text)
fun Modifier.strandsSettingsRow(): Modifier = inputField()
fun Modifier.headerButton(): Modifier = size(36.dp).withDefaults()

// Backgrounds in the theme's colours.
fun Modifier.appBackground(colors: ThemeColors): Modifier = background(colors.background)

fun Modifier.panel(colors: ThemeColors, shape: Shape): Modifier =
    clip(shape).background(colors.panel).border(1.dp, colors.outline, shape)
fun Modifier.cardBackground(colors: ThemeColors, shape: Shape): Modifier = panel(colors, shape)

/** The chosen one of a group of panels: accent tint and accent border. */
fun Modifier.selectedPanel(colors: ThemeColors, shape: Shape): Modifier =
    clip(shape).background(colors.accent.copy(alpha = 0.12f)).border(1.5.dp, colors.accent, shape)

fun Modifier.raisedPanel(colors: ThemeColors, shape: Shape): Modifier =
    shadow(2.dp, shape).background(colors.surface, shape).border(1.dp, colors.outline, shape)
fun Modifier.raised(colors: ThemeColors, shape: Shape): Modifier = raisedPanel(colors, shape)

fun Modifier.track(colors: ThemeColors, shape: Shape): Modifier = clip(shape).background(colors.track)
fun Modifier.segmentStyle(): Modifier = padding(horizontal = 12.dp, vertical = 6.dp)

/** A floating surface: shadow of [elevation], the surface colour at [alpha], outline border. */
fun Modifier.surfaceStyle(colors: ThemeColors, shape: Shape, elevation: Dp = 0.dp, alpha: Float = 1f): Modifier =
    shadow(elevation, shape)
        .background(colors.surface.copy(alpha = colors.surface.alpha * alpha), shape)
        .border(1.dp, colors.outline, shape)
fun Modifier.themedSurface(colors: ThemeColors, shape: Shape, elevation: Dp = 0.dp): Modifier =
    surfaceStyle(colors, shape, elevation)

/** A surface in [tint], clipped to [shape] (which gives the corners), with an outline when [glassBorder]. */
@Suppress("UNUSED_PARAMETER")
fun Modifier.glassSurface(
    palette: ThemeColors,
    shape: Shape,
    tint: Color = palette.surface,
    borderRadius: Dp = 0.dp,
    glassBorder: Boolean = true,
): Modifier = clip(shape)
    .background(tint)
    .then(if (glassBorder) Modifier.border(1.dp, palette.outline, shape) else Modifier)
