package com.taltevex.app.ui.media

/**
 * Native frame reader; open gives a handle that must be closed.
 */
object VideoFrames {
    external fun open(path: String): Long
    external fun read(handle: Long, time: Double, bgra: ByteArray): Boolean
    external fun close(handle: Long)

}
