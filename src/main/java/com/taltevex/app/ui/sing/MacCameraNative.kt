/*
 * Declares external functions whose bodies come from a native library through JNI. open returns a
 * Long handle, and the other per-camera calls take that handle as their first argument.
 */
package com.taltevex.app.ui.sing

// JNI bridge to the native Mac camera library.
object MacCameraNative {
    external fun running(handle: Long): Boolean

    external fun present(): Boolean

    external fun access(): Int

    external fun request(): Boolean

    external fun open(): Long

    external fun frame(handle: Long, bgra: ByteArray, seen: Long): Long

    external fun latest(handle: Long, time: DoubleArray, nanos: LongArray): Boolean

    external fun hold(handle: Long, held: Boolean)

    external fun start(handle: Long, path: String): Boolean

    external fun stop(handle: Long): Boolean

    external fun close(handle: Long)
}
