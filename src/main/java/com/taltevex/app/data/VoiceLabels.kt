package com.taltevex.app.data

/** Turns `Voice N` labels into `Record N`; any other label is returned unchanged. */
fun formatLabel(raw: String): String {
    // matchEntire requires the whole string, e.g. "Voice 3" becomes "Record 3" but "My Voice 3" is
    // unchanged.
    val m = Regex("""Voice (\d+)""").matchEntire(raw) ?: return raw
    return "Record " + m.groupValues[1]
}
