package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// After half a second, copies the source value into the target.
internal class DelayedSyncLambda(
    private val source: MutableState<Int?>,
    private val target: MutableState<Int?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The wait is 500 ms; if the coroutine is cancelled during it, the target is never
        // written.
        delay(500)
        // A null source is copied as null, clearing the target.
        writeIndex(target, readIndex(source))
    }
}
