@file:JvmName("AudioDecoder")

package com.taltevex.app.audio

import com.taltevex.app.data.AppException
import okio.FileSystem
import okio.Path

/** Decodes an audio file through the native engine into left and right float channels at 44.1 kHz. */
fun decode(source: Path, temp: Path): Pair<FloatArray, FloatArray> {
    FileSystem.SYSTEM.createDirectories(temp)
    val pcm = temp / "mix.pcm"
    // A nonzero result from the native engine means decoding failed, so no PCM is read.
    if (NativeEngine.decode(source, pcm, 44100) != 0) {
        throw AppException("Taltevex cannot read ${source.name}")
    }
    try {
        return AudioClip(pcm).readStereo()
    } finally {
        FileSystem.SYSTEM.delete(pcm)
    }
}
