/*
 * Measures text into a TextLayoutResult for later drawing, converting pixel font sizes to sp
 * through the draw scope's density. The full layoutText builds the style and constraints. The
 * String overload wraps its argument in an AnnotatedString and keeps the defaults, so its text is
 * start-aligned, unwrapped and unbounded in width.
 */
package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import kotlin.math.max
import kotlin.math.roundToInt

/** Lays out text for drawing, with a fixed measurer and font family. */
internal class TextPainter(
    private val density: DrawScope,
    val measurer: TextMeasurer,
    val style: FontFamily,
    val lineSpacing: Float = 0f,
) {
    /**
     * Line height is fixed at 1.2 times the font size, so 20 px text gets 24 px lines. Without
     * maxWidth the text neither wraps nor is bounded. With it, the width is rounded and raised to
     * at least 1, so 0.3 gives 1. singleLine caps the text at one line ending in an ellipsis;
     * otherwise overflow is clipped.
     */
    fun layoutText(
        text: AnnotatedString,
        fontSizePx: Float,
        fontWeight: FontWeight,
        color: Color,
        maxWidth: Float? = null,
        textAlign: TextAlign = TextAlign.Start,
        singleLine: Boolean = false,
    ): TextLayoutResult {
        return measurer.measure(
            text = text,
            style = TextStyle(
                color = color,
                fontSize = with(density) { fontSizePx.toSp() },
                fontWeight = fontWeight,
                fontFamily = style,
                textAlign = textAlign,
                lineHeight = with(density) { (fontSizePx * 1.2f).toSp() },
            ),
            overflow = if (singleLine) TextOverflow.Ellipsis else TextOverflow.Clip,
            softWrap = maxWidth != null,
            maxLines = if (singleLine) 1 else Int.MAX_VALUE,
            constraints = if (maxWidth != null) Constraints(maxWidth = max(1, maxWidth.roundToInt()))
                          else Constraints(),
            density = density as Density,
        )
    }

    fun layoutText(text: String, fontSizePx: Float, fontWeight: FontWeight, color: Color): TextLayoutResult {
        return layoutText(AnnotatedString(text), fontSizePx, fontWeight, color)
    }
}
