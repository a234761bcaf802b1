package com.taltevex.app.ui.sing

/** Builds the cached text layout of [config]'s line for a given value, sized to
 *  [width] less six [scale] units. */
internal class PitchStyleMapper(
    val config: SingConfig,
    val width: Float,
    val scale: Float,
    val activeLyricCache: HashMap<Triple<String, androidx.compose.e.i.o, Int>, androidx.compose.e.y.S>,
    val appTypography: androidx.compose.e.y.U,
    val lyricMeasureStyles: androidx.compose.e.y.a.f,
) : (androidx.compose.e.i.o) -> androidx.compose.e.y.S {
    /**
     * Text width is width minus six scale units, truncated to whole pixels; width 100 with scale 2
     * gives 88.
     */
    fun styleFor(a0: Long) = buildLayout(activeLyricCache, appTypography, lyricMeasureStyles, config.trackPath, a0, (width - 6 * scale).toInt())

    /**
     * The color's packed value is part of the cache key, so each color gets its own layout.
     */
    override fun invoke(p1: androidx.compose.e.i.o) = p1.a().let { styleFor(it) }
}
