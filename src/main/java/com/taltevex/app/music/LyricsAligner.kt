package com.taltevex.app.music

/** The words of typed lyrics, line by line; blank lines and headings such as [Chorus] are left out. */
fun lyricLines(text: String): List<List<String>> =
    text.lines().map { it.trim() }
        .filter { it.isNotEmpty() && !(it.startsWith("[") && it.endsWith("]")) }
        .map { it.split(Regex("\\s+")) }

/** Puts typed lyrics on the timing of heard lines. */
internal object LyricsAligner {
    private fun norm(word: String) = word.lowercase().filter { it.isLetterOrDigit() }

    /**
     * Lines of the typed [label] timed by the heard [lines]: the typed words are matched to the
     * heard words in order (fewest changes), a matched word takes its heard word's time and the
     * others are spread between their neighbours. A heard line none of whose words was matched (a
     * part written once and sung again) stays as it is heard.
     */
    suspend fun alignWords(lines: List<HeardLine>, label: String): HeardSummary {
        val typed = lyricLines(label)
        val given = typed.sumOf { it.size }
        val heard = lines.flatMap { it.words }
        if (given == 0 || heard.isEmpty()) return HeardSummary(lines, given, 0, 0, heard.size)
        val words = typed.flatten()
        // cost[i][j]: fewest changes to turn words[i..] into heard[j..].
        val cost = Array(words.size + 1) { IntArray(heard.size + 1) }
        for (i in words.size downTo 0) for (j in heard.size downTo 0) {
            cost[i][j] = when {
                i == words.size -> heard.size - j
                j == heard.size -> words.size - i
                else -> minOf(cost[i + 1][j + 1] + if (norm(words[i]) == norm(heard[j].w)) 0 else 1,
                    cost[i + 1][j] + 1, cost[i][j + 1] + 1)
            }
        }
        val match = arrayOfNulls<Int>(words.size)
        var i = 0
        var j = 0
        while (i < words.size && j < heard.size) {
            val same = norm(words[i]) == norm(heard[j].w)
            when (cost[i][j]) {
                cost[i + 1][j + 1] + if (same) 0 else 1 -> { match[i] = j; i++; j++ }
                cost[i + 1][j] + 1 -> i++
                else -> j++
            }
        }
        val times = words.indices.map { k -> match[k]?.let { heard[it].t0 to heard[it].t1 } }.toMutableList()
        var k = 0
        while (k < words.size) {
            if (times[k] != null) { k++; continue }
            var end = k
            while (end < words.size && times[end] == null) end++
            val from = times.getOrNull(k - 1)?.second ?: times.getOrNull(end)?.first ?: heard.first().t0
            val to = times.getOrNull(end)?.first ?: maxOf(from, heard.last().t1)
            val share = (to - from) / (end - k)
            for (n in k until end) times[n] = from + share * (n - k) to from + share * (n - k + 1)
            k = end
        }
        val timed = ArrayList<HeardLine>()
        var at = 0
        for (line in typed) {
            val placed = line.mapIndexed { n, w -> HeardWord(times[at + n]!!.first, times[at + n]!!.second, w) }
            at += line.size
            timed += HeardLine(placed.first().t0, placed.last().t1, placed, lines.firstOrNull()?.language)
        }
        val used = match.filterNotNull().toSet()
        var offset = 0
        val kept = lines.filter { line ->
            val range = offset until offset + line.words.size
            offset += line.words.size
            line.words.isNotEmpty() && range.none { it in used }
        }
        return HeardSummary(
            lines = (timed + kept).sortedBy { it.t0 },
            given = given,
            placed = match.count { it != null },
            agreed = words.indices.count { match[it]?.let { h -> norm(words[it]) == norm(heard[h].w) } == true },
            keptHeard = kept.sumOf { it.words.size },
        )
    }
}
