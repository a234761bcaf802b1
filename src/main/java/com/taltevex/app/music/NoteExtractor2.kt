package com.taltevex.app.music

import com.taltevex.app.model.Note

private const val FRAMES_PER_SECOND = 100  // time in centiseconds

/**
 * Splits [samples] into chunks of 32767 samples (the last one zero-padded), decodes each chunk
 * to tokens with [engine], reports progress after every chunk and turns all tokens into notes.
 */
suspend fun transcribeChunks(
    engine: TranscriptionEngine,
    codec: CodecPair,
    samples: FloatArray,
    onProgress: (fraction: Float) -> Unit,
): List<Note> {
    val chunk = 32767
    // Empty input still yields one all-padding chunk; e.g. 70000 samples give (70000 + 32766) /
    // 32767 = 3 chunks.
    val chunkCount = maxOf(1, (samples.size + chunk - 1) / chunk)
    val chunkTokens = buildList {
        for (chunkIndex in 0 until chunkCount) {
            val start = chunkIndex * chunk
            // A fresh zeroed array per chunk, so the tail of the last chunk is silence rather than
            // samples from the previous chunk.
            val padded = FloatArray(chunk).also { out ->
                samples.copyInto(
                    destination = out,
                    destinationOffset = 0,
                    startIndex = start,
                    endIndex = minOf(samples.size, start + chunk),
                )
            }
            add(engine.decodeTokens(codec.encoder, codec.decoder, padded))
            // Fraction reaches exactly 1.0 after the last chunk; with 3 chunks it reports 0.333,
            // 0.667, 1.0.
            onProgress((chunkIndex + 1f) / chunkCount)
        }
    }
    return extractNotes(chunkTokens).map {
        Note(
            start = it.onset,
            duration = it.offset - it.onset,
            midi = it.pitch,
        )
    }
}

/**
 * Parses the tokens of one chunk starting at [secs] seconds. Tokens before the first 339 list the
 * notes still held from the previous chunk; the tokens after it are the chunk's timed events.
 * Returns the sorted events, the sorted held notes and the (program, pitch) pairs open at the end.
 */
fun parseEvents(events: IntArray, secs: Double): Triple<List<RawNote>, List<RawNote>, List<Pair<Int, Int>>> {
    var currentProgram: Int? = null
    val held = ArrayList<RawNote>()
    val open = ArrayList<Pair<Int, Int>>()
    var startIndex = -1
    for (i in events.indices) {
        val id = events[i]
        // Without a 339 the chunk yields nothing at all, not even held notes.
        if (id == 339) { startIndex = i; break }
        // A time token before 339 ends the held-note prefix early, so the chunk is then treated as
        // having no 339.
        if (id in 3 until 209) break
        if (id in 340 until 468) {
            currentProgram = id - 340
        } else if (id in 209 until 337 && currentProgram != null) {
            held.add(RawNote(false, currentProgram, Double.NaN, 1, id - 209))
            open.add(currentProgram to id - 209)
        }
    }
    if (startIndex < 0) return Triple(emptyList(), emptyList(), emptyList())

    val midi = ArrayList<RawNote>()
    var currentVelocity: Int? = null
    // Chunk start in centiseconds; chunk 1 starts at 2.0479375 s, giving tick 205.
    val startTick = roundHalfEven(secs * FRAMES_PER_SECOND)
    var currentTick = startTick
    for (id in events.drop(startIndex + 1)) {
        if (id == 1) break
        if (id == 0 || id == 2 || id == 339) continue
        if (id < 209) {
            // time tokens are measured from the chunk start, not added up
            val shift = id - 3
            // Shifts of 0 or above 1000 leave the tick unchanged.
            if (shift in 1..1000) currentTick = startTick + shift
            continue
        }
        if (id < 337) {
            val pitch = id - 209
            // Note tokens seen before any program or velocity token are dropped.
            val program = currentProgram ?: continue
            val velocity = currentVelocity ?: continue
            if (velocity > 0) {
                open.add(program to pitch)
            } else if (!open.remove(program to pitch)) {
                continue
            }
            midi.add(RawNote(false, program, currentTick.toDouble() / FRAMES_PER_SECOND, velocity, pitch))
            continue
        }
        if (id < 339) { currentVelocity = id - 337; continue }
        if (id < 468) { currentProgram = id - 340; continue }
        if (id < 596) {
            // Drum hits are recorded under program 128 with velocity 1, whatever velocity token
            // preceded them.
            midi.add(RawNote(true, 128, currentTick.toDouble() / FRAMES_PER_SECOND, 1, id - 468))
        }
    }
    return Triple(
        midi.sortedWith(dComparator),
        held.sortedWith(compareBy(RawNote::isDrum, RawNote::program, RawNote::pitch)),
        open,
    )
}

// --- merging and minimum duration ------------------------------------------

/** Within each (pitch, program, drum) group, cuts a note off where the next one starts and drops empty notes. */
private fun mergeSegments(list: List<TimedNote>): List<TimedNote> {
    val out = ArrayList<TimedNote>()
    val groups = LinkedHashMap<Triple<Int, Int, Boolean>, MutableList<TimedNote>>()
    for (e in list) {
        groups.getOrPut(Triple(e.pitch, e.program, e.isDrum)) { ArrayList() }.add(e)
    }
    for (g in groups.values) {
        // Sorting is stable, so notes with equal onsets keep their input order.
        val sorted = g.sortedWith(Comparator { a, b -> compareValues(a.onset, b.onset) })
        for (i in 1 until sorted.size) {
            // Overlap is cut so the earlier note ends where the later one starts; a note whose cut
            // leaves zero length is removed next.
            if (sorted[i - 1].offset > sorted[i].onset) sorted[i - 1].offset = sorted[i].onset
        }
        out.addAll(sorted.filter { it.onset < it.offset })
    }
    return out.sortedWith(eComparator)
}

/** Gives reversed notes, and non-drum notes shorter than 10 ms, a length of 10 ms. */
private fun enforceMinDuration(list: List<TimedNote>): List<TimedNote> {
    for (e in list) {
        // Drum notes keep their length even when under 10 ms.
        if (e.onset > e.offset || (e.isDrum.not() && e.offset - e.onset < 0.01)) e.offset = e.onset + 0.01
    }
    return list
}

/** Turns the token chunks into finished non-drum notes of the programs in [supportedLoopbackChannels]. */
fun extractNotes(chunks: List<IntArray>, supportedLoopbackChannels: Set<Int> = setOf(100)): List<TimedNote> {
    val midi = ArrayList<RawNote>()
    var previousEnded: List<Pair<Int, Int>>? = null
    for ((chunkIndex, tokens) in chunks.withIndex()) {
        // Must match the 32767-sample chunk size at 16000 samples per second used in
        // transcribeChunks.
        val secondsOffset = chunkIndex * 32767.0 / 16000.0
        val (chunkMidi, heldNotes, segs) = parseEvents(tokens, secondsOffset)
        // notes open at the end of the previous chunk but not held into this one end at its start
        previousEnded?.also { prev ->
            val segSet = heldNotes.map { it.program to it.pitch }.toSet()
            // Velocity 0 closes the note at the chunk boundary.
            for (p in prev) if ((p.first to p.second) !in segSet) midi.add(RawNote(false, p.first, secondsOffset, 0, p.second))
        }
        midi.addAll(chunkMidi)
        previousEnded = segs
    }
    // At equal times velocity 0 sorts before 1, so a release is processed before a new onset of
    // the same pitch.
    midi.sortWith(compareBy({ it.time }, { it.isDrum }, { it.pitch }, { it.velocity }, { it.program }))

    val timed = ArrayList<TimedNote>()
    val openByTrack = LinkedHashMap<Pair<Int, Int>, RawNote>()
    for (note in midi) {
        if (note.isDrum) {
            timed.add(TimedNote(true, 128, note.time, note.time + 0.01, note.pitch, 1))
            continue
        }
        val key = note.pitch to note.program
        // Any later event for the same pitch and program ends the open note, whether it is a
        // release or a new onset.
        openByTrack.remove(key)?.let { start ->
            timed.add(TimedNote(false, start.program, start.time, note.time, start.pitch, start.velocity))
        }
        if (note.velocity == 1) openByTrack[key] = note
    }
    // Notes never released get a 10 ms length and velocity 1.
    for (start in openByTrack.values) timed.add(TimedNote(false, start.program, start.time, start.time + 0.01, start.pitch, 1))
    // Notes longer than 10 s are cut to 10 ms.
    for (n in timed) if (n.offset - n.onset > 10) n.offset = n.onset + 0.01
    val finalized = mergeSegments(enforceMinDuration(timed.sortedWith(eComparator)))
    val exported = finalized
        .filter { it.isDrum.not() && supportedLoopbackChannels.contains(it.program) }
        .sortedWith(compareBy(TimedNote::onset, TimedNote::isDrum, TimedNote::program, TimedNote::velocity, TimedNote::pitch, TimedNote::offset))
    // Merging and the minimum length run again because filtering and re-sorting can leave new
    // overlaps within a group.
    return enforceMinDuration(mergeSegments(exported)).sortedWith(compareBy(TimedNote::onset, TimedNote::pitch))
}

// --- comparators -------------------------------------------------------------

private val dComparator: Comparator<RawNote> = compareBy(RawNote::time, RawNote::isDrum, RawNote::program, RawNote::velocity, RawNote::pitch)
private val eComparator: Comparator<TimedNote> = compareBy(TimedNote::onset, TimedNote::isDrum, TimedNote::program, TimedNote::velocity, TimedNote::pitch)
