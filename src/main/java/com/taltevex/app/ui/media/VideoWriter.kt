/*
 * Native video encoder bindings, plus a session that exposes them through the Checker interface.
 * openSession opens a handle, retrying with software encoding if needed, and wraps it in a
 * Session. The session then accepts frames as int arrays, audio as float arrays, and one closing
 * call saying whether to keep the output.
 */
package com.taltevex.app.ui.media

import com.taltevex.app.ui.share.Checker
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import okio.Path

object VideoWriter {
    external fun open(path: String, width: Int, height: Int, fps: Int, rate: Int, hardware: Boolean): Long
    external fun frame(handle: Long, bgra: ByteArray, index: Int): Boolean
    external fun audio(handle: Long, stereo: FloatArray): Boolean
    external fun close(handle: Long, keep: Boolean): Boolean
    external fun describe(handle: Long): String

    fun openSession(path: Path, width: Int, height: Int, fps: Int, rate: Int, hardware: Boolean): Checker? {
        var handle = open(path.toString(), width, height, fps, rate, hardware)
        // Retry with the software encoder when the hardware one could not be opened
        if (handle == 0L && hardware) handle = open(path.toString(), width, height, fps, rate, false)
        if (handle == 0L) return null
        // If describe fails, the label is empty and the session is reported as not hardware.
        val description = runCatching { describe(handle) }.getOrDefault("")
        return Session(description, width, height, handle)
    }

    class Session(description: String, private val width: Int, private val height: Int, private val handle: Long) : Checker {
        private var open = true
        private val buffer = ByteArray(width * height * 4)
        /**
         * Ints are stored little-endian, so an ARGB value such as 0xFF102030 becomes the bytes 30
         * 20 10 FF in the buffer passed to frame.
         */
        private val pixelBuffer: IntBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
        private val hardware = description.startsWith("hardware: ")
        override val label = description.removePrefix("hardware: ").removePrefix("software: ")
        /**
         * True only when the native description starts with the "hardware: " prefix.
         */
        override val isEnabled = hardware
        override fun acceptsInts(ints: IntArray, index: Int): Boolean {
            pixelBuffer.clear()
            // Copies exactly width × height ints; an array shorter than that makes put throw.
            pixelBuffer.put(ints, 0, width * height)
            return frame(handle, buffer, index)
        }

        override fun acceptsFloats(floats: FloatArray) = audio(handle, floats)
        override fun acceptsFlag(keep: Boolean): Boolean {
            // Only the first call closes the native handle; later calls return false and do not
            // touch it.
            if (!open) return false
            open = false
            return close(handle, keep)
        }
    }
}
