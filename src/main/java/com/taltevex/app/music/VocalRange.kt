package com.taltevex.app.music

import kotlinx.serialization.Serializable

/** A MIDI note range, lowest to highest. */
@Serializable
data class VocalRange(val lowest: Int, val highest: Int)
