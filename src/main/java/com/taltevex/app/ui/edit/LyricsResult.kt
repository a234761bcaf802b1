package com.taltevex.app.ui.edit

import com.taltevex.app.music.HeardLine

/** Holds the latest heard lines together with their accompanying text. */
internal class LyricsResult { var result: Pair<List<HeardLine>, String>? = null }
