/*
 * Maps a color to the laid-out text of one note's label. Results are memoized in a caller-owned
 * map keyed by label and color; invoke forwards the color's packed value to measureCached, which
 * builds a layout only on a cache miss.
 */
package com.taltevex.app.ui.edit

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.font.FontFamily
import com.taltevex.app.ui.sing.RollParts

internal class LayoutMeasurer(
    private val cache: HashMap<Pair<String, Color>, TextLayoutResult>, private val note: NoteKind,
    private val layout: TextMeasurer, private val style: FontFamily, private val maxHeight: Float, private val lineHeight: Float,
) : (Color) -> TextLayoutResult {
    fun measureCached(value: Long): TextLayoutResult {
        val key = note.label to Color(value.toULong())
        var result = cache[key]
        // The height limit is maxHeight minus six line heights, truncated to Int: with maxHeight
        // 300 and lineHeight 20 it is 300 − 120 = 180.
        if (result == null) { result = RollParts.buildStyledText(layout, note.label, value, style, (maxHeight - 6 * lineHeight).toInt()); cache[key] = result }; return result
    }
    override fun invoke(p1: Color) = measureCached(p1.value.toLong())
}
