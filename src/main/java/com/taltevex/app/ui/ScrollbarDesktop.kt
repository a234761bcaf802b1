/*
 * Draws a thin vertical scrollbar in the theme's colours for a ScrollState, and draws nothing when
 * there is no range to scroll.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun VerticalScrollIndicator(state: ScrollState, modifier: Modifier) {
    // The colours are read before the early return, so this composition local is read on every
    // pass, whether or not the bar is drawn.
    val colors = LocalTaltevexColors.current
    // Nothing to scroll, or the content has not been measured yet.
    if (state.maxValue <= 0 || state.maxValue == Int.MAX_VALUE) return
    // The thumb never gets shorter than 32 dp, even on very long content. When hovered, its
    // opacity goes from 45% to 80% of the theme colour over 200 ms.
    VerticalScrollbar(
        modifier = modifier,
        adapter = rememberScrollbarAdapter(state),
        style = ScrollbarStyle(
            minimalHeight = 32.dp,
            thickness = 6.dp,
            shape = RoundedCornerShape(3.dp),
            hoverDurationMillis = 200,
            unhoverColor = colors.scrollbarThumb.copy(alpha = 0.45f),
            hoverColor = colors.scrollbarThumb.copy(alpha = 0.80f),
        ),
    )
}
