/*
 * Parses Standard MIDI File bytes, formats 0 and 1 only, into named note parts whose times are in
 * seconds. parseFile reads a file of up to 16 MB and passes its bytes to parseBytes. parseBytes
 * checks the header and runs parseTrack on each track chunk, which collects note spans in ticks
 * per channel and appends tempo changes to one shared list. Only after every track is read does
 * parseBytes build a tick-to-seconds resolver, from that tempo list or from the SMPTE division. It
 * then converts each span to a Note and sorts each part by start time.
 */
package com.taltevex.app.music

import com.taltevex.app.model.Note
import okio.FileSystem
import okio.Path
import okio.buffer

/** The MIDI import as its callers name it. */
object MidiParser {
  fun parseFile(path: Path): List<MidiNotePart> = com.taltevex.app.music.parseFile(path)
  fun parseBytes(bytes: ByteArray): List<MidiNotePart> = com.taltevex.app.music.parseBytes(bytes)
}

private fun parseFile(path: Path): List<MidiNotePart> =
  FileSystem.SYSTEM.source(path).buffer().use { source ->
    require(!source.request(16L * 1024 * 1024 + 1)) { "Choose a MIDI file under 16 MB." }
    parseBytes(source.readByteArray())
  }

fun parseBytes(bytes: ByteArray): List<MidiNotePart> {
  val reader = MidiReader(bytes)
  require(reader.readUInt32() == 0x4D546864L) { "This file is not a Standard MIDI File." }
  val header = reader.readChunk(reader.readUInt32())
  val format = header.readUInt16()
  val trackCount = header.readUInt16()
  val timeDivision = header.readUInt16()
  require(format in 0..1) { "Only MIDI formats 0 and 1 are supported." }
  // A format 0 file must hold exactly one track.
  require(timeDivision != 0 && trackCount > 0 && (format != 0 || trackCount == 1)) { "Invalid MIDI header." }
  // The tempo list starts at tick 0 with 500,000 µs per beat, the MIDI default, so tickToSeconds
  // always finds a segment for any tick.
  val tempos = mutableListOf(MidiTempo(0L, 500_000))
  val trackParts = mutableListOf<MidiTickPart>()
  repeat(trackCount) { index ->
    var chunkType = reader.readUInt32()
    var chunkLength = reader.readUInt32()
    var chunk = reader.readChunk(chunkLength)
    // Skip any chunks that are not track chunks ("MTrk").
    while (chunkType != 0x4D54726BL) {
      chunkType = reader.readUInt32()
      chunkLength = reader.readUInt32()
      chunk = reader.readChunk(chunkLength)
    }
    trackParts += parseTrack(chunk, index, tempos)
  }
  val timeResolver: (Long) -> Double =
    if (timeDivision and 0x8000 == 0) {
      val timeline = tempos.sortedBy { it.tick }
      val startTimes = DoubleArray(timeline.size)
      var seconds = 0.0
      for (index in 1 until timeline.size) {
        val previous = timeline[index - 1]
        val current = timeline[index]
        seconds += (current.tick - previous.tick).toDouble() * previous.usPerBeat / (timeDivision * 1_000_000.0)
        startTimes[index] = seconds
      }
      { tick -> tickToSeconds(timeline, startTimes, timeDivision, tick) }
    } else {
      // The high byte holds the negative frame rate, so 0xE8 gives 256 - 232 = 24 fps, and 29
      // stands for 29.97 fps.
      val fps = when (256 - (timeDivision ushr 8)) {
        24 -> 24.0
        25 -> 25.0
        29 -> 29.97002997002997
        30 -> 30.0
        else -> error("Invalid MIDI frame rate.")
      }
      val ticksPerFrame = timeDivision and 0xFF
      require(ticksPerFrame > 0) { "Invalid MIDI time division." };
      { tick -> ticksToSecondsSmpte(fps, ticksPerFrame, tick) }
    }
  val parts = trackParts.map { part ->
    MidiNotePart(
      name = part.name,
      notes = part.notes.map { span ->
        val start = timeResolver(span.startTick)
        val end = timeResolver(span.endTick)
        // Only the end time is checked, because end is never less than start.
        require(end <= 24 * 60 * 60.0) { "MIDI note times must be within 24 hours." }
        Note(start, end - start, span.pitch)
      }.sortedBy { it.start },
    )
  }
  require(parts.isNotEmpty()) { "No playable notes found in this MIDI file." }
  return parts
}

private fun parseTrack(chunk: MidiReader, index: Int, tempos: MutableList<MidiTempo>): List<MidiTickPart> {
  var tick = 0L
  var status = 0
  var name: String? = null
  // Pending note starts are keyed by channel * 128 + pitch and kept as a queue, so overlapping
  // notes of the same pitch are closed first-on, first-off.
  val pendingNotes = LinkedHashMap<Int, ArrayDeque<Long>>()
  val channelNotes = List(16) { mutableListOf<NoteSpan>() }
  while (!chunk.isAtEnd) {
    tick += chunk.readVarLength()
    val first = chunk.readUByte()
    // Running status: a data byte reuses the last channel status.
    if (first >= 0x80) status = if (first < 0xF0) first else 0
    val midiStatus = if (first >= 0x80) first else status
    when (midiStatus) {
      0xFF -> {
        val meta = chunk.readUByte()
        val data = chunk.readChunk(chunk.readVarLength().toLong())
        when (meta) {
          // Only the first non-blank track name is kept.
          0x03 -> if (name == null) name = data.peekText().trim().takeIf { it.isNotEmpty() }
          0x51 -> if (data.remaining == 3) {
            val value = (data.readUByte() shl 16) or (data.readUByte() shl 8) or data.readUByte()
            if (value > 0) tempos += MidiTempo(tick, value)
          }
          0x2F -> break
        }
      }
      0xF0, 0xF7 -> chunk.readChunk(chunk.readVarLength().toLong())
      in 0x80..0xEF -> {
        val midiData1 = if (first < 0x80) first else chunk.readDataByte()
        val eventType = midiStatus and 0xF0
        // Program change and channel pressure carry one data byte, so no second byte is read for
        // them.
        val midiData2 = if (eventType == 0xC0 || eventType == 0xD0) 0 else chunk.readDataByte()
        val channel = midiStatus and 0x0F
        val channelPitch = channel * 128 + midiData1
        when {
          // A note-on with velocity 0 counts as a note-off.
          eventType == 0x90 && midiData2 > 0 ->
            pendingNotes.getOrPut(channelPitch) { ArrayDeque() }.addLast(tick)
          eventType == 0x80 || eventType == 0x90 ->
            pendingNotes[channelPitch]?.removeFirstOrNull()?.takeIf { startTick -> tick > startTick }
              ?.let { startTick -> channelNotes[channel].add(NoteSpan(startTick, tick, midiData1)) }
        }
      }
      else -> error("Invalid MIDI event.")
    }
  }
  val activeChannels = channelNotes.indices.filter { channelNotes[it].isNotEmpty() }
  val trackName = name ?: "Track ${index + 1}"
  return activeChannels.map { channel ->
    MidiTickPart(
      name = if (activeChannels.size == 1) trackName else "$trackName \u00b7 Channel ${channel + 1}",
      notes = channelNotes[channel],
    )
  }
}

// Finds the tempo segment containing the tick and adds the time elapsed within it.
private fun tickToSeconds(timeline: List<MidiTempo>, startTimes: DoubleArray, timeDivision: Int, tick: Long): Double {
  val found = timeline.binarySearch { it.tick.compareTo(tick) }
  // On a miss, -found - 2 is the index of the last tempo at or before the tick. For ticks [0, 960]
  // and tick 500, found is -2, so the segment is 0.
  val segment = if (found >= 0) found else -found - 2
  return startTimes[segment] + (tick - timeline[segment].tick).toDouble() * timeline[segment].usPerBeat / (timeDivision * 1_000_000.0)
}

/**
 * At 25 fps and 40 ticks per frame, 1000 ticks last one second.
 */
private fun ticksToSecondsSmpte(fps: Double, ticksPerFrame: Int, tick: Long): Double =
  tick / (fps * ticksPerFrame)
