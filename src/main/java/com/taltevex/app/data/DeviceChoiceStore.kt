package com.taltevex.app.data

import com.taltevex.app.AudioDevice
import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okio.FileSystem
import okio.Path
import okio.buffer

/**
 * Remembers the audio devices the player picked, their delays and the threshold, saved as
 * audio-devices.json in the data directory. Output in [setOutputDevice], input in
 * [setInputDevice]; an engine picks up the delays via [applyTo].
 */
class DeviceChoiceStore(
    dataDir: Path,
) {
    private val fileSystem = FileSystem.SYSTEM
    private val dataFile = dataDir.resolve("audio-devices.json")

    /**
     * A missing, unreadable or undecodable file falls back to the default choice instead of
     * failing construction.
     */
    private val choice =
        MutableStateFlow(
            runCatching {
                SongMatcher.json.decodeFromString(
                    DeviceChoice.serializer(),
                    fileSystem.source(dataFile).buffer().use { it.readUtf8() },
                )
            }.getOrNull()
                ?: DeviceChoice(),
        )

    /** The player's device choices as observable state. */
    val choiceFlow: StateFlow<DeviceChoice> = choice.asStateFlow()

    /**
     * Never set inside this class.
     */
    val pending = MutableStateFlow(false)

    private val activeDevices = MutableStateFlow<Pair<String, String>?>(null)

    /**
     * The output and input device names the last engine passed to [applyTo] reported,
     * or null before any engine was applied.
     */
    val activeDevicesFlow: StateFlow<Pair<String, String>?> = activeDevices.asStateFlow()

    /** Chooses the output device and saves it. */
    fun setOutputDevice(device: AudioDevice?) = save(choice.value.copy(output = device))

    /** Chooses the input device and saves it. */
    fun setInputDevice(device: AudioDevice?) = save(choice.value.copy(input = device))

    /**
     * Sets the output delay in milliseconds for the output device [key], clamped to
     * -200..500. Each device keeps its own delay.
     */
    fun setOutputDelay(
        key: String,
        milliseconds: Int,
    ) = save(choice.value.copy(outputDelays = choice.value.outputDelays + (key to milliseconds.coerceIn(-200, 500))))

    /** Sets the input delay in milliseconds for the input device [key], clamped the same way. */
    fun setInputDelay(
        key: String,
        milliseconds: Int,
    ) = save(choice.value.copy(inputDelays = choice.value.inputDelays + (key to milliseconds.coerceIn(-200, 500))))

    /** Clears the saved threshold. */
    fun reset() = save(choice.value.copy(thresholdDb = null))

    /** Sets the threshold in dB, clamped to -65..-15. */
    fun setThresholdDb(decibels: Float) = save(choice.value.copy(thresholdDb = decibels.coerceIn(-65f, -15f)))

    /**
     * Publishes the devices [engine] has open and applies the delays saved for them.
     * A device with no saved delay gets 0.
     */
    fun applyTo(engine: NativeEngine) {
        // When the engine reports no device, the name "default" is used, so its delays are stored
        // and looked up under that key.
        val output = engine.activeDevice(input = false) ?: "default"
        val input = engine.activeDevice(input = true) ?: "default"
        // Assigns only on change, which spares collectors a redundant emission.
        if (activeDevices.value != (output to input)) activeDevices.value = output to input
        val saved = choice.value
        engine.setOutputDelay((saved.outputDelays[output] ?: 0).toDouble())
        // The input device's delay goes to the engine as its latency offset.
        engine.setLatencyOffset((saved.inputDelays[input] ?: 0).toDouble())
    }

    /**
     * The in-memory value updates first, so observers see the new choice even when the write
     * fails.
     */
    private fun save(choice: DeviceChoice) {
        this.choice.value = choice
        // Write failures are swallowed; the choice then lasts only until the store is recreated.
        runCatching {
            // Creates the data directory on first save so the sink can open the file.
            dataFile.parent?.let(fileSystem::createDirectories)
            fileSystem.sink(dataFile).buffer().use {
                it.writeUtf8(SongMatcher.json.encodeToString(DeviceChoice.serializer(), choice))
            }
        }
    }
}
