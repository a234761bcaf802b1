package com.taltevex.app.ui

import com.taltevex.app.audio.AudioFormat
import com.taltevex.app.audio.AudioSource
import com.taltevex.app.ui.share.AudioPreviewPlayer

/** The download dialog's session ([SongSource2]) under the names the dialog and its preview use. */
typealias PlaybackSession = SongSource2

/** Looks up the audio of the chosen parts for the preview. */
typealias AudioPartResolver = SongSource2

/** The parts that can be downloaded, as (id, name). */
val SongSource2.entries: List<Pair<String, String>> get() = metadata

/** A line under the title, or null. */
val SongSource2.summary: String? get() = subtitle()

/** Whether the preview plays and the files are written: the Pro flag. */
fun SongSource2.isMix(): Boolean = isLoading

/** Writes [stems] each as its own file, or one mix of them when [mix] is set. */
fun SongSource2.runExport(stems: List<String>, mix: Boolean, format: AudioFormat) = importSongs(stems, mix, format)

fun SongSource2.resolve(names: List<String>): List<AudioSource> = loadSongs(names)

/** A preview player at [sampleRate]. */
fun SongSource2.createAudioExportPlayer(sampleRate: Int): AudioPreviewPlayer = getShareTarget(sampleRate)
