package com.taltevex.app.ui

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role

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
