/*
 * Turns segment pitch data or raw audio into timed notes. transcribeNotes walks parallel
 * per-segment arrays and accumulates start times. transcribeAudio cuts the audio into overlapping
 * windows with phraseWindows and passes each non-silent window to the engine. It shifts the
 * returned notes onto the full timeline and keeps those that start in the window's core. Progress
 * counts finished windows, and the engine's models are reloaded once the loop exits.
 */
package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

private const val SAMPLE_RATE = 44100
/**
 * At 44,100 samples per second, a window spans 24 s (1,058,400 samples) and each side overlap
 * spans 3 s (132,300 samples).
 */
private const val WINDOW_SAMPLES = SAMPLE_RATE * 24
private const val OVERLAP_SAMPLES = SAMPLE_RATE * 3

fun languageFlag(lang: String): Long = when (lang) {
    "en" -> 1L
    "ja" -> 2L
    "yue" -> 3L
    "zh" -> 4L
    else -> 0L
}

fun transcribeNotes(
    segmentSeconds: FloatArray,
    segmentBoundaries: BooleanArray,
    midi: FloatArray,
    voicedFrames: BooleanArray,
    totalSeconds: Double
): List<Note> {
    require(segmentBoundaries.size == segmentSeconds.size && midi.size == segmentSeconds.size &&
        voicedFrames.size == segmentSeconds.size)
    require(segmentSeconds.all { it.isFinite() && it >= 0f })
    require(midi.all { it.isFinite() })
    require(abs(segmentSeconds.sum() - totalSeconds) <= 0.025) { "GAME returned inconsistent timing" }
    val out = mutableListOf<Note>()
    var start = 0.0
    segmentSeconds.indices.forEach { i ->
        val sec = segmentSeconds[i].toDouble().coerceAtMost((totalSeconds - start).coerceAtLeast(0.0))
        // A note is emitted only where the segment is voiced and flagged as a boundary. Pitch is
        // rounded and clamped to 0–127, so 60.6 becomes 61.
        if (voicedFrames[i] && segmentBoundaries[i] && sec > 0.0) out += Note(start, sec, midi[i].roundToInt().coerceIn(0, 127))
        start += segmentSeconds[i].toDouble()
    }
    return out
}

internal fun phraseWindows(total: Int): List<GameWindow> {
    require(total >= 0)
    if (total == 0) return emptyList()
    // Long inputs are split into overlapping windows; only notes starting inside a window's core are kept.
    if (total <= WINDOW_SAMPLES) return listOf(GameWindow(0, total, 0, total))
    // Cores are 18 s and tile the input without gaps. For example, 60 s of audio gives cores
    // starting at 0, 18, 36 and 54 s, with windows 0–21, 15–39, 33–57 and 51–60 s.
    val core = WINDOW_SAMPLES - 2 * OVERLAP_SAMPLES
    return (0 until total step core).map { cs ->
        val ce = minOf(total, cs + core)
        GameWindow((cs - OVERLAP_SAMPLES).coerceAtLeast(0), minOf(total, ce + OVERLAP_SAMPLES), cs, ce)
    }
}

suspend fun transcribeAudio(
    engine: TranscriptionEngine,
    model: AudioInput,
    audio: FloatArray,
    languageCode: String,
    onProgress: (Float) -> Unit
): List<Note> {
    require(audio.all { it.isFinite() }) { "GAME received invalid audio" }
    val windows = phraseWindows(audio.size)
    val notes = mutableListOf<Note>()
    try {
        windows.forEachIndexed { index, window ->
            currentCoroutineContext().ensureActive()
            val chunk = audio.copyOfRange(window.from, window.to)
            // Near-silent windows skip the engine but still advance progress.
            if (chunk.none { kotlin.math.abs(it) > 1e-5f }) {
                onProgress((index + 1f) / windows.size)
                return@forEachIndexed
            }
            val phrase = engine.extractNotes(model, chunk, languageFlag(languageCode)) { fraction -> reportProgress(onProgress, index, windows, fraction) }
            val offset = window.from / SAMPLE_RATE.toDouble()
            val acceptStart = window.coreFrom / SAMPLE_RATE.toDouble()
            val acceptEnd = window.coreTo / SAMPLE_RATE.toDouble()
            phrase.forEach { note ->
                require(note.start.isFinite() && note.duration.isFinite() && note.start >= 0.0 && note.duration > 0.0)
                val start = offset + note.start
                // Because the cores tile the input, a note start falls in only one core, so
                // overlap regions yield no duplicates. Durations are cut at the end of the audio.
                if (start >= acceptStart && start < acceptEnd) {
                    notes += note.copy(start = start, duration = note.duration.coerceAtMost(audio.size / SAMPLE_RATE.toDouble() - start))
                }
            }
            onProgress((index + 1f) / windows.size)
        }
        return notes.sortedBy { it.start }
    } finally {
        // NonCancellable lets the model reloads run even when the coroutine was cancelled.
        withContext(NonCancellable) {
            listOf(model.firstModel, model.secondModel, model.thirdModel, model.fourthModel, model.fifthModel).forEach { engine.loadModel(it) }
        }
    }
}

private fun reportProgress(onProgress: (Float) -> Unit, index: Int, windows: List<GameWindow>, value: Float) {
    // Maps the engine's fraction into this window's share of the total; for example, window index
    // 1 of 4 at 0.5 reports 0.375.
    onProgress((index + value.coerceIn(0f, 1f)) / windows.size)
}
