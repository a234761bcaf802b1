package com.taltevex.app.ui.edit

/** A waveform layer: its key, label, peaks and display flags. */
internal class Waveform(
    val key: String,
    val label: String,
    val peaks: FloatArray,
    val on: Boolean,
    val recording: Boolean = false,
)
