/*
 * Finds the format from the first bytes and computes seconds from header fields alone. WAV, FLAC
 * and MP4 are recognised by signature, and anything else is parsed as MP3. Only the MP4 path
 * reopens the file and streams its boxes. Every other parser works on at most the first 1 MiB. Any
 * exception becomes null, and so does any result that is not finite, not positive, or a day or
 * longer.
 */
package com.taltevex.app.audio

import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer
import kotlin.io.use

/** Reads an audio file's duration in seconds from its header/container, without decoding the audio. */
internal object AudioDurationReader {

    private val BITRATES_V1 = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
    private val BITRATES_V2 = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)

    /** Duration in seconds, or null if it can't be determined from the file header. */
    fun getDuration(path: Path, system: FileSystem): Double? = runCatching {
        // A file with no known size yields null before anything is read.
        val total = system.metadata(path).size ?: return null
        // Files under 1 MiB are read whole, so offsets past the end are possible and each parser
        // bounds-checks.
        val head = system.source(path).buffer().use { it.readByteArray(minOf(total, 1_048_576)) }

        val seconds = when {
            head.ascii(0, 4) == "RIFF" && head.ascii(8, 4) == "WAVE" -> wavDuration(head)
            head.ascii(0, 4) == "fLaC" -> flacDuration(head)
            head.size >= 12 && head.ascii(4, 4) == "ftyp" -> mp4Duration(path, system, total)
            else -> mp3Duration(head, total)
        }
        seconds?.takeIf { it.isFinite() && it > 0 && it < 86_400 }
    }.getOrNull()

    /**
     * Masks to 0..255 so a signed byte like -1 reads as 255.
     */
    private fun ByteArray.uint(i: Int) = this[i].toInt() and 0xFF

    private fun ByteArray.ascii(i: Int, len: Int) =
        if (i + len <= size) decodeToString(i, i + len) else ""

    /**
     * Little-endian unsigned 32-bit, as in RIFF chunks: bytes 10 00 00 00 give 16.
     */
    private fun ByteArray.l32le(i: Int): Long =
        uint(i).toLong() or
            (uint(i + 1).toLong() shl 8) or
            (uint(i + 2).toLong() shl 16) or
            (uint(i + 3).toLong() shl 24)

    /**
     * Big-endian unsigned 32-bit, as in MP4 boxes: bytes 00 00 00 08 give 8.
     */
    private fun ByteArray.b32(i: Int): Long =
        (uint(i).toLong() shl 24) or
            (uint(i + 1).toLong() shl 16) or
            (uint(i + 2).toLong() shl 8) or
            uint(i + 3).toLong()

    private fun wavDuration(head: ByteArray): Double? {
        var rate = 0L
        var i = 12
        while (i + 8 <= head.size) {
            val id = head.ascii(i, 4)
            val size = head.l32le(i + 4)
            // The byte rate sits 8 bytes into the fmt body. The fmt chunk must come before data,
            // or rate stays 0 and the result is null.
            if (id == "fmt " && i + 20 <= head.size) rate = head.l32le(i + 16)
            // Data bytes over byte rate give seconds: 1,764,000 over 176,400 is 10.
            if (id == "data") return if (rate > 0) size.toDouble() / rate else null
            // Chunks are padded to an even length, so an odd size skips one extra byte.
            i += 8 + size.toInt() + ((size.toInt()) and 1)
        }
        return null
    }

    private fun flacDuration(head: ByteArray): Double? {
        if (head.size < 26) return null
        // Fixed offsets read STREAMINFO, which must be the first block. The sample rate is 20 bits
        // over bytes 18–20 and the sample count is 36 bits over 21–25. For example, 441,000
        // samples at 44,100 Hz give 10 s.
        val sampleRate = (head.uint(18) shl 12) or (head.uint(19) shl 4) or (head.uint(20) shr 4)
        val totalSamples =
            ((head.uint(21) and 0xF).toLong() shl 32) or
                (head.uint(22).toLong() shl 24) or
                (head.uint(23).toLong() shl 16) or
                (head.uint(24).toLong() shl 8) or
                head.uint(25).toLong()
        return if (sampleRate > 0 && totalSamples > 0) totalSamples.toDouble() / sampleRate else null
    }

    private fun mp4Duration(path: Path, system: FileSystem, total: Long): Double? =
        system.source(path).buffer().use { source -> mp4MovieDuration(source, total) }

    private fun mp4MovieDuration(source: BufferedSource, total: Long): Double? {
        var offset = 0L

        // Top-level boxes are read in sequence from a fresh stream, and offset counts the bytes
        // consumed.
        while (offset + 8 <= total) {
            val header = source.readByteArray(8)
            var size = header.b32(0)
            val type = header.ascii(4, 4)
            var headerSize = 8L
            // Size 1 means a 64-bit size follows the type, which makes the header 16 bytes.
            if (size == 1L) {
                val ext = source.readByteArray(8)
                size = (ext.b32(0) shl 32) or ext.b32(4)
                headerSize = 16
            }
            // Size 0 means the box runs to the end of the file.
            if (size == 0L) size = total - offset
            // A size below the header length would make the skip negative, so parsing stops.
            if (size < headerSize) return null
            if (type == "moov") {
                return movieHeaderDuration(source, size, headerSize)
            }
            source.skip(size - headerSize)
            offset += size
        }
        return null
    }

    private fun movieHeaderDuration(source: BufferedSource, size: Long, headerSize: Long): Double? {
        var inner = 0L
        // The stream sits just after the moov header, and its children are walked by their 32-bit
        // sizes.
        while (inner + 8 <= size - headerSize) {
            val h = source.readByteArray(8)
            val boxSize = h.b32(0)
            if (boxSize < 8) return null
            if (h.ascii(4, 4) == "mvhd") {
                val mh = source.readByteArray(minOf(boxSize - 8, 32))
                // The first byte is the mvhd version. Version 1 uses 64-bit times, which moves the
                // timescale to 20 and the duration to 24. Version 0 keeps them at 12 and 16. For
                // example, duration 5000 at timescale 1000 is 5 s.
                return if (mh.uint(0) == 1) {
                    val timescale = mh.b32(20)
                    val dur = (mh.b32(24) shl 32) or mh.b32(28)
                    if (timescale > 0) dur.toDouble() / timescale else null
                } else {
                    val timescale = mh.b32(12)
                    val dur = mh.b32(16)
                    if (timescale > 0) dur.toDouble() / timescale else null
                }
            }
            source.skip(boxSize - 8)
            inner += boxSize
        }
        return null
    }

    private fun mp3Duration(head: ByteArray, total: Long): Double? {
        var i = 0
        if (head.ascii(0, 3) == "ID3" && head.size >= 10) {
            // The ID3v2 tag size is synchsafe, 7 bits per byte: 00 00 02 01 gives 257, so the
            // frame search starts at 267.
            val size = (head.uint(6) shl 21) or (head.uint(7) shl 14) or (head.uint(8) shl 7) or head.uint(9)
            i = 10 + size
        }
        // Scans for the 11 set bits of an MPEG frame sync.
        while (i + 4 <= head.size && !(head.uint(i) == 0xFF && (head.uint(i + 1) and 0xE0) == 0xE0)) i++
        if (i + 4 > head.size) return null

        val version = (head.uint(i + 1) shr 3) and 3
        val layer = (head.uint(i + 1) shr 1) and 3
        // Only Layer III is accepted. Version 1 is reserved; 3 means MPEG-1, 2 means MPEG-2 and 0
        // means MPEG-2.5.
        if (layer != 1 || version == 1) return null
        val rateIndex = (head.uint(i + 2) shr 2) and 3
        val bitrateIndex = head.uint(i + 2) shr 4
        // Rate index 3 is reserved, bitrate index 0 is free format and 15 is invalid, so none can
        // be timed.
        if (rateIndex == 3 || bitrateIndex == 0 || bitrateIndex == 15) return null

        val sampleRate = intArrayOf(44100, 48000, 32000)[rateIndex]
        val sampleRateHz = when (version) {
            3 -> sampleRate
            2 -> sampleRate / 2
            else -> sampleRate / 4
        }
        val samplesPerFrame = if (version == 3) 1152 else 576
        // Channel mode 3 is mono, which shortens the side info before the VBR tag.
        val mono = ((head.uint(i + 3) shr 6) and 3) == 3
        val sideInfo = if (version == 3) if (mono) 17 else 32 else if (mono) 9 else 17
        // The Xing or Info tag follows the side info, and its flag bit 0 means a frame count
        // follows. For example, 1000 frames × 1152 / 44,100 Hz ≈ 26.1 s.
        val xing = i + 4 + sideInfo
        if (xing + 12 <= head.size &&
            (head.ascii(xing, 4) == "Xing" || head.ascii(xing, 4) == "Info") &&
            (head.b32(xing + 4) and 0x1) != 0L
        ) {
            val frames = head.b32(xing + 8)
            if (frames > 0) return frames.toDouble() * samplesPerFrame / sampleRateHz
        }
        // A VBRI tag sits 32 bytes after the header, with its frame count at offset 14.
        val vbri = i + 4 + 32
        if (vbri + 18 <= head.size && head.ascii(vbri, 4) == "VBRI") {
            val frames = head.b32(vbri + 14)
            if (frames > 0) return frames.toDouble() * samplesPerFrame / sampleRateHz
        }
        val bitrate = (if (version == 3) BITRATES_V1 else BITRATES_V2)[bitrateIndex]
        // With no VBR tag, a constant bitrate is assumed: 1,600,000 bytes at 128 kbps give 100 s.
        return (total - i) * 8.0 / (bitrate * 1000.0)
    }
}
