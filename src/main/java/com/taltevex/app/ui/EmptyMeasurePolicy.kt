package com.taltevex.app.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/**
 * MeasurePolicy that lays out at zero size and places nothing.
 */
internal object EmptyMeasurePolicy : MeasurePolicy {

    /**
     * Children are neither measured nor placed, so anything passed in stays invisible and takes no
     * space.
     */
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        return layout(0, 0) { }
    }
}
