/*
 * Holds one MIDI note event at a single time, with no offset.
 */
package com.taltevex.app.music

class RawNote(
    val isDrum: Boolean,
    val program: Int,
    val time: Double,
    val velocity: Int,
    val pitch: Int
)
