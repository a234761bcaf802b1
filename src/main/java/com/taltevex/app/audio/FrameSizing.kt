package com.taltevex.app.audio

/** FFT frame size for a sample rate: 4096 samples at 32 kHz and above, 2048 below. */
internal fun frameSizeFor(sampleRate: Int): Int =
    if (sampleRate >= 32_000) 4096 else 2048
