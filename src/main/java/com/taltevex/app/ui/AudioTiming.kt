package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.taltevex.app.Platform
import com.taltevex.app.audio.DelayAnalyzer
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.audio.RecordingDelay
import com.taltevex.app.data.DeviceChoiceStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The timing test of the audio devices dialog: the engine it measures with and its progress. */
class DelayTest(val engine: AudioEngineSource) {
    val error: MutableState<String?> = mutableStateOf(null)
    val measuring: MutableState<Boolean> = mutableStateOf(false)
    val level: MutableFloatState = mutableFloatStateOf(0f)
    val measurement: MutableState<RecordingDelay?> = mutableStateOf(null)
    var job: Job? = null
}

/** A timing test whose engine is released when the dialog goes away. */
@Composable
fun rememberDelayTest(prefs: DeviceChoiceStore): DelayTest {
    val test = remember(prefs) { DelayTest(AudioEngineSource(prefs, null)) }
    DisposableEffect(test) { TimingDisposable(test.engine) }
    return test
}

/** The device actually in use: what the engine reports, else the saved pick, else the default. */
fun inUseDeviceId(active: String?, chosen: String?, fallback: String?): String = active ?: chosen ?: fallback ?: "default"

/** Plays the test chirps through the engine, records them back and finds the recording delay. */
suspend fun measureLatency(engine: NativeEngine, store: DeviceChoiceStore, onLevel: (Float) -> Unit): RecordingDelay {
    val rate = engine.sampleRate
    val beats = DelayAnalyzer.testBeatTimes()
    val seconds = beats.last() + 1.0
    val chirp = DelayAnalyzer.createChirp(rate)
    val track = FloatArray((seconds * rate).toInt()).also { out -> beats.forEach { chirp.copyInto(out, (it * rate).toInt()) } }
    engine.setOutputDelay((store.choiceFlow.value.outputDelays[engine.activeDevice(false) ?: "default"] ?: 0).toDouble())
    engine.setVoice(0, track, rate, doubleArrayOf(0.0, 0.0))
    engine.micStart()
    engine.seek(0.0)
    engine.recordStart()
    engine.play()
    try {
        var waited = 0.0
        while (waited < seconds) {
            delay(50)
            waited += 0.05
            onLevel(engine.micLevel)
        }
    } finally {
        engine.pause()
        resetVoiceSlot(engine)
    }
    val take = engine.recordStop()
    return DelayAnalyzer.analyzeRecording(take.samples, take.sampleRate, beats)
}

private fun resetVoiceSlot(engine: NativeEngine) = engine.setVoice(0, FloatArray(0), engine.sampleRate, DoubleArray(0))

/** Stores a recording delay for the input in use and hands it to the open engine. */
fun applyDelayAndEngine(store: DeviceChoiceStore, fallbackDevice: String, engineSource: AudioEngineSource, measuring: MutableState<Boolean>, offsetMs: Int) {
    if (measuring.value) return
    val engine = engineSource.current()
    store.setInputDelay(engine?.activeDevice(true) ?: fallbackDevice, offsetMs)
    engine?.let { store.applyTo(it) }
}

/** The output timing of a device: shifted by hand in steps of 5 ms. */
@Composable
fun OutputDelay(id: String, name: String, delayMs: Int, delayTest: DelayTest, prefs: DeviceChoiceStore, colors: ThemeColors) {
    DelayRow("Timing of $name", delayMs, colors, { prefs.setOutputDelay(id, it) }) {}
}

/** The recording timing of a microphone: measured with Start, or shifted by hand. */
@Composable
fun InputDelay(id: String, name: String, delayMs: Int, delayTest: DelayTest, platform: Platform, prefs: DeviceChoiceStore, colors: ThemeColors) {
    val scope = rememberCoroutineScope()
    DelayRow("Recording timing of $name", delayMs, colors, TimingSetter(prefs, id, delayTest.engine, delayTest.measuring)) {
        if (delayTest.measuring.value) {
            OutlinedButton({ delayTest.job?.cancel() }, content = AudioTimingSingletons.stopButton)
        } else {
            OutlinedButton({
                delayTest.error.value = null
                delayTest.job = scope.launch(block = MeasureTimingCoroutine(platform, delayTest.engine, prefs, id,
                    delayTest.error, delayTest.measuring, delayTest.level, delayTest.measurement))
            }, content = AudioTimingSingletons.startButton)
        }
    }
    if (delayTest.measuring.value) LinearProgressIndicator({ delayTest.level.floatValue }, Modifier.fillMaxWidth())
    delayTest.measurement.value?.let { Text("Measured ${it.delayMs} ms (±${it.spreadMs} ms over ${it.matches} signals).", color = colors.textDim) }
    delayTest.error.value?.let { Text(it, color = colors.error) }
}

@Composable
private fun DelayRow(title: String, delayMs: Int, colors: ThemeColors, onChange: (Int) -> Unit, extra: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("$title: $delayMs ms", color = colors.text)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton({ onChange(delayMs - 5) }, content = AudioTimingSingletons.backArrow)
            OutlinedButton({ onChange(delayMs + 5) }, content = AudioTimingSingletons.forwardArrow)
            TextButton({ onChange(0) }, content = AudioTimingSingletons.resetButton)
            extra()
        }
    }
}
