/*
 * Each call to enhance reads the current model choices, builds session options, opens an ONNX
 * session on the given model path and sends both channels to one of three separators. Each
 * separator works the same way. It walks the padded signal in overlapping pieces and checks for
 * cancellation and reports progress before each piece. It then runs the model and adds the output,
 * scaled by a fade curve, into full-length buffers while adding the same fade into a weight array.
 * At the end it divides by that weight, trims any padding and returns vocals then backing, two
 * channels each and as long as the input.
 */
package com.taltevex.app.audio

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import com.taltevex.app.data.ModelCatalog
import com.taltevex.app.data.ModelChoices
import java.nio.FloatBuffer
import kotlin.coroutines.coroutineContext
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okio.Path

// Splits a vocal stem out of a track with one of three ONNX splitters. HTDemucs works on the waveform
// in overlapping windows; MDX and MelRoformer go chunk by chunk through an STFT/iSTFT with overlap-add
// blending. The session options and the session are opened per call and closed afterwards.
class StemSplitter(
    private val config: RoformerTuning = RoformerTuning(),
    // Supplies the installed-model choices; read on each enhance call.
    private val choicesProvider: () -> ModelChoices? = { null },
) : VoiceEnhancer {
    // Fetched on first use; the ONNX Runtime environment is a process-wide singleton shared by
    // every session this class opens.
    private val env by lazy { OrtEnvironment.getEnvironment() }

    // MelRoformer gets the tuned thread count and a single inter-op thread; unless prepacking is wanted,
    // the CPU arena, memory pattern optimization and prepacking are turned off.
    // Gentle mode passes the intra-op thread count through CpuCores.limit.
    private fun sessionOptions(splitter: String, gentle: Boolean): OrtSession.SessionOptions =
        OrtSession.SessionOptions().apply {
            if (splitter == "melroformer") {
                if (!config.prepack) {
                    setCPUArenaAllocator(false)
                    setMemoryPatternOptimization(false)
                    addConfigEntry("session.disable_prepacking", "1")
                }
                // In gentle mode the tuned thread count is capped, while the other splitters cap
                // the core count instead.
                setIntraOpNumThreads(if (gentle) CpuCores.limit(config.threads) else config.threads)
                setInterOpNumThreads(1)
            } else {
                // Other splitters only change the thread count in gentle mode.
                if (gentle) setIntraOpNumThreads(CpuCores.limit(CpuCores.count()))
            }
        }

    // Runs on the Default dispatcher because all three separators are long CPU loops; cancelling
    // the caller reaches the per-chunk ensureActive checks.
    override suspend fun enhance(
        splitter: String,
        input: Path,
        left: FloatArray,
        right: FloatArray,
        quick: Boolean,
        onProgress: (Float) -> Unit,
    ): StemPair = withContext(Dispatchers.Default) {
        // A null result from the provider counts as neither quick nor gentle.
        val choices = choicesProvider()
        // Quick can come from the caller or from the saved choices, and only the MelRoformer path
        // uses it.
        val quickSplit = quick || (choices?.splitQuick == true)
        // The nested use blocks close the session before its options, also when a separator throws
        // or is cancelled.
        sessionOptions(splitter, gentle = choices?.splitGentle == true).use { options ->
            createSession(env, input.toString(), options).use { session ->
                when {
                    // HTDemucs and MDX match either a literal name or their catalog id, but
                    // MelRoformer matches only the literal name, which is also the only name
                    // sessionOptions tunes for.
                    splitter == "htdemucs" || splitter == ModelCatalog.htdemucs.id ->
                        separateChunked(session, left, right, onProgress)
                    splitter == "mdx" || splitter == ModelCatalog.mdxVocFt.id ->
                        separateSpectral(session, left, right, onProgress)
                    splitter == "melroformer" -> separateHybrid(session, left, right, quickSplit, onProgress)
                    else -> error("Unknown splitter $splitter")
                }
            }
        }
    }

    // HTDemucs: fixed 343,980-frame windows with triangular overlap-add, then keep vocals and build
    // backing from the other stems.
    private suspend fun separateChunked(
        session: OrtSession,
        left: FloatArray,
        right: FloatArray,
        onProgress: (Float) -> Unit,
    ): StemPair {
        val segment = 343_980
        val length = left.size
        // The stride is three quarters of the window, so neighbouring windows share 85,995 frames;
        // for 600,000 frames the stride is 257,985 and windows start at 0, 257,985 and 515,970.
        val stride = segment - segment / 4
        // Ceiling division with a floor of one window; the last start always stays below length,
        // so usable is positive for any non-empty input.
        val chunks = maxOf(1, (length + stride - 1) / stride)
        // The ramp runs from 0 to 1 over the first quarter and back down over the last, so sample
        // 0 of every window has weight 0.
        val window = FloatArray(segment) { i ->
            val fade = segment / 4
            when {
                i < fade -> i / (fade - 1f)
                i >= segment - fade -> (segment - 1 - i) / (fade - 1f)
                else -> 1f
            }
        }

        val vocals = Array(2) { FloatArray(length) }
        val backing = Array(2) { FloatArray(length) }
        val weight = FloatArray(length)
        // Planar stereo for shape [1, 2, segment]: left fills the first segment floats and right
        // fills the second.
        val inputBuffer = FloatArray(2 * segment)
        for (chunk in 0 until chunks) {
            coroutineContext.ensureActive()
            onProgress(chunk / chunks.toFloat())
            val start = chunk * stride
            val end = min(start + segment, length)
            val usable = end - start
            // Zeroing pads a short final window with silence instead of samples left over from the
            // previous window.
            inputBuffer.fill(0f)
            left.copyInto(inputBuffer, 0, start, end)
            right.copyInto(inputBuffer, segment, start, end)

            val inputTensor = OnnxTensor.createTensor(env, FloatBuffer.wrap(inputBuffer), longArrayOf(1, 2, segment.toLong()))
            inputTensor.use { tensor ->
                session.run(mapOf("mix" to tensor)).use { result ->
                    val outputTensor = result[0] as OnnxTensor
                    val output = outputTensor.floatBuffer
                    for (channel in 0..1) {
                        // The output holds four two-channel sources in planar order; the block at
                        // 6 * segment (source 3) is kept as vocals, and sources 0, 1 and 2 are
                        // summed into backing.
                        val vocalsOffset = 6 * segment + channel * segment
                        for (index in 0 until usable) {
                            val fade = window[index]
                            val target = start + index
                            vocals[channel][target] += output.get(vocalsOffset + index) * fade
                            backing[channel][target] += (
                                output.get(channel * segment + index) +
                                    output.get((2 + channel) * segment + index) +
                                    output.get((4 + channel) * segment + index)
                            ) * fade
                        }
                    }
                }
            }
            for (index in 0 until usable) {
                weight[start + index] += window[index]
            }
        }
        // Dividing by the summed fade undoes the overlap, and the 1e-8 floor keeps the division
        // defined where the weight is zero, as at frame 0.
        for (channel in 0..1) for (index in 0 until length) {
            val denom = max(weight[index], 1e-8f)
            vocals[channel][index] /= denom
            backing[channel][index] /= denom
        }
        onProgress(1f)
        return StemPair(vocals, backing)
    }

    // MDX-UVR: STFT -> model -> iSTFT, with overlap-add.
    private suspend fun separateSpectral(
        session: OrtSession,
        left: FloatArray,
        right: FloatArray,
        onProgress: (Float) -> Unit,
    ): StemPair {
        val n = 7_680
        val hop = 1_024
        val freqs = 3_072
        val frames = 256
        // segment = 1,024 * 255 = 261,120; edge is 3,840, and chunk = 261,120 - 7,680 = 253,440.
        val segment = hop * (frames - 1)
        val dim = segment
        val edge = n / 2
        val chunk = dim - 2 * edge
        val length = left.size
        // This gives (full chunks + 1) * chunk + 2 * edge. For 1,000,000 samples the remainder is
        // 239,680, so padded = 257,280 - 239,680 + 1,000,000 + 3,840 = 1,021,440.
        val padded = ((chunk + edge) - (length % chunk)) + length + edge
        val compensate = 1.021f
        val overlap = 0.75
        // step = 195,840, so consecutive segments share 65,280 samples.
        val step = (segment * overlap).toInt()

        val sources = arrayOf(left, right)
        // The track starts at edge, and the zeros before and after it come from the fresh array.
        val padL = FloatArray(padded).also { left.copyInto(it, edge) }
        val padR = FloatArray(padded).also { right.copyInto(it, edge) }
        val padList = arrayOf(padL, padR)

        val vocalsPadded = Array(2) { FloatArray(padded) }
        val weight = FloatArray(padded)
        val stfts = arrayOf(Stft(n, hop), Stft(n, hop))
        val magnitudeSpecs = Array(2) { Array(freqs) { FloatArray(frames) } }
        val phaseSpecs = Array(2) { Array(freqs) { FloatArray(frames) } }
        val outputSegments = Array(2) { FloatArray(segment) }
        val input = FloatArray(4 * freqs * frames)

        // For 1,021,440 padded samples this gives six offsets, the last at 979,200 with actual =
        // 42,240.
        val offsets = (0 until padded step step).toList()
        for ((index, position) in offsets.withIndex()) {
            coroutineContext.ensureActive()
            onProgress(index / offsets.size.toFloat())
            val end = min(position + segment, padded)
            val actual = end - position
            // Hann window for blending this segment.
            val fade = FloatArray(actual) { i -> if (actual == 1) 1f else (0.5 - 0.5 * cos(2 * PI * i / (actual - 1))).toFloat() }

            // coroutineScope suspends until the block and every coroutine it launches finish, so
            // input is complete before the model reads it.
            coroutineScope(
                FrameSynthesisCoroutine(outputSegments, magnitudeSpecs, phaseSpecs, padList, position, end, stfts, freqs, frames, input)
            )

            val inTensor = OnnxTensor.createTensor(env, FloatBuffer.wrap(input), longArrayOf(1, 4, freqs.toLong(), frames.toLong()))
            inTensor.use { tensor ->
                session.run(mapOf("input" to tensor)).use { result ->
                    val output = FloatArray(4 * freqs * frames)
                    val buffer = result[0] as OnnxTensor
                    // The output is copied into a local array before use closes the result.
                    buffer.floatBuffer.get(output)
                    coroutineScope(
                        FrameAnalysisCoroutine(magnitudeSpecs, phaseSpecs, freqs, frames, output, stfts, segment, actual, vocalsPadded, position, fade)
                    )
                }
            }
            for (index in 0 until actual) weight[position + index] += fade[index]
        }

        // Trim the padding and derive the backing by subtraction.
        val vocals = Array(2) { FloatArray(length) }
        val backing = Array(2) { FloatArray(length) }
        for (channel in 0..1) for (index in 0 until length) {
            // Reading at edge + index skips the leading zero pad.
            val value = vocalsPadded[channel][edge + index] / max(weight[edge + index], 1e-8f)
            vocals[channel][index] = value
            // Backing is the original sample minus the vocal scaled by 1.021.
            backing[channel][index] = sources[channel][index] - value * compensate
        }
        onProgress(1f)
        return StemPair(vocals, backing)
    }

    // MelRoformer: STFT, run the model per chunk, overlap-add the chunks, and iSTFT.
    private suspend fun separateHybrid(
        session: OrtSession,
        left: FloatArray,
        right: FloatArray,
        quick: Boolean,
        onProgress: (Float) -> Unit,
    ): StemPair {
        val chunkSize = 352_800
        val taper = chunkSize / 10
        // The step is 317,520 in quick mode, an overlap of one taper, and 176,400 otherwise, which
        // is half overlap; pad equals that overlap.
        val chunks = if (quick) chunkSize - taper else chunkSize / 2
        val pad = chunkSize - chunks
        val n = 2_048
        val hop = 441
        // This gives 1,025 bins and frames = 1 + 352,800 / 441 = 801.
        val freqs = n / 2 + 1
        val length = left.size
        // Requiring length > 2 * pad keeps padSignal's reads in range; shorter tracks run unpadded
        // and nothing is trimmed from them.
        val needsPad = length > 2 * pad

        val channels = arrayOf(
            padSignal(needsPad, length, pad, left),
            padSignal(needsPad, length, pad, right),
        )
        val sources = arrayOf(left, right)
        val frames = 1 + chunkSize / hop
        val padded = channels[0].size
        // A flat window with linear 35,280-sample tapers at each end.
        val window = FloatArray(chunkSize) { 1f }
        for (index in 0 until taper) {
            window[index] *= index / (taper - 1f)
            window[chunkSize - taper + index] *= 1f - index / (taper - 1f)
        }

        val output = Array(2) { FloatArray(padded) }
        val weight = FloatArray(padded)
        val stfts = arrayOf(Stft(n, hop), Stft(n, hop))
        val magnitudeSpecs = Array(2) { Array(freqs) { FloatArray(frames) } }
        val phaseSpecs = Array(2) { Array(freqs) { FloatArray(frames) } }
        val scratch = Array(2) { FloatArray(chunkSize) }
        val input = FloatArray(4 * freqs * frames)

        // For 1,000,000 samples, not quick: padded = 1,352,800, giving eight chunks, the last at
        // 1,234,800 with actual = 118,000.
        val offsets = (0 until padded step chunks).toList()
        for ((index, position) in offsets.withIndex()) {
            coroutineContext.ensureActive()
            onProgress(index / offsets.size.toFloat())
            val actual = min(chunkSize, padded - position)
            coroutineScope(
                FrameWindowCoroutine(scratch, magnitudeSpecs, phaseSpecs, channels, position, actual, chunkSize, stfts, freqs, frames, input)
            )
            // The first and last chunks keep full weight at the outer edge.
            val fade = window.copyOf()
            // Any chunk that reaches the padded end keeps its trailing edge flat. Because the
            // branches exclude each other, a single chunk that is both first and last only gets
            // its leading edge restored.
            if (position == 0) {
                for (index in 0 until taper) fade[index] = 1f
            } else if (position + chunkSize >= padded) {
                for (index in chunkSize - taper until chunkSize) fade[index] = 1f
            }

            val inTensor = OnnxTensor.createTensor(env, FloatBuffer.wrap(input), longArrayOf(1, 4, freqs.toLong(), frames.toLong()))
            inTensor.use { tensor ->
                session.run(mapOf("spec" to tensor)).use { result ->
                    val buffer = result[0] as OnnxTensor
                    val specBuffer = buffer.floatBuffer
                    coroutineScope(
                        ChannelAwaitJob(magnitudeSpecs, phaseSpecs, freqs, frames, specBuffer, stfts, chunkSize, actual, output, position, fade)
                    )
                }
            }
            for (index in 0 until actual) weight[position + index] += fade[index]
        }

        // Trim the padding and derive the backing by subtraction.
        val trim = if (needsPad) pad else 0
        val vocals = Array(2) { FloatArray(length) }
        val backing = Array(2) { FloatArray(length) }
        for (channel in 0..1) for (index in 0 until length) {
            val denom = weight[trim + index]
            // A zero weight gives silence instead of NaN.
            val value = if (denom == 0f) 0f else output[channel][trim + index] / denom
            vocals[channel][index] = value
            // Backing here is plain subtraction, without the MDX scale factor.
            backing[channel][index] = sources[channel][index] - value
        }
        onProgress(1f)
        return StemPair(vocals, backing)
    }

    // Reflect-pads the signal by `pad` samples on each side.
    private fun padSignal(needsPad: Boolean, length: Int, pad: Int, signal: FloatArray): FloatArray {
        // Returns the same array, not a copy.
        if (!needsPad) return signal
        val output = FloatArray(length + 2 * pad)
        signal.copyInto(output, pad)
        for (index in 0 until pad) {
            // Mirrors around the edge sample without repeating it: with pad 3 and a signal
            // starting a, b, c, d, the front becomes d, c, b, a, b, c, d.
            output[pad - 1 - index] = signal[index + 1]
            output[pad + length + index] = signal[length - 2 - index]
        }
        return output
    }
}
