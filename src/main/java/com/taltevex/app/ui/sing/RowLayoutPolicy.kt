package com.taltevex.app.ui.sing

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

private object RowLayoutPolicy : MeasurePolicy {
    override fun MeasureScope.measure(list: List<Measurable>, constraints: Constraints): MeasureResult {
        // The slots share the available width, each at most the pad size, with a gap
        // between them; every slot gets the voice-row height. Sizes are converted to px
        // at measure time.
        val padSizePx = SingingDimens.PadSize.roundToPx()
        val gapPx = SingingDimens.Gap.roundToPx()
        val measurables = list
        val available = constraints.maxWidth
        // The floor of 1 avoids dividing by zero when there are no children; the reported width is
        // then 0.
        val n = measurables.size.coerceAtLeast(1)
        // E.g. width 300, gap 8, three slots: (300 - 16) / 3 = 94, capped at the pad size. A
        // negative result, when the gaps exceed the width, becomes 0.
        val slot = minOf(padSizePx, (available - gapPx * (n - 1)) / n).coerceAtLeast(0)

        val height = SingingDimens.VoiceRowHeight.roundToPx()

        val pads = list.map {
            it.measure(Constraints.fixed(slot, height))
        }

        val totalWidth = if (pads.isEmpty()) 0 else slot * n + gapPx * (n - 1)
        return layout(totalWidth, height) {
            pads.forEachIndexed { i, placeable ->
                placeable.place(i * (slot + gapPx), 0)
            }
        }
    }
}
