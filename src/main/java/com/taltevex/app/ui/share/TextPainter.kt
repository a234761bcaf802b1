package com.taltevex.app.ui.share

import androidx.compose.e.y.S
import androidx.compose.e.y.U
import androidx.compose.e.y.a.f
import androidx.compose.e.y.a.u
import androidx.compose.e.y.a_2
import androidx.compose.e.y.ab
import kotlin.math.max
import kotlin.math.roundToInt

/** Lays out text for drawing, with a fixed measurer and font family. */
internal class TextPainter(
    private val density: androidx.compose.e.i.c.f,
    val measurer: U,
    val style: f,
    val lineSpacing: Float = 0f,
) {
    /**
     * Without maxWidth the text is laid out unconstrained and never soft-wraps; singleLine also
     * caps it at one line.
     */
    fun layoutText(
        text: a_2,
        fontSizePx: Float,
        fontWeight: u,
        color: Long,
        maxWidth: Float? = null,
        textAlign: Int = androidx.compose.e.y.f.i.a.e(),
        singleLine: Boolean = false,
    ): S {
        // Line height is always 1.2 times the font size, so 20 px text gets 24 px lines.
        return measurer.a(
            text = text,
            style = ab(
                color = color,
                fontSize = density.d(fontSizePx),
                fontWeight = fontWeight,
                fontFamily = style,
                textAlign = textAlign,
                lineHeight = density.d(fontSizePx * 1.2f),
            ),
            overflow = if (singleLine) androidx.compose.e.y.f.s.a.b() else androidx.compose.e.y.f.s.a.a(),
            softWrap = maxWidth != null,
            maxLines = if (singleLine) 1 else Int.MAX_VALUE,
            constraints = if (maxWidth != null) androidx.compose.e.z.a(maxWidth = max(1, maxWidth.roundToInt()))
                          else androidx.compose.e.z.a(),
            density = density as androidx.compose.e.z.c,
        )
    }

    /**
     * Uses the defaults: no width limit, default alignment, multiple lines.
     */
    fun layoutText(text: String, fontSizePx: Float, fontWeight: u, color: Long): S {
        return layoutText(a_2(text), fontSizePx, fontWeight, color)
    }
}
