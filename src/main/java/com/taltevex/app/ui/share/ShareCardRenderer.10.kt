package com.taltevex.app.ui.share

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.getDarkScheme

private val defaultPalette: ThemeColors = getDarkScheme()
private val backgroundColor = Color(0xFF110D1B)
private val accentColor = Color(0xFFFFD166)

private fun DrawScope.drawShareCard(
    song: SongShareData,
    options: ShortsOptions,
    animator: TextPainter,
    scale: Float,
) {
    val w = size.width
    val h = size.height

    // Starts above the top edge by topBleed and grows by the same amount, so the fill still
    // reaches the bottom edge.
    drawRect(
        color = backgroundColor,
        topLeft = Offset(0f, -animator.topBleed()),
        size = Size(w, h + animator.topBleed()),
    )

    val brandScale = 10 * scale
    val com = animator.measureText(
        ".com",
        brandScale * 0.62f,
        FontWeight.Bold,
        Color.White.copy(alpha = 0.72f),
    )

    // Centers the logo together with its ".com" suffix
    val logoStartX = (w - brandScale * 508.29f / 90.2f - com.size.width - brandScale * 0.04f) / 2

    val logoY = h * 0.4f
    drawValueLabel(
        Offset(logoStartX, logoY),
        brandScale,
        animator,
        flag = true,
    )

    // Each stat is shown only when its value is non-null and its option is on; an empty list skips
    // the stats row.
    val statParts = listOfNotNull(
        song.pointsAt(song.finalPosition())?.takeIf { options.points }?.let { "★ $it" },
        song.scorePercentAt(song.finalPosition())?.takeIf { options.score }?.let { "$it%" },
    )
    if (statParts.isNotEmpty()) {
        drawCenteredLabel(
            animator,
            w,
            this,
            statParts.joinToString("  ·  "),
            8f * scale,
            FontWeight.Bold,
            accentColor,
            h * 0.535f,
        )
    }

    val attr = buildString {
        append("\u201C${song.title()}\u201D")
        song.artist()?.let { append(" · $it") }
    }
    drawCenteredLabel(
        animator,
        w,
        this,
        attr,
        4.6f * scale,
        FontWeight.Medium,
        Color.White,
        h * (if (statParts.isEmpty()) 0.53f else 0.59f),
    )

    drawCenteredLabel(
        animator,
        w,
        this,
        "Sing it and see your score",
        4.6f * scale,
        FontWeight.SemiBold,
        defaultPalette.onBackground,
        h * (if (statParts.isEmpty()) 0.58f else 0.64f),
    )
}

private fun normalizeFraction(time: Double, start: Double, end: Double): Float {
    // Clamped to 0..1, so times before start give 0 and after end give 1; start equal to end
    // divides by zero.
    return ((time - start) / (end - start)).coerceIn(0.0, 1.0).toFloat()
}

private fun easeOutCubic(t: Float): Float = 1f - (1f - t) * (1f - t) * (1f - t)

private fun easeInOutCubic(t: Float): Float =
    if (t < 0.5f) 4f * t * t * t else 1f - (-2f * t + 2f) * (-2f * t + 2f) * (-2f * t + 2f) / 2f

private fun easeOutBack(t: Float): Float {
    val c1 = 1.70158f
    val c3 = 2.70158f
    // Overshoots past 1 before settling: at t = 0.8 this gives about 1.09.
    return 1f + c3 * (t - 1f) * (t - 1f) * (t - 1f) + c1 * (t - 1f) * (t - 1f)
}

private fun lerpFloat(start: Float, end: Float, fraction: Float): Float =
    start + (end - start) * fraction

private fun measureBrandWidth(brandScale: Float, animator: TextPainter): Float {
    // Matches the width used to center the logo, so both must change together.
    val composeBrandW = brandScale * 508.29f / 90.2f + brandScale * 0.04f +
        animator.measureText(
            ".com",
            brandScale * 0.62f,
            FontWeight.Bold,
            Color.White,
        ).size.width
    return composeBrandW
}
