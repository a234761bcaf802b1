/*
 * Compose helpers that draw the chrome of the roll canvas. canvasButtonSide and FitButton size and
 * build a composable button that runs a caller's callback. buildStyledText measures short one-line
 * labels. drawToggleIcon and drawWaveform paint straight into a DrawScope. drawWaveform calls
 * maxInRange once for each 2-pixel slice of time, so the bar heights come from sample peaks. Every
 * function keeps no state and reads its colours from the ThemeColors passed in.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.ui.Hinted
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.clickableWithLabel
import com.taltevex.app.ui.glassSurface
import com.taltevex.app.ui.withDefaults
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/*
 * Pieces of the roll canvas chrome: toggle-button drawing, small label text,
 * the waveform drawer, a sample-range helper and the in-canvas "Fit" button.
 */

// Side of the in-canvas buttons; larger once the window's shorter side reaches the breakpoint.
@Composable
internal fun canvasButtonSide(): Dp {
    val containerSize = LocalWindowInfo.current.containerSize
    val density = LocalDensity.current
    // containerSize is in pixels, so it is turned into dp before the compare. For example, a
    // 1080×2400 px window at density 2.625 has a shortest side near 411dp, which is under 600dp
    // and gives 28dp.
    val shortest = with(density) { min(containerSize.width, containerSize.height).toDp() }
    val breakpoint = 600.dp
    return if (shortest < breakpoint) 28.dp else 34.dp
}

/**
 * The button sits inside Hinted with the same text as the icon's content description. Clicking
 * anywhere in the sized glass box calls onFit, and nothing else happens here. The large flag only
 * changes sizes, corner radius and font size.
 */
@Composable
internal fun FitButton(
    palette: ThemeColors,
    modifier: Modifier = Modifier,
    large: Boolean = false,
    onFit: () -> Unit,
) {
    val containerWidth = if (large) 62.dp else 46.dp
    val containerHeight = if (large) 30.dp else 20.dp
    val corner = if (large) 10.dp else 8.dp
    val horizontalPadding = 3.dp

    val shape = RoundedCornerShape(corner)

    Hinted(
        "Fit all the notes up and down",
        modifier.padding(horizontal = horizontalPadding, vertical = 2.dp),
    ) {
        // The tint lays the accent at 18% alpha over the surface colour, which gives an opaque
        // tinted fill. The glass border is turned off.
        val buttonModifier = Modifier
            .size(width = containerWidth, height = containerHeight)
            .glassSurface(
                palette = palette,
                shape = shape,
                tint = palette.accent.copy(alpha = 0.18f).compositeOver(palette.surface),
                borderRadius = 0.dp,
                glassBorder = false,
            )
            .withDefaults()
            .clickableWithLabel(onClick = onFit)

        Row(
            modifier = buttonModifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.ZoomIn,
                contentDescription = "Fit all the notes up and down",
                modifier = Modifier.size(if (large) 17.dp else 15.dp),
                tint = palette.accent,
            )
            Text(
                "Fit",
                color = palette.accent,
                fontSize = if (large) 13.sp else 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * The text is measured at 9sp Medium on one line and cut with an ellipsis at maxWidth. A width of
 * zero or less is raised to 1, because Constraints rejects a negative maximum.
 */
internal fun buildStyledText(
    layout: TextMeasurer,
    text: String,
    color: Color,
    fontFamily: FontFamily?,
    maxWidth: Int,
): TextLayoutResult {
    return layout.measure(
        text = text,
        style = TextStyle(
            color = color,
            fontSize = 9.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = fontFamily,
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        constraints = Constraints(
            maxWidth = maxWidth.coerceAtLeast(1),
        ),
    )
}

/**
 * Bars are 2px apart on a time grid fixed at multiples of secPerBar, so they stay in place as t0
 * scrolls. Drawing starts at the grid slot that holds t0 and stops once a bar's x reaches the
 * canvas width.
 */
internal fun drawWaveform(
    scope: DrawScope,
    samples: FloatArray,
    sampleRate: Int,
    active: Boolean,
    top: Float,
    laneHeight: Float,
    left: Float,
    t0: Double,
    pxPerSec: Double,
    palette: ThemeColors,
) {
    // Without the pxPerSec check, a zero or negative scale would make secPerBar infinite or
    // negative, and the loop would never reach the canvas edge.
    if (samples.isEmpty() || pxPerSec <= 0) return
    val midY = top + laneHeight / 2
    val color = if (active) palette.waveformActive
        else palette.waveformIdle.copy(alpha = 0.5f)
    val step = 2f
    val secPerBar = step / pxPerSec
    // Example: pxPerSec=100 gives secPerBar=0.02. With t0=1.005, idx=50 and tStart=1.0, so
    // xCenter=left-0.5.
    var idx = floor(t0 / secPerBar).toLong()
    while (true) {
        val tStart = idx * secPerBar
        val xCenter = left + ((tStart - t0) * pxPerSec).toFloat()
        val canvasWidth = scope.size.width
        if (xCenter >= canvasWidth) break
        val peak = maxInRange(samples, sampleRate, tStart, tStart + secPerBar)
        // The peak is scaled to half the lane minus a 4px margin, and the bar is mirrored around
        // midY.
        val amp = peak * (laneHeight / 2 - 4)
        val x = max(xCenter, left)
        // The bar is clipped at left, and its width is 1.5px minus any part cut off. In the
        // example above x=left and barW=1.0. Bars under half a pixel tall or with no width are
        // skipped.
        val barW = (xCenter + step - 0.5f) - x
        if (amp > 0.5f && barW > 0f) {
            scope.drawRect(color, topLeft = Offset(x, midY - amp), size = Size(barW, amp * 2))
        }
        idx++
    }
}

/**
 * The time window becomes an inclusive index range [a, b]. The 1e-9 nudges stop floating error
 * from taking in a neighbouring sample at exact boundaries. For example, at 48000 Hz, t0=1.0 and
 * t1=1.02 give a=48000 and b=48959.
 */
internal fun maxInRange(samples: FloatArray, sampleRate: Int, t0: Double, t1: Double): Float {
    // A window that ends at or before zero has no samples.
    if (t1 <= 0) return 0f
    val a = floor(t0 * sampleRate + 1e-9).toLong().coerceAtLeast(0)
    // b is at least a, so a non-empty window reads at least one sample. If a is past the end,
    // clamping b to lastIndex leaves an empty range and the result is 0.
    val b = max(a, ceil(t1 * sampleRate - 1e-9).toLong() - 1).coerceAtMost(samples.lastIndex.toLong())
    // m starts at 0, so negative samples never raise the peak.
    var m = 0f
    for (i in a..b) if (samples[i.toInt()] > m) m = samples[i.toInt()]
    return m
}

/**
 * Draws one canvas toggle button: its panel and right divider, the [icon] (or a
 * built-in glyph when there is none) tinted by [on], and a label from [measurer]
 * below the glyph when the button is tall enough.
 */
internal fun DrawScope.drawToggleIcon(
    on: Boolean,
    measurer: (Color) -> TextLayoutResult,
    top: Float,
    height: Float,
    width: Float,
    palette: ThemeColors,
    icon: Painter? = null,
) {
    val d = density
    val mid = top + height / 2
    // The panel starts 1px below top, which leaves a 1px line above it. The divider covers the
    // full height at the right edge.
    drawRect(
        color = palette.panel,
        topLeft = Offset(0f, top + 1),
        size = Size(width, height - 1),
    )
    drawRect(
        color = palette.divider,
        topLeft = Offset(width - 1, top),
        size = Size(1f, height),
    )

    // A label appears only from 30dp of height upward. For example, at d=2 and height 60px, the
    // glyph centre moves up 14px and the label top sits 6px below mid.
    val useText = height >= 30 * d
    val cx = width / 2
    // Lift the glyph when a label is drawn underneath it.
    val cy = if (useText) mid - 7 * d else mid

    if (icon != null) {
        // The painter is drawn as an 18dp square centred on (cx, cy), tinted with iconOn or
        // iconOff.
        val glyphSize = 18 * d
        translate(cx - glyphSize / 2, cy - glyphSize / 2) {
            with(icon) {
                draw(
                    size = Size(glyphSize, glyphSize),
                    colorFilter = ColorFilter.tint(if (on) palette.iconOn else palette.iconOff),
                )
            }
        }
        // Slash across the glyph when off.
        if (!on) {
            drawLine(
                palette.iconOff,
                Offset(cx - 9 * d, cy + 9 * d),
                Offset(cx + 9 * d, cy - 9 * d),
                strokeWidth = 1.5f * d,
            )
        }
    } else {
        // With no painter, a 16×10dp oval outline is drawn. On adds a filled centre dot; off adds
        // an 18dp horizontal bar through the centre.
        val tint = if (on) palette.iconOn else palette.iconOff
        drawOval(
            color = tint,
            topLeft = Offset(cx - 8 * d, cy - 5 * d),
            size = Size(16 * d, 10 * d),
            style = Stroke(width = 1.5f * d),
        )
        if (on) {
            drawCircle(palette.iconOn, 2.5f * d, Offset(cx, cy))
        } else {
            drawRect(
                palette.iconOff,
                topLeft = Offset(cx - 9 * d, cy - 0.75f * d),
                size = Size(18 * d, 1.5f * d),
            )
        }
    }

    if (useText) {
        val result = measurer(if (on) palette.iconOn else palette.iconOff)
        // The measured label is centred horizontally within the button's width.
        val x = (width - result.size.width) / 2
        drawText(result, topLeft = Offset(x, mid + 3 * d))
    }
}
