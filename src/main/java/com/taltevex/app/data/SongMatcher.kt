/*
 * Holds the shared Json configuration and a case-insensitive search over song titles and artists.
 * Every object and top-level accessor below returns the same json instance.
 */
package com.taltevex.app.data

import com.taltevex.app.model.SongSummary
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import java.util.Locale

val json: Json =
    Json {
        configureJson(this)
    }

private fun configureJson(builder: JsonBuilder) {
    // Unknown keys are ignored, null properties are left out when encoding, and default values are
    // not written.
    builder.ignoreUnknownKeys = true
    builder.explicitNulls = false
    builder.encodeDefaults = false
}

fun matchesQuery(
    summary: SongSummary,
    query: String,
): Boolean {
    // A blank query yields no terms, and all over an empty list is true, so every song matches.
    val terms = query
        .trim()
        .lowercase(Locale.ROOT)
        .split(Regex("""\s+"""))
        .filter { it.isNotEmpty() }
    // Terms may be split across fields. For example, "abba waterloo" matches artist ABBA with
    // title Waterloo.
    return terms.all {
        summary.title.lowercase(Locale.ROOT).contains(it) ||
            summary.artist.lowercase(Locale.ROOT).contains(it)
    }
}

/** The shared [json] under the names its callers use. */
object SongMatcher {
    val json: Json get() = com.taltevex.app.data.json
}

fun SongMatcher.getJson(): Json = json

val appJson: Json get() = json

fun appJson(): Json = json

val taltevexJson: Json get() = json

object TalteVexJson {
    val json: Json get() = com.taltevex.app.data.json
}

object TheHomeScreen {
    val json: Json get() = com.taltevex.app.data.json
}
