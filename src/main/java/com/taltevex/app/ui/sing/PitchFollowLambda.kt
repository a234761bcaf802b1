package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs

// Moves the meter to the current index once it is more than a third of the threshold away.
internal class PitchFollowLambda(
    private val threshold: Int,
    private val index: MutableState<Int?>,
    private val meter: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null index leaves the meter where it is.
        val value = readIndex(index) ?: return
        // Integer division: with a threshold of 10 the margin is 3, so a gap of 4 moves the meter
        // and 3 does not.
        if (abs(value - readMeter(meter)) > threshold / 3) {
            writeMeter(meter, value)
        }
    }
}
