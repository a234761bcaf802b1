package com.taltevex.app.ui.sing

/**
 * A time paired with a MIDI value, which may be null.
 */
internal class MidiSample(val time: Double, val midi: Double?)
