/*
 * Data class holding a time and a nanosecond timestamp, compared by value.
 */
package com.taltevex.app.ui.sing

data class FilmFrame(val time: Double, val takenNanos: Long)
