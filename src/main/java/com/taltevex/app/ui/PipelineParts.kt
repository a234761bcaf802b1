package com.taltevex.app.ui

import com.taltevex.app.audio.Tuning
import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.correctPitch
import com.taltevex.app.model.Note
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.coroutineScope

/** A whole-voice transform (the clean-up) as PipelineWorker runs it: samples, sample rate, progress. */
typealias SourceProcessor = suspend (FloatArray, Int, (Float) -> Unit) -> FloatArray

/** PipelineWorker's pitch and timing step. */
object Tuner {
    suspend fun apply(clip: VoiceClip, notes: List<Note>, tuning: Tuning): VoiceClip =
        coroutineScope { RenderLambda(AtomicReference(clip), notes, tuning)(this) }
}

/** Pitch correction where the tuning may be absent: without one the clip stays as it is. */
@JvmName("correctPitchIfTuned")
internal fun correctPitch(clip: VoiceClip, notes: List<Note>, tuning: Tuning?): VoiceClip =
    if (tuning == null) clip else correctPitch(clip, notes, tuning)
