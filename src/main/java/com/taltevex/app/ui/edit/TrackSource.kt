package com.taltevex.app.ui.edit

// Which audio of a track to use: the original, the voice, or the music.
enum class TrackSource(val label: String, val trackKind: String) {
    /**
     * label is shown to users; trackKind is the separate machine name of that audio.
     */
    Original("As it is", "original"),
    Voice("Voice", "vocals"),
    Music("Music", "instrument"),
}
