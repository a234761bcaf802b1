/*
 * Writes decoded stereo PCM to audio files, either one file per track or a single file mixed from
 * all tracks. Both export paths end in writeAudioFile, which always encodes WAV first and, for
 * MP3, hands that WAV to the platform encoder. File names pass through sanitizeFileName, and a
 * counter is added when a name collides. Progress is reported as a fraction from 0 to 1.
 */
package com.taltevex.app.audio

import com.taltevex.app.Platform
import com.taltevex.app.music.resampleSignal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path
import okio.buffer
import kotlin.math.abs
import kotlin.math.max

object AudioExporter {
    fun sanitizeFileName(value: String): String {
        // Path separators, characters Windows forbids and control characters become spaces, then
        // runs of whitespace collapse, e.g. "a/b?." gives "a b"; the second trim is needed because
        // cutting to 120 characters can leave a trailing dot or space.
        val cleaned = value.replace(Regex("[\\\\/:*?\"<>|\\u0000-\\u001f]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
            .trimEnd('.', ' ')
            .ifEmpty { "Track" }
            .take(120)
            .trimEnd('.', ' ')
        // The stem before the first dot must match a device name exactly, ignoring case, so
        // "con.mix" becomes "_con.mix" but "console" is unchanged.
        return if (reservedNamePattern.matches(cleaned.substringBefore('.'))) "_$cleaned" else cleaned
    }

    suspend fun writeAudioFile(
        platform: Platform,
        pcm: PcmAudio,
        output: Path,
        format: AudioFormat,
    ) = withContext(Dispatchers.IO) {
        // Non-WAV formats are first written as a temporary WAV file next to the output.
        val working = if (format == AudioFormat.Wav) {
            output
        } else {
            // The output must have a parent directory; for "song.mp3" the temporary file is
            // "song.mp3.wav.part".
            output.parent!!.resolve("${output.name}.wav.part")
        }
        FileSystem.SYSTEM.sink(working).buffer().use { it.write(encodeWav(pcm.left, pcm.right, pcm.rate)) }
        if (format == AudioFormat.Mp3) {
            try {
                // A false result from the encoder makes check throw IllegalStateException, and
                // finally still removes the temporary WAV.
                check(platform.encodeMp3(working, output, 320)) { "MP3 could not be made on this computer" }
            } finally {
                FileSystem.SYSTEM.delete(working)
            }
        }
    }

    suspend fun exportTracks(
        platform: Platform,
        tracks: List<AudioSource>,
        directory: Path,
        baseName: String,
        format: AudioFormat,
        onProgress: (Float) -> Unit,
    ): List<Path> {
        val written = ArrayList<Path>()
        // Holds names already chosen in this call, so two tracks with the same name do not
        // overwrite each other.
        val usedNames = HashSet<String>()
        tracks.forEachIndexed { index, source ->
            onProgress(index / tracks.size.toFloat())
            var counter = 2
            var fileName = "${sanitizeFileName(baseName)} - ${sanitizeFileName(source.name)}"
            // Counters start at 2, so a second "Album - Intro" becomes "Album - Intro 2";
            // usedNames.add only runs when no such file exists on disk.
            while (FileSystem.SYSTEM.exists(directory.resolve("$fileName${format.extension}")) || !usedNames.add(fileName)) {
                fileName = "${sanitizeFileName(baseName)} - ${sanitizeFileName(source.name)} $counter"
                counter += 1
            }
            val output = directory.resolve("$fileName${format.extension}")
            writeAudioFile(platform, source.load(), output, format)
            written.add(output)
        }
        onProgress(1f)
        return written
    }

    val reservedNamePattern = Regex(
        "(?i)(con|prn|aux|nul|com[0-9\u00b9\u00b2\u00b3]|lpt[0-9\u00b9\u00b2\u00b3])",
    )

    suspend fun mixTracks(
        tracks: List<AudioSource>,
        onProgress: (Float) -> Unit = {},
    ): PcmAudio {
        // Every track is mixed at 44100 Hz, and tracks at other rates are resampled first.
        val rate = 44_100
        var left = FloatArray(0)
        var right = FloatArray(0)
        tracks.forEachIndexed { index, source ->
            onProgress(0.90f * index / tracks.size)
            val pcm = source.load()
            withContext(Dispatchers.Default) {
                val sourceLeft: FloatArray
                val sourceRight: FloatArray
                if (pcm.rate == rate) {
                    sourceLeft = pcm.left
                    sourceRight = pcm.right
                } else {
                    sourceLeft = resampleSignal(pcm.left, pcm.rate, rate)
                    sourceRight = resampleSignal(pcm.right, pcm.rate, rate)
                }
                // The mix grows to the longest track, with copyOf padding with zeros; each right
                // channel must be at least as long as its left channel.
                if (sourceLeft.size > left.size) {
                    left = left.copyOf(sourceLeft.size)
                    right = right.copyOf(sourceLeft.size)
                }
                sourceLeft.indices.forEach {
                    left[it] += sourceLeft[it] * source.gain
                    right[it] += sourceRight[it] * source.gain
                }
            }
        }
        // Scale the mix down when its peak would clip.
        withContext(Dispatchers.Default) {
            var peak = 0f
            for (it in left.indices) {
                peak = max(peak, max(abs(left[it]), abs(right[it])))
            }
            // Example: a peak of 1.98 gives a scale of 0.5, which keeps the ratio between the
            // channels.
            if (peak > 0.99f) {
                val scale = 0.99f / peak
                repeat(left.size) {
                    left[it] *= scale
                    right[it] *= scale
                }
            }
        }
        return PcmAudio(left, right, rate)
    }

    suspend fun exportMix(
        platform: Platform,
        tracks: List<AudioSource>,
        output: Path,
        format: AudioFormat,
        onProgress: (Float) -> Unit,
    ) {
        val mixed = mixTracks(tracks, onProgress)
        onProgress(0.95f)
        writeAudioFile(platform, mixed, output, format)
        onProgress(1f)
    }
}

fun sanitizeFileName(value: String): String = AudioExporter.sanitizeFileName(value)

suspend fun mixTracks(tracks: List<AudioSource>, onProgress: (Float) -> Unit = {}): PcmAudio =
    AudioExporter.mixTracks(tracks, onProgress)
