/*
 * Enumerates the two audio source choices, Audio and Microphone.
 */
package com.taltevex.app.ui

internal enum class AudioSource { Audio, Microphone }
