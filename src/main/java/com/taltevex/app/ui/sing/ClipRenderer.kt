package com.taltevex.app.ui.sing

import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.ui.share.ShareItem
import com.taltevex.app.ui.share.VideoExporter

/** Renders the share item between start and end into PCM audio. */
internal class ClipRenderer(private val item: ShareItem, private val start: Double, private val end: Double) : suspend () -> PcmAudio {
    override suspend fun invoke(): PcmAudio {
        // Duration is end minus start, for example 12.5 to 20.0 gives 7.5 seconds.
        val dur = end - start
        val ship = VideoExporter.render(item, start, dur, 0.3)
        // The rendered pair is taken as data then channel count, fixed at 44100 Hz.
        return PcmAudio(ship.first, ship.second, 44100)
    }
}
