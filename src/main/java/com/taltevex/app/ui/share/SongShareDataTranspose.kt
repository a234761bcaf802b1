package com.taltevex.app.ui.share

import com.taltevex.app.model.Note
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.PitchPoint

/** The share data of the sing screen's notes band: [transpose] shifts the sung trail. */
fun SongShareData(
    title: String,
    artist: String?,
    notes: List<Note>,
    phrases: List<Phrase>,
    trail: List<PitchPoint>,
    accuracy: List<Double?>,
    from: Double,
    to: Double,
    transpose: Int,
): SongShareData = SongShareData(title, artist, notes, phrases, trail, accuracy, from, to, trailShift = transpose)
