/*
 * Runs one latency measurement as a suspend lambda that a coroutine scope can launch, reporting
 * through the Compose states it was given. It stops with a message if the platform is not ready;
 * otherwise it marks measuring, streams input level, saves the delay per device and publishes the
 * result.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.taltevex.app.Platform
import com.taltevex.app.audio.AudioException
import com.taltevex.app.audio.RecordingDelay
import com.taltevex.app.data.DeviceChoiceStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Checks microphone access, measures the input delay and stores it for the active device. */
internal class MeasureTimingCoroutine(
    private val platform: Platform,
    private val engineSource: AudioEngineSource,
    private val store: DeviceChoiceStore,
    private val fallbackDevice: String,
    private val errorText: MutableState<String?>,
    private val measuring: MutableState<Boolean>,
    private val level: MutableFloatState,
    private val measurement: MutableState<RecordingDelay?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!platform.checkReadySuspend()) {
            errorText.value = "Allow the microphone to measure its timing."
            return
        }
        measuring.value = true
        try {
            val engine = engineSource.open()
            val result = measureLatency(engine, store) { level.floatValue = it }
            // Falls back to fallbackDevice when the engine reports no active device, so the delay
            // is always stored under some key.
            val key = engine.activeDevice(true) ?: fallbackDevice
            store.setInputDelay(key, result.delayMs)
            measurement.value = result
        } catch (e: AudioException) {
            errorText.value = e.message
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorText.value = "Could not measure: ${e.message}"
        } finally {
            measuring.value = false
            level.floatValue = 0f
        }
    }
}
