package com.taltevex.app.audio

/** A voice clip together with the take it was cut from. */
data class SourcedClip(val clip: VoiceClip, val take: VoiceTake)
