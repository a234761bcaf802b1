/*
 * Acts as a flow collector that hands each emitted float, together with the captured scroll state,
 * tracks, paddings, density and state holders, to SingScreen.applyZoomStep.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.flow.FlowCollector

internal class FAClosure(
    private val scrollState: RollScrollState,
    private val baseZoom: Float,
    private val rollViewProvider: () -> RollView?,
    private val density: Density,
    private val onRollView: (RollView?) -> Unit,
    private val indexState: State<Int>,
    private val tracks: List<SingConfig>,
    private val leftPad: Float,
    private val rightPad: Float,
    private val ratioState: State<Double>
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        // Values that arrive before the scroll state has a size are dropped, not kept for later;
        // once a size exists, its x and y are passed on as separate arguments.
        val sz = scrollState.size ?: return
        SingScreen.applyZoomStep(
            baseZoom, rollViewProvider, scrollState, density, onRollView, indexState, tracks, leftPad, rightPad, ratioState, sz.x, sz.y, value, scrollState.isRunning
        )
    }
}
