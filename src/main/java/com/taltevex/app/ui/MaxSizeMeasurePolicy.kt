package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * MeasurePolicy that measures all children with zero minimum size, takes the maximum
 * constraints as its own size and places every child at the position computed by the
 * position provider for the largest child size.
 */
internal class MaxSizeMeasurePolicy(
    private val arranger: PopupPositionProvider,
    private val spacing: LayoutDirection,
    private val state: MutableState<IntRect>
) : MeasurePolicy {

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Dropping the minimums lets each child report its natural size; with inherited minimums
        // every child would be at least the window size.
        val childConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        var maxPixelWidth = 0
        var maxPixelHeight = 0

        val placeables = measurables.map { it.measure(childConstraints) }

        // Content size is the largest width and largest height over all children, possibly from
        // different children; with no children it is 0 by 0.
        for (item in placeables) {
            maxPixelWidth = kotlin.math.max(maxPixelWidth, item.width)
            maxPixelHeight = kotlin.math.max(maxPixelHeight, item.height)
        }

        val contentSize = IntSize(maxPixelWidth, maxPixelHeight)

        val windowSize = IntSize(constraints.maxWidth, constraints.maxHeight)
        // Anchor bounds are read during measure, so a change to the state triggers remeasure and
        // the children move with the anchor.
        val position = arranger.calculatePosition(state.readAnchorBounds(), windowSize, spacing, contentSize)

        // The layout fills the maximum constraints so positions are relative to the whole window
        // area.
        return layout(
            windowSize.width,
            windowSize.height
        ) {
            // Every child shares one position, so children overlap at the same corner.
            placeables.forEach { it.place(position, 0f) }
        }
    }
}
