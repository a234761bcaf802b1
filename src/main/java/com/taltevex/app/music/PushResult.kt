/*
 * A plain value bundling an index, optional cents, a hit flag and a reading.
 */
package com.taltevex.app.music

data class PushResult(
    val idx: Int,
    val cents: Double?,
    val hit: Boolean,
    val reading: VoiceReading? = null,
)
