/*
 * Turns an optional timing value and a list of notes into a short fingerprint string that does not
 * depend on the order of the notes. Each note is checked against fixed bounds and its start and
 * duration are rounded to whole millionths. Its type and lyric are normalized, and the notes are
 * sorted on all five fields. Every field is then written as a byte-length-prefixed line, the whole
 * byte stream is hashed with SHA-256, and the hash is returned as unpadded base64url after the
 * "hpk2_" prefix.
 */
package com.taltevex.app.data

import com.taltevex.app.model.Note
import okio.Buffer
import kotlin.math.abs
import kotlin.math.floor

object PerformanceEncoder {
    fun encode(timing: Double?, notes: List<Note>): String {
        // A null timing is allowed and is written as "~"; any other value must be finite and lie
        // strictly between 0 and 1000.
        require(timing == null || (timing.isFinite() && timing > 0.0 && timing < 1000.0)) { "Invalid performance timing" }
        require(notes.size <= 20_000) { "Invalid performance notes" }
        val sungNotes = notes.map { n ->
            require(n.start.isFinite() && abs(n.start) <= 86_400.0 &&
                n.duration.isFinite() && n.duration in 0.0..86_400.0 && n.midi in 0..127 &&
                (n.lyric?.length ?: 0) <= 2_000 && (n.type?.length ?: 0) <= 1) { "Invalid performance notes" }
            SungNote(
                roundScaled(n.start, 1_000_000.0),
                roundScaled(n.duration, 1_000_000.0),
                n.midi,
                (n.type?.takeIf { it.isNotEmpty() } ?: ":").replaceLoneSurrogates(),
                (n.lyric ?: "").replaceLoneSurrogates()
            )
        }.sortedWith(compareBy(
            { it.start },
            { it.duration },
            { it.midi },
            { it.type },
            { it.lyric }
        ))
        val fields = ArrayList<String>(3 + sungNotes.size * 5)
        fields.add("taltevex-performance-v2")
        fields.add(timing?.let { roundScaled(it, 1_000_000.0).toString() } ?: "~")
        fields.add(sungNotes.size.toString())
        for (n in sungNotes) {
            fields.add(n.start.toString())
            fields.add(n.duration.toString())
            fields.add(n.midi.toString())
            fields.add(n.type)
            fields.add(n.lyric)
        }
        val source = Buffer()
        for (field in fields) {
            val bytes = field.encodeToByteArray()
            // The prefix counts UTF-8 bytes, not chars, so "é" is written as "2:é" followed by a
            // newline; this keeps field boundaries unambiguous even when a lyric contains ":" or a
            // newline.
            source.writeUtf8("${bytes.size}:")
            source.write(bytes)
            source.writeByte('\n'.code)
        }
        return "hpk2_" + source.readByteString().sha256().base64Url().trimEnd('=')
    }

    private data class SungNote(val start: Long, val duration: Long, val midi: Int, val type: String, val lyric: String)

    /**
     * Rounds half up after scaling, e.g. 1.2345675 s → floor(1234567.5 + 0.5) = 1234568.
     */
    private fun roundScaled(value: Double, scale: Double): Long = floor(value * scale + 0.5).toLong()

    private fun String.replaceLoneSurrogates(): String {
        val result = StringBuilder()
        var index = 0
        while (index < length) {
            val current = this[index++]
            when {
                // A high surrogate followed by a low one is kept as a pair; otherwise it becomes
                // U+FFFD and the next char is handled on the next pass, since index was not
                // advanced.
                current.isHighSurrogate() -> if (index < length && this[index].isLowSurrogate()) {
                    result.append(current).append(this[index++])
                } else {
                    result.append('\uFFFD')
                }
                current.isLowSurrogate() -> result.append('\uFFFD')
                else -> result.append(current)
            }
        }
        return result.toString()
    }
}
