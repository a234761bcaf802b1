/*
 * Binds the nineteen values export needs into one no-argument callback, so a button or handler can
 * start an export without knowing them. The state holders themselves are passed on, not copies of
 * their values.
 */
package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import okio.Path

/** Function reference to [ChoiceCard.export]. */
internal class ExportRef(
    private val scene: ShortsScene,
    private val host: ShortsHost,
    private val flag: Boolean,
    private val scope: CoroutineScope,
    private val player: ShortsPlayer,
    private val job: MutableState<Job?>,
    private val started: MutableState<Boolean>,
    private val name: MutableState<String?>,
    private val level: MutableFloatState,
    private val fontResolver: FontFamily.Resolver,
    private val fontFamily: FontFamily,
    private val format: VideoFormat,
    private val onDone: () -> Unit,
    private val options: MutableState<ShortsOptions>,
    private val selected: MutableState<Set<String>>,
    private val pairs: State<Pair<ImageBitmap?, Path?>>,
    private val durationState: MutableState<Double>,
    private val exportJob: MutableState<Job?>,
    private val clock: MutableDoubleState,
) : () -> Unit {
    override fun invoke() {
        // Arguments go by position, and several share a type (job and exportJob are both
        // MutableState<Job?>), so a swapped order here would still compile.
        ChoiceCard.export(
            scene, host, flag, scope, player, job, started, name, level,
            fontResolver, fontFamily, format, onDone, options, selected, pairs, durationState,
            exportJob, clock,
        )
    }
}
