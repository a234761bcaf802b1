package com.taltevex.app.data

import kotlinx.serialization.Serializable

/** Music visualisation style. */
@Serializable
enum class MusicVisual { Waves, Equalizer }
