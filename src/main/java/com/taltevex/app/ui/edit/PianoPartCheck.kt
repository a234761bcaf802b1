/*
 * Invoking this never yields audio; it always throws IllegalStateException.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.PcmAudio

internal class PianoPartCheck : suspend () -> PcmAudio {
    override suspend operator fun invoke(): PcmAudio = error("The piano is made for the part")
}
