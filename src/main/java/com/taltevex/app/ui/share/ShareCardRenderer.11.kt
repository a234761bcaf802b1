package com.taltevex.app.ui.share

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.getDarkScheme

private val defaultPalette: ThemeColors = getDarkScheme()
private val backgroundColor = Color(0xFF110D1B)
private val goldColor = Color(0xFFFFD166)

// Draws the intro card: cover art, the logo that shrinks into its corner, the title block,
// the tagline pill and, when enabled, a preview of the note chart.
private fun drawShareCard(
  drawScope: DrawScope,
  song: SongShareData,
  options: ShortsOptions,
  time: Double,
  image: ImageBitmap,
  painter: TextPainter,
  scale: Float
) {
  with(drawScope) {
    val width = size.width
    val height = size.height
    val landscape = height < width
    // Extends upward by topInset so the background also fills the inset area above the canvas
    // origin.
    drawRect(backgroundColor, Offset(0f, -painter.topInset), Size(width, height + painter.topInset))

    val coverAlpha = easeOut(smoothProgress(time, 1.8, 2.7))
    // Skips all cover drawing while alpha is zero; at full alpha it draws directly and only pays
    // for an offscreen layer while fading.
    if (!(coverAlpha <= 0f)) {
      if (coverAlpha >= 1f) {
        drawCoverImage(image, Rect(0f, -painter.topInset, width, height), height * 0.35f)
      } else {
        // Partially visible: draw into an alpha layer
        drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = coverAlpha })
        drawCoverImage(image, Rect(0f, -painter.topInset, width, height), height * 0.35f)
        drawContext.canvas.restore()
      }
    }

    // Shared logo transition progress from 1.6s to 2.4s; 0 keeps the logo centred at baseSize, 1
    // puts it at its corner target, and the halo and underline fade out as it rises.
    val t = easeInOut(smoothProgress(time, 1.6, 2.4))
    val baseSize = (if (landscape) 12f else 10f) * scale
    val cardX = width / 2
    val cardY = height * if (landscape) 0.48f else 0.46f
    val center = Offset(cardX, cardY)

    // Halo fades in from 30% to full over the first 1.4s, then is multiplied by (1 - t) so it is
    // gone once the logo reaches its corner.
    val haloAlpha = (0.3f + 0.7f * easeOut(smoothProgress(time, 0.0, 1.4))) * (1 - t)
    if (haloAlpha > 0f) {
      val haloRadius = lerp(18f, 64f, easeOut(smoothProgress(time, 0.0, 1.6))) * scale
      drawCircle(
        brush = Brush.radialGradient(
          colors = listOf(defaultPalette.score.copy(alpha = 0.32f * haloAlpha), Color.Transparent),
          center = center,
          radius = haloRadius
        ),
        radius = haloRadius,
        center = center
      )
    }

    // The logo moves from the centre to its resting place while shrinking
    val logoHeight = lerp(baseSize, targetLogoSize(landscape) * scale, t)
    val logoWidth = measureLogoWidth(logoHeight, painter)
    // Pop-in scale starting at 0.8; easeOutBack may overshoot past 1.0 before settling, giving a
    // small bounce.
    val entrance = 0.8f + 0.2f * easeOutBack(smoothProgress(time, 0.0, 0.7))
    val logoTarget = if (landscape) landscapeLogoOffset * scale else portraitLogoOffset(width, height, scale)
    // Start point uses the width at baseSize rather than the current logoWidth, so the
    // interpolation begins from the centred start position, not a moving one.
    val logoTopLeft = Offset(
      lerp(center.x - measureLogoWidth(baseSize, painter) / 2, logoTarget.x, t),
      lerp(center.y - baseSize / 2, logoTarget.y, t)
    )
    val logoAlpha = 0.3f + 0.7f * easeOut(smoothProgress(time, 0.0, 0.45))
    if (!(logoAlpha <= 0f)) {
      if (logoAlpha >= 1f) {
        // Scales about the logo's own centre so the entrance pop does not shift its position.
        this.scale(entrance, Offset(logoTopLeft.x + logoWidth / 2, logoTopLeft.y + logoHeight / 2)) {
          drawLogo(logoTopLeft, logoHeight, painter, true)
        }
      } else {
        drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = logoAlpha })
        this.scale(entrance, Offset(logoTopLeft.x + logoWidth / 2, logoTopLeft.y + logoHeight / 2)) {
          drawLogo(logoTopLeft, logoHeight, painter, true)
        }
        drawContext.canvas.restore()
      }
    }

    val lineHalfWidth = easeInOut(smoothProgress(time, 0.5, 1.3)) * measureLogoWidth(baseSize, painter) * 0.5f
    // Underline is drawn only while the logo is still leaving the centre; with t at 1 its alpha
    // would be zero anyway.
    if (lineHalfWidth > 0f && t < 1f) {
      val lineY = center.y + baseSize * 0.95f
      drawLine(
        color = defaultPalette.accent.copy(alpha = 0.9f * (1 - t)),
        start = Offset(center.x - lineHalfWidth, lineY),
        end = Offset(center.x + lineHalfWidth, lineY),
        strokeWidth = 0.5f * scale,
        cap = StrokeCap.Round
      )
    }

    val title = painter.layout(
      AnnotatedString(song.title),
      (if (landscape) 8f else 9f) * scale,
      FontWeight.Bold,
      Color.White,
      width * 0.84f,
      TextAlign.Center
    )
    val artist = song.artist?.takeIf { it.isNotBlank() }?.let {
      painter.layout(
        AnnotatedString(it),
        4.8f * scale,
        FontWeight.Medium,
        Color.White.copy(alpha = 0.78f),
        width * 0.84f,
        TextAlign.Center
      )
    }
    val taglineSize = 3.8f * scale
    val tagline = painter.layoutLine("Can you hit every note?", taglineSize, FontWeight.Bold, defaultPalette.highlight)
    val pillHeight = taglineSize * 2f
    val gap = 2.2f * scale

    val titleHeight = title.size.height.toFloat()
    val artistBlockHeight = if (artist != null) gap * 0.4f + artist.size.height else 0f
    // Total height of title, optional artist line, the 1.6-gap spacer and the pill, used to centre
    // the whole block vertically around 32-33% of the height.
    val blockHeight = titleHeight + artistBlockHeight + gap * 1.6f + pillHeight
    // Example: height 1000 portrait with blockHeight 200 gives titleTop = 320 - 100 = 220.
    val titleTop = (if (landscape) height * 0.33f else height * 0.32f) - blockHeight / 2

    // Title, artist and pill reveal in staggered windows (2.2s, 2.4s, 2.8s), each sliding in via
    // slideOffset while fading.
    val titleReveal = smoothProgress(time, 2.2, 2.85)
    if (titleReveal > 0f) {
      drawText(
        title,
        topLeft = Offset((width - title.size.width) / 2, titleTop + slideOffset(scale, titleReveal)),
        alpha = easeOut(titleReveal)
      )
    }
    // Layout advances from the title's laid-out height even before the title is revealed, so later
    // items keep fixed positions throughout the animation.
    var textBottom = titleTop + title.size.height
    if (artist != null) {
      val artistTop = textBottom + gap * 0.4f
      val artistReveal = smoothProgress(time, 2.4, 3.05)
      if (artistReveal > 0f) {
        drawText(
          artist,
          topLeft = Offset((width - artist.size.width) / 2, artistTop + slideOffset(scale, artistReveal)),
          alpha = easeOut(artistReveal)
        )
      }
      textBottom = artistTop + artist.size.height
    }

    val pillTop = textBottom + gap * 1.6f
    val pillReveal = smoothProgress(time, 2.8, 3.35)
    if (pillReveal > 0f) {
      // Pill width pads the tagline by 0.9 × taglineSize on each side; the height of twice the
      // text size with corner radius pillHeight/2 gives fully rounded ends.
      val pillWidth = tagline.size.width + taglineSize * 1.8f
      val pillScale = 0.7f + 0.3f * easeOutBack(pillReveal)
      // Alpha completes by 3.1s, earlier than the scale bounce which runs until 3.35s.
      val pillAlpha = easeOut(smoothProgress(time, 2.8, 3.1))
      if (!(pillAlpha <= 0f)) {
        if (pillAlpha >= 1f) {
          this.scale(pillScale, Offset(width / 2, pillTop + pillHeight / 2)) {
            // Translucent fill first, then the outline stroke on the same bounds, then the text on
            // top.
            drawRoundRect(
              color = Color(0xCC110D1B),
              topLeft = Offset((width - pillWidth) / 2, pillTop),
              size = Size(pillWidth, pillHeight),
              cornerRadius = CornerRadius(pillHeight / 2, pillHeight / 2)
            )
            drawRoundRect(
              color = defaultPalette.highlight.copy(alpha = 0.7f),
              topLeft = Offset((width - pillWidth) / 2, pillTop),
              size = Size(pillWidth, pillHeight),
              cornerRadius = CornerRadius(pillHeight / 2, pillHeight / 2),
              style = Stroke(width = 0.3f * scale)
            )
            drawText(
              tagline,
              topLeft = Offset(
                (width - tagline.size.width) / 2,
                pillTop + (pillHeight - tagline.size.height) / 2
              )
            )
          }
        } else {
          drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = pillAlpha })
          this.scale(pillScale, Offset(width / 2, pillTop + pillHeight / 2)) {
            drawRoundRect(
              color = Color(0xCC110D1B),
              topLeft = Offset((width - pillWidth) / 2, pillTop),
              size = Size(pillWidth, pillHeight),
              cornerRadius = CornerRadius(pillHeight / 2, pillHeight / 2)
            )
            drawRoundRect(
              color = defaultPalette.highlight.copy(alpha = 0.7f),
              topLeft = Offset((width - pillWidth) / 2, pillTop),
              size = Size(pillWidth, pillHeight),
              cornerRadius = CornerRadius(pillHeight / 2, pillHeight / 2),
              style = Stroke(width = 0.3f * scale)
            )
            drawText(
              tagline,
              topLeft = Offset(
                (width - tagline.size.width) / 2,
                pillTop + (pillHeight - tagline.size.height) / 2
              )
            )
          }
          drawContext.canvas.restore()
        }
      }
    }

    // Chart preview only when options.notes is set; it starts 0.2s before the song's preview time.
    if (options.notes) {
      val chartReveal = smoothProgress(time, 3.2, 3.8)
      if (chartReveal > 0f) {
        val chartAlpha = easeOut(chartReveal)
        if (!(chartAlpha <= 0f)) {
          if (chartAlpha >= 1f) {
            translate(0f, slideOffset(scale, chartReveal)) {
              drawNoteChart(
                song,
                getPreviewTime(song) - 0.2,
                if (landscape) Rect(0f, height * 0.6f, width, height * 0.9f)
                else Rect(0f, height * 0.5f, width, height * 0.74f),
                true,
                painter,
                scale,
                true
              )
            }
          } else {
            drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = chartAlpha })
            translate(0f, slideOffset(scale, chartReveal)) {
              drawNoteChart(
                song,
                getPreviewTime(song) - 0.2,
                if (landscape) Rect(0f, height * 0.6f, width, height * 0.9f)
                else Rect(0f, height * 0.5f, width, height * 0.74f),
                true,
                painter,
                scale,
                true
              )
            }
            drawContext.canvas.restore()
          }
        }
      }
    }
  }
}
