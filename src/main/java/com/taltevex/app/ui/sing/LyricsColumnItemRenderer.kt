/*
 * Renders one row of the lyrics column. It compares the row's index with the current line index to
 * pick its emphasis, and animates a scale toward 1.12 for the current row and 0.92 for all others.
 * That scale, the list state, the time state and the line-index state feed a remembered
 * graphics-layer updater. Remembered slider and selection callbacks are built too, then everything
 * goes to LyricLine.
 */
package com.taltevex.app.ui.sing

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import com.taltevex.app.music.Phrase
import com.taltevex.app.ui.ThemeColors

/**
 * One instance holds the state shared by all rows; invoke calls remember and animateFloatAsState,
 * so it must run inside composition.
 */
class LyricsColumnItemRenderer(
    private val phrases: List<Phrase>,
    private val listState: LazyListState,
    private val timeState: State<Float>,
    private val lineIndexState: State<Int>,
    private val highlightRange: IntRange?,
    private val onTap: () -> Unit,
    private val colors: ThemeColors,
    private val glowEnabled: Boolean,
    private val isActive: Boolean,
    private val rangeState: State<((ClosedFloatingPointRange<Double>?) -> Unit)?>,
    private val onSeek: (Double) -> Unit,
    private val lineLayouts: List<Phrase>,
    private val barMeter: MutableIntState
) {

    @Composable
    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // index must lie within phrases, otherwise the lookup throws.
        val phrase = phrases[index]
        // 0 for the current line, -1 for lines before it, 1 for lines after it
        val relative = when {
            index == lineIndexState.value -> 0
            index < lineIndexState.value -> -1
            else -> 1
        }
        // The target changes when the row becomes or stops being current, and tween(260) eases
        // that change over 260 ms.
        val scale = animateFloatAsState(
            if (relative == 0) 1.12f else 0.92f,
            tween(260),
            label = "lyric-emphasis"
        )
        // Recomposition reuses the same updater until one of these keys changes.
        val styleUpdater = remember(listState, index, timeState, scale, lineIndexState) {
            ItemStyleUpdater(listState, scale, index, timeState, lineIndexState, barMeter)
        }
        val modifier = Modifier.graphicsLayer(styleUpdater)
        // A null highlightRange highlights no row; with 3..5, rows 3, 4 and 5 are in range.
        val inRange = if (highlightRange != null) index in highlightRange else false
        // Rebuilt only when relative changes, for example from current (0) to past (-1).
        val sliderValueCallback = remember(relative) {
            SliderValueCallback(relative, barMeter)
        }
        val selectionUpdater = remember(rangeState, highlightRange, onSeek, lineLayouts, index) {
            SelectionUpdater(highlightRange, onSeek, lineLayouts, index, rangeState)
        }
        LyricLine(
            phrase,
            relative,
            onTap,
            colors,
            glowEnabled,
            modifier,
            inRange,
            isActive = isActive,
            onSliderValue = sliderValueCallback,
            onSelect = selectionUpdater
        )
    }
}
