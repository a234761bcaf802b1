package com.taltevex.app.ui.edit

import androidx.compose.e.i.o
import androidx.compose.e.y.S
import androidx.compose.e.y.U
import androidx.compose.e.y.a.f
import com.taltevex.app.ui.sing.RollParts

internal class LayoutMeasurer(
    private val cache: HashMap<Pair<String, o>, S>, private val note: NoteKind,
    private val layout: U, private val style: f, private val maxHeight: Float, private val lineHeight: Float,
) : (o) -> S {
    /**
     * Results are cached per label and value pair, so a repeated measure skips the styled text
     * build.
     */
    fun measureCached(value: Long): S {
        val key = note.label to o.i(value)
        var result = cache[key]
        // The height cap leaves room for six lines below, e.g. a 300 max height with a 20 line
        // height gives 180.
        if (result == null) { result = RollParts.buildStyledText(layout, note.label, value, style, (maxHeight - 6 * lineHeight).toInt()); cache[key] = result }; return result
    }
    override fun invoke(p1: o) = measureCached(p1.a())
}
