/*
 * Holds a track's name, path, samples, channel, enabled flag and source; the other fields default
 * to false, null or empty.
 */
package com.taltevex.app.ui.sing

class SingConfig(
    val trackName: String,
    val trackPath: String,
    val samples: FloatArray,
    val channel: Int,
    val enabled: Boolean,
    val source: MixChannel,
    val muted: Boolean = false,
    val label: String? = null,
    val offsetMs: Int? = null,
    val looping: Boolean = false,
    val ratios: DoubleArray = DoubleArray(0),
)
