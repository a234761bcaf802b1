/*
 * Saves the export screen's current choices when the effect leaves composition: it reads the live
 * options, selection, chosen name and clip range, then stores one VideoExportChoices under key.
 */
package com.taltevex.app.ui.share

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.data.VideoExportChoices

/** Persists the export choices under [key] when disposed. */
class ExportChoicesEffect(
    private val store: StageLayoutStore,
    private val key: String,
    private val host: ShortsHost,
    private val layoutOptions: ShortsOptions,
    private val entries: List<Pair<String, *>>,
    private val useChoices: Boolean,
    private val choices: VideoExportChoices?,
    private val optionsState: MutableState<ShortsOptions>,
    private val selectedState: MutableState<Set<String>>,
    private val nameState: MutableState<String?>,
    private val endClock: MutableDoubleState,
    private val startClock: MutableDoubleState,
    private val bounds: Pair<Double, Double>,
) : DisposableEffectResult {
    override fun dispose() {
        // While the host is muted, the stored layout comes from layoutOptions and not from the
        // current options state.
        val options = if (host.isMuted()) {
            ChoiceCard.optionsOf(optionsState).copy(layout = layoutOptions.layout)
        } else {
            ChoiceCard.optionsOf(optionsState)
        }
        // Drops every key listed in entries from the saved selection.
        val selected = ChoiceCard.selectedOf(selectedState) - entries.map { it.first }.toSet()
        val chosenName = ChoiceCard.nameOf(nameState)
        // Reads the unfiltered selection, so a chosen name that is also an entries key still
        // counts as video.
        val isVideo = chosenName == null || chosenName in ChoiceCard.selectedOf(selectedState)
        // A part is only stored when it is shorter than the full range.
        val part = if (useChoices) {
            // Keeps the part from the earlier choices unchanged; null choices give no part.
            choices?.partSeconds
        } else {
            val start = ChoiceCard.startValue(startClock)
            val duration = ChoiceCard.endValue(endClock) - start
            // The 0.01 tolerance treats near-full ranges as full: bounds (10, 70) span 60, so
            // start 20 and end 50 store 30, while start 10 and end 70 give 60, not below 59.99,
            // and store null.
            if (duration < (bounds.second - bounds.first) - 0.01) duration else null
        }
        store.putVideoExport(
            key,
            VideoExportChoices(
                options,
                selected,
                isVideo,
                part,
            ),
        )
    }
}
