package com.taltevex.app.audio

import java.nio.ByteBuffer
import okio.Path

/** Thin facade over the native audio engine: playback mixer, mic capture and pitch tracking. */
class NativeEngine(val sampleRate: Int) {
    /**
     * The native handle owns all engine state; close sets it to 0, and every call below passes it
     * unchecked.
     */
    private var handle: Long = nativeCreate(sampleRate)

    /**
     * Returns false when the native stream could not start.
     */
    fun start(): Boolean = nativeStart(handle)
    /**
     * Stopping leaves the handle valid; close is what frees it.
     */
    fun stop() = nativeStop(handle)

    /**
     * A null path is passed as an empty string, so the native side gets no null.
     */
    fun setTrack(slot: Int, path: Path?): Boolean = nativeSetTrack(handle, slot, path?.toString() ?: "")
    fun setTrackGain(slot: Int, gain: Float) = nativeSetTrackGain(handle, slot, gain)
    /** The known song length in seconds. */
    fun setDuration(seconds: Double) = nativeSetDuration(handle, seconds)
    /**
     * Playback starts from the current position; seek first to start elsewhere.
     */
    fun play() = nativePlay(handle)
    fun pause() = nativePause(handle)
    /**
     * Position is in song seconds, the same scale as position and setDuration.
     */
    fun seek(seconds: Double) = nativeSeek(handle, seconds)
    /**
     * The tempo is passed through as is.
     */
    fun setTempo(tempo: Double) = nativeSetTempo(handle, tempo)
    /** Key shift in whole semitones. */
    fun setSemitones(semitones: Int) = nativeSetSemitones(handle, semitones.toDouble())

    /**
     * Read on each access, so two reads can differ while audio runs.
     */
    val playing: Boolean get() = nativePlaying(handle)
    /** True once when playback reached the end — clears so it doesn't repeat. */
    fun consumeEnded(): Boolean = nativeConsumeEnded(handle)
    /** Current song position in seconds. */
    val position: Double get() = nativePosition(handle)
    /** Song time at the given capture timestamp, or null when it is not finite. */
    fun songAtCapture(nanos: Long): Double? =
        nativeSongAtCapture(handle, nanos).takeIf { it.isFinite() }

    /** The current piano roll. */
    fun setNotes(starts: DoubleArray, durations: DoubleArray, midis: IntArray) =
        nativeSetNotes(handle, starts, durations, midis)
    /** Beat/measure grid ticks for the click. */
    fun setTicks(times: DoubleArray, kinds: IntArray) = nativeSetTicks(handle, times, kinds)
    /** Whether the piano is on, and how strong. */
    fun setPiano(on: Boolean, gain: Float) = nativeSetPiano(handle, on, gain)
    /** Whether the click is on, and how strong. */
    fun setClick(on: Boolean, gain: Float) = nativeSetClick(handle, on, gain)
    /** Sound one piano key for the given number of seconds. */
    fun previewPiano(midi: Int, seconds: Double) = nativePreviewPiano(handle, midi, seconds)
    /** Press or release a piano key. */
    fun pianoKey(midi: Int, down: Boolean) = nativePianoKey(handle, midi, down)
    /** Arm or disarm listening for held keys, starting at the given lowest key. */
    fun keysArm(armed: Boolean, lowest: Int): Boolean = nativeKeysArm(handle, armed, lowest)
    /** Held key sets as bit masks. */
    fun keysHeld(): LongArray = nativeKeysHeld()
    /**
     * Like keysHeld, this needs no handle, so it reads state shared by all engines.
     */
    fun keysLowest(): Int = nativeKeysLowest()
    /** Load piano samples from [dir]. */
    fun loadPiano(dir: Path): Int = nativeLoadPiano(handle, dir.toString())

    /** Mix the next [frames] frames into [out]. */
    fun render(out: FloatArray, frames: Int) = nativeRender(handle, out, frames)
    /** Load a voice take into a slot. */
    fun setVoice(slot: Int, samples: FloatArray, rate: Int, clips: DoubleArray) =
        nativeSetVoice(handle, slot, samples, rate, clips)
    /**
     * Slots are indexed like setVoice; MAX_VOICES gives the count.
     */
    fun setVoiceGain(slot: Int, gain: Float) = nativeSetVoiceGain(handle, slot, gain)
    /**
     * Applies to one voice slot only, unlike reverb which is engine wide.
     */
    fun setVoicePresence(slot: Int, amount: Float) = nativeSetVoicePresence(handle, slot, amount)
    fun setVoiceStyle(slot: Int, style: Int) = nativeSetVoiceStyle(handle, slot, style)
    /**
     * A length in seconds, the same units as song time.
     */
    fun setVoiceEchoBeat(seconds: Double) = nativeSetVoiceEchoBeat(handle, seconds)
    /**
     * Applies to all voices, not per slot.
     */
    fun setVoiceReverb(amount: Float) = nativeSetVoiceReverb(handle, amount)

    /**
     * Returns false when capture could not start.
     */
    fun micStart(): Boolean = nativeMicStart(handle)
    /**
     * Stopping capture leaves readings already buffered until pollPitch drains them.
     */
    fun micStop() = nativeMicStop(handle)

    /** Latency compensation in milliseconds. */
    fun setLatencyOffset(ms: Double) = nativeSetLatencyOffset(handle, ms)
    /** The app's gate controls, mapped onto the native tracker. */
    fun setPitchParams(minVolumeDb: Float, clarity: Float) =
        nativeSetPitchParams(handle, minVolumeDb, clarity)
    /**
     * Read live from the native side on each access.
     */
    val micLevel: Float get() = nativeMicLevel(handle)
    /** Fill [out] with spectrum bins; returns the count. */
    fun spectrum(out: FloatArray): Int = nativeSpectrum(handle, out)

    /** Pitch readings since the last poll. */
    fun pollPitch(): List<PitchReading> {
        val all = mutableListOf<PitchReading>()
        // Each reading takes five doubles; keep polling while a poll fills the whole buffer.
        do {
            // Fills the buffer with up to 64 readings, five doubles each, and returns the count; a
            // full buffer means more may be waiting, so the loop polls again.
            val n = nativePollPitch(handle, pitchBuffer)
            for (i in 0 until n) {
                // The third field is NaN when there is no ground value, which becomes null rather
                // than a number.
                val gt = pitchBuffer[i * 5 + 2]
                all.add(PitchReading(
                    songTime = pitchBuffer[i * 5],
                    playing = pitchBuffer[i * 5 + 1] > 0,
                    midi = if (gt.isNaN()) null else gt,
                    clarity = pitchBuffer[i * 5 + 3].toFloat(),
                    volume = pitchBuffer[i * 5 + 4].toFloat()))
            }
        } while (n >= pitchBuffer.size / 5)
        // Readings stay in the order polled, so earlier polls come before later ones.
        return all
    }

    /** Start recording from the mic. */
    fun recordStart() = nativeRecordStart(handle)
    /** Stop recording and hand back the take: samples at the engine rate plus its segments. */
    fun recordStop(): SavedVoice {
        // Recording must stop before the take is read, so the samples and segments cover the whole
        // take.
        nativeRecordStop(handle)
        // The samples are tagged with this engine's sample rate, since the take is recorded at the
        // engine rate.
        return SavedVoice(nativeTakeSamples(handle), sampleRate, nativeTakeSegments(handle))
    }

    /**
     * Reported by the native side, in milliseconds.
     */
    val outputLatencyMs: Double get() = nativeOutputLatency(handle)
    /**
     * Reported by the native side, in milliseconds.
     */
    val inputLatencyMs: Double get() = nativeInputLatency(handle)

    /** Pick the playback output device by id; null is passed as empty. */
    fun setOutputDevice(id: String?) = nativeSetOutputDevice(handle, id ?: "")
    /** Pick the recording input device by id; null is passed as empty. */
    fun setInputDevice(id: String?) = nativeSetInputDevice(handle, id ?: "")
    /** The id of the device in use, or null when the engine reports none. */
    fun activeDevice(input: Boolean): String? =
        nativeActiveDevice(handle, input).ifEmpty { null }
    /** Extra output delay in milliseconds. */
    fun setOutputDelay(ms: Double) = nativeSetOutputDelay(handle, ms)

    /**
     * Safe to call twice: the zero handle check makes the second call return at once.
     */
    fun close() {
        if (handle == 0L) return
        // The engine is stopped before it is destroyed, so the stream is not running while its
        // state is freed.
        nativeStop(handle)
        nativeDestroy(handle)
        // Zeroing marks the engine as closed; calls made after this pass 0 to the native side.
        handle = 0
    }

    companion object {
        /**
         * The limit for setTrack and setTrackGain slots.
         */
        val MAX_TRACKS = 16
        /**
         * The limit for voice slots used by setVoice and its setters.
         */
        val MAX_VOICES = 32

        /** Decode [input] into [output] at [targetRate]. */
        fun decode(input: Path, output: Path, targetRate: Int): Int =
            nativeDecode(input.toString(), output.toString(), targetRate)

        /**
         * Static, so it needs no engine instance.
         */
        @JvmStatic external fun nativeAllowForeground(pid: Long): Boolean

        /** Waveform bins for [path], [binsPerSecond] per second, at most [maxBins]. */
        fun waveform(path: Path, binsPerSecond: Int, maxBins: Int): FloatArray =
            nativeWaveform(path.toString(), binsPerSecond, maxBins)

        /** Offline pitch analysis of [samples]. */
        fun analyzePitch(samples: FloatArray, rate: Int, hop: Double,
                         clarity: Float, minVolumeDb: Float): FloatArray =
            nativeAnalyzePitch(samples, rate, hop, clarity, minVolumeDb)

        /**
         * Works on file paths, needing no engine instance.
         */
        @JvmStatic
        external fun nativeEncodeMp3(input: String, output: String, kbps: Int, lame: String): Int

        /**
         * The license calls are static and share one state across all engines.
         */
        @JvmStatic
        external fun nativeLicenseSet(token: String): Int
        @JvmStatic
        external fun nativeLicenseStatus(): Int
        @JvmStatic
        external fun nativeLicenseExpires(): Long
        @JvmStatic
        external fun nativeLicenseClear()
        @JvmStatic
        external fun nativeLicenseSeedClock(latest: Long)
        @JvmStatic
        external fun nativeLicenseClock(): Long

        /**
         * Static query, needing no engine.
         */
        @JvmStatic
        external fun nativePerformanceCores(): Int

        /**
         * Gives the size to pass to nativeModelAllocate before nativeModelDecrypt fills the
         * buffer.
         */
        @JvmStatic
        external fun nativeModelSize(path: String): Long
        @JvmStatic
        external fun nativeModelDecrypt(path: String, into: ByteBuffer)
        /**
         * A buffer from here is released with nativeModelFree.
         */
        @JvmStatic
        external fun nativeModelAllocate(size: Long): ByteBuffer
        @JvmStatic
        external fun nativeModelFree(buffer: ByteBuffer)

        /**
         * A null language is passed through to the native side.
         */
        @JvmStatic
        external fun nativeTranscribe(
            model: String, samples: FloatArray, language: String?,
        ): String
        /**
         * Polled while nativeTranscribe runs, since that call returns only when done.
         */
        @JvmStatic
        external fun nativeTranscribeProgress(): Int
        @JvmStatic
        external fun nativeTranscribeCancel()

        /**
         * The clock used for capture timestamps passed to songAtCapture.
         */
        fun nowNanos(): Long = nativeNowNanos()

        @JvmStatic private external fun nativeSongAtCapture(h: Long, nanos: Long): Double

        @JvmStatic private external fun nativeAnalyzePitch(
            samples: FloatArray, rate: Int, hop: Double,
            clarity: Float, minDb: Float,
        ): FloatArray

        @JvmStatic private external fun nativeNowNanos(): Long

        @JvmStatic private external fun nativeWaveform(path: String, binsPerSecond: Int, maxBins: Int): FloatArray

        /** Input or output devices, as text from the engine. */
        fun listDevices(input: Boolean): String = nativeListDevices(input)
        @JvmStatic private external fun nativeListDevices(capture: Boolean): String
        @JvmStatic private external fun nativeSetOutputDevice(h: Long, id: String)
        @JvmStatic private external fun nativeSetInputDevice(h: Long, id: String)
        @JvmStatic private external fun nativeActiveDevice(h: Long, capture: Boolean): String
        @JvmStatic private external fun nativeSetOutputDelay(h: Long, ms: Double)

        /** The preferred microphone, or null when the engine reports none. */
        fun preferredMicrophone(): String? = nativePreferredMicrophone().ifEmpty { null }
        @JvmStatic private external fun nativePreferredMicrophone(): String

        /**
         * Returns the handle that every instance call below takes.
         */
        @JvmStatic private external fun nativeCreate(sampleRate: Int): Long
        @JvmStatic private external fun nativeDestroy(h: Long)
        @JvmStatic private external fun nativeStart(h: Long): Boolean
        @JvmStatic private external fun nativeStop(h: Long)
        @JvmStatic private external fun nativeDecode(input: String, output: String, rate: Int): Int

        @JvmStatic private external fun nativeSetTrack(h: Long, slot: Int, path: String): Boolean
        @JvmStatic private external fun nativeSetTrackGain(h: Long, slot: Int, gain: Float)
        @JvmStatic private external fun nativeSetDuration(h: Long, seconds: Double)
        @JvmStatic private external fun nativePlay(h: Long)
        @JvmStatic private external fun nativePause(h: Long)
        @JvmStatic private external fun nativeSeek(h: Long, seconds: Double)
        @JvmStatic private external fun nativeSetTempo(h: Long, tempo: Double)
        @JvmStatic private external fun nativeSetSemitones(h: Long, semitones: Double)
        @JvmStatic private external fun nativePlaying(h: Long): Boolean
        @JvmStatic private external fun nativeConsumeEnded(h: Long): Boolean
        @JvmStatic private external fun nativePosition(h: Long): Double
        @JvmStatic private external fun nativeSetNotes(
            h: Long, starts: DoubleArray, durations: DoubleArray, midis: IntArray)
        @JvmStatic private external fun nativeSetTicks(h: Long, times: DoubleArray, kinds: IntArray)
        @JvmStatic private external fun nativeSetPiano(h: Long, on: Boolean, gain: Float)
        @JvmStatic private external fun nativeSetClick(h: Long, on: Boolean, gain: Float)
        @JvmStatic private external fun nativePreviewPiano(h: Long, midi: Int, seconds: Double)
        @JvmStatic private external fun nativePianoKey(h: Long, midi: Int, down: Boolean)
        @JvmStatic private external fun nativeKeysArm(h: Long, armed: Boolean, lowest: Int): Boolean
        @JvmStatic private external fun nativeKeysHeld(): LongArray
        @JvmStatic private external fun nativeKeysLowest(): Int
        @JvmStatic private external fun nativeLoadPiano(h: Long, dir: String): Int

        @JvmStatic private external fun nativeRender(h: Long, out: FloatArray, frames: Int)
        @JvmStatic private external fun nativeSetVoice(h: Long, slot: Int, samples: FloatArray,
                                          rate: Int, clips: DoubleArray)
        @JvmStatic private external fun nativeSetVoiceGain(h: Long, slot: Int, gain: Float)
        @JvmStatic private external fun nativeSetVoicePresence(h: Long, slot: Int, amount: Float)
        @JvmStatic private external fun nativeSetVoiceStyle(h: Long, slot: Int, style: Int)
        @JvmStatic private external fun nativeSetVoiceEchoBeat(h: Long, seconds: Double)
        @JvmStatic private external fun nativeSetVoiceReverb(h: Long, amount: Float)
        @JvmStatic private external fun nativeMicStart(h: Long): Boolean
        @JvmStatic private external fun nativeMicStop(h: Long)
        @JvmStatic private external fun nativeSetLatencyOffset(h: Long, ms: Double)
        @JvmStatic private external fun nativeSetPitchParams(h: Long, minVolumeDb: Float, clarity: Float)
        @JvmStatic private external fun nativeMicLevel(h: Long): Float
        @JvmStatic private external fun nativeSpectrum(h: Long, out: FloatArray): Int
        @JvmStatic private external fun nativePollPitch(h: Long, out: DoubleArray): Int
        @JvmStatic private external fun nativeRecordStart(h: Long)
        @JvmStatic private external fun nativeRecordStop(h: Long)
        @JvmStatic private external fun nativeTakeSamples(h: Long): FloatArray
        @JvmStatic private external fun nativeTakeSegments(h: Long): DoubleArray
        @JvmStatic private external fun nativeOutputLatency(h: Long): Double
        @JvmStatic private external fun nativeInputLatency(h: Long): Double
    }

    /**
     * 320 doubles hold 64 readings of five fields; the loop condition compares the count against
     * this size divided by five, so both must change together.
     */
    private val pitchBuffer = DoubleArray(320)
}
