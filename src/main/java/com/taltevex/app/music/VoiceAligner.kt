/*
 * Turns a voice clip into per-frame pitch readings, aligns them against notes through a Melody,
 * and then summarizes the hit counts. The readings returned by extractVoiceReadings are sorted by
 * t, so the gaps that alignReadings measures between neighbours are never negative.
 * summarizeAlignment reads the state that alignReadings left in the Melody.
 */
package com.taltevex.app.music

import com.taltevex.app.audio.frameSizeFor
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.expandNotes
import com.taltevex.app.model.Note

/** 提取一段人声的音高读数：已有版本 1 的音高轨迹时直接返回，否则逐帧分析并按时间排序。 */
fun extractVoiceReadings(
    clip: VoiceClip, tolerance: Float, delaySec: Float,
): List<VoiceReading> {
    val trace = clip.pitchTrace
    // A stored version-1 trace skips the analysis, so tolerance and delaySec go unused on this
    // path.
    if (trace != null && trace.version == 1) return trace.frames

    val h = 0.04
    val candidates = PitchCandidates()
    val f0 = NativeEngine.analyzePitch(clip.samples, clip.sampleRate, h, tolerance, delaySec)
    val cue = expandNotes(clip)
    val window = frameSizeFor(clip.sampleRate)
    var a = 0
    var b = 0
    var energySum = 0.0
    // delaySec acts as decibels of mean-square energy, so a value of -30 gives a limit of 0.001.
    val silenceLimit = Math.pow(10.0, delaySec / 10.0)
    val out = ArrayList<VoiceReading>(f0.size)
    for (i in f0.indices) {
        // Frame end time in seconds: with window 2048 at 44100 Hz, frame 1 ends at
        // (2048+1764)/44100 ≈ 0.086.
        val end = (window + i * h * clip.sampleRate) / clip.sampleRate
        val mid = end - window / (2.0 * clip.sampleRate)
        val want = Math.rint(end * clip.sampleRate).toInt().coerceAtMost(clip.samples.size)
        // 滑动窗口内的能量和：右端加入新样本，左端移出旧样本
        while (b < want) energySum += clip.samples[b++] .toDouble() * clip.samples[b - 1]
        // Drops samples older than want-window, so the sum spans at most one window.
        while (a < (want - window).coerceAtLeast(0)) energySum -= clip.samples[a].toDouble() * clip.samples[a++]
        // Frames whose midpoint lies in no cue segment yield no reading.
        val seg = cue.firstOrNull {
            mid >= it.offset && mid < it.offset + (it.end - it.start) / it.tempo
        } ?: continue

        val t = seg.start + (mid - seg.offset) * seg.tempo
        // The pitch shift comes from the latest clock segment starting at or before the frame's
        // absolute time.
        val comp = clip.clockSegments.lastOrNull { it.from <= clip.startTime + mid }?.semitones ?: 0.0
        val raw = f0[i]
        val rms = energySum / (b - a).coerceAtLeast(1)
        val voiced = rms >= silenceLimit
        val (primary, secondary) = candidates.smooth(if (raw.isNaN()) null else raw.toDouble(), voiced)
        // A NaN pitch reaches smooth as null.
        out.add(VoiceReading(
            t,
            primary?.let { it - comp },
            voiced,
            maxOf(seg.start, t - h * seg.tempo),
            secondary?.let { it - comp },
        ))
    }
    return out.sortedBy { it.t }
}

/** 把一组音高读数依次交给 Melody；相邻读数间隔超过 0.12 时断开乐句。 */
fun alignReadings(notes: List<Note>, readings: List<VoiceReading>,
                  tolerance: Double, octaveFolding: Boolean): Melody = Melody(notes).apply {
    this.tolerance = tolerance
    foldOctave = octaveFolding
    var last = Double.NEGATIVE_INFINITY
    for (r in readings) {
        // The first reading always breaks a phrase, because last starts at negative infinity.
        if (r.t - last > 0.12) breakPhrase()
        addReading(r); last = r.t
    }
}

/** 汇总对齐结果：命中（准确度不低于 0.8）的计分音符数、计分音符总数及导引信息。 */
fun summarizeAlignment(melody: Melody, notes: List<Note>): VoiceScore {
    val first = melody.active.first
    // A note with null accuracy counts as a miss.
    val hit = notes.indices.count { notes[it].scored && (melody.accuracyAt(it) ?: 0.0) >= 0.8 }
    val tested = notes.count { it.scored }
    val a = melody.guide
    return VoiceScore(first, hit, tested, a.shift, a.voiced)
}
