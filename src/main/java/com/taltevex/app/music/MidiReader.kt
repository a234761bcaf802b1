/*
 * Reads bytes in order from a shared array, from a position up to an exclusive limit, and throws
 * when the data runs out. Multi-byte integers are big-endian. readChunk returns a sub-reader over
 * the next bytes and moves this reader past them.
 */
package com.taltevex.app.music

import kotlin.math.min

internal class MidiReader(
    private val data: ByteArray,
    private var position: Int = 0,
    private val limit: Int = data.size,
) {
    val remaining: Int get() = limit - position

    val isAtEnd: Boolean get() = position == limit

    fun readUByte(): Int {
        require(position < limit) { "The MIDI file is incomplete." }
        return data[position++].toInt() and 0xff
    }

    fun readDataByte(): Int = readUByte().also { require(it < 0x80) { "Invalid MIDI event data." } }

    fun readUInt16(): Int = (readUByte() shl 8) or readUByte()

    fun readUInt32(): Long = (readUInt16().toLong() shl 16) or readUInt16().toLong()

    /**
     * Takes seven bits from each byte, most significant first, and stops at the first byte below
     * 0x80. If four bytes all have the high bit set, it fails. For example, 0x81 0x00 gives 128.
     */
    fun readVarLength(): Int {
        var value = 0
        repeat(4) {
            val byte = readUByte()
            value = (value shl 7) or (byte and 0x7f)
            if (byte < 0x80) return value
        }
        error("Invalid MIDI event length.")
    }

    fun readChunk(length: Long): MidiReader {
        require(length in 0..remaining.toLong()) { "The MIDI file is incomplete." }
        val start = position
        position += length.toInt()
        return MidiReader(data, start, position)
    }

    fun peekText(): String = data.decodeToString(position, min(limit, position + 240))
}
