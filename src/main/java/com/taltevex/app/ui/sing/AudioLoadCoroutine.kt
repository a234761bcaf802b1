/*
 * Loads PCM audio from a mixer built with these flags; a null mixer throws.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.PcmAudio

private suspend fun SingViewModel.audioLoadCoroutine(eqOn: Boolean, toneOn: Boolean): PcmAudio =
    checkNotNull(createMixer(eqOn = eqOn, toneOn = toneOn)).load()
