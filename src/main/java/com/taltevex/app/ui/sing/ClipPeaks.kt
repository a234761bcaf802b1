package com.taltevex.app.ui.sing

import com.taltevex.app.audio.Clip

/** [WaveformUtils.buildPeaks] of a clip that may be missing: no clip, no peaks. */
fun WaveformUtils.buildPeaks(clip: Clip?, durationSec: Double): FloatArray? = clip?.let { buildPeaks(it, durationSec) }
