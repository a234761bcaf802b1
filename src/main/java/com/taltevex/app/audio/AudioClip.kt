package com.taltevex.app.audio

import okio.FileSystem
import okio.Path

/**
 * A handle on a decoded track on disk: a 16-byte header followed by interleaved 16-bit
 * little-endian samples. Only the header values are held in memory; the samples are read
 * from the file when needed.
 */
internal class AudioClip(val path: Path) {
    val sampleRate: Int
    private val channelCount: Int
    private val frameCount: Long

    init {
        // Header: four little-endian ints: magic, sample rate, channel count, frame count
        val header = FileSystem.SYSTEM.read(path) { readByteArray(HEADER_WORDS * 2L) }
        // Any other first word means this file is not read further.
        require(read32(header, 0) == MAGIC) { "Not a decoded track: ${path.name}" }
        sampleRate = read32(header, 4)
        channelCount = read32(header, 8)
        // the frame count is stored unsigned
        frameCount = read32(header, 12).toUInt().toLong()
    }

    /** Duration in seconds. */
    val durationSeconds: Double get() = frameCount.toDouble() / sampleRate

    // The names the clip's callers use.
    val duration: Double get() = durationSeconds
    fun duration(): Double = durationSeconds
    val samples: Path get() = path
    fun samples(): Path = path
    fun readChannels(): Pair<FloatArray, FloatArray> = readStereo()

    /** The track mixed down to mono: the mean of all channels. */
    fun readMono(): FloatArray {
        val out = FloatArray(frameCount.toInt())
        // A zero channel count is read as one channel.
        val channels = channelCount.coerceAtLeast(1)
        // the mean is the sum of the channels divided by 32768 * channels
        val scale = 32768f * channels
        val frame = ShortArray(channels)
        FileSystem.SYSTEM.read(path) {
            skip(HEADER_WORDS * 2L)
            for (i in out.indices) {
                // Samples are interleaved, so reading the next channelCount shorts yields one
                // whole frame.
                for (c in frame.indices) frame[c] = readShortLe()
                // An Int sum cannot overflow: each sample is within ±32768.
                var sum = 0
                for (s in frame) sum += s
                // Example: stereo (32767, 32767) gives 65534 / 65536, just under 1.
                out[i] = sum / scale
            }
        }
        return out
    }

    /** The track as a left/right pair; a mono file gives the same channel twice. */
    fun readStereo(): Pair<FloatArray, FloatArray> {
        val left = FloatArray(frameCount.toInt())
        val right = FloatArray(frameCount.toInt())
        val channels = channelCount.coerceAtLeast(1)
        val frame = ShortArray(channels)
        FileSystem.SYSTEM.read(path) {
            skip(HEADER_WORDS * 2L)
            for (i in left.indices) {
                for (c in frame.indices) frame[c] = readShortLe()
                left[i] = frame[0] / 32768f
                // Channels past the second are read and dropped.
                right[i] = frame[if (frame.size >= 2) 1 else 0] / 32768f
            }
        }
        return left to right
    }

    private companion object {
        const val MAGIC = 0x4D435048
        /**
         * Counted in 16-bit units: 8 gives the 16-byte header.
         */
        const val HEADER_WORDS = 8
        /**
         * Masking with 0xFF stops sign extension; bytes 01 02 00 00 give 513.
         */
        fun read32(field: ByteArray, offset: Int) = (field[offset].toInt() and 0xFF) or
            ((field[offset + 1].toInt() and 0xFF) shl 8) or
            ((field[offset + 2].toInt() and 0xFF) shl 16) or
            ((field[offset + 3].toInt() and 0xFF) shl 24)
    }
}
