package com.taltevex.app.audio

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import java.nio.FloatBuffer
import java.util.concurrent.CancellationException

/** Samples per model frame. */
private const val FRAME = 480

/** Length of the model's recurrent state. */
private const val STATE_SIZE = 45304

/** The model's output delay, in samples at 48kHz. */
private const val DELAY = 1440

/**
 * Denoise [audio] with a streaming speech-enhancement model, one frame at a
 * time, the model's state carried frame to frame. Returned at the length it
 * arrived in. Throws [CancellationException] once [isCancelled] says so.
 */
fun denoise(
    environment: OrtEnvironment,
    session: OrtSession,
    audio: FloatArray,
    sampleRate: Int,
    onProgress: (Float) -> Unit,
    isCancelled: () -> Boolean,
): FloatArray {
    // Empty input comes back as the same array, untouched.
    if (audio.isEmpty()) return audio

    // The model runs at a fixed 48kHz; bring the voice up, bring it back.
    val signal = audio.resample(sampleRate, 48000)

    // A stream that ends mid-frame would leave the last of the voice behind;
    // pad it out, far enough to cover the model's delay as well.
    // With 1000 samples, (1000 + 1440 + 479) / 480 gives 6 frames, 2880 samples, enough to read
    // 1000 samples starting 1440 in.
    val frames = (signal.size + DELAY + FRAME - 1) / FRAME
    val output = FloatArray(frames * FRAME)
    var state = FloatArray(STATE_SIZE)
    val input = FloatArray(FRAME)

    // The atten_lim_db input, 0, sent with every frame.
    OnnxTensor.createTensor(environment, 0f).use { attenLimit ->
        for (frame in 0 until frames) {
            // Checked once per frame, so cancelling waits for at most one model run.
            if (isCancelled()) {
                throw CancellationException("The voice is no longer being cleaned")
            }
            for (i in 0 until FRAME) {
                val j = frame * FRAME + i
                // Past the end of the voice the model is fed silence, which flushes out the
                // delayed tail.
                input[i] = if (j < signal.size) signal[j] else 0f
            }

            OnnxTensor.createTensor(environment, FloatBuffer.wrap(input), longArrayOf(FRAME.toLong())).use { frameTensor ->
                OnnxTensor.createTensor(environment, FloatBuffer.wrap(state), longArrayOf(STATE_SIZE.toLong())).use { stateTensor ->
                    val inputs = mapOf(
                        "input_frame" to frameTensor,
                        "states" to stateTensor,
                        "atten_lim_db" to attenLimit,
                    )
                    // A session that throws mid-run must not leave the result
                    // tensors open.
                    session.run(inputs).use { result ->
                        val enhanced = result["enhanced_audio_frame"].get()!! as OnnxTensor
                        val enhancedBuffer = enhanced.floatBuffer
                        // A short model frame leaves the rest of this slot at zero rather than
                        // shifting later frames.
                        enhancedBuffer.get(output, frame * FRAME, minOf(FRAME, enhancedBuffer.remaining()))

                        val newState = FloatArray(STATE_SIZE)
                        (result["new_states"].get()!! as OnnxTensor).floatBuffer.get(newState)
                        // A fresh array every frame, so the state read into the next frame's
                        // tensor is never the buffer still being filled.
                        state = newState
                    }
                }
            }

            // Reported every 50 frames, half a second at 48kHz, and never reaches 1 inside the
            // loop.
            if (frame % 50 == 0) {
                onProgress(frame.toFloat() / frames)
            }
        }
    }

    // The voice comes out late by the model's delay; put it back on time.
    val centred = FloatArray(signal.size) { output[it + DELAY] }
    onProgress(1f)

    return centred.resample(48000, sampleRate).let {
        // Resampling there and back can be off by a sample; trimming or zero-padding keeps the
        // caller's length.
        if (it.size == audio.size) it else it.copyOf(audio.size)
    }
}
