package com.taltevex.app.data

import com.taltevex.app.music.VocalRange
import kotlinx.serialization.Serializable

/** Serialized answer carrying an optional [VocalRange]. */
@Serializable internal class VocalRangeAnswer(val vocalRange: VocalRange? = null)
