/*
 * Turns ChoiceCard.setPart into a two-argument callback. The eight bound holders go first, and the
 * start and end given to each call go last.
 */
package com.taltevex.app.ui.share

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/** Function reference to [ChoiceCard.setPart], invoked with the part's start and end. */
internal class SetPartRef(
    private val player: ShortsPlayer,
    private val job: MutableState<Job?>,
    private val started: MutableState<Boolean>,
    private val startHolder: MutableDoubleState,
    private val endHolder: MutableDoubleState,
    private val options: MutableState<ShortsOptions>,
    private val song: ShortsScene,
    private val offsetHolder: MutableDoubleState,
) : (Double, Double) -> Unit {
    override fun invoke(start: Double, end: Double) {
        // startHolder, endHolder and offsetHolder share one type, and start and end are both
        // Double, so any swap in this order would still compile.
        ChoiceCard.setPart(
            player, job, started, startHolder, endHolder, options, song, offsetHolder,
            start, end,
        )
    }
}
