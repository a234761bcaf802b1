/*
 * Runs word alignment over the heard lines, reading them fresh from the provider on each compute
 * call.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.music.HeardLine
import com.taltevex.app.music.HeardSummary
import com.taltevex.app.music.LyricsAligner

internal class LineLookup(
    private val heardLines: () -> List<HeardLine>,
    private val label: String,
) {
    suspend fun compute(): HeardSummary = LyricsAligner.alignWords(heardLines(), label)
}
