package com.taltevex.app.ui.media

import okio.Path

/**
 * A video file opened through the native frame reader ([VideoFrames]); frames come as 640x360 BGRA.
 * [open] gives null when the file can't be read.
 */
class VideoFrameSource private constructor(private val handle: Long) : AutoCloseable {
    fun readFrame(time: Double, bgra: ByteArray): Boolean = VideoFrames.read(handle, time, bgra)

    override fun close() = VideoFrames.close(handle)

    companion object {
        fun open(path: Path): VideoFrameSource? =
            VideoFrames.open(path.toString()).takeIf { it != 0L }?.let(::VideoFrameSource)
    }
}
