/*
 * Opens a temporary media source and a frame reader over it into caller-held references. It closes
 * them in reverse order and reads single frames by time.
 */
package com.taltevex.app.ui.media

import kotlin.jvm.internal.Ref
import okio.Path

internal suspend fun openSources(
    path: Path, sourceRef: Ref.ObjectRef<TempMediaSource?>, frameRef: Ref.ObjectRef<VideoFrameSource?>
) {
    val source = TempMediaSource.open(path)
    // The source is stored before the frame reader opens, so closeSources can still close it if
    // VideoFrameSource.open throws.
    sourceRef.element = source
    frameRef.element = VideoFrameSource.open(source.source)
}

internal suspend fun closeSources(frameRef: Ref.ObjectRef<VideoFrameSource?>, sourceRef: Ref.ObjectRef<TempMediaSource?>) = try { frameRef.element?.close() } finally { sourceRef.element?.close() }

/**
 * Returns a fresh 640×360, four-byte-per-pixel buffer, or null when the read fails.
 */
internal suspend fun readFrameBytes(source: VideoFrameSource, time: Double) = ByteArray(640 * 360 * 4).takeIf { source.readFrame(time, it) }
