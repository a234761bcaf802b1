package com.taltevex.app.ui

/**
 * Audio and Microphone are the two sources.
 */
private enum class AudioSource { Audio, Microphone }
