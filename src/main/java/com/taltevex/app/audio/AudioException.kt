package com.taltevex.app.audio

/** Error raised by the audio pipeline. */
class AudioException(message: String) : Exception(message)
