/*
 * Lists the export formats, each with an extension and label.
 */
package com.taltevex.app.audio

enum class AudioFormat(val extension: String, val label: String) {
    Wav(".wav", "WAV (lossless)"),
    Mp3(".mp3", "MP3 (320 kbps)")
}
