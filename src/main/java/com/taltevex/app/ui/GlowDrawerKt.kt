/*
 * Paints an animated glowing orb in four layers, drawn in this order so that later layers cover
 * earlier ones: a soft halo, eight rotating rays whose lengths pulse, a shaded sphere with a white
 * highlight, and three sparks that drift outward and fade. All motion comes from the time
 * argument, so redrawing with a growing time animates it. drawRay builds each ray as a triangle
 * and turns it into place.
 */
package com.taltevex.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.lerp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Draws a glowing core with rotating rays and drifting sparks.
fun DrawScope.drawSpinner(
    center: Offset,
    radius: Float,
    color: Color,
    time: Double,
) {
    // The halo reaches 3.4 times the radius, so it still covers the longest ray (3.3 times the
    // radius at full breath); with radius 10, the halo radius is 34.
    val haloRadius = radius * 3.4f
    drawCircle(
        brush =
            Brush.radialGradient(
                colors =
                    listOf(
                        color.copy(alpha = 0.5f),
                        color.copy(alpha = 0.16f),
                        Color.Transparent,
                    ),
                center = center,
                radius = haloRadius,
            ),
        radius = haloRadius,
        center = center,
    )
    // Swings between 0.56 and 1.0, at 1.6 cycles per time unit.
    val coreBreath = 0.78f + 0.22f * sin(time * 2 * PI * 1.6).toFloat()
    // The whole fan of rays turns 50 degrees per time unit. Taking the modulo before the Float
    // conversion keeps the angle small, so precision holds for large time values.
    rotate((time * 50.0 % 360.0).toFloat(), center) {
        val sparkCount = 8
        for (index in 0 until sparkCount) {
            val isColor = index % 2 == 0
            // Even rays scale with coreBreath and odd rays with 1.6 minus it, so they pulse in
            // opposite phase. At breath 1.0 the rays are 3.3r and 1.2r long; at 0.56 they are
            // 1.848r and 2.08r.
            val length = if (isColor) radius * 3.3f * coreBreath else radius * 2.0f * (1.6f - coreBreath)
            val thickness = if (isColor) radius * 0.34f else radius * 0.24f
            // Steps of 45 degrees spread the eight rays evenly around the circle.
            drawRay(center, length, thickness, index * 45.0f, color)
        }
    }

    // The gradient is centred up and to the left of the core, so the sphere runs from white to a
    // darkened color on the far side.
    val highlight = Offset(center.x - radius * 0.38f, center.y - radius * 0.42f)
    drawCircle(
        brush =
            Brush.radialGradient(
                0.0f to Color.White,
                0.28f to lerp(color, Color.White, 0.5f),
                0.7f to color,
                1.0f to lerp(color, Color.Black, 0.38f),
                center = highlight,
                radius = radius * 1.55f,
            ),
        radius = radius,
        center = center,
    )
    // A small specular dot is drawn at the same highlight point.
    drawCircle(
        color = Color.White.copy(alpha = 0.92f),
        radius = radius * 0.24f,
        center = highlight,
    )

    for (r in 0 until 3) {
        // Each spark's phase lies in [0, 1) at 1.4 cycles per time unit. The r / 3 offset staggers
        // the three sparks by a third of a cycle.
        val t = ((time * 1.4 + r / 3.0) % 1.0).toFloat()
        // The integer part counts completed cycles, and each one adds 1.3 radians, so a spark
        // reappears at a new angle. r * 2.09 spaces the sparks about 120 degrees apart.
        val angle = r * 2.09 + time * 0.9 + (time * 1.4 + r / 3.0).toInt() * 1.3
        // Over one cycle a spark travels from 1.3r out to 3.7r.
        val radius2 = radius * (1.3f + t * 2.4f)
        val sparkColor = Color.White.copy(alpha = 0.95f * (1 - t))
        // A spark shrinks to 40 percent of its size as it fades to transparent.
        val sparkRadius = radius * 0.16f * (1 - t * 0.6f)
        val rx = center.x + (cos(angle) * radius2).toFloat()
        val ry = center.y + (sin(angle) * radius2).toFloat()
        drawCircle(
            sparkColor,
            sparkRadius,
            Offset(rx, ry),
        )
    }
}

// A narrow triangle pointing up from center, rotated by degrees around center.
private fun DrawScope.drawRay(
    center: Offset,
    length: Float,
    width: Float,
    degrees: Float,
    color: Color,
) {
    // The triangle's base is at center and its tip is length above it. Rotating about center then
    // points the ray.
    rotate(degrees, center) {
        val ray =
            Path().apply {
                moveTo(center.x - width / 2, center.y)
                lineTo(center.x, center.y - length)
                lineTo(center.x + width / 2, center.y)
                close()
            }
        // The fill runs from transparent at the tip to a whitened tint at the base.
        drawPath(
            ray,
            Brush.verticalGradient(
                listOf(Color.Transparent, lerp(color, Color.White, 0.7f)),
                startY = center.y - length,
                endY = center.y,
            ),
        )
    }
}
