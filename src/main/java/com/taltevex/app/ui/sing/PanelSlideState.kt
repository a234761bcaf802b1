/*
 * Drives a panel's slide between collapsed and expanded. The flags and a 0-to-1 progress live in
 * Compose state, so readers recompose as they change. animateExpanded orders visibility around the
 * animation, and offset turns progress plus caller-set sizes into a pixel shift.
 */
package com.taltevex.app.ui.sing

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import kotlin.math.roundToInt

class PanelSlideState {
    private val expanded: MutableState<Boolean> = mutableStateOf(false)
    private val visible: MutableState<Boolean> = mutableStateOf(true)
    private val progress: Animatable<Float, AnimationVector1D> = Animatable(0.0f)
    /**
     * True only once progress reaches 1, after a full expand.
     */
    private val finishedState: State<Boolean> = derivedStateOf { progress.value >= 1.0f }
    /**
     * These are plain fields, not state, so new sizes alone trigger no recomposition.
     */
    private var outerSize: Int = 0
    private var innerSize: Int = 0

    val isExpanded: Boolean get() = expanded.value as Boolean

    fun setExpanded(expanded: Boolean) {
        this.expanded.value = expanded
    }

    val isVisible: Boolean get() = visible.value as Boolean

    private fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }

    val progressState: Animatable<Float, AnimationVector1D> get() = progress

    val isFinished: Boolean get() = finishedState.value as Boolean

    fun setOuterSize(size: Int) {
        outerSize = size
    }

    fun setInnerSize(size: Int) {
        innerSize = size
    }

    suspend fun animateExpanded(toExpanded: Boolean) {
        val spec = tween<Float>(260, 0, FastOutSlowInEasing)
        if (toExpanded) {
            // The panel is hidden before expanding so offset tracks the whole slide; on collapse,
            // visibility returns only after progress hits 0.
            setVisible(false)
            progress.animateTo(1.0f, spec)
        } else {
            progress.animateTo(0.0f, spec)
            setVisible(true)
        }
    }

    val offset: Int get() {
        if (isVisible) return 0
        // For example, outer 300, inner 100 and progress 0.25 give 100 × 0.75 = 75.
        return ((outerSize - innerSize) / 2f * (1f - progress.value)).roundToInt()
    }
}
