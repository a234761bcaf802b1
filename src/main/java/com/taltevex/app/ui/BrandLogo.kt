package com.taltevex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// No logo artwork exists: each logo is a placeholder, a solid accent square with the name beside it.

private const val BrandName = "Taltevex"

/** The mark, [size] high, and the name unless [compact]. */
@Composable
fun BrandLogo(size: Dp, modifier: Modifier = Modifier, compact: Boolean = false) {
    val colors = LocalTaltevexColors.current
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(size / 4), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(size).background(colors.accent, RoundedCornerShape(size / 4)))
        if (!compact) {
            Text(BrandName, color = colors.text, fontSize = (size.value * 0.6f).sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun AppLogo(size: Dp, modifier: Modifier = Modifier) = BrandLogo(size, modifier)

/** The mark alone; dimmed when not [enabled]. */
@Composable
fun HeaderMark(size: Dp, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val colors = LocalTaltevexColors.current
    Box(modifier.size(size).background(if (enabled) colors.accent else colors.textDim, RoundedCornerShape(size / 4)))
}

/** The sign-in screen's picture: a surface-coloured panel with the name. */
@Composable
fun HeroArt(modifier: Modifier = Modifier) {
    val colors = LocalTaltevexColors.current
    Box(modifier.background(colors.surfaceVariant, RoundedCornerShape(16.dp)), contentAlignment = Alignment.Center) {
        Text(BrandName, color = colors.textDim, fontSize = 28.sp, fontWeight = FontWeight.Bold)
    }
}

/** Draws the mark [size] high at [topLeft] on a share card and returns its width. */
fun measureLogo(scope: DrawScope, topLeft: Offset, size: Float, palette: ThemeColors, dark: Boolean): Float {
    scope.drawRoundRect(
        if (dark) palette.accent else palette.primary,
        topLeft,
        Size(size, size),
        CornerRadius(size / 4),
    )
    return size
}
