package com.taltevex.app.ui.sing

import androidx.compose.a.a.J
import androidx.compose.a.a.b_2
import androidx.compose.a.a.c
import androidx.compose.a.a.k
import androidx.compose.a.a.o
import androidx.compose.d.aB
import androidx.compose.d.bI
import androidx.compose.d.bQ
import kotlin.math.roundToInt

/**
 * Holds expand, visibility and progress state for a sliding panel; outer and inner sizes are plain
 * fields, not observable state.
 */
class PanelSlideState {
    private val expanded: aB = bI.a(false)
    private val visible: aB = bI.a(true)
    private val progress: b_2<Float, o> = c.a(0.0f)
    /**
     * Derived state, so readers recompose only when the result flips at progress 1.
     */
    private val finishedState: bQ = bI.a { progress.c() >= 1.0f }
    private var outerSize: Int = 0
    private var innerSize: Int = 0

    val isExpanded: Boolean get() = expanded.b() as Boolean

    fun setExpanded(expanded: Boolean) {
        this.expanded.a(expanded)
    }

    val isVisible: Boolean get() = visible.b() as Boolean

    private fun setVisible(visible: Boolean) {
        this.visible.a(visible)
    }

    val progressState: b_2<Float, o> get() = progress

    val isFinished: Boolean get() = finishedState.b() as Boolean

    fun setOuterSize(size: Int) {
        outerSize = size
    }

    fun setInnerSize(size: Int) {
        innerSize = size
    }

    /**
     * A 260 ms tween; hide before growing and show only after the collapse finishes, so the two
     * states never overlap.
     */
    suspend fun animateExpanded(toExpanded: Boolean) {
        val spec = k.a(260, 0, J.a())
        if (toExpanded) {
            setVisible(false)
            progress.a(1.0f, spec)
        } else {
            progress.a(0.0f, spec)
            setVisible(true)
        }
    }

    val offset: Int get() {
        if (isVisible) return 0.toInt()
        // Example: outer 300, inner 200, progress 0.5 gives 100 / 2 * 0.5 = 25.
        return ((outerSize - innerSize) / 2f * (1f - progress.c())).roundToInt()
    }
}
