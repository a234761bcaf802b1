package com.taltevex.app.ui.sing

import kotlinx.serialization.Serializable

/**
 * One piece of a [FilmClock]: from film-time [v0] (song-time [s0]) to
 * film-time [v1] (song-time [s1]).
 */
@Serializable
data class FilmStretch(val v0: Double, val s0: Double, var v1: Double, var s1: Double)
