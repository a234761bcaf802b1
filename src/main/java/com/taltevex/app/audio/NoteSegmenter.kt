/*
 * Turns a sample array into a list of Note values by chaining five ONNX sessions on the Default
 * dispatcher. The boundary model yields feature tensors and a frame mask. The mask model's
 * boundary guesses, ANDed with that mask, become fixed known boundaries and also the start of
 * eight denoise passes, each fed the previous pass's output. The final boundaries drive the
 * duration model, whose note mask joins the estimator run, and every output then goes to
 * transcribeNotes. Nested use blocks and a try/finally keep each tensor and result open while a
 * later run still reads it.
 */
package com.taltevex.app.audio

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OnnxValue
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import com.taltevex.app.model.Note
import com.taltevex.app.music.AudioInput
import com.taltevex.app.music.transcribeNotes
import java.nio.FloatBuffer
import java.nio.LongBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * 转写链路：
 * 1) 生成初始分段边界；
 * 2) 迭代 8 次去噪；
 * 3) 由最终边界取音符时值；
 * 4) 由音符体估计 presence 与 scores。
 *
 * 所有张量和结果都在这里及时关闭。
 */
internal suspend fun segment(
    env: OrtEnvironment,
    input: AudioInput,
    samples: FloatArray,
    languageId: Long,
    onProgress: (Float) -> Unit,
    loadSession: suspend (String) -> OrtSession
): List<Note> = withContext(Dispatchers.Default) {
    // Throws IllegalArgumentException on empty or overlong input; since NaN compares false and
    // infinity exceeds Float.MAX_VALUE, only finite samples pass. The 1058400 cap becomes 24.0
    // seconds through the division below.
    require(
        samples.isNotEmpty() && samples.size <= 1058400 &&
            samples.all { kotlin.math.abs(it) <= Float.MAX_VALUE }
    )

    val boundarySession = loadSession(input.boundaryModel())
    val denoiseSession = loadSession(input.denoiseModel())
    val estimatorSession = loadSession(input.estimatorModel())
    val durationSession = loadSession(input.durationModel())
    val maskSession = loadSession(input.maskModel())
    // For example, 88200 samples give 2.0 seconds; this value feeds both duration inputs and
    // transcribeNotes.
    val audioSeconds = samples.size.toDouble() / 44100

    OnnxTensor.createTensor(env, FloatBuffer.wrap(samples), longArrayOf(1L, samples.size.toLong())).use { waveform ->
        OnnxTensor.createTensor(env, floatArrayOf(audioSeconds.toFloat())).use { duration ->
            boundarySession.run(mapOf("waveform" to waveform, "duration" to duration)).use { stage1 ->
                val xSeg = stage1.get("x_seg").get() as OnnxTensor
                val xEst = stage1.get("x_est").get() as OnnxTensor
                val maskT = stage1.get("maskT").get() as OnnxTensor
                // Row 0 of the mask, since every tensor here carries a batch of one.
                val maskRow = (maskT.value as Array<BooleanArray>)[0]

                val durationInput = arrayOf(floatArrayOf(audioSeconds.toFloat()))
                // The boundary pass takes the length as a 1-D tensor, but the mask model takes it
                // shaped [1][1].
                val knownBoundaries = OnnxTensor.createTensor(env, durationInput).use { initialDurations ->
                    maskSession.run(mapOf("durations" to initialDurations, "maskT" to maskT)).use { stage2 ->
                        val predicted = (stage2.get("boundaries").get() as OnnxValue).value as Array<BooleanArray>
                        // Element-wise AND over maskRow's length: predicted [true,true,false] with
                        // mask [true,false,true] gives [true,false,false].
                        arrayOf(BooleanArray(maskRow.size) { predicted[0][it] && maskRow[it] })
                    }
                }

                OnnxTensor.createTensor(env, knownBoundaries).use { knownTensor ->
                    OnnxTensor.createTensor(env, LongBuffer.wrap(longArrayOf(languageId)), longArrayOf(1L)).use { language ->
                        OnnxTensor.createTensor(env, 0.2f).use { threshold ->
                            OnnxTensor.createTensor(env, 2L).use { radius ->
                                var prevTensor: OnnxTensor = knownTensor
                                // Holds the result that owns prevTensor, so it cannot be closed
                                // until the next pass has consumed that tensor.
                                var lastResult: OrtSession.Result? = null
                                try {
                                    // The t input runs 0, 0.125, and so on up to 0.875, and never
                                    // reaches 1.
                                    for (step in 0 until 8) {
                                        // On cancellation this throws before the next run, and the
                                        // finally block still closes the latest result.
                                        currentCoroutineContext().ensureActive()
                                        val time = step / 8.0f
                                        val next = OnnxTensor.createTensor(env, floatArrayOf(time)).use { timeTensor ->
                                            denoiseSession.run(
                                                mapOf(
                                                    "x_seg" to xSeg,
                                                    "language" to language,
                                                    "known_boundaries" to knownTensor,
                                                    "prev_boundaries" to prevTensor,
                                                    "t" to timeTensor,
                                                    "maskT" to maskT,
                                                    "threshold" to threshold,
                                                    "radius" to radius
                                                )
                                            )
                                        }
                                        // Closed only after the new run returns, because
                                        // prevTensor, an input to that run, lives inside the old
                                        // result.
                                        lastResult?.close()
                                        lastResult = next
                                        // Each pass reads the previous pass's boundaries, while
                                        // known_boundaries stays the masked first guess.
                                        prevTensor = next.get("boundaries").get() as OnnxTensor
                                        // Reports 0.1 through 0.8 across the eight passes; the
                                        // rest arrives in one jump at the end.
                                        onProgress((step + 1) / 10f)
                                    }

                                    currentCoroutineContext().ensureActive()
                                    // prevTensor still belongs to lastResult here, so both later
                                    // runs rely on the finally block not having run yet.
                                    val durationResult = durationSession.run(mapOf("boundaries" to prevTensor, "maskT" to maskT))
                                    durationResult.use { stage3 ->
                                        val maskN = stage3.get("maskN").get() as OnnxTensor
                                        estimatorSession.run(
                                            mapOf(
                                                "x_est" to xEst,
                                                "boundaries" to prevTensor,
                                                "maskT" to maskT,
                                                "maskN" to maskN,
                                                "threshold" to threshold
                                            )
                                        ).use { scoreResult ->
                                            val durations = ((stage3.get("durations").get() as OnnxValue).value as Array<FloatArray>)[0]
                                            // The note mask, prediction flags and scores are all
                                            // read from row 0 of their outputs.
                                            val maskNotes = (maskN.value as Array<BooleanArray>)[0]
                                            val presence = ((scoreResult.get("presence").get() as OnnxValue).value as Array<BooleanArray>)[0]
                                            val scores = ((scoreResult.get("scores").get() as OnnxValue).value as Array<FloatArray>)[0]
                                            // Arrays are passed by the parameter names shown, and
                                            // the total length comes from the sample count, not
                                            // from any model output.
                                            val notes = transcribeNotes(
                                                segmentSeconds = durations,
                                                segmentBoundaries = presence,
                                                midi = scores,
                                                voicedFrames = maskNotes,
                                                totalSeconds = audioSeconds
                                            )
                                            // Called only after notes are built, so a failure in
                                            // transcribeNotes leaves progress at 0.8.
                                            onProgress(1f)
                                            notes
                                        }
                                    }
                                } finally {
                                    // Runs on success, error or cancellation; it is null only if
                                    // the first denoise run never returned.
                                    lastResult?.close()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
