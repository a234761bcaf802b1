package com.taltevex.app.ui.sing

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.font.FontFamily

/** Builds the cached text layout of [config]'s line for a given value, sized to
 *  [width] less six [scale] units. */
internal class PitchStyleMapper(
    val config: SingConfig,
    val width: Float,
    val scale: Float,
    val activeLyricCache: HashMap<Triple<String, Color, Int>, TextLayoutResult>,
    val appTypography: TextMeasurer,
    val lyricMeasureStyles: FontFamily,
) : (Color) -> TextLayoutResult {
    /**
     * Text width is width minus six scale units, truncated to whole pixels; width 100 with scale 2
     * gives 88.
     */
    fun styleFor(a0: Long) = buildLayout(activeLyricCache, appTypography, lyricMeasureStyles, config.trackPath, a0, (width - 6 * scale).toInt())

    /**
     * The color's packed value is part of the cache key, so each color gets its own layout.
     */
    override fun invoke(p1: Color) = p1.value.toLong().let { styleFor(it) }
}
