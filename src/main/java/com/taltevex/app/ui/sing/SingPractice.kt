package com.taltevex.app.ui.sing

import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.data.PracticeStore
import com.taltevex.app.data.PracticeTake
import com.taltevex.app.data.RangeMark
import com.taltevex.app.data.fromKey
import com.taltevex.app.music.VocalRange
import com.taltevex.app.today
import org.koin.core.context.GlobalContext

// The practice record of sing mode: each finished take and range test goes into the PracticeStore
// (the Koin single the practice cards read).

private val practiceStore: PracticeStore get() = GlobalContext.get().get()

/** Counts a finished take of [clip]'s length, with the score it was sung to, for today's practice. */
internal fun SingViewModel.addPracticeTake(clip: VoiceClip) {
    val song = currentSong ?: return
    // A built-in warm-up is a local project made from the warm-up catalogue.
    val warmUp = LocalProjects.isLocal(songKey) && fromKey(profileStore.localProjects.projectById(songKey)?.builtIn) != null
    practiceStore.addTake(
        PracticeTake(today(), System.currentTimeMillis(), songKey, song.title,
            clip.samples.size / clip.sampleRate.toDouble(), score, accuracy, warmUp),
    )
}

/** Keeps the range a finished range test measured. */
internal fun addPracticeRange(range: VocalRange) {
    practiceStore.addRange(RangeMark(today(), range.lowest, range.highest))
}
